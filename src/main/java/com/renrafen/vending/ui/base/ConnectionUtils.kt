/*
 * Keeps the state of the current vending-machine connection in one process-wide singleton and
 * turns the selected vend mode into the strings exchanged with the backend. Callers store values
 * through the setters as the connection proceeds, read them back later, and call resetModel to
 * clear the session. shouldCallMakeConnection combines the stored pane flag with a type-only mode
 * string to decide whether a connection call is needed. parseVendMode builds the fuller string
 * that also carries the promo, welfare profile or card identifier.
 */
package com.renrafen.vending.ui.base

import com.renrafen.vending.model.CreditCardMode
import com.renrafen.vending.model.DiscountSurchargeWelfareMode
import com.renrafen.vending.model.FreeVendMode
import com.renrafen.vending.model.FreeVendMultiTypeMode
import com.renrafen.vending.model.FreeVendWelfareCredit
import com.renrafen.vending.model.FreeVendWelfareMode
import com.renrafen.vending.model.LocalDiscountSurchargeMode
import com.renrafen.vending.model.NegCreditMode
import com.renrafen.vending.model.NegCreditNDispMode
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.model.WalletMode
import com.renrafen.vending.util.network.models.ProductWithNoTagRequest
import com.renrafen.vending.util.network.models.StartConnectionResponse

object ConnectionUtils {
    private var bleAddress: String? = null
    private var parsedVm: VendingMachine? = null
    /**
     * The only non-null field, and resetModel leaves it untouched, so its value survives a session
     * reset; when true it also makes shouldCallMakeConnection return true for any non-empty list.
     */
    private var isPane: Boolean = false
    /**
     * These nullable flags start as false, but after resetModel they read as null, so callers
     * should not rely on getting false back.
     */
    private var toUseCustomPrice: Boolean? = false
    /**
     * Starts at 0 but resetModel sets it to null, so readers may see either a zero or a null token
     * when no session is active.
     */
    private var sessionToken: Long? = 0
    private var bleConnectionKo: Boolean? = false
    private var isQrCodeConnectionSupported: Boolean? = false
    private var vendModeSelected: VmMode? = null
    private var startConnectionResponse: StartConnectionResponse? = null
    private var productWithoutTag: List<ProductWithNoTagRequest>? = null
    private var isMultiVend: Boolean? = null

    fun getBleAddress(): String? {
        return bleAddress
    }

    fun setBleAddress(address: String?) {
        bleAddress = address
    }

    fun getParsedVm(): VendingMachine? {
        return parsedVm
    }

    fun setParsedVm(vm: VendingMachine?) {
        parsedVm = vm
    }

    fun getBleConnectionKo(): Boolean? {
        return bleConnectionKo
    }

    fun setBleConnectionKo(bleKo: Boolean?) {
        bleConnectionKo = bleKo
    }

    fun getSessionToken(): Long? {
        return sessionToken
    }

    fun setSessionToken(token: Long?) {
        sessionToken = token
    }

    fun getToUseCustomPrice(): Boolean? {
        return toUseCustomPrice
    }

    fun setToUseCustomPrice(useCustomPrice: Boolean?) {
        toUseCustomPrice = useCustomPrice
    }

    fun isQrCodeConnectionSupported(): Boolean? {
        return isQrCodeConnectionSupported
    }

    fun setQrCodeConnectionSupported(isSupported: Boolean?) {
        isQrCodeConnectionSupported = isSupported
    }

    fun getVendModeSelected(): VmMode? {
        return vendModeSelected
    }

    fun setVendModeSelected(vendMode: VmMode?) {
        vendModeSelected = vendMode
    }

    fun getStartConnectionResponse(): StartConnectionResponse? {
        return startConnectionResponse
    }

    fun setStartConnectionResponse(response: StartConnectionResponse?) {
        startConnectionResponse = response
    }

    fun getProductWithoutTag(): List<ProductWithNoTagRequest>? {
        return productWithoutTag
    }

    fun setProductWithoutTag(products: List<ProductWithNoTagRequest>?) {
        productWithoutTag = products
    }

    fun isPane(): Boolean {
        return isPane
    }

    fun setPane(pane: Boolean) {
        isPane = pane
    }

    fun isMultiVend(): Boolean? {
        return isMultiVend
    }

    fun setMultiVend(multiVend: Boolean?) {
        isMultiVend = multiVend
    }


    /**
     * Clears every field except isPane, setting the flags and token to null rather than back to
     * their initial false and 0.
     */
    fun resetModel() {
        bleAddress = null
        parsedVm = null
        bleConnectionKo = null
        sessionToken = null
        toUseCustomPrice = null
        isQrCodeConnectionSupported = null
        vendModeSelected = null
        startConnectionResponse = null
        productWithoutTag = null
        isMultiVend = null
    }

    fun shouldCallMakeConnection(
        vendModeToCommunicate: ArrayList<String>?,
        modeSelected: VmMode,
        startConnectionResponse: StartConnectionResponse?
    ): Boolean {
        // This check runs before the pane check, so a null or empty list gives false even when
        // isPane is true.
        if (vendModeToCommunicate == null || vendModeToCommunicate.isEmpty()) return false

        if (isPane) return true

        // Matches the type-only string against the list. For example, a CreditCardMode with a
        // non-null response yields "CREDIT_CARD", so the list ["CREDIT_CARD", "WALLET"] gives
        // true. A null response yields "", which matches only an empty-string entry.
        return vendModeToCommunicate.contains(
            parseVendModeToCheckMakeConnectionAvailability(
                modeSelected,
                startConnectionResponse
            )
        )
    }

    /**
     * Returns an empty string when the response is null or when no branch covers the mode, since
     * vendMode keeps its initial value.
     */
    fun parseVendMode(vmMode: VmMode? = null, startConnectionResponse: StartConnectionResponse?): String {
        var vendMode = ""
        if (startConnectionResponse != null) {
            when (vmMode) {
                is WalletMode -> {
                    vendMode = "WALLET"
                }

                is FreeVendMode -> {
                    vendMode = "FREE_VEND"
                }

                is FreeVendMultiTypeMode -> {
                    vendMode = "FREE_VEND_VM_SERVICE"
                }

                is LocalDiscountSurchargeMode -> {
                    // If there is no active promo this branch assigns nothing, and the result
                    // stays empty.
                    if (startConnectionResponse.activePromo != null) {
                        vendMode =
                            "PROMO:" + startConnectionResponse.activePromo!!.promoId
                    }
                }

                is FreeVendWelfareMode -> {
                    // For example, profile id 12 gives "WELFARE_SERVICE:12". All three welfare
                    // modes use the same prefix, so the string alone does not tell them apart.
                    vendMode =
                        "WELFARE_SERVICE:" + vmMode.welfareServiceProfileId
                }

                is DiscountSurchargeWelfareMode -> {
                    vendMode =
                        "WELFARE_SERVICE:" + vmMode.welfareServiceProfileId
                }

                is FreeVendWelfareCredit -> {
                    vendMode =
                        "WELFARE_SERVICE:" + vmMode.welfareServiceProfileId
                }

                is CreditCardMode -> {
                    // If creditCard is null, the safe call yields null, and string concatenation
                    // turns it into "CREDIT_CARD:null" rather than an empty result.
                    vendMode =
                        "CREDIT_CARD:" + vmMode.creditCard?.cardId
                }

                is NegCreditMode -> {
                    vendMode = "NEG_CREDIT"
                }

                is NegCreditNDispMode -> {
                    vendMode = "NEG_CREDIT_NDISP"
                }
            }
        }

        return vendMode
    }

    /**
     * Returns the vend mode type without its identifier, as compared against the modes to communicate.
     */
    private fun parseVendModeToCheckMakeConnectionAvailability(
        vmMode: VmMode?,
        startConnectionResponse: StartConnectionResponse?
    ): String {
        // The result stays empty for a null response or an unmatched mode. That empty string is
        // then looked up in the caller's list like any other value.
        var vendMode = ""

        if (startConnectionResponse != null) {
            when (vmMode) {
                is WalletMode -> {
                    vendMode = "WALLET"
                }

                is FreeVendMode -> {
                    vendMode = "FREE_VEND"
                }

                is FreeVendMultiTypeMode -> {
                    vendMode = "FREE_VEND_VM_SERVICE"
                }

                is LocalDiscountSurchargeMode -> startConnectionResponse.activePromo?.let {
                    vendMode = "PROMO"
                }

                is FreeVendWelfareMode -> vendMode = "WELFARE_SERVICE"
                is DiscountSurchargeWelfareMode -> vendMode = "WELFARE_SERVICE"
                is FreeVendWelfareCredit -> vendMode = "WELFARE_SERVICE"
                is CreditCardMode -> vendMode = "CREDIT_CARD"

                is NegCreditMode -> {
                    vendMode = "NEG_CREDIT"
                }

                is NegCreditNDispMode -> {
                    vendMode = "NEG_CREDIT_NDISP"
                }
            }
        }

        return vendMode
    }
}
