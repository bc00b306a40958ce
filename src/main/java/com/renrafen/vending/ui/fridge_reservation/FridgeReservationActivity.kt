package com.renrafen.vending.ui.fridge_reservation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication

/**
 * Hosts the fridge reservation (fridge_reservation_nav): the delivery points or the user's
 * reservations, a fridge's products, the cart and checkout.
 */
class FridgeReservationActivity : AppCompatActivity() {

    /** Set when the user leaves a fridge's products: the delivery points then show again, not the reservations. */
    private var addFridgePressed = false

    fun setAddFridgePressed(pressed: Boolean) {
        addFridgePressed = pressed
    }

    fun isAddFridgePressed() = addFridgePressed

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as SmartVendingApplication).viewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nav_host)
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).navController.setGraph(R.navigation.fridge_reservation_nav)
    }
}
