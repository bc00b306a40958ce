/*
 * Hosts the micro-market product list. onCreate puts the list fragment in the content view. The
 * companion's getBundle overloads build the intent extras under VM and SERVICE_DATA, which the
 * fragment reads back from the intent.
 */
package com.renrafen.vending.ui.micro_market

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel
import com.renrafen.vending.ui.micro_market.product_list.MicroMarketProductsFragment

/** A micro-market's products, to add to the user's cart there; its extras come from getBundle. */
class MicroMarketActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh start, so after recreation the fragment that the manager
        // restores, with its state, is kept rather than replaced by a new one.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(android.R.id.content, MicroMarketProductsFragment()).commit()
    }

    companion object {
        const val VM = "VM"
        const val SERVICE_DATA = "SERVICE_DATA"

        @JvmStatic
        fun getBundle(serviceData: ServiceDataModel?) = bundleOf(SERVICE_DATA to serviceData)

        @JvmStatic
        fun getBundle(vm: VendingMachine?, serviceData: ServiceDataModel?) = bundleOf(VM to vm, SERVICE_DATA to serviceData)
    }
}
