/*
 * Recharges the current wallet's credit. showWallet builds one radio button per amount, and the
 * recharge button hands the chosen amount to CreditRechargeActivity.confirm. From then on the flow
 * is driven by bus events, received only between onResume and onPause. InitPaymentClient stores
 * the amount in paying and asks the wallet's service for saved methods, and the methods events
 * open a bottom sheet whose pick starts the payment. Open events show the XPay notice or pay at
 * once, and result events update the message and the loading state. paying and selectedContract
 * survive a recreated screen through the saved state.
 */
package com.renrafen.vending.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrafen.vending.R
import com.renrafen.vending.databinding.BottomsheetOneClickPaymentMethodBinding
import com.renrafen.vending.databinding.FragmentCreditRechargeBinding
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.eventbus.event.*
import com.renrafen.vending.manager.payments.CloudpaymentsManager
import com.renrafen.vending.manager.payments.XPayManager
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.model.dto.PaymentMethodCloudpayments
import com.renrafen.vending.model.dto.PaymentMethodXpay
import com.renrafen.vending.model.dto.XPayInitResponse
import com.renrafen.vending.model.singlerow.RowItem
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.activity.CreditRechargeActivity
import com.renrafen.vending.ui.activity.ReportCreditProblemActivity
import com.renrafen.vending.ui.adapter.SheetItemsListAdapter
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.ui.widget.dialogs.ErrorDialog
import com.renrafen.vending.ui.widget.dialogs.XPayNoticeDialog
import com.renrafen.vending.util.toFormattedAmount
import com.squareup.otto.Subscribe
import googlepay.GooglePay
import io.realm.Realm
import it.evroza.xpay.CallBacks.FrontOfficeCallbackQP
import it.evroza.xpay.Models.WebApi.Responses.FrontOffice.ApiFrontOfficeQPResponse
import it.evroza.xpay.Utils.Exceptions.DeviceRootedException
import it.evroza.xpay.XPay
import java.math.BigDecimal

/**
 * The credit recharge: the current wallet's credit and the amounts it can be recharged by (its
 * recharge step times 1 to its number of steps). The chosen amount is paid with the wallet's
 * online recharge service (XPay, Google Pay or Satispay through XPay, or Cloudpayments), with a
 * saved method or a new one, and the server credits it.
 */
class CreditRechargeFragment : BaseFragment() {

    /** Buys the credit package without the legal-terms check of CreditRechargeActivity.confirm. */
    class OnBuyEvent(@JvmField val creditPackage: BigDecimal)

    /** A saved payment method of the one-click list. */
    private class MethodRow(private val name: String, val method: Any) : RowItem {
        /**
         * The label the sheet's adapter shows for this row.
         */
        override fun getName() = name
    }

    /**
     * Valid only between onCreateView and onDestroyView; binding throws outside that span.
     */
    private var _binding: FragmentCreditRechargeBinding? = null
    private val binding get() = _binding!!

    /** The amount chosen, and the one being paid with the contract of the saved XPay method picked (if any). */
    var creditSelected: BigDecimal? = null
        /**
         * Written only here: by showWallet, a tapped amount button, or a preset in onResume.
         */
        private set
    /**
     * Set by onInitPaymentClient. Later handlers read it with !!, so they must follow that event.
     */
    private var paying: BigDecimal? = null
    /**
     * Null when a new card is used; otherwise the contract of the saved XPay method picked.
     */
    private var selectedContract: String? = null
    /**
     * Follows setLoading, so back press is blocked exactly while a payment is loading; read
     * through ismDisableBackpress.
     */
    private var mDisableBackpress = false
    /** The brand of the wallet shown. */
    private var shownBrand: String? = null

    /**
     * Looked up on each access with the application context, so it does not hold this fragment's
     * activity.
     */
    private val xPayManager get() = XPayManager.getInstance(requireContext().applicationContext)

    fun ismDisableBackpress() = mDisableBackpress

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCreditRechargeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores a payment under way after recreation, for example while the XPay notice is
        // still open.
        savedInstanceState?.let { paying = it.getSerializable(PAYING) as BigDecimal?; selectedContract = it.getString(SELECTED_CONTRACT) }
        // Does nothing until an amount is selected.
        binding.rechargeBtn.setOnClickListener { creditSelected?.let { (requireActivity() as CreditRechargeActivity).confirm(it) } }
        // Passes the loading flag, so the wallet change knows whether back press is blocked.
        binding.changeWalletBtn.setOnClickListener { (requireActivity() as CreditRechargeActivity).changeWalletOnRecharge(mDisableBackpress) }
        showWallet()
    }

    override fun onResume() {
        super.onResume()
        BusManager.getInstance().register(this)
        // Rebuilds only when the current wallet's brand differs from the one shown, for example
        // after the wallet was changed on another screen.
        if (Realm.getDefaultInstance().use { UserWalletDAO.getCurrentWallet(it)?.walletBrand } != shownBrand) showWallet()
        // -1 is the default when no preset was given; 0 or less buys nothing.
        val preset = requireArguments().getInt(CREDIT_PACK_PRESET, -1)
        if (preset > 0) {
            // Removed before buying, so a later onResume does not buy the same preset again. For
            // example, preset 10 selects 10 and posts OnBuyEvent(10) once.
            requireArguments().remove(CREDIT_PACK_PRESET)
            creditSelected = BigDecimal(preset)
            BusManager.getInstance().post(OnBuyEvent(BigDecimal(preset)))
        }
    }

    override fun onPause() {
        // Unregistered before super, so no bus event reaches a paused screen.
        BusManager.getInstance().unregister(this)
        super.onPause()
    }

    /** The payment under way outlives a recreated screen, for the XPay notice that goes on with it. */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both may be null; they are restored in onViewCreated.
        outState.putSerializable(PAYING, paying)
        outState.putString(SELECTED_CONTRACT, selectedContract)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** The current wallet's name, credit and recharge amounts; its default amount is chosen. The message of another wallet goes. */
    private fun showWallet() {
        // Clears the selection and the buttons first. With no current wallet the method returns
        // and leaves them empty, and use still closes the Realm.
        creditSelected = null
        binding.amountsGroup.removeAllViews()
        Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm) ?: return
            // The message and the success animation are cleared only when the brand changes, so a
            // refresh of the same wallet keeps them.
            if (wallet.walletBrand != shownBrand) {
                binding.messageTxt.text = null
                binding.successAnim.isVisible = false
                shownBrand = wallet.walletBrand
            }
            binding.walletNameTxt.text = wallet.walletName
            binding.creditTxt.text = getString(R.string.recharge_credit, wallet.walletCredit.toFormattedAmount())
            // The change-wallet button shows only when other active wallets exist.
            binding.changeWalletBtn.isVisible = UserWalletDAO.getOtherActiveWalletsNoLastUpdate(realm).isNotEmpty()
            // The amounts are the step times 1 up to walletOnlineRechargeMaxStepNum. For example,
            // a step of 2.5 and 4 steps give 2.5, 5.0, 7.5 and 10.0, while 0 steps give no
            // buttons.
            for (step in 1..wallet.walletOnlineRechargeMaxStepNum) {
                val amount = BigDecimal.valueOf(wallet.walletOnlineRechargeStep).multiply(BigDecimal(step))
                binding.amountsGroup.addView(RadioButton(requireContext()).apply {
                    text = amount.toFormattedAmount()
                    setOnClickListener { creditSelected = amount }
                })
                // compareTo ignores scale, so a default of 5 matches 5.0. The button's index is
                // step - 1 because the buttons are added in order.
                if (wallet.walletDefaultOnlineRechargeStep?.let { BigDecimal.valueOf(it).compareTo(amount) == 0 } == true) {
                    binding.amountsGroup.check(binding.amountsGroup.getChildAt(step - 1).id)
                    creditSelected = amount
                }
            }
        }
    }

    /**
     * One switch for back-press blocking, the spinner and the recharge button.
     */
    private fun setLoading(loading: Boolean) {
        mDisableBackpress = loading
        binding.progress.isVisible = loading
        binding.rechargeBtn.isEnabled = !loading
    }

    /**
     * Any message also ends the loading state.
     */
    private fun showMessage(message: String) {
        setLoading(false)
        binding.messageTxt.text = message
    }

    /**
     * The saved methods to pay with, a new card, and Google Pay and Satispay if XPay offers them; the method picked (null for a
     * new card) goes to onPick. A saved method long pressed is deleted, once confirmed, through onDelete.
     */
    private fun showMethods(rows: List<MethodRow>, googlePay: Boolean, satispay: Boolean, onDelete: (Any) -> Unit, onPick: (Any?) -> Unit) {
        // shown is a mutable copy given to the adapter, so a deleted method disappears from the
        // open sheet after notifyDataSetChanged.
        val sheet = BottomSheetDialog(requireContext())
        val sheetBinding = BottomsheetOneClickPaymentMethodBinding.inflate(layoutInflater)
        val shown = rows.toMutableList()
        sheetBinding.paymentsRecycler.layoutManager = LinearLayoutManager(requireContext())
        sheetBinding.paymentsRecycler.adapter = SheetItemsListAdapter(shown, { sheet.dismiss(); onPick((it as MethodRow).method) }) { row ->
            AlertDialogManager.showNewAlertDialog(requireActivity(), Alert.SimpleWithMessage(
                R.string.notice_dialog_title, getString(R.string.recharge_delete_method, row.getName()), R.string.recharge_delete, {
                    onDelete((row as MethodRow).method)
                    shown.remove(row)
                    sheetBinding.paymentsRecycler.adapter!!.notifyDataSetChanged()
                }, R.string.generic_cancel
            ))
        }
        // A new card is passed to onPick as null.
        sheetBinding.fabAddNew.setOnClickListener { sheet.dismiss(); onPick(null) }
        sheetBinding.gpayButton.isVisible = googlePay
        sheetBinding.gpayButton.setOnClickListener {
            sheet.dismiss()
            // Google Pay gets the amount as a plain string, for example 10.00 becomes "10.00".
            xPayManager.callXpayInitForGpay(paying!!.toPlainString(), requireActivity(), null)
        }
        sheetBinding.satispay.isVisible = satispay
        sheetBinding.satispay.setOnClickListener {
            sheet.dismiss()
            // Satispay gets the amount in hundredths, for example 12.50 becomes 1250.
            xPayManager.callSatispayInit(paying!!.movePointRight(2).toInt(), requireActivity())
        }
        sheet.setContentView(sheetBinding.root)
        sheet.show()
    }

    /** Pays the XPay order on XPay's page, with the saved contract picked or the order's new one; a paid order is finalized with the server. */
    private fun payWithXpay(response: XPayInitResponse) {
        // A saved contract takes precedence over the new order's. selectedContract != null tells
        // the request that a saved method is used.
        val contract = selectedContract ?: response.contractNumber
        val request = xPayManager.createApiFrontOfficeQPRequest(
            response.apiKey, response.orderNumber, contract, paying, selectedContract != null, null, false, null, null
        )
        // On a rooted device the XPay constructor throws DeviceRootedException; the payment error
        // is shown and nothing is sent.
        val xPay = try {
            XPay(requireContext(), response.secretKey)
        } catch (e: DeviceRootedException) {
            return showMessage(getString(R.string.recharge_payment_error))
        }
        xPay.FrontOffice.paga(request, false, object : FrontOfficeCallbackQP {
            // A confirmed payment is finalized with the contract chosen above; a cancelled one
            // only ends loading.
            override fun onConfirm(response: ApiFrontOfficeQPResponse) = xPayManager.finalizePayment(
                response.importo, response.codTrans, response.brand, contract, response.brand,
                xPayManager.getPaymentMethodsIdentifierFromXpay(response), requireActivity()
            )

            override fun onCancel(response: ApiFrontOfficeQPResponse) = setLoading(false)
        })
    }

    /** The XPay notice first, when the wallet's credit comes with XPay's notification and the user hasn't turned it off. */
    private fun openXpay(response: XPayInitResponse, notice: () -> XPayNoticeDialog) {
        // The notice is built only when it will be shown. It defaults to showing while
        // NOTIFICATION_CREDIT_DIALOG_SHOWN is unset, and its Handle events then call payWithXpay.
        val notified = Realm.getDefaultInstance().use { UserWalletDAO.getCurrentWallet(it)?.walletRechargeServiceWorksWithNotification == true }
        if (notified && !SharedPreferenceManager.get().getBoolean("NOTIFICATION_CREDIT_DIALOG_SHOWN", false)) {
            notice().show(parentFragmentManager, XPayNoticeDialog.TAG)
        } else {
            payWithXpay(response)
        }
    }

    /** Confirms a Satispay payment the user made in Satispay, which returns here with its id. */
    fun finalizeSatispay(paymentId: String?) = xPayManager.callSatispayFinalize(requireActivity(), requireContext(), paymentId)

    @Subscribe
    fun onInitPaymentClient(event: InitPaymentClient) {
        // A null credit returns before the assignment, so paying keeps its previous value and
        // nothing else happens.
        paying = event.credit ?: return
        binding.messageTxt.text = null
        // Any service other than XPAY or CLOUDPAYMENTS shows a payment-not-enabled dialog.
        when (event.onlineRechargeService) {
            "XPAY" -> xPayManager.getPaymentsMethod(paying, requireActivity())
            "CLOUDPAYMENTS" -> CloudpaymentsManager.getOneClickPayments(requireActivity(), paying!!, requireContext())
            else -> ErrorDialog.newInstance(getString(R.string.braintree_payment_not_enabled), getString(R.string.notice_dialog_title))
                .show(parentFragmentManager, "PAYMENT_NOT_ENABLE")
        }
    }

    @Subscribe
    fun onXpayMethods(event: CreateXpayOneClickPaymentsEvent) = showMethods(
        event.response.oneClickPayments.orEmpty().map { MethodRow("${it.brand} ${it.pan}", it) }, XPayManager.hasGooglePay, XPayManager.hasSatispay,
        { xPayManager.deleteOneClickPayment(it as PaymentMethodXpay) }
    ) { method ->
        selectedContract = (method as PaymentMethodXpay?)?.contractNumber
        // A new card leaves selectedContract null, so payWithXpay will use the order's contract.
        xPayManager.initClientToken(paying, paying!!.toPlainString(), requireActivity(), selectedContract)
    }

    @Subscribe
    fun onCloudpaymentsMethods(event: CreateCloudpaymentsOneClickPaymentsEvent) = showMethods(
        event.response.oneClickPayments.orEmpty().map { MethodRow("${it.cardType} •••• ${it.cardLastFour}", it) }, false, false,
        { CloudpaymentsManager.deleteCloudpaymentsOneClick(requireContext(), it as PaymentMethodCloudpayments) }
    ) { method ->
        Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm)!!
            // A new card starts the Cloudpayments client with the wallet's currency. A saved card
            // is finalized at once with its token and the response's invoice id.
            if (method == null) {
                CloudpaymentsManager.initClientToken(requireActivity(), paying!!, wallet.walletCurrencyCode, requireContext(), UserDAO.getUserId())
            } else {
                CloudpaymentsManager.finalizeCloudpaymentsPayment(
                    requireActivity(), (method as PaymentMethodCloudpayments).token, null, wallet.walletCurrencyCode, wallet.walletCredit,
                    wallet.walletBrand, event.response.invoiceId
                )
            }
        }
    }

    @Subscribe
    fun onOpenCloudpayments(event: OpenCloudpaymentsClientEvent) = CloudpaymentsManager.openPaymentUI(
        requireActivity(), 3, event.cloudpaymentsInit.merchandPublicId, event.creditSelected, event.walletCurrencyCode,
        event.cloudpaymentsInit.invoiceId, event.userId, false
    )

    @Subscribe
    fun onOpenXpayOneClick(event: OpenXpayOneClickClientEvent) = openXpay(event.response) { XPayNoticeDialog.newInstance(event, null) }

    @Subscribe
    fun onOpenXpayFirstPayment(event: OpenXpayFirstPaymentEvent) = openXpay(event.response) { XPayNoticeDialog.newInstance(null, event) }

    @Subscribe
    fun onNoticeOneClick(event: HandleOpenXpayOneClickClientEvent) = payWithXpay(event.event.response)

    @Subscribe
    fun onNoticeFirstPayment(event: HandleOpenXpayFirstPaymentEvent) = payWithXpay(event.event.response)

    /** Pays the XPay order with Google Pay; a paid order is finalized with the server as a card's is. */
    @Subscribe
    fun onStartGooglePay(event: StartGpayPaymentProcessEvent) = GooglePay.requestPayment(paying!!) { payment ->
        if (payment == null) setLoading(false)
        else xPayManager.finalizePayment(
            payment.amount.movePointRight(2).toLong(), event.response.orderNumber, payment.network, null, payment.network, payment.pan, requireActivity()
        )
    }

    @Subscribe
    fun onStartSatispay(event: StartSatispayPaymentProcessEvent) =
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(event.satispayInitResponse.redirectUrl)))

    @Subscribe
    fun onRecharged(event: ShowAnimationRechargeFragment) {
        // The wallet is refreshed before the message, so a brand change there cannot clear the
        // success text.
        showWallet()
        showMessage(getString(R.string.recharge_done))
        binding.successAnim.isVisible = true
        binding.successAnim.playAnimation()
    }

    @Subscribe
    fun onLoading(event: LoadingAnimation) = setLoading(event.show)

    @Subscribe
    fun onProgress(event: HandleProgressBarInCreditRechargeFragment) = setLoading(event.show)

    /**
     * Shows the confirming text without changing the loading state.
     */
    @Subscribe
    fun onConfirming(event: SetTextMessageInCreditRechargeFragment) = binding.messageTxt.setText(R.string.recharge_confirming)

    @Subscribe
    fun onCloudpaymentsReset(event: CloudpaymentsUIReset) = setLoading(false)

    /**
     * A wallet change rebuilds the amounts and drops the selection.
     */
    @Subscribe
    fun onWalletChanged(event: ResetCreditPackageChoosen) = showWallet()

    @Subscribe
    fun onPaymentError(event: ShowPaymentErrorRechargeFragment) = showMessage(getString(R.string.recharge_payment_error))

    @Subscribe
    fun onRechargeError(event: GenericRechargeErrorEvent) = showMessage(getString(R.string.recharge_payment_error))

    @Subscribe
    fun onXpayError(event: ShowXPayErrorInCreditRechargeFragment) = showMessage(getString(R.string.recharge_payment_error))

    @Subscribe
    fun onCloudpaymentsError(event: ShowCloudpaymentsErrorRechargeFragment) = showMessage(event.message)

    @Subscribe
    fun onPenPaymentError(event: PenPaymentErrorAlert) = showMessage(event.message)

    /** The payment is told of, and the credit-problem report offered, filled in with its amount and order. */
    @Subscribe
    fun onNotConfirmed(event: ShowXPayHTTPErrorInCreditRechargeFragment) {
        // The message built here is also the text of the dialog. Its report action opens
        // ReportCreditProblemActivity with the amount as a string and the order number.
        showMessage(getString(R.string.recharge_not_confirmed, event.amount, event.orderNumber))
        AlertDialogManager.showNewAlertDialog(requireActivity(), Alert.SimpleWithMessage(
            R.string.notice_dialog_title, binding.messageTxt.text.toString(), R.string.recharge_report, {
                startActivity(Intent(requireContext(), ReportCreditProblemActivity::class.java).putExtras(bundleOf(
                    "FROM_XPAY_ERROR" to true, "AMOUNT" to event.amount.toString(), "ORDER_NUM" to event.orderNumber
                )))
            }, R.string.generic_close
        ))
    }

    companion object {
        const val TAG = "CreditRechargeFragment"
        private const val CREDIT_PACK_PRESET = "CREDIT_PACK_PRESET"
        private const val PAYING = "PAYING"
        private const val SELECTED_CONTRACT = "SELECTED_CONTRACT"

        /** A preset (an amount above 0) is bought at once; the PagoPA notice id is not used by the recharge. */
        @JvmStatic
        fun newInstance(creditPackPreset: Int, pagoPaId: String?) = CreditRechargeFragment().apply {
            // Only the preset is stored in the arguments.
            arguments = bundleOf(CREDIT_PACK_PRESET to creditPackPreset)
        }
    }
}
