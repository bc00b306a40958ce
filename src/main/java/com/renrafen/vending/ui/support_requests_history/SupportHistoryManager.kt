/*
 * Turns support-ticket status, type and subtype strings into what the ticket history screen shows,
 * and reads or sets a history flag on the current wallet. Each mapper is a `when` expression that
 * compares the incoming string exactly against the constants in the nested `TicketStatus`,
 * `TicketType` and `TicketSubtype` objects. Most mappers return a color or string resource id, and
 * unknown values fall back to `R.color.colorPrimary` or `R.string.empty`. No state is kept between
 * calls: each wallet access opens its own default Realm and closes it before returning.
 */
package com.renrafen.vending.ui.support_requests_history

import com.renrafen.vending.R
import com.renrafen.vending.manager.CrashlyticsManager
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.util.toFormattedAmount
import io.realm.Realm
import java.math.BigDecimal

object SupportHistoryManager {

    fun updateWalletHasTicketHistory() {
        // `use` closes the Realm even when the block throws, so the wallet read and the write must
        // both happen inside it. A managed object from a closed Realm can't be modified. Unlike
        // the reader below, any exception from the lookup or the transaction reaches the caller.
        Realm.getDefaultInstance().use { realm ->
            val currentWallet = UserWalletDAO.getCurrentWallet(realm)
            // Writes to a managed Realm object must be inside a transaction. `executeTransaction`
            // commits when the block ends and cancels if it throws.
            realm.executeTransaction {
                currentWallet.walletHasTicketHistory = true
            }
        }
    }

    fun wallethasTicketHistory(): Boolean{
        // Any exception while reading is reported and turned into `false`, so callers can't tell
        // "no history" from a failed read.
        return Realm.getDefaultInstance().use { realm ->
            try{
                UserWalletDAO.getCurrentWallet(realm).walletHasTicketHistory
            }catch(e: Exception){
                CrashlyticsManager.reportException(e)
                false
            }
        }
    }

    /**
     * Status matching is case-sensitive: "WORKING" gives yellowTransparent, "CLOSED" gives
     * greenTransparent, but "closed" or an empty status falls to colorPrimary.
     */
    fun getChipColorBackgroundBasedOnReportStatus(ticketStatus: String): Int {
        return when (ticketStatus) {
            TicketStatus.OPEN, TicketStatus.WORKING -> {
                R.color.yellowTransparent
            }
            TicketStatus.REFUNDED, TicketStatus.CLOSED -> {
                R.color.greenTransparent
            }
            else -> {
                R.color.colorPrimary
            }
        }
    }

    /**
     * Uses the same status groups as the background mapper so each chip's text and background
     * colors stay paired. Change both together.
     */
    fun getChipColorTextBasedOnReportStatus(ticketStatus: String): Int {
        return when (ticketStatus) {
            TicketStatus.OPEN, TicketStatus.WORKING -> {
                R.color.yellow
            }
            TicketStatus.REFUNDED, TicketStatus.CLOSED -> {
                R.color.green_success
            }
            else -> {
                R.color.colorPrimary
            }
        }
    }

    /**
     * Returns fixed text rather than a resource id, unlike the other mappers. Unknown types give
     * an empty string.
     */
    fun  getTitleBasedOnTicketType(type: String): String{
        return when (type) {
            "CARD_CLOSED" -> "Erogazione prodotto"
            "CARD" -> "Ricarica con moneta elettronica"
            "CARD_OTHER" -> "Altro"
            else -> ""
        }
    }

    /**
     * A null credit yields an empty string. Otherwise the amount is formatted by
     * `toFormattedAmount`.
     */
    fun getCreditSubtitle(ticketCredit: BigDecimal?) = ticketCredit?.toFormattedAmount() ?: ""

    /**
     * Unlike the color mappers, CLOSED has no text of its own. It falls to `R.string.empty`
     * together with unknown statuses, so a closed chip gets green colors but empty text.
     */
    fun getTextBasedOnReportStatus(ticketStatus: String): Int {
        return when (ticketStatus) {
            TicketStatus.REFUNDED -> {
                R.string.report_refunded_chip_text
            }
            TicketStatus.OPEN, TicketStatus.WORKING -> {
                R.string.report_work_in_progress_chip_text
            }
            else -> {
                R.string.empty
            }
        }
    }

    /**
     * "PAGOPA" and "OCS" are matched as literals because `TicketType` defines no constants for
     * them. The subtype value PAGOPA_PURCHASE is also accepted here and maps to the same name.
     */
    fun getTypeSubtitle(ticketType: String): Int {
        return when (ticketType) {
            TicketType.SOLD_OUT -> R.string.product_soldout
            TicketType.CREDIT -> R.string.credit_problem
            TicketType.FRIDGE -> R.string.report_fridge_reservation_card_title
            TicketType.GIFT_CARD -> R.string.gift_card_banner_title
            TicketType.FAULT -> R.string.fault_type_subtitle
            TicketType.ECOMMERCE -> R.string.shop_online_service_title
            "PAGOPA", TicketSubtype.PAGOPA_PURCHASE -> R.string.pago_pa_name
            "OCS" -> R.string.ocs_ticket_cell_title
            else -> R.string.empty
        }
    }


    /**
     * Every constant in `TicketSubtype` has a title here, so only strings outside that object give
     * `R.string.empty`. Several subtypes share a title, e.g. CREDIT_CURRENCY_BLOCKED and
     * CREDIT_WALLET both give `vm_recharge_issue_title`.
     */
    fun getCardTitleBasedOnSubtype(ticketSubtype: String): Int{
        return when (ticketSubtype) {
            TicketSubtype.FAULT_VM_OFF -> R.string.vm_turn_off_label
            TicketSubtype.FAULT_LED_OFF -> R.string.box_all_leds_turn_off_label
            TicketSubtype.FAULT_RED_LED_ON -> R.string.box_only_red_led_turn_on_label
            TicketSubtype.FAULT_VM_ND -> R.string.vm_not_works_label
            TicketSubtype.SOLD_OUT -> R.string.product_soldout
            TicketSubtype.CREDIT_NO_CREDIT -> R.string.credit_zero_problem_bottom_sheet
            TicketSubtype.CREDIT_PRODUCT_BLOCKED -> R.string.product_blocked_problem_bottom_sheet
            TicketSubtype.ECOMMERCE_PURCHASE -> R.string.support_ticket_purchase_title
            TicketSubtype.ECOMMERCE_PO_NUMBER -> R.string.support_ecommerce_ponumber_cell_title
            TicketSubtype.CREDIT_FRIDGE -> R.string.unauthorized_fridge_charge_history_title
            TicketSubtype.FRIDGE -> R.string.report_fridge_reservation_card_title
            TicketSubtype.CREDIT_OTHER_ONLINE, TicketSubtype.CREDIT_OTHER -> R.string.other_problem_bottom_sheet
            TicketSubtype.CREDIT_CURRENCY_BLOCKED, TicketSubtype.CREDIT_WALLET -> R.string.vm_recharge_issue_title
            TicketSubtype.CREDIT_PAYPAL -> R.string.online_recharge_issue_title
            TicketSubtype.CREDIT_TICKET_RESTAURANT -> R.string.report_meal_vouchers_title
            TicketSubtype.GIFT_CARD_PURCHASE -> R.string.gift_card_banner_title
            TicketSubtype.PAGOPA_PURCHASE -> R.string.pago_pa_payment_type
            TicketSubtype.OCS_PURCHASE, TicketSubtype.OCS_PRODUCT_SUPPLY -> R.string.ocs_ticket_cell_title
            TicketSubtype.CREDIT_OTP -> R.string.cash_point_credit_issue_title
            TicketSubtype.CREDIT_SATISPAY -> R.string.report_satispay_title
            TicketSubtype.CREDIT_PRODUCT_DELIVERY -> R.string.dispensing_product_title
            else -> R.string.empty
        }

    }

    /**
     * Covers fewer subtypes than the title mapper, so e.g. CREDIT_PAYPAL or PAGOPA_PURCHASE gets a
     * title but an empty subtitle. FAULT_VM_OFF and FAULT_LED_OFF share one subtitle, and
     * CREDIT_FRIDGE reuses its title resource.
     */
    fun getCardSubTitleBasedOnSubtype(ticketSubtype: String): Int{
        return when (ticketSubtype) {
            TicketSubtype.FAULT_VM_OFF -> R.string.no_led_on_subtitle
            TicketSubtype.FAULT_LED_OFF -> R.string.no_led_on_subtitle
            TicketSubtype.FAULT_RED_LED_ON -> R.string.red_led_on_history_card
            TicketSubtype.FAULT_VM_ND -> R.string.report_red_led_on
            TicketSubtype.SOLD_OUT -> R.string.product_soldout_subtitle
            TicketSubtype.CREDIT_NO_CREDIT -> R.string.zero_credit_subtitle_issue
            TicketSubtype.CREDIT_PRODUCT_BLOCKED -> R.string.dispensing_detail_blocked
            TicketSubtype.ECOMMERCE_PURCHASE -> R.string.support_ecommerce_cell_descr
            TicketSubtype.CREDIT_FRIDGE -> R.string.unauthorized_fridge_charge_history_title
            TicketSubtype.FRIDGE -> R.string.report_fridge_reservation_card_sub_title
            TicketSubtype.CREDIT_PRODUCT_DELIVERY -> R.string.product_dispensing_adapter_subtitle
            else -> R.string.empty
        }
    }

    /**
     * Incoming status strings must equal these values exactly, including case, or every mapper
     * takes its fallback branch.
     */
    object TicketStatus {
        const val WORKING = "WORKING"
        const val OPEN = "OPEN"
        const val REFUNDED = "REFUNDED"
        const val CLOSED = "CLOSED"
    }

    /**
     * No PAGOPA or OCS constant exists here, which is why `getTypeSubtitle` matches those two as
     * literals.
     */
    object TicketType{
        const val FAULT = "FAULT"
        const val SOLD_OUT = "SOLD_OUT"
        const val CREDIT = "CREDIT"
        const val ECOMMERCE = "ECOMMERCE"
        const val FRIDGE = "FRIDGE"
        const val GIFT_CARD = "GIFT_CARD"
    }

    /**
     * SOLD_OUT and FRIDGE have the same values as their `TicketType` counterparts, so one string
     * can be read as either a type or a subtype depending on which mapper receives it.
     */
    object TicketSubtype{

        //FAULT
        const val FAULT_VM_OFF = "FAULT_VM_OFF"
        const val FAULT_LED_OFF = "FAULT_LED_OFF"
        const val FAULT_RED_LED_ON = "FAULT_RED_LED_ON"
        const val FAULT_VM_ND = "FAULT_VM_ND"

        //CREDIT
        const val CREDIT_NO_CREDIT = "CREDIT_NO_CREDIT"
        const val CREDIT_PRODUCT_BLOCKED = "CREDIT_PRODUCT_BLOCKED"
        const val CREDIT_CURRENCY_BLOCKED = "CREDIT_CURRENCY_BLOCKED"
        const val CREDIT_OTHER_ONLINE = "CREDIT_OTHER_ONLINE"
        const val CREDIT_OTHER = "CREDIT_OTHER"
        const val CREDIT_PAYPAL = "CREDIT_PAYPAL"

        //FRIDGE
        const val CREDIT_FRIDGE = "CREDIT_FRIDGE"
        const val FRIDGE = "FRIDGE"

        //SOLD_OUT
        const val SOLD_OUT = "SOLD_OUT"

        //ECOMMERCE
        const val ECOMMERCE_PO_NUMBER = "ECOMMERCE_PO_NUMBER"
        const val ECOMMERCE_PURCHASE = "ECOMMERCE_PURCHASE"

        //GIFT_CARD
        const val GIFT_CARD_PURCHASE = "GIFT_CARD_PURCHASE"

        //PAGOPA
        const val PAGOPA_PURCHASE = "PAGOPA_PURCHASE"

        //OCS
        const val OCS_PURCHASE = "OCS_PURCHASE"
        const val OCS_PRODUCT_SUPPLY = "OCS_PRODUCT_SUPPLY"

        /**
         * These last constants sit outside the labelled groups, but the title mapper still handles
         * each one. CREDIT_WALLET shares the recharge-issue title with CREDIT_CURRENCY_BLOCKED.
         */
        const val CREDIT_WALLET = "CREDIT_WALLET"

        const val CREDIT_TICKET_RESTAURANT = "CREDIT_TICKET_RESTAURANT"

        const val CREDIT_OTP = "CREDIT_OTP"
        const val CREDIT_SATISPAY = "CREDIT_SATISPAY"
        const val CREDIT_PRODUCT_DELIVERY = "CREDIT_PRODUCT_DELIVERY"


    }


}
