package com.renrafen.vending

import com.google.gson.JsonParser
import com.renrafen.vending.backend.BackendStandIn
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import io.realm.Realm

/** Changes the stored wallet of the given brand. */
fun updateWallet(brand: String = "ABC", change: WalletRealmEntity.() -> Unit) =
    Realm.getDefaultInstance().use { realm -> realm.executeTransaction { UserWalletDAO.getWalletByBrand(brand, it).change() } }

/** A fridge of the brand in an office, selling a pasta salad (2.50, a meal) and an apple juice (1.00, a drink). */
fun BackendStandIn.addFridge(serial: String, office: String = "Head office", brand: String = "ABC") {
    servicesBackend.fridges[serial] = JsonParser.parseString("""{"fridgeTitle":"Fridge $serial","walletBrand":"$brand","fridgeOfficeCod":"$office",
        "fridgeOfficeDes":"$office","officeCity":"Milan","slots":[{"slotId":7,"slotStart":0,"slotEnd":3600000}],"products":[
        {"fridgeProductCod":"P1","fridgeProductDes":"Pasta salad","fridgeProductPrice":2.50,"fridgeProductCategoryCod":"MEAL","fridgeProductCategoryDes":"Meals"},
        {"fridgeProductCod":"P2","fridgeProductDes":"Apple juice","fridgeProductPrice":1.00,"fridgeProductCategoryCod":"DRINK","fridgeProductCategoryDes":"Drinks"}]}""").asJsonObject
}
