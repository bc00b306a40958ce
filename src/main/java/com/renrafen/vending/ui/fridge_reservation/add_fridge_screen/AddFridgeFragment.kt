/*
 * Starts the fridge reservation flow with two lists, both fed by a DeliveryPointsViewModel held in
 * the activity's store. onResume initializes the view model with the activity's add-fridge flag,
 * and the add button initializes it with true. Observers set the visibility of the two lists from
 * one-shot events, rebuild plain text rows from the delivery and order lists, and finish the
 * activity on back or home events. A fridge or office row navigates to the product list with its
 * serial or office code as the fridge serial. A reservation row opens its purchase detail.
 */
package com.renrafen.vending.ui.fridge_reservation.add_fridge_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentAddFridgeBinding
import com.renrafen.vending.ui.fragment.BaseFragment
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationActivity
import com.renrafen.vending.ui.fridge_reservation.delivery_points.DeliveryPointsViewModel
import com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list.FridgeReservationProductListFragmentArgs
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryHeaderModel
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryPointModel
import com.renrafen.vending.ui.fridge_reservation.model.UserOfficesModel
import com.renrafen.vending.ui.transaction_history.detail.purchase_detail.PurchaseTransactionDetailActivity
import kotlinx.coroutines.launch

/**
 * The start of the fridge reservation: the user's reservations (each opens its detail), or the
 * delivery points (fridges or offices) to reserve from. Its view model belongs to the activity.
 */
class AddFridgeFragment : BaseFragment() {

    /**
     * The activity is looked up lazily, because requireActivity fails before the fragment is
     * attached.
     */
    private val owner: Lazy<ViewModelStoreOwner> = lazy { requireActivity() }
    /**
     * The view model is scoped to the activity's store, so it outlives this fragment's view and is
     * the same instance for anything else scoped to that activity.
     */
    private val viewModel: DeliveryPointsViewModel by viewModels({ owner.value }, factoryProducer = AddFridgeFragmentDefaultFactory(this, owner))
    private lateinit var binding: FragmentAddFridgeBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAddFridgeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel(viewModel)
        binding.toolbar.setNavigationOnClickListener { requireActivity().finish() }
        // The button forces initialization with true, whatever the activity's flag says.
        binding.addFridge.setOnClickListener { lifecycleScope.launch { viewModel.initialize(true) } }
        // The event carries a visibility constant that is applied directly to the list. A null
        // content leaves the current visibility untouched.
        viewModel.setDelieveryPointLayoutInfo.observe(viewLifecycleOwner) { it.contentIfNotHandledOrReturnNull?.let { v -> binding.deliveryList.visibility = v } }
        viewModel.setOrderLayoutInfo.observe(viewLifecycleOwner) { it.contentIfNotHandledOrReturnNull?.let { v -> binding.ordersContainer.visibility = v } }
        // deliveryList is not wrapped in an event, so every emission, including the latest value
        // replayed to a new view, builds a fresh adapter.
        viewModel.deliveryList.observe(viewLifecycleOwner) { list ->
            binding.deliveryList.adapter = RowAdapter(list.map {
                // Each model becomes a text and an optional action. Headers get no action. Fridges
                // show their title, or else their serial. Offices show their description, or else
                // their code. A missing serial or code gives a row with no action.
                when (it) {
                    is DeliveryHeaderModel -> it.title to null
                    is DeliveryPointModel -> (it.fridgeTitle ?: it.fridgeSerialNumber.orEmpty()) to it.fridgeSerialNumber?.let { s -> { openFridge(s) } }
                    is UserOfficesModel -> (it.officeDes ?: it.officeCod.orEmpty()) to it.officeCod?.let { s -> { openFridge(s) } }
                }
            })
        }
        // Row text is the title and status joined by a space, with missing parts as empty text. A
        // reservation without an id cannot be opened.
        viewModel.ordersList.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandledOrReturnNull?.let { orders ->
                binding.ordersList.adapter = RowAdapter(orders.map { order ->
                    "${order.title.orEmpty()} ${order.status.orEmpty()}" to order.reservationId?.let { id ->
                        { startActivity(PurchaseTransactionDetailActivity.getIntent(requireContext(), id)) }
                    }
                })
            }
        }
        // Back and home both end the whole activity rather than popping this fragment.
        viewModel.backNavigation.observe(viewLifecycleOwner) { requireActivity().finish() }
        viewModel.backHome.observe(viewLifecycleOwner) { requireActivity().finish() }
    }

    override fun onResume() {
        super.onResume()
        // The cast requires the host to be FridgeReservationActivity. Initializing on every resume
        // reloads both lists when the user comes back from the product list or a detail.
        lifecycleScope.launch { viewModel.initialize((requireActivity() as FridgeReservationActivity).isAddFridgePressed()) }
    }

    /**
     * The id goes under the fridgeSerialNumber argument whether it came from a fridge or an
     * office.
     */
    private fun openFridge(serial: String) =
        findNavController().navigate(R.id.goToProductList, FridgeReservationProductListFragmentArgs(serial).toBundle())

    /** Text rows: a fridge or office opens its products, a reservation its detail. */
    private class RowAdapter(private val rows: List<Pair<String, (() -> Unit)?>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // simple_list_item_1 has a TextView as its root, which the cast in onBindViewHolder relies
        // on.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (text, open) = rows[position]
            (holder.itemView as TextView).text = text
            // A row without an action passes null, which removes any listener left on a recycled
            // view.
            holder.itemView.setOnClickListener(open?.let { View.OnClickListener { it() } })
        }
    }
}
