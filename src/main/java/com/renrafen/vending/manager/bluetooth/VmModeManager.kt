/*
 * Turns machine connection data into the list of payment and vend modes offered to the user, and
 * turns a chosen mode into the short how-to rows shown with it. Modes come from a
 * StartConnectionResponse (an active session or the online lists), or from local free-vend counts
 * in UserDAO plus discount entries read from the default Realm. getActiveSessionData,
 * getOnlineModes and calculateOfflineVmModes each return a new MutableList<VmMode>.
 * checkDuplicateAndAddWallet can then be applied to such a list: it removes a clashing free-vend
 * mode, may append a WalletMode and sorts by priority. The wallet-style builders share one
 * pattern: open the default Realm inside use, read the current wallet, format an amount and prefix
 * the currency symbol.
 */
package com.renrafen.vending.manager.bluetooth

import android.content.res.Resources
import com.renrafen.vending.R
import com.renrafen.vending.model.CreditCardMode
import com.renrafen.vending.model.DiscountSurchargeMode
import com.renrafen.vending.model.DiscountSurchargeWelfareMode
import com.renrafen.vending.model.FreeRecycleMode
import com.renrafen.vending.model.FreeVendMode
import com.renrafen.vending.model.FreeVendMultiTypeMode
import com.renrafen.vending.model.FreeVendWelfareCredit
import com.renrafen.vending.model.FreeVendWelfareMode
import com.renrafen.vending.model.LocalDiscountSurchargeMode
import com.renrafen.vending.model.NegCreditMode
import com.renrafen.vending.model.NegCreditNDispMode
import com.renrafen.vending.model.PromoType
import com.renrafen.vending.model.SelectionRemoteWayToUse
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.model.VmWayToUse
import com.renrafen.vending.model.WalletMode
import com.renrafen.vending.model.WelfareCardMode
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserPromoDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.util.WidgetUtil
import com.renrafen.vending.util.network.models.PaymentMethodResponse
import com.renrafen.vending.util.network.models.StartConnectionResponse
import com.renrafen.vending.util.toFormattedAmount
import io.realm.Realm
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The only state held is the Resources used for strings, plurals and drawables. Every database
 * read opens its own default Realm and closes it through use, so the public methods keep no
 * results between calls and need no particular call order.
 */
class VmModeManager(private val resources: Resources) {

    // -------------------- PUBLIC METHODS --------------------

    fun getWayToUseFromMode(vm: VendingMachine, mode: VmMode): MutableList<VmWayToUse> {
        // Maps the selected mode to its how-to rows, each a text plus a drawable id, returned in
        // the order added. A mode type with no branch below gives an empty list.
        // LocalDiscountSurchargeMode values are added to a List<DiscountSurchargeMode> further
        // down, so they match the DiscountSurchargeMode branch and get the recharge and purchase
        // rows.
        val wayToUseList = mutableListOf<VmWayToUse>()

        // The is checks run top to bottom and the first match wins. NegCreditMode and
        // NegCreditNDispMode share one branch.
        when (mode) {
            is WalletMode -> {
                // For vmType 8 the wallet gets only the pair of rows named open_fridge and
                // fridge_complete, and the promo lookup is skipped.
                if (vm.vmType == 8) {
                    resources.getString(R.string.connection_way_to_use_open_fridge).let {
                        wayToUseList.add(VmWayToUse(it, R.drawable.arg_option_frigo_open))
                    }
                    resources.getString(R.string.connection_way_to_use_fridge_complete).let {
                        wayToUseList.add(VmWayToUse(it, R.drawable.arg_option_frigo_closed))
                    }
                } else {
                    // The Realm is open only for the promo scan and is closed by use before the
                    // fallback below checks the list. getAllPromo must not return null here, since
                    // !! would throw.
                    Realm.getDefaultInstance().use { realm ->
                        // Only the first combo promo is shown
                        for (promo in UserPromoDAO.getAllPromo(realm)!!) {
                            // This runs for every promo reached, not only COMBO ones. An empty
                            // strings list, a null entry or a null description gives "".
                            val promoDescription =
                                promo.promoStringsList.lastOrNull()?.promoDescription
                                    ?: ""
                            // promoType is stored as text, so it is compared with the enum's
                            // toString. On the first match the recharge row goes in before the
                            // combo row, and break ends the loop so any later COMBO promos add
                            // nothing.
                            if (promo.promoType == PromoType.COMBO.toString()) {
                                resources.getString(R.string.connection_way_to_use_recharge)
                                    .let {
                                        wayToUseList.add(
                                            VmWayToUse(
                                                it,
                                                R.drawable.arg_option_insert_coin
                                            )
                                        )
                                    }
                                // The combo row's text is the description of the last entry in
                                // promoStringsList, which can be an empty string.
                                wayToUseList.add(
                                    VmWayToUse(
                                        promoDescription,
                                        R.drawable.arg_option_combo_promo
                                    )
                                )
                                break
                            }
                        }
                    }
                    // The list is still empty only when no COMBO promo was found, including when
                    // there are no promos at all. The default recharge and purchase pair is then
                    // used. With a combo, the promo row takes the purchase row's place.
                    if (wayToUseList.isEmpty()) {
                        resources.getString(R.string.connection_way_to_use_recharge).let {
                            wayToUseList.add(
                                VmWayToUse(
                                    it,
                                    R.drawable.arg_option_insert_coin
                                )
                            )
                        }
                        resources.getString(R.string.connection_way_to_use_purchase).let {
                            wayToUseList.add(
                                VmWayToUse(
                                    it,
                                    R.drawable.arg_option_select_product
                                )
                            )
                        }
                    }
                }
            }
            is FreeVendMode -> {
                // Free vend uses the select_product string, while wallet and discount modes use
                // the purchase string, under the same select-product icon.
                resources.getString(R.string.connection_way_to_use_recharge).let {
                    wayToUseList.add(
                        VmWayToUse(
                            it,
                            R.drawable.arg_option_insert_coin
                        )
                    )
                }
                resources.getString(R.string.connection_way_to_use_select_product).let {
                    wayToUseList.add(
                        VmWayToUse(
                            it,
                            R.drawable.arg_option_select_product
                        )
                    )
                }
            }
            is FreeRecycleMode -> {
                // FreeRecycleMode always yields exactly these two rows, whatever the vmType.
                resources.getString(R.string.connection_way_to_use_recycle).let {
                    wayToUseList.add(VmWayToUse(it, R.drawable.arg_cold_big_icon))
                }
                resources.getString(R.string.connection_way_to_use_recycle_cashback).let {
                    wayToUseList.add(VmWayToUse(it, R.drawable.arg_option_promo))
                }
            }
            is SelectionRemoteWayToUse -> {
                // The second row's text is the mode's own remoteWayToUse value, not a resource
                // string, so it is shown exactly as received.
                resources.getString(R.string.connection_way_to_use_recharge).let {
                    wayToUseList.add(
                        VmWayToUse(
                            it,
                            R.drawable.arg_option_insert_coin
                        )
                    )
                }
                wayToUseList.add(
                    VmWayToUse(
                        mode.remoteWayToUse,
                        R.drawable.arg_option_select_product
                    )
                )
            }
            is CreditCardMode -> {
                // On vmType 8, card payment reuses the two rows of the wallet branch. On any other
                // type, product selection comes first and the vm_credit_card row second.
                if (vm.vmType == 8) {
                    resources.getString(R.string.connection_way_to_use_open_fridge).let {
                        wayToUseList.add(VmWayToUse(it, R.drawable.arg_option_frigo_open))
                    }
                    resources.getString(R.string.connection_way_to_use_fridge_complete).let {
                        wayToUseList.add(VmWayToUse(it, R.drawable.arg_option_frigo_closed))
                    }
                } else {
                    resources.getString(R.string.connection_way_to_use_select_products).let {
                        wayToUseList.add(VmWayToUse(it, R.drawable.arg_option_select_product))
                    }
                    resources.getString(R.string.connection_way_to_use_vm_credit_card).let {
                        wayToUseList.add(VmWayToUse(it, R.drawable.arg_option_insert_coin))
                    }
                }
            }
            is DiscountSurchargeMode -> {
                // LocalDiscountSurchargeMode also lands here, as noted above. The rows are the
                // same as the wallet default when there is no combo promo.
                resources.getString(R.string.connection_way_to_use_recharge).let {
                    wayToUseList.add(
                        VmWayToUse(
                            it,
                            R.drawable.arg_option_insert_coin
                        )
                    )
                }
                resources.getString(R.string.connection_way_to_use_purchase).let {
                    wayToUseList.add(
                        VmWayToUse(
                            it,
                            R.drawable.arg_option_select_product
                        )
                    )
                }
            }
            is NegCreditMode,
            is NegCreditNDispMode -> {
                // Both negative-credit modes offer only the recharge row.
                resources.getString(R.string.connection_way_to_use_recharge).let {
                    wayToUseList.add(
                        VmWayToUse(
                            it,
                            R.drawable.arg_option_insert_coin
                        )
                    )
                }
            }
        }

        // A fresh list is built on each call, so the caller may change it freely.
        return wayToUseList
    }

    //ACTIVE SESSION DATA, ID E DESCRIZIONE DEL PROMO/WA ATTIVO
    fun getActiveSessionData(
        response: StartConnectionResponse,
        vm: VendingMachine
    ): MutableList<VmMode> {
        // Builds the modes for a session already active on the machine. activeSessionData must be
        // non-null, or !! throws. A null vendMode becomes an empty string, which matches no branch
        // and gives an empty list. vendMode is either TYPE:id, naming one promo or welfare
        // profile, or a bare keyword.
        val vmModeList = mutableListOf<VmMode>()
        val vendMode = response.activeSessionData!!.vendMode.orEmpty()

        if (vendMode.contains(":")) {
            // Example: "PROMO:42" splits into ["PROMO", "42"]. Only the first two parts are read,
            // so "A:B:C" uses "A" and "B". A value ending in a colon gives an empty id.
            val modeParsed = vendMode.split(":")
            val modeString = modeParsed[0]
            val modeId = modeParsed[1]
            // A prefix other than PROMO or WELFARE_SERVICE adds nothing.
            when (modeString) {
                "PROMO" -> {
                    // The id is parsed only when activePromo is present, because && stops at the
                    // first false. A non-numeric id then throws NumberFormatException. An active
                    // promo whose id differs from the session's adds nothing.
                    if (response.activePromo != null && response.activePromo?.promoId == modeId.toInt()) {
                        // promoDiscountPerc must be non-null, and toInt drops any fraction.
                        // Example: 20 gives 80, which is at most 100 and so gets the discount
                        // title "80%". A value of -10 gives 110, which gets the surcharge title.
                        val percentage = getDiscountSurchargePercent(
                            response.activePromo!!.promoDiscountPerc!!.toInt()
                        )
                        val promoTitle =
                            if (percentage <= 100)
                                resources.getString(
                                    R.string.mode_discount_title_format,
                                    "$percentage%"
                                )
                            else
                                resources.getString(
                                    R.string.mode_surcharge_title_format,
                                    "$percentage%"
                                )

                        // getDiscountModesActive builds the same LocalDiscountSurchargeMode shape.
                        // Both take the promo description, id, type and title straight from
                        // activePromo.
                        vmModeList.add(
                            LocalDiscountSurchargeMode(
                                promoTitle,
                                response.activePromo!!.promoDescription,
                                R.drawable.arg_option_promo,
                                percentage,
                                response.toUseCustomPrices,
                                response.activePromo!!.promoId,
                                response.activePromo!!.promoType,
                                response.activePromo!!.promoTitle
                            )
                        )
                    }
                }
                "WELFARE_SERVICE" -> {
                    // Every active welfare service is walked, but only a service whose profile id
                    // equals the text after the colon is added. The ids are compared as strings,
                    // so "7" and "07" do not match.
                    if (response.activeWelfareServices.isNotEmpty()) {
                        val welfareServices = response.activeWelfareServices
                        // One formatter serves all services. Dates are printed in the device
                        // locale, and Calendar.getInstance uses the default time zone.
                        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

                        welfareServices.forEach {
                            val description =
                                it.welfareServiceProfileDes
                            val message = it.welfareServiceMessage
                            // expireMessage is null when the service has no expiry time. Only the
                            // DISCOUNT branch passes it on.
                            val expireMessage =
                                if (it.welfareServiceExpireTime != null) {
                                    resources.getString(
                                        R.string.mode_expire_description_format,
                                        formatter.format(
                                            Calendar.getInstance().apply {
                                                timeInMillis = it.welfareServiceExpireTime!!
                                            }.time
                                        )
                                    )
                                } else null
                            when (it.welfareServiceType) {
                                "FREE_VEND" -> {
                                    // The label is built before the id check, so
                                    // welfareServiceRemainingValue must be non-null for every
                                    // FREE_VEND service in the list, not only the matching one.
                                    // Example: a remaining value of 3.0 gives the remaining_label
                                    // text, a space and 3.
                                    val remainingLabel = "${
                                        resources.getString(
                                            R.string.start_connection_remaining_label
                                        )
                                    } ${it.welfareServiceRemainingValue!!.toInt()}"
                                    if (modeId == it.welfareServiceProfileId) {
                                        vmModeList.add(
                                            FreeVendWelfareMode(
                                                description, remainingLabel,
                                                R.drawable.arg_option_gift,
                                                1,
                                                it.welfareServiceVmSelections,
                                                it.welfareServiceId,
                                                message,
                                                it.welfareServiceRemainingValue!!.toInt(),
                                                it.welfareServiceProfileId ?: ""
                                            )
                                        )
                                    }
                                }
                                "DISCOUNT" -> {
                                    // A DISCOUNT service with no percentage is skipped even when
                                    // its profile matches. Unlike the PROMO branch, no discount or
                                    // surcharge title is built; the profile description is passed
                                    // in its place.
                                    if (it.welfareServiceDiscountPerc != null) {
                                        val percentage =
                                            getDiscountSurchargePercent(it.welfareServiceDiscountPerc!!)
                                        if (modeId == it.welfareServiceProfileId) {
                                            vmModeList.add(
                                                DiscountSurchargeWelfareMode(
                                                    description,
                                                    expireMessage,
                                                    R.drawable.arg_option_promo,
                                                    percentage,
                                                    response.toUseCustomPrices,
                                                    it.welfareServiceVmSelections,
                                                    it.welfareServiceId,
                                                    message,
                                                    1,
                                                    it.welfareServiceProfileId ?: ""
                                                )
                                            )
                                        }
                                    }
                                }
                                "WELFARE_CREDIT" -> {
                                    // The BigDecimal is built from the value's text form, so it
                                    // keeps the digits that toString prints (2.5 stays 2.5) before
                                    // toFormattedAmount formats it. As with FREE_VEND, the value
                                    // must be non-null for every WELFARE_CREDIT service walked.
                                    val remainingLabel = "${
                                        resources.getString(
                                            R.string.start_connection_remaining_label
                                        )
                                    } ${
                                        BigDecimal(
                                            it.welfareServiceRemainingValue!!.toString()
                                        ).toFormattedAmount()
                                    }"
                                    if (modeId == it.welfareServiceProfileId) {
                                        // Unlike FreeVendWelfareMode, this mode gets the raw
                                        // remaining value rather than its Int. It also gets the
                                        // custom-price flag and welfareAppPriceVendMode.
                                        vmModeList.add(
                                            FreeVendWelfareCredit(
                                                description,
                                                remainingLabel,
                                                R.drawable.arg_option_gift,
                                                1,
                                                it.welfareServiceVmSelections,
                                                it.welfareServiceId,
                                                message,
                                                it.welfareServiceRemainingValue,
                                                response.toUseCustomPrices,
                                                it.welfareServiceProfileId ?: "",
                                                it.welfareAppPriceVendMode
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else
            when (vendMode) {
                "FREE_VEND_VM_SERVICE" -> {
                    // Each FREE_VEND service with at least one selection becomes its own
                    // FreeVendMultiTypeMode, so several such services give several entries. Any
                    // other service type, or one with empty selections, is skipped.
                    if (response.activeVmServices.isNotEmpty())
                        for (vmService in response.activeVmServices) {
                            if (vmService.vmServiceType == "FREE_VEND" &&
                                vmService.vmServiceSelections.isNotEmpty()
                            ) {
                                var totalFreeVendProducts = 0
                                // distinct makes each tag count once, however many selections
                                // carry it. Example: three products tagged 1, 1 and 2 add the warm
                                // count once and the cold count once. Any tag outside 1 to 5 adds
                                // 0.
                                vmService.vmServiceSelections.values.distinct().forEach { tag ->
                                    totalFreeVendProducts += when (tag) {
                                        1 -> {
                                            UserDAO.getWarmFreeVendNum()
                                        }
                                        2 -> {
                                            UserDAO.getColdFreeVendNum()
                                        }
                                        3 -> {
                                            UserDAO.getSnackFreeVendNum()
                                        }
                                        4 -> {
                                            UserDAO.getMixedFreeVendNum()
                                        }
                                        5 -> {
                                            UserDAO.getNonFoodFreeVendNum()
                                        }
                                        else -> {
                                            0
                                        }
                                    }
                                }
                                // The title always comes from resources. The mode is added even
                                // when the total is 0, for example when the local counts are 0 or
                                // no tag is known.
                                vmModeList.add(
                                    FreeVendMultiTypeMode(
                                        resources.getString(
                                            R.string.mode_free_vend_multi_type_title
                                        ),
                                        vmService.vmServiceMessage,
                                        R.drawable.arg_option_gift,
                                        totalFreeVendProducts,
                                        vmService.vmServiceSelections,
                                        vmService.vmServiceMessage
                                    )
                                )
                            }
                        }
                }
                "FREE_VEND" -> {
                    // The bare FREE_VEND keyword falls back to the offline build, which reads
                    // local counts and active discounts. The response is passed so that its
                    // activePromo can be used.
                    vmModeList.addAll(calculateOfflineVmModes(vm, response))
                }
                "WALLET" -> {
                    // toUseCustomPrices must be non-null here, or !! throws.
                    vmModeList.add(getWalletMode(response.toUseCustomPrices!!))
                }
            }

        // Any other bare keyword gives an empty list. Unlike getOnlineModes, this result is not
        // sorted.
        return vmModeList
    }

    //CASO ONLINE
    fun getOnlineModes(response: StartConnectionResponse): MutableList<VmMode> {
        // Collects every mode offered online in three passes: each active welfare service, then
        // each FREE_VEND machine service with selections, then each supported payment method. The
        // list is sorted by priority at the end. There is no profile-id filter here, unlike
        // getActiveSessionData, so every welfare service of a known type is added.
        val vmModeList = mutableListOf<VmMode>()

        //ATTIVI
        if (response.activeWelfareServices.isNotEmpty()) {
            val welfareServices = response.activeWelfareServices
            // Expiry dates are printed as day/month/year in the device locale. A null expiry time
            // gives a null expire message.
            val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

            welfareServices.forEach {
                val description =
                    it.welfareServiceProfileDes
                val message = it.welfareServiceMessage
                val expireMessage =
                    if (it.welfareServiceExpireTime != null) {
                        resources.getString(
                            R.string.mode_expire_description_format,
                            formatter.format(
                                Calendar.getInstance().apply {
                                    timeInMillis = it.welfareServiceExpireTime!!
                                }.time
                            )
                        )
                    } else {
                        null
                    }
                // Unknown welfare types add nothing. FREE_VEND and WELFARE_CREDIT need a non-null
                // remaining value (!!), while DISCOUNT is skipped when the percentage is null.
                when (it.welfareServiceType) {
                    "FREE_VEND" -> {
                        vmModeList.add(
                            FreeVendWelfareMode(
                                description,
                                "${
                                    resources.getString(R.string.start_connection_remaining_label)
                                } ${it.welfareServiceRemainingValue!!.toInt()}",
                                R.drawable.arg_option_gift,
                                1,
                                it.welfareServiceVmSelections,
                                it.welfareServiceId,
                                message,
                                it.welfareServiceRemainingValue!!.toInt(),
                                it.welfareServiceProfileId ?: ""
                            )
                        )
                    }
                    "DISCOUNT" -> {
                        if (it.welfareServiceDiscountPerc != null) {
                            val percentage =
                                getDiscountSurchargePercent(it.welfareServiceDiscountPerc!!)
                            vmModeList.add(
                                DiscountSurchargeWelfareMode(
                                    description,
                                    expireMessage,
                                    R.drawable.arg_option_promo,
                                    percentage,
                                    response.toUseCustomPrices,
                                    it.welfareServiceVmSelections,
                                    it.welfareServiceId,
                                    message,
                                    1,
                                    it.welfareServiceProfileId ?: ""
                                )
                            )
                        }
                    }
                    "WELFARE_CREDIT" -> {
                        // The remaining amount is formatted from a BigDecimal built from its text
                        // form, the same way as in getActiveSessionData.
                        vmModeList.add(
                            FreeVendWelfareCredit(
                                description,
                                "${
                                    resources.getString(R.string.start_connection_remaining_label)
                                } ${
                                    BigDecimal(
                                        it.welfareServiceRemainingValue!!.toString()
                                    ).toFormattedAmount()
                                }",
                                R.drawable.arg_option_gift,
                                1,
                                it.welfareServiceVmSelections,
                                it.welfareServiceId,
                                message,
                                it.welfareServiceRemainingValue,
                                response.toUseCustomPrices,
                                it.welfareServiceProfileId ?: "",
                                it.welfareAppPriceVendMode
                            )
                        )
                    }
                }
            }
        }

        // This follows the same rule as an active FREE_VEND_VM_SERVICE session. Each FREE_VEND
        // service with selections adds one multi-type mode, summing the local counts for its
        // distinct tags.
        if (response.activeVmServices.isNotEmpty())
            for (vmService in response.activeVmServices) {
                if (vmService.vmServiceType == "FREE_VEND" &&
                    vmService.vmServiceSelections.isNotEmpty()
                ) {
                    var totalFreeVendProducts = 0
                    // Example: tags {3, 5, 9} sum the snack and non-food counts, and 9 adds
                    // nothing.
                    vmService.vmServiceSelections.values.distinct().forEach { tag ->
                        totalFreeVendProducts += when (tag) {
                            1 -> {
                                UserDAO.getWarmFreeVendNum()
                            }
                            2 -> {
                                UserDAO.getColdFreeVendNum()
                            }
                            3 -> {
                                UserDAO.getSnackFreeVendNum()
                            }
                            4 -> {
                                UserDAO.getMixedFreeVendNum()
                            }
                            5 -> {
                                UserDAO.getNonFoodFreeVendNum()
                            }
                            else -> {
                                0
                            }
                        }
                    }
                    vmModeList.add(
                        FreeVendMultiTypeMode(
                            resources.getString(R.string.mode_free_vend_multi_type_title),
                            vmService.vmServiceMessage,
                            R.drawable.arg_option_gift,
                            totalFreeVendProducts,
                            vmService.vmServiceSelections,
                            vmService.vmServiceMessage
                        )
                    )
                }
            }

        //PAYMENT METHODS
        if (response.paymentMethods.isNotEmpty()) {
            // Payment types without a mode come back as null and are dropped. toUseCustomPrices
            // must be non-null whenever at least one payment method exists.
            response.paymentMethods.forEach {
                val method = getOnlinePaymentMethod(it, response.toUseCustomPrices!!)
                if (method != null)
                    vmModeList.add(method)
            }
        }

        // sortBy is stable, so modes with equal priority keep the order in which the three passes
        // added them.
        vmModeList.sortBy { it.priority }
        return vmModeList
    }

    /**
     * Returns null for any paymentMethodType other than WALLET, WELFARE_CARD and CREDIT_CARD. For
     * CREDIT_CARD, a CreditCardMethod is attached only when id, identifier and name are all
     * non-null; otherwise null is passed. The icon URL is passed as is and may be null.
     */
    fun getOnlinePaymentMethod(
        method: PaymentMethodResponse,
        walletCustomPrices: Boolean
    ): VmMode? {
        var mode: VmMode? = null
        when (method.paymentMethodType) {
            "WALLET" -> {
                mode = getWalletMode(walletCustomPrices)
            }
            "WELFARE_CARD" -> {
                mode = getWelfareCardMode(method)
            }
            "CREDIT_CARD" -> {
                mode = CreditCardMode(
                    resources.getString(R.string.mode_add_credit_card_title),
                    null,
                    R.drawable.arg_option_card,
                    method.paymentMethodType,
                    if (method.paymentMethodId != null && method.paymentMethodIdentifier != null && method.paymentMethodName != null) {
                        CreditCardMode.CreditCardMethod(
                            method.paymentMethodId,
                            method.paymentMethodName,
                            method.paymentMethodIdentifier,
                            method.paymentMethodIconUrl
                        )
                    } else null
                )
            }
        }
        return mode
    }

    //CASO OFFLINE
    /**
     * Crea le modalità in caso di connessione offline
     */
    fun calculateOfflineVmModes(
        vm: VendingMachine,
        response: StartConnectionResponse?
    ): MutableList<VmMode> {
        // Adds at most one free-vend or recycle mode, picked by vmType 1 to 6, and only when the
        // matching local count is above 0. Any other vmType adds none here. The active discount
        // modes are then appended in every case, so a null response still yields the free-vend
        // entry when its count allows.
        val vmModeList = mutableListOf<VmMode>()
        when (vm.vmType) {
            1 -> {
                val warmFreeVend = UserDAO.getWarmFreeVendNum()
                // getQuantityString takes the count twice, once to pick the plural form and once
                // as the format argument. A count of 1 and a count of 3 can therefore read
                // differently.
                if (warmFreeVend > 0) {
                    vmModeList.add(
                        FreeVendMode(
                            resources.getString(R.string.mode_free_vend_warm_title),
                            resources.getQuantityString(
                                R.plurals.mode_free_vend_warm_description_format,
                                warmFreeVend,
                                warmFreeVend
                            ),
                            R.drawable.arg_option_gift,
                            warmFreeVend
                        )
                    )
                }
            }
            2 -> {
                val coldFreeVend = UserDAO.getColdFreeVendNum()
                if (coldFreeVend > 0) {
                    vmModeList.add(
                        FreeVendMode(
                            resources.getString(R.string.mode_free_vend_cold_title),
                            resources.getQuantityString(
                                R.plurals.mode_free_vend_cold_description_format,
                                coldFreeVend,
                                coldFreeVend
                            ),
                            R.drawable.arg_option_gift,
                            coldFreeVend
                        )
                    )
                }
            }
            // Types 3, 4 and 5 share the generic plural description, while types 1 and 2 have
            // their own.
            3 -> {
                val snackFreeVend = UserDAO.getSnackFreeVendNum()
                if (snackFreeVend > 0) {
                    vmModeList.add(
                        FreeVendMode(
                            resources.getString(R.string.mode_free_vend_snack_title),
                            resources.getQuantityString(
                                R.plurals.mode_free_vend_generic_description_format,
                                snackFreeVend,
                                snackFreeVend
                            ),
                            R.drawable.arg_option_gift,
                            snackFreeVend
                        )
                    )
                }
            }
            4 -> {
                val mixedFreeVend = UserDAO.getMixedFreeVendNum()
                if (mixedFreeVend > 0) {
                    vmModeList.add(
                        FreeVendMode(
                            resources.getString(R.string.mode_free_vend_mixed_title),
                            resources.getQuantityString(
                                R.plurals.mode_free_vend_generic_description_format,
                                mixedFreeVend,
                                mixedFreeVend
                            ),
                            R.drawable.arg_option_gift,
                            mixedFreeVend
                        )
                    )
                }
            }
            5 -> {
                val nonFoodFreeVend = UserDAO.getNonFoodFreeVendNum()
                if (nonFoodFreeVend > 0) {
                    vmModeList.add(
                        FreeVendMode(
                            resources.getString(R.string.mode_free_vend_non_food_title),
                            resources.getQuantityString(
                                R.plurals.mode_free_vend_generic_description_format,
                                nonFoodFreeVend,
                                nonFoodFreeVend
                            ),
                            R.drawable.arg_option_gift,
                            nonFoodFreeVend
                        )
                    )
                }
            }
            6 -> {
                // Type 6 builds a FreeRecycleMode from the recycle count, with no description.
                val recycleFreeVend = UserDAO.getFreeRecycleNum()
                if (recycleFreeVend > 0) {
                    vmModeList.add(
                        FreeRecycleMode(
                            resources.getString(R.string.vm_type_recycle),
                            null,
                            R.drawable.arg_tritech_big_icon,
                            recycleFreeVend
                        )
                    )
                }
            }
                    }
        // The discounts are appended after any free-vend entry and stay there until someone sorts
        // the list.
        vmModeList.addAll(getDiscountModesActive(vm, resources, response))
        return vmModeList
    }

    /**
     * Has the same body as getVendModeNegCredit but returns a NegCreditNDispMode.
     */
    fun getVendModeNegCreditNdisp(response: StartConnectionResponse?): NegCreditNDispMode {
        val formattedCredit = Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm)
            val credit =
                WidgetUtil.formatCurrencyNoSymbol(
                    if (response?.walletCredit != null && response.walletCredit!!.compareTo(BigDecimal.ZERO) < 0) {
                        response.walletCredit!!.abs()
                    } else {
                        wallet.walletCredit.abs()
                    },
                    wallet.walletCurrencyCode,
                    wallet.walletDecimalPlaces
                )
            val currencySymbol = WidgetUtil.getCurrencySymbolAsString(wallet.walletCurrencyCode)
            // If formatting or the symbol lookup returns null, the amount is an empty string and
            // the title is built without it.
            if (credit != null && currencySymbol != null) currencySymbol + credit else ""
        }

        return NegCreditNDispMode(
            resources.getString(
                R.string.mode_wallet_title_format,
                formattedCredit
            ),
            resources.getString(R.string.mode_wallet_description),
            R.drawable.arg_option_wallet
        )
    }

    /**
     * The amount is chosen as in getVendModeNegCreditNdisp: a negative server credit if present,
     * otherwise the wallet credit, shown without sign.
     */
    fun getVendModeNegCredit(response: StartConnectionResponse?): NegCreditMode {
        val formattedCredit = Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm)
            val credit =
                WidgetUtil.formatCurrencyNoSymbol(
                    if (response?.walletCredit != null && response.walletCredit!!.compareTo(BigDecimal.ZERO) < 0) {
                        response.walletCredit!!.abs()
                    } else {
                        wallet.walletCredit.abs()
                    },
                    wallet.walletCurrencyCode,
                    wallet.walletDecimalPlaces
                )
            val currencySymbol = WidgetUtil.getCurrencySymbolAsString(wallet.walletCurrencyCode)
            if (credit != null && currencySymbol != null) currencySymbol + credit else ""
        }

        return NegCreditMode(
            resources.getString(
                R.string.mode_wallet_title_format,
                formattedCredit
            ),
            resources.getString(R.string.mode_wallet_description),
            R.drawable.arg_option_wallet
        )
    }

    /**
     * Unlike the negative-credit builders, the stored wallet credit is shown as is, sign included,
     * and no server value is consulted. customPricesOnWallet is only carried into the mode.
     */
    fun getWalletMode(customPricesOnWallet: Boolean): WalletMode {
        val formattedCredit = Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm)
            val credit =
                WidgetUtil.formatCurrencyNoSymbol(
                    wallet.walletCredit,
                    wallet.walletCurrencyCode,
                    wallet.walletDecimalPlaces
                )
            val currencySymbol = WidgetUtil.getCurrencySymbolAsString(wallet.walletCurrencyCode)
            // Example: a formatted credit of 5,00 with the symbol € gives €5,00, with no space
            // between them.
            if (credit != null && currencySymbol != null) currencySymbol + credit else ""
        }

        return WalletMode(
            resources.getString(
                R.string.mode_wallet_title_format,
                formattedCredit
            ),
            resources.getString(R.string.mode_wallet_description),
            R.drawable.arg_option_wallet,
            customPricesOnWallet
        )
    }

    /**
     * The amount is the payment method's own credit, but the currency code and decimal places come
     * from the current wallet, so it is shown in the wallet's currency. The title is
     * paymentMethodName.toString(), which yields the text null when the name is null.
     */
    fun getWelfareCardMode(method: PaymentMethodResponse): WelfareCardMode {
        val formattedCredit = Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm)
            val credit =
                WidgetUtil.formatCurrencyNoSymbol(
                    method.paymentMethodCredit,
                    wallet.walletCurrencyCode,
                    wallet.walletDecimalPlaces
                )
            val currencySymbol = WidgetUtil.getCurrencySymbolAsString(wallet.walletCurrencyCode)
            if (credit != null && currencySymbol != null) currencySymbol + credit else ""
        }

        return WelfareCardMode(
            method.paymentMethodName.toString(),
            resources.getString(
                R.string.mode_welfare_card_description,
                formattedCredit
            ),
            R.drawable.ic_arg_welfare_coupon_big_icon
        )
    }

    /**
     * Edits vmModeList in place. It drops a single FreeVendMode when a FreeVendMultiTypeMode is
     * present, may append one WalletMode, then sorts by priority.
     */
    fun checkDuplicateAndAddWallet(
        vmModeList: MutableList<VmMode>,
        vm: VendingMachine,
        walletCustomPrices: Boolean,
        freeVendPriority: Boolean
    ) {
        // Only the first FreeVendMode found is removed; any second one stays.
        if (vmModeList.firstOrNull { it is FreeVendMultiTypeMode } != null)
            vmModeList
                .firstOrNull { it is FreeVendMode }
                ?.let {
                    vmModeList.remove(it)
                }

        // vmType 6 and 8 never get a wallet from here, but their list is still sorted below.
        if (vm.vmType != 6 && vm.vmType != 8)
            //WALLET
            if (!(vmModeList.firstOrNull { it is FreeVendMode } != null && freeVendPriority)) {
                // This is reached only when there is no FreeVendMode or freeVendPriority is false.
                // Example: a FreeVendMode with freeVendPriority false gets the wallet added beside
                // it; with true, nothing is added.
                if (vmModeList.firstOrNull { it is FreeVendMode } != null && !freeVendPriority) {
                    vmModeList.add(getWalletMode(walletCustomPrices))
                } else if (vmModeList.firstOrNull { it is FreeVendWelfareMode && it.selections.isNullOrEmpty() } == null) {
                    // From here on there is no FreeVendMode. A FreeVendWelfareMode with null or
                    // empty selections blocks the wallet, and a FreeVendWelfareCredit with null or
                    // empty selections adds it.
                    if (vmModeList.firstOrNull { it is FreeVendWelfareCredit && it.selections.isNullOrEmpty() } != null) {
                        vmModeList.add(getWalletMode(walletCustomPrices))
                    } else if (vmModeList.firstOrNull { it is FreeVendMultiTypeMode && it.selections.isNullOrEmpty() } == null &&
                        vmModeList.firstOrNull { it is DiscountSurchargeWelfareMode && it.selections.isNullOrEmpty() } == null &&
                        vmModeList.firstOrNull { it is LocalDiscountSurchargeMode } == null
                    ) {
                        // Without such a credit, the wallet is added only when the list has no
                        // FreeVendMultiTypeMode or DiscountSurchargeWelfareMode with null or empty
                        // selections, and no LocalDiscountSurchargeMode at all. Example: a lone
                        // DiscountSurchargeWelfareMode with selections gets the wallet; one
                        // without selections does not.
                        vmModeList.add(getWalletMode(walletCustomPrices))
                    }
                }
            }

        // Sorting runs for every vmType, whether or not anything was removed or added.
        vmModeList.sortBy { it.priority }
    }

    // -------------------- PRIVATE METHODS --------------------

    private fun getDiscountModesActive(
        vm: VendingMachine,
        resources: Resources,
        response: StartConnectionResponse?
    ): List<DiscountSurchargeMode> {
        // Builds LocalDiscountSurchargeMode values from response.activePromo while walking the
        // discount-surcharge list read from Realm. Nothing is added when the response is null,
        // when there is no active promo, or when the promo has no description.
        val discountModes = mutableListOf<DiscountSurchargeMode>()

        Realm.getDefaultInstance().use { realm ->
            RealmManager.getDiscountSurchargeList(realm).forEach {
                val promoDescription = response?.activePromo?.promoDescription

                if (response != null && promoDescription != null) {
                    // Once a description exists, promoDiscountPerc must be non-null. The title
                    // rule matches the PROMO session branch: the shown value is 100 minus the
                    // value received, with the discount title up to 100 and the surcharge title
                    // above.
                    val percentage = getDiscountSurchargePercent(
                        response.activePromo!!.promoDiscountPerc!!.toInt()
                    )

                    val promoTitle =
                        if (percentage <= 100)
                            resources.getString(
                                R.string.mode_discount_title_format,
                                "$percentage%"
                            )
                        else
                            resources.getString(
                                R.string.mode_surcharge_title_format,
                                "$percentage%"
                            )
                    discountModes.add(
                        LocalDiscountSurchargeMode(
                            promoTitle,
                            response.activePromo!!.promoDescription,
                            R.drawable.arg_option_promo,
                            percentage,
                            response.toUseCustomPrices,
                            response.activePromo!!.promoId,
                            response.activePromo!!.promoType,
                            response.activePromo!!.promoTitle
                        )
                    )
                }
            }
        }

        return discountModes
    }

    /**
     * Converts a received value to the one shown by subtracting it from 100. Example: 25 gives 75
     * and 0 gives 100, both under the discount title since the callers check at most 100. A value
     * of -20 gives 120, which gets the surcharge title. This is plain Int arithmetic, so there is
     * no rounding.
     */
    private fun getDiscountSurchargePercent(percentage: Int) = 100 - percentage

    companion object {
        private const val FRIDAY_KEY = "FRI"
        private const val MONDAY_KEY = "MON"
        private const val SATURDAY_KEY = "SAT"
        private const val SUNDAY_KEY = "SUN"
        private const val THURSDAY_KEY = "THU"
        private const val TUESDAY_KEY = "TUE"
        private const val WEDNESDAY_KEY = "WED"
    }
}
