package com.renrafen.vending.repository

import com.renrafen.vending.ui.transaction_history.models.PurchaseModel
import com.renrafen.vending.util.network.models.SinglePurchaseItem
import java.math.BigDecimal
import javax.inject.Inject

/** Turns the server's transaction history into the rows the screens show. */
class TransactionHistoryRepository @Inject constructor() : BaseRepository() {
    fun parsePurchaseDetailList(list: List<SinglePurchaseItem>) =
        list.map { PurchaseModel(it.productDes.orEmpty(), it.productPrice ?: BigDecimal.ZERO, it.productQuantity ?: 1) }
}
