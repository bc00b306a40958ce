/*
 * Models each way to use a machine as a subclass of one abstract Serializable base, each carrying
 * the data its mode needs. Most subclasses fix their priority: 0 for free modes, 2 for discounts,
 * 3 for wallet and remote modes, 4 for card modes and 5 for negative credit. The welfare modes
 * take their priority from the caller. Being Serializable, every field must be serializable too,
 * which is why CreditCardMethod implements it.
 */
package com.renrafen.vending.model

import androidx.annotation.DrawableRes
import java.io.Serializable

/**
 * A way to use a machine offered to the user after the connection starts: a title, a description,
 * an icon and the priority the offered list is sorted by (lowest first).
 */
abstract class VmMode(
    val title: String,
    val description: String?,
    @DrawableRes val icon: Int,
    val priority: Int
) : Serializable

/**
 * Priority 0, tied with the other free modes, so their relative order depends on the sort used.
 */
class FreeVendMode(title: String, description: String, icon: Int, val count: Int) :
    VmMode(title, description, icon, 0)

class FreeRecycleMode(title: String, description: String?, icon: Int, val count: Int) :
    VmMode(title, description, icon, 0)

/**
 * selections may be null.
 */
class FreeVendMultiTypeMode(
    title: String, description: String, icon: Int,
    val totalFreeVend: Int,
    val selections: HashMap<String, Int>?,
    val message: String
) : VmMode(title, description, icon, 0)

/**
 * A caller-given priority places this mode among the fixed values; for example, 1 puts it after
 * the free modes and before discounts.
 */
class FreeVendWelfareMode(
    title: String, description: String, icon: Int, priority: Int,
    val selections: List<String>?,
    val welfareServiceId: Int,
    val message: String,
    val remaining: Int,
    val welfareServiceProfileId: String
) : VmMode(title, description, icon, priority)

/**
 * remainingValue and welfareAppPriceVendMode may be null.
 */
class FreeVendWelfareCredit(
    title: String, description: String, icon: Int, priority: Int,
    val selections: List<String>?,
    val welfareServiceId: Int,
    val message: String,
    val remainingValue: Double?,
    val toUseCustomPrices: Boolean,
    val welfareServiceProfileId: String,
    val welfareAppPriceVendMode: Boolean?
) : VmMode(title, description, icon, priority)

/**
 * Here priority comes after message, not after icon as in the other welfare modes, so positional
 * calls must follow this order.
 */
class DiscountSurchargeWelfareMode(
    title: String, description: String?, icon: Int,
    val percentage: Int,
    val toUseCustomPrices: Boolean,
    val selections: List<String>?,
    val welfareServiceId: Int,
    val message: String,
    priority: Int,
    val welfareServiceProfileId: String
) : VmMode(title, description, icon, priority)

/**
 * Open so that LocalDiscountSurchargeMode inherits the fixed priority 2.
 */
open class DiscountSurchargeMode(
    title: String, description: String?, icon: Int,
    val percentage: Int,
    val toUseCustomPrices: Boolean
) : VmMode(title, description, icon, 2)

/**
 * Passes percentage and toUseCustomPrices through unchanged and adds the nullable promo fields.
 */
class LocalDiscountSurchargeMode(
    title: String, description: String?, icon: Int, percentage: Int, toUseCustomPrices: Boolean,
    val promoId: Int?,
    val promoType: String?,
    val promoTitle: String?
) : DiscountSurchargeMode(title, description, icon, percentage, toUseCustomPrices)

/**
 * Priority 3, tied with SelectionRemoteWayToUse.
 */
class WalletMode(title: String, description: String, icon: Int, val customPrices: Boolean) :
    VmMode(title, description, icon, 3)

class SelectionRemoteWayToUse(title: String, description: String?, icon: Int, val remoteWayToUse: String) :
    VmMode(title, description, icon, 3)

/**
 * Priority 4; paymentMethodType and creditCard may be null.
 */
class CreditCardMode(
    title: String, description: String?, icon: Int,
    val paymentMethodType: String?,
    val creditCard: CreditCardMethod?
) : VmMode(title, description, icon, 4) {
    // Must be Serializable because it is held by a Serializable mode; as a data class, it compares
    // by its four fields.
    data class CreditCardMethod(
        val cardId: String?,
        val name: String?,
        val identifier: String?,
        val iconUrl: String?
    ) : Serializable
}

class WelfareCardMode(title: String, description: String, icon: Int) : VmMode(title, description, icon, 4)

/**
 * Priority 5, tied with NegCreditNDispMode, so both sort last.
 */
class NegCreditMode(title: String, description: String, icon: Int) : VmMode(title, description, icon, 5)

class NegCreditNDispMode(title: String, description: String, icon: Int) : VmMode(title, description, icon, 5)
