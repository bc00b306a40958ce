/*
 * Holds the mutable state of one vending-machine connection: the scanned QR text, session token,
 * machine models, chosen vend mode, server responses and BLE details. Screens fill the fields as
 * the connection moves forward and call resetModel to clear them. The other methods turn the
 * stored vend mode into fixed strings. parseVendMode returns an empty string until
 * startConnectionResponse has been set.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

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
import com.renrafen.vending.model.VendingMachineModelQrCodeConnection
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.model.WalletMode
import com.renrafen.vending.model.WelfareCardMode
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.util.FormatUtil
import com.renrafen.vending.util.network.models.StartConnectionResponse
import com.renrafen.vending.util.network.models.WalletConnection

/**
 * Every field is a var, so callers change this object in place; toUseCustomPrice starts as false
 * but is null after resetModel.
 */
data class ScanQrCodeUtils(
    var scannedQrCode: String? = null,
    var scannedQrCodeFromTap: Pair<String?, Boolean>? = null,
    var sessionToken: Long? = null,
    var logoUrl: String? = null,
    var toUseCustomPrice: Boolean? = false,
    var vm: VendingMachineModelQrCodeConnection? = null,
    var parsedVm: VendingMachine? = null,
    var vmMode: VmMode? = null,
    var modeSize: Int? = null,
    var startConnectionResponse: StartConnectionResponse? = null,
    var walletResponse: WalletConnection? = null,
    var iscalledFrom: String = "",
    var bleAddress: String? = null,
    var bleName: String? = null,
    var connectionType: String? = null,
    var nations: List<String>? = null,
    var vmIdentifier: String? = null
) {
    fun getBleAddressFromScannedQrCode(): String {
        // scannedQrCode may be null here; FormatUtil decides what the address is in that case.
        return FormatUtil.getBleAddressFromQr(scannedQrCode)
    }

    /**
     * Sets every field back to null except iscalledFrom, which becomes an empty string because it
     * is not nullable.
     */
    fun resetModel() {
        scannedQrCode = null
        scannedQrCodeFromTap = null
        sessionToken = null
        logoUrl = null
        toUseCustomPrice = null
        vm = null
        parsedVm = null
        vmMode = null
        modeSize = null
        startConnectionResponse = null
        walletResponse = null
        iscalledFrom = ""
        bleAddress = null
        bleName = null
        connectionType = null
        nations = null
        vmIdentifier = null
    }

    /**
     * Maps vmMode to one of three purchase-list labels, and any other mode, including null, gives
     * "WALLET". For example, a FreeVendMode gives "WALLET".
     */
    fun getVmModeForPurchasesList(): String {
        var purchasesVmMode = "WALLET"
        if (vmMode is WalletMode) {
            purchasesVmMode = "WALLET"
        } else if (vmMode is CreditCardMode) {
            purchasesVmMode = "CREDIT_CARD"
        } else if (vmMode is WelfareCardMode) {
            purchasesVmMode = "WELFARE_CARD"
        }
        return purchasesVmMode
    }

    /**
     * Same mapping as the method above, but it reads the mode from
     * ConnectionUtils.getVendModeSelected() instead of this object's vmMode, calling it once for
     * each check.
     */
    fun getVmModeForPurchasesListForBleKo(): String {
        var purchasesVmMode = "WALLET"
        if (ConnectionUtils.getVendModeSelected() is WalletMode) {
            purchasesVmMode = "WALLET"
        } else if (ConnectionUtils.getVendModeSelected() is CreditCardMode) {
            purchasesVmMode = "CREDIT_CARD"
        } else if (ConnectionUtils.getVendModeSelected() is WelfareCardMode) {
            purchasesVmMode = "WELFARE_CARD"
        }
        return purchasesVmMode
    }

    fun parseVendMode(): String {
        var parsedVmMode = ""
        // Checks run in order and the first matching type wins; with no response or no matching
        // mode the result stays "".
        if (startConnectionResponse != null) {
            if (vmMode is WalletMode) {
                parsedVmMode = "WALLET"
            } else if (vmMode is FreeVendMode) {
                parsedVmMode = "FREE_VEND"
            } else if (vmMode is FreeVendMultiTypeMode) {
                parsedVmMode = "FREE_VEND_VM_SERVICE"
            } else if (vmMode is LocalDiscountSurchargeMode && startConnectionResponse!!.activePromo != null) {
                parsedVmMode = "PROMO:${startConnectionResponse!!.activePromo!!.promoId}"
            } else if (vmMode is FreeVendWelfareMode) {
                // All three welfare modes give the same WELFARE_SERVICE:<profileId> form, so the
                // string alone does not show which mode it was.
                parsedVmMode =
                    "WELFARE_SERVICE:${(vmMode as FreeVendWelfareMode).welfareServiceProfileId}"
            } else if (vmMode is DiscountSurchargeWelfareMode) {
                parsedVmMode =
                    "WELFARE_SERVICE:${(vmMode as DiscountSurchargeWelfareMode).welfareServiceProfileId}"
            } else if (vmMode is FreeVendWelfareCredit) {
                parsedVmMode =
                    "WELFARE_SERVICE:${(vmMode as FreeVendWelfareCredit).welfareServiceProfileId}"
            } else if (vmMode is CreditCardMode) {
                // The string template turns a missing card or cardId into the text "null", giving
                // "CREDIT_CARD:null".
                parsedVmMode = "CREDIT_CARD:${(vmMode as CreditCardMode).creditCard?.cardId}"
            } else if (vmMode is NegCreditMode) {
                parsedVmMode = "NEG_CREDIT"
            } else if (vmMode is NegCreditNDispMode) {
                parsedVmMode = "NEG_CREDIT_NDISP"
            }
        }
        return parsedVmMode
    }
}
