/*
 * Opens a fridge's product list by placing MicroMarketProductsFragment over the whole content
 * area. The companion builds the intents: the vending machine and the mode go as extras under
 * MicroMarketActivity.VM and MODE, and the promotion variant adds PROMO_EXTRA_KEY.
 */
package com.renrafen.vending.ui.fridge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.ui.micro_market.MicroMarketActivity
import com.renrafen.vending.ui.micro_market.product_list.MicroMarketProductsFragment

/** A connected fridge's products, to add to the user's cart there; its extras come from getBundle. */
class FridgeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing it again would discard that fragment and its state.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(android.R.id.content, MicroMarketProductsFragment()).commit()
    }

    companion object {
        const val MODE = "MODE"

        /**
         * A null vm or mode is still put into the bundle under its key.
         */
        @JvmStatic
        fun getBundle(vm: VendingMachine?, mode: VmMode?) = bundleOf(MicroMarketActivity.VM to vm, MODE to mode)

        /**
         * Uses getBundle, so FridgeActivity receives exactly these two extras.
         */
        @JvmStatic
        fun getFridgeIntent(activity: Activity, vm: VendingMachine?, mode: VmMode?) = Intent(activity, FridgeActivity::class.java).putExtras(getBundle(vm, mode))

        /** The fridge screen opened for a promotion's product (promoExtraData). */
        @JvmStatic
        fun getFridgeProductDetailIntent(activity: Activity, vm: VendingMachine?, mode: VmMode?, promoExtraData: String?) =
            getFridgeIntent(activity, vm, mode).putExtra("PROMO_EXTRA_KEY", promoExtraData)
    }
}
