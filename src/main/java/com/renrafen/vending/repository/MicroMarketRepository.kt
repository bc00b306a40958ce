/*
 * Reads and updates product lists and carts on the server for two kinds of point: a fridge named
 * by its BLE name together with a cart id, and a micro-market named by its serial number. Every
 * request carries the base query parameters with the user. Each call goes through safeApiCall, so
 * it runs on the IO dispatcher and returns Success or Error instead of throwing. The parse methods
 * turn server rows into UI models, filling in defaults for missing values.
 */
package com.renrafen.vending.repository

import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.ui.micro_market.models.FridgeProduct
import com.renrafen.vending.ui.micro_market.new_mk_models.MicroMarketShoppingCartDetailModel
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.util.network.models.CartUpdateRequest
import com.renrafen.vending.util.network.models.FridgeReservationProduct
import com.renrafen.vending.util.network.models.MicroMarketShoppingCartDetail
import javax.inject.Inject

/** The products and carts of a connected fridge (by its BLE name) and of a micro-market (by its serial number). */
class MicroMarketRepository @Inject constructor(private val api: SmartVendingApi, private val requestHelper: RequestHelper) : BaseRepository() {

    /**
     * cartId picks which cart's contents the server lists for this fridge.
     */
    suspend fun getFridgeProductList(vm: VendingMachine, cartId: Int) =
        safeApiCall { api.getFridgeProductList(requestHelper.composeBaseQueryParamWithUser(), vm.bleName, cartId) }

    /**
     * A missing description becomes "", a missing price 0.0 and a missing quantity 0; the product
     * code passes through unchanged.
     */
    fun parseProductList(list: List<FridgeReservationProduct>) =
        list.map { FridgeProduct(it.fridgeProductCod, it.fridgeProductDes ?: "", it.fridgeProductPrice ?: 0.0, it.fridgeProductQuantity ?: 0) }

    suspend fun updateProductOnCart(vm: VendingMachine, cartId: Int, product: FridgeProduct) = safeApiCall {
        api.updateFridgeProductOnCart(requestHelper.composeBaseQueryParamWithUser(), vm.bleName, CartUpdateRequest(product.productCod, product.quantity, cartId))
    }

    suspend fun getMicroMarketProductList(serialNumber: String) =
        safeApiCall { api.getMicroMarketProductList(requestHelper.composeBaseQueryParamWithUser(), serialNumber) }

    /** Each product starts with one picked; what the cart holds is its initial quantity. */
    fun parseMKProductList(list: List<MicroMarketShoppingCartDetail>) = list.map {
        // The server quantity goes in twice: as received (possibly null) and then null-safe. So 3
        // gives 3 and 3, and null gives null and 0, with 1 as the picked count.
        MicroMarketShoppingCartDetailModel(it.microMarketProdCod, it.microMarketProdDes, it.microMarketProdImgUrl, it.microMarketProdPrice, 1,
            it.microMarketProdLocation, it.microMarketProdSelection, it.microMarketProdQuantity, it.microMarketProdQuantity ?: 0)
    }

    /**
     * The cart update sends the product code and its current quantity with no cart id, because the
     * serial number alone names the micro-market.
     */
    suspend fun updateMKProductOnCart(serviceData: ServiceDataModel, product: MicroMarketShoppingCartDetailModel) = safeApiCall {
        api.updateMicroMarketCart(requestHelper.composeBaseQueryParamWithUser(), serviceData.microMarketSerialNumber, CartUpdateRequest(product.microMarketProdCod, product.microMarketProdQuantity))
    }
}
