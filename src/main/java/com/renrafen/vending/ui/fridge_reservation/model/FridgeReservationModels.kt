/*
 * Plain data holders for the reservation screens. FridgeProductModel and AllergeneModel are
 * Parcelable through @Parcelize, so they can travel in navigation bundles. BaseDeliveryPointModel
 * is sealed, which lets a `when` over header, fridge and office rows cover every case without an
 * else. The product's quantity is the one var, and the product adapter changes it in place.
 */
package com.renrafen.vending.ui.fridge_reservation.model

import android.os.Parcelable
import androidx.annotation.StringRes
import com.renrafen.vending.model.VmMode
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

/** A fridge product; quantity is what the user's cart holds of it. */
@Parcelize
data class FridgeProductModel(
    val fridgeProductCod: String?,
    val name: String,
    val price: Double,
    var quantity: Int,
    val categoryCod: String?,
    val categoryDes: String?,
    val ingredients: String?
) : Parcelable

/**
 * Its code and description are both optional, and the info screen shows only the description.
 */
@Parcelize
data class AllergeneModel(val allergeneCod: String?, val allergeneDes: String?) : Parcelable

/**
 * slotId is what checkout sends, while start and end are formatted for display by the cart's view
 * model.
 */
data class DeliveryTimeSlotListModel(val slotId: Long, val start: Long, val end: Long)

/**
 * One of the user's reservations. Without reservationId it cannot be opened.
 */
data class FridgeReservationItemModel(val reservationId: String?, val fridgeSerialNumber: String?, val title: String?, val status: String?)

/** A row of the delivery points list: a header, a fridge or an office. */
sealed class BaseDeliveryPointModel

/**
 * A section title with no destination of its own.
 */
data class DeliveryHeaderModel(val title: String) : BaseDeliveryPointModel()

/**
 * A fridge to reserve from, opened by its serial.
 */
data class DeliveryPointModel(
    val fridgeSerialNumber: String?,
    val fridgeTitle: String?,
    val fridgeSubtitle: String?,
    val fridgeOfficeCod: String?,
    val fridgeOfficeDes: String?
) : BaseDeliveryPointModel()

/**
 * An office, opened by its code in place of a fridge serial.
 */
data class UserOfficesModel(val officeCod: String?, val officeDes: String?, val officeCity: String?) : BaseDeliveryPointModel()

/** What a fridge purchase's receipt shows. */
data class FridgeReceiptModel(
    @StringRes val fridgeWallet: Int,
    val fridgeSerialNumber: String,
    val vendingMachineWallet: Int?,
    val vendingMachineSerialNumber: String?,
    val fridgeTitle: String?,
    val modeSelected: VmMode,
    val vendingMachineTitle: String?,
    val productList: List<FridgeProductModel>,
    val totalAmount: BigDecimal,
    val fridgeProductCategoryColor: String?,
    val fridgeProductCategoryDes: String?,
    val fridgeProductCategoryCod: String?
)
