/*
 * Tests fridge reservation for user 42 on wallet ABC, which starts with 10.00 of credit in
 * SINGLE_FRIDGE mode, with fridge F1 on the backend. Two tests create view models from the
 * application's factory, call them directly and drain with idle(). The third test drives the
 * activity's screens from the delivery point through the product list to the cart. Carts on the
 * services backend are keyed by user and fridge, as in 42/F1, and the tests both seed and read
 * them there.
 */
package com.renrafen.vending.ui.fridge_reservation

import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.addFridge
import com.renrafen.vending.idle
import com.renrafen.vending.idleFor
import com.renrafen.vending.manager.bluetooth.VmModeManager
import com.renrafen.vending.rows
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storedWallet
import com.renrafen.vending.ui.fridge_reservation.cart.CartReservationViewModel
import com.renrafen.vending.ui.fridge_reservation.delivery_points.DeliveryPointsViewModel
import com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list.FridgeReservationProductListFragment
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryHeaderModel
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryPointModel
import com.renrafen.vending.updateWallet
import com.renrafen.vending.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class FridgeReservationTest {
    @get:Rule
    val rule = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()
    /**
     * A getter, so every use reads servicesBackend from the rule's current backend.
     */
    private val services get() = rule.backend.servicesBackend

    @Before
    fun singleFridgeWallet() {
        storeLoggedUser("42", "ABC", "10.00")
        updateWallet { walletFridgeReservationMode = "SINGLE_FRIDGE" }
        rule.backend.addUser("42", "ABC", "10.00")
        rule.backend.addFridge("F1")
    }

    @Test
    fun theCartLoadsChangesALineAndIsPaidFromTheWallet() = runBlocking {
        // Seeds the server cart with one P1 before the view model loads it.
        services.carts["42/F1"] = mutableMapOf("P1" to 1)
        val activity = Robolectric.buildActivity(FridgeReservationActivity::class.java).setup().get()
        // Created through the application's factory with empty extras, outside any activity's view
        // model store.
        val viewModel = app.viewModelFactory.create(CartReservationViewModel::class.java, CreationExtras.Empty)

        viewModel.initialize(activity, "F1", true)
        idle()
        // With one P1 in the cart the total is 2.5. After the juice line goes to 2 at 1.00 each,
        // the total becomes 2.5 + 2 × 1.00 = 4.5.
        assertEquals(2.5, viewModel.totalAmount.value!!.first, 0.0)
        // Index 1 is the apple juice line. It is copied with quantity 2 and sent as the cart
        // update.
        val juice = viewModel.productList.value!![1]!!
        viewModel.updateFridgeCart(activity, "F1", juice.copy(quantity = 2))
        idle()
        assertEquals(4.5, viewModel.cartBottomSheet.value!!.contentIfNotHandledOrReturnNull!!, 0.0)
        // Pays 4.5 in wallet mode, so the 10.00 credit drops to 5.50 both locally and on the
        // backend.
        viewModel.onModeClicked(activity, VmModeManager(app.resources).getWalletMode(false), "F1", 7, 4.5)
        idle()

        val receipt = viewModel.boughtSuccess.value!!.contentIfNotHandledOrReturnNull!!
        assertEquals(listOf("Pasta salad" to 1, "Apple juice" to 2), receipt.productList.map { it.name to it.quantity })
        assertEquals(BigDecimal("5.50"), storedWallet().walletCredit)
        assertEquals(BigDecimal("5.50"), rule.backend.users["42"]!!["ABC"]!!.get("walletCredit").asBigDecimal)
        // Exactly one reservation is recorded, and it is for fridge F1.
        assertEquals("F1", services.reservations.single().get("fridgeSerialNumber").asString)
    }

    @Test
    fun theDeliveryPointsListTheWalletsFridgesUnderTheirOffices() = runBlocking {
        // A second fridge in another office, so the list gets two groups.
        rule.backend.addFridge("F2", office = "Warehouse")
        val viewModel = app.viewModelFactory.create(DeliveryPointsViewModel::class.java, CreationExtras.Empty)

        viewModel.initialize(false)
        idle()

        // Each office header is followed by its fridges. Header rows are read by their title and
        // point rows by their fridgeTitle.
        assertEquals(listOf("Head office", "Fridge F1", "Warehouse", "Fridge F2"), viewModel.deliveryList.value!!.map {
            if (it is DeliveryHeaderModel) it.title else (it as DeliveryPointModel).fridgeTitle
        })
    }

    @Test
    fun aFridgesProductsAreFilteredByCategoryAndAddedToTheCart() {
        val activity = Robolectric.buildActivity(FridgeReservationActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        // The delivery list fills asynchronously. With only F1 it holds a header and the fridge,
        // so row 1 is the fridge.
        waitUntil { activity.findViewById<RecyclerView>(R.id.deliveryList)?.adapter?.itemCount == 2 }
        activity.requireViewById<RecyclerView>(R.id.deliveryList).rows()[1].first.performClick()
        waitUntil { activity.findViewById<RecyclerView>(R.id.productList)?.adapter?.itemCount == 2 }
        val products = host.childFragmentManager.primaryNavigationFragment as FridgeReservationProductListFragment

        // Selecting filter item 2 narrows the list to Apple juice alone.
        products.filterClick(products.filterItem[2], 2)
        idle()
        val rows = activity.requireViewById<RecyclerView>(R.id.productList).rows()
        assertEquals(listOf("Apple juice"), rows.map { it.second })
        rows[0].first.requireViewById<TextView>(R.id.addProduct).performClick()
        // Each addProduct tap updates the server cart, so the test polls for P2 to reach 1, and
        // later 2.
        waitUntil { services.carts["42/F1"] == mapOf("P2" to 1) }
        // After one apple juice the footer's price shows 1.00.
        waitUntil { activity.requireViewById<TextView>(R.id.checkoutPrice).text.contains("1.00") }
        rows[0].first.requireViewById<TextView>(R.id.addProduct).performClick()
        waitUntil { services.carts["42/F1"] == mapOf("P2" to 2) }

        // The footer's fade ends after the list's view is gone.
        activity.requireViewById<View>(R.id.btnContainer).performClick()
        idleFor(1)
        // Tapping the footer must take navigation to the cart destination.
        assertEquals(R.id.cartReservationDestination, host.navController.currentDestination?.id)
    }
}
