/*
 * Shows and checks out the cart of one fridge, whose serial is read from the fridgeSerialNumber
 * argument. load runs on every resume and whenever the view model asks for it. Observers then fill
 * the cart lines (only those with a positive quantity), one radio button per delivery slot, and
 * the total. The + and − buttons send the changed line to updateFridgeCart. Checkout asks the view
 * model for payment modes with the serial, the chosen slot id and the last total shown. The chosen
 * mode may start a recharge, a card registration or an XPay payment, and confirmed XPay payments
 * are finalized through xpayFinalize.
 */
package com.renrafen.vending.ui.fridge_reservation.cart

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.databinding.FragmentCartReservationBinding
import com.renrafen.vending.manager.payments.XPayManager
import com.renrafen.vending.ui.activity.CreditRechargeActivity
import com.renrafen.vending.ui.fragment.BaseFragment
import com.renrafen.vending.ui.fridge_reservation.adapter.FridgeProductAdapter
import com.renrafen.vending.ui.fridge_reservation.model.DeliveryTimeSlotListModel
import com.renrafen.vending.ui.fridge_reservation.model.FridgeProductModel
import com.renrafen.vending.ui.gift_card.models.XpayContabModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.toFormattedAmount
import it.evroza.xpay.CallBacks.FrontOfficeCallbackQP
import it.evroza.xpay.Models.WebApi.Responses.FrontOffice.ApiFrontOfficeQPResponse
import it.evroza.xpay.XPay
import kotlinx.coroutines.launch
import java.math.BigDecimal

/** A fridge's cart: its lines, the delivery slot, the total, and checkout with a payment mode. */
class CartReservationFragment : BaseFragment() {

    /**
     * The view model comes from the application's factory and is scoped to this fragment.
     */
    private val viewModel: CartReservationViewModel by viewModels { (requireActivity().application as SmartVendingApplication).viewModelFactory }
    private lateinit var binding: FragmentCartReservationBinding
    /**
     * The serial is re-read from the arguments on each access, and the !! throws if the argument
     * is absent.
     */
    private val serial get() = requireArguments().getString("fridgeSerialNumber")!!
    /**
     * Add and remove both go to change, because the adapter has already set the new quantity. Row
     * taps do nothing here.
     */
    private val adapter = FridgeProductAdapter(::change, {}, ::change)
    /**
     * The slot list is kept so that a checked radio id can be mapped back to a slot.
     */
    private var slots = listOf<DeliveryTimeSlotListModel>()
    /**
     * Holds the last total shown, which is sent with checkout and with the chosen mode.
     */
    private var total = 0.0
    /**
     * The dialog is kept so that a false on modeBottomSheetVisible can close it.
     */
    private var modeDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCartReservationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel(viewModel)
        binding.toolbar.setNavigationOnClickListener { viewModel.backPressed() }
        binding.cartList.adapter = adapter
        // The slot and total are read when the button is clicked, not when the listener is set.
        binding.checkout.setOnClickListener { lifecycleScope.launch { viewModel.openModeBottomSheet(requireActivity(), serial, selectedSlot(), total) } }
        val owner = viewLifecycleOwner
        with(viewModel) {
            // Lines at zero are dropped, so the row of a line that falls to 0 disappears at the
            // next emission.
            productList.observe(owner) { list -> adapter.submitItems(list.orEmpty().filterNotNull().filter { it.quantity > 0 }) }
            delivTimeSlot.observe(owner) { list -> showSlots(list.orEmpty().filterNotNull()) }
            // Only the first value of the total pair is shown.
            totalAmount.observe(owner) { showTotal(it.first) }
            cartBottomSheet.observe(owner) { it.contentIfNotHandledOrReturnNull?.let(::showTotal) }
            // Each emission shows a new dialog, and modeDialog points to the newest one. Item
            // index i matches modes because the titles are listed in the same order.
            addVmMode.observe(owner) { modes ->
                modeDialog = AlertDialog.Builder(requireContext()).setTitle(R.string.fridge_payment_mode_title)
                    .setItems(modes.map { it.title }.toTypedArray()) { _, i ->
                        lifecycleScope.launch { viewModel.onModeClicked(requireActivity(), modes[i], serial, selectedSlot(), total) }
                    }.show()
            }
            // Only a false value acts; true is ignored.
            modeBottomSheetVisible.observe(owner) { if (!it) modeDialog?.dismiss() }
            callRechargeActivity.observe(owner) { startActivity(Intent(requireContext(), CreditRechargeActivity::class.java)) }
            startAddCardProcess.observe(owner) { lifecycleScope.launch { viewModel.addCardClick(requireActivity(), serial) } }
            xpayContab.observe(owner) { it.contentIfNotHandledOrReturnNull?.let(::payWithXPay) }
            xpayError.observe(owner) { showPaymentFailed() }
            boughtSuccess.observe(owner) { event ->
                event.contentIfNotHandledOrReturnNull?.let {
                    AlertDialogManager.showFullScreenHappyDialog(requireActivity(), R.string.fridge_reservation_done_title,
                        getString(R.string.fridge_reservation_done_message, it.totalAmount.toFormattedAmount()), R.string.generic_close, { requireActivity().finish() })
                }
            }
            backNavigation.observe(owner) { findNavController().popBackStack() }
            // The view model can ask for a full reload, for example after a refused cart update.
            startInitializeFlow.observe(owner) { load() }
            backHome.observe(owner) { requireActivity().finish() }
        }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        lifecycleScope.launch { viewModel.initialize(requireActivity(), serial, true) }
    }

    private fun change(product: FridgeProductModel) {
        lifecycleScope.launch { viewModel.updateFridgeCart(requireActivity(), serial, product) }
    }

    /**
     * Rebuilds the radio group from scratch, giving slot i the id i+1 so that selectedSlot can
     * subtract one. For example, three slots get the ids 1, 2 and 3. The group is then asked to
     * select id 1, the first slot.
     */
    private fun showSlots(list: List<DeliveryTimeSlotListModel>) {
        slots = list
        binding.slots.removeAllViews()
        list.forEachIndexed { i, slot ->
            binding.slots.addView(RadioButton(requireContext()).apply {
                id = i + 1
                text = "${viewModel.getDateString(slot.start)} ${viewModel.getHourString(requireActivity(), slot.start, slot.end)}"
            })
        }
        binding.slots.check(1)
    }

    /**
     * The checked id minus one indexes slots: id 2 gives slots[1].slotId. No selection (-1) or an
     * id beyond the list gives 0L.
     */
    private fun selectedSlot() = slots.getOrNull(binding.slots.checkedRadioButtonId - 1)?.slotId ?: 0L

    private fun showTotal(amount: Double) {
        // Stored so that checkout sends the amount the user sees.
        total = amount
        binding.total.text = amount.toBigDecimal().toFormattedAmount()
    }

    /** Pays the order on the XPay hosted page; once paid, the server finalizes it. */
    private fun payWithXPay(contab: XpayContabModel) {
        // Without XPay parameters, the failure dialog is shown and no payment starts.
        val parameters = contab.xPayParameters ?: return showPaymentFailed()
        // A missing amount is sent as zero. The timeout is passed as text, or as null when absent.
        val request = XPayManager.getInstance(requireContext()).createApiFrontOfficeQPRequest(parameters.xPayApiKey, parameters.xPayOrderNumber,
            parameters.xPayContractNumber, contab.totalAmount ?: BigDecimal.ZERO, false, null, false, null, contab.xPayTimeout?.toString())
        XPay(requireContext(), parameters.xPaySecretKey).FrontOffice.paga(request, false, object : FrontOfficeCallbackQP {
            override fun onConfirm(response: ApiFrontOfficeQPResponse) {
                // The transaction code from XPay is preferred. Otherwise the order number that was
                // sent is used, and an empty string if that is also missing.
                lifecycleScope.launch { viewModel.xpayFinalize(response.codTrans ?: parameters.xPayOrderNumber.orEmpty(), serial) }
            }

            // A cancelled payment shows the same failure dialog as a missing setup or an XPay
            // error.
            override fun onCancel(response: ApiFrontOfficeQPResponse) = showPaymentFailed()
        })
    }

    private fun showPaymentFailed() {
        AlertDialogManager.showNewAlertDialog(requireActivity(), Alert.Simple(R.string.notice_dialog_title, R.string.fridge_payment_not_made))
    }
}
