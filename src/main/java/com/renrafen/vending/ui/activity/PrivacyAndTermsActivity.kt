/*
 * Shows a wallet brand's consent screen and sends every consent change to the server before saving
 * it in the local store. Bus events reach this activity only while it is resumed. The fragment's
 * switch callbacks go through update, which rebuilds the full consent set from the stored record
 * with one field changed. The confirm event instead sends the model it carries. Both paths meet in
 * send, and onDestroy disposes its pending calls so no result is handled after the activity is
 * gone. A successful confirm closes the screen, while a single change only tells the fragment to
 * refresh.
 */
package com.renrafen.vending.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.renrafen.vending.R
import com.renrafen.vending.manager.HttpErrorManager
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.eventbus.event.ConfirmWalletPrivacy
import com.renrafen.vending.manager.eventbus.event.HandlePrivacyAndTermsMsgEvent
import com.renrafen.vending.manager.eventbus.event.OpenChooseWalletBottomSheetEvent
import com.renrafen.vending.manager.eventbus.event.OpenPromoAuthWalletDialog
import com.renrafen.vending.manager.eventbus.event.PromoAuthAccessWalletEvent
import com.renrafen.vending.manager.eventbus.event.PromoAuthWalletEvent
import com.renrafen.vending.manager.eventbus.event.RemoveLoadingSpinnerEvent
import com.renrafen.vending.manager.eventbus.event.RollbackSwitchSelected
import com.renrafen.vending.manager.multiwallet.MultiWalletManager
import com.renrafen.vending.model.dto.WalletPrivacyAndTermsModel
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.ui.fragment.WalletPrivacyAndTermsFragment
import com.renrafen.vending.ui.fragment.WalletPrivacyAndTermsFragment.ABOUT_INFO
import com.renrafen.vending.ui.fragment.WalletPrivacyAndTermsFragment.BLE_NAME
import com.renrafen.vending.ui.fragment.WalletPrivacyAndTermsFragment.SWITCH_WALLET_TYPE
import com.renrafen.vending.ui.fragment.WalletPrivacyAndTermsFragment.WALLET_BRAND
import com.renrafen.vending.ui.onboarding.search_sale_point.SearchSalePointFragment
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType
import com.renrafen.vending.util.network.SmartVendingClient
import com.squareup.otto.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

/**
 * Hosts the consents of the wallet brand in WALLET_BRAND. With ABOUT_INFO each consent is changed
 * on its own; otherwise they are accepted together, which completes a wallet switch of type
 * SWITCH_WALLET_TYPE and closes the screen. Every change goes to the server, then to the phone's store.
 */
class PrivacyAndTermsActivity : AppCompatActivity(), WalletPrivacyAndTermsFragment.UpdateWalletPrivacyAndTermsInterface {

    /**
     * Holds each pending server call so that onDestroy can dispose of them all at once.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) showConsents(intent.getStringExtra(WALLET_BRAND))
    }

    /**
     * Used both at start and when the user picks another wallet. Replace swaps out the previous
     * brand's fragment, while ABOUT_INFO and the Bluetooth name are always read from this
     * activity's intent.
     */
    private fun showConsents(brand: String?) {
        val fragment = WalletPrivacyAndTermsFragment.newInstance()
        fragment.arguments = bundleOf(
            ABOUT_INFO to intent.getBooleanExtra(ABOUT_INFO, false),
            WALLET_BRAND to brand,
            BLE_NAME to intent.getStringExtra(SearchSalePointFragment.BLE_NAME_FOR_PP)
        )
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    override fun onResume() {
        super.onResume()
        // Registered only between resume and pause, so bus events posted while the screen is in
        // the background are not received here.
        BusManager.getInstance().register(this)
    }

    override fun onPause() {
        BusManager.getInstance().unregister(this)
        super.onPause()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The cast throws if the event carries another kind of model. After the server accepts, a
     * SWITCH_WALLET_TYPE extra, if present, is turned into its enum constant by name (an unknown
     * name throws) and the brand becomes the current wallet. The screen closes whether or not the
     * extra is present.
     */
    @Subscribe
    fun onConfirmWalletPrivacy(event: ConfirmWalletPrivacy) =
        send(event.privacyAndTermsModel as WalletPrivacyAndTermsModel, event.walletBrand, event.bleName) {
            intent.getStringExtra(SWITCH_WALLET_TYPE)?.let {
                MultiWalletManager.saveCurrentWalletWithUserId(event.walletBrand, UserDAO.getLoggedUserId(), false, SwitchWalletType.valueOf(it), this, true)
            }
            finish()
        }

    /** Asks whether to go on without (access) or to turn off (change) the promotional consents; the fragment gets the answer. */
    @Subscribe
    fun onOpenPromoAuthWalletDialog(event: OpenPromoAuthWalletDialog) {
        // Posts the access or the change event according to the dialog's kind, with true for OK
        // and false for refuse.
        val answer = { confirm: Boolean ->
            BusManager.getInstance().post(if (event.access) PromoAuthAccessWalletEvent(confirm) else PromoAuthWalletEvent(confirm))
        }
        AlertDialogManager.showNewAlertDialog(
            this,
            Alert.Simple(
                R.string.notice_dialog_title,
                if (event.access) R.string.promo_auth_access_message else R.string.promo_auth_change_message,
                R.string.ok, { answer(true) }, R.string.promo_auth_refuse, { answer(false) }
            ),
            null
        )
    }

    /** Shows the consents of another of the user's wallets. */
    @Subscribe
    fun onOpenChooseWallet(event: OpenChooseWalletBottomSheetEvent) = MainPageActivity.chooseWallet(this) { showConsents(it) }

    /**
     * Each of the four switches sets one field of the model: promotional, promotional without
     * profiling, elaboration for statistics, and transfer to third parties.
     */
    override fun updateWalletPromo(active: Boolean, brand: String, bleName: String?) =
        update(brand, bleName) { isPromotionalCommunication = active }

    override fun updateWalletPromoWithoutProfiling(active: Boolean, brand: String, bleName: String?) =
        update(brand, bleName) { isPromotionalNoProfilingCommunication = active }

    override fun updateWalletStatisticSearch(active: Boolean, brand: String, bleName: String?) =
        update(brand, bleName) { isPersonalDataElaboration = active }

    override fun updateWalletThirdPartSwitch(active: Boolean, brand: String, bleName: String?) =
        update(brand, bleName) { isPersonalDataTransfer = active }

    /** Sends the brand's stored consents with one of them changed. */
    private fun update(brand: String, bleName: String?, change: WalletPrivacyAndTermsModel.() -> Unit) {
        // The stored record is copied into a plain model while the Realm instance is open, since
        // use closes it afterwards. A missing record or field becomes false, so a brand with
        // nothing stored sends every consent off except the one changed. Example: with all stored
        // true, updateWalletPromo(false, ...) sends everything true except promotional
        // communication.
        val model = Realm.getDefaultInstance().use { realm ->
            val stored = PrivacyAndTermsDAO.getPrivacyAndTermsByBrand(brand, realm)
            WalletPrivacyAndTermsModel().apply {
                isLegalContentAccepted = stored?.legalContentAccepted == true
                isPersonalDataElaboration = stored?.personalDataElaboration == true
                isPersonalDataTransfer = stored?.personalDataTransfer == true
                isPromotionalCommunication = stored?.promotionalCommunication == true
                isPromotionalNoProfilingCommunication = stored?.promotionalNoProfilingCommunication == true
            }
        }.apply(change)
        // Once saved, the fragment is told to refresh through HandlePrivacyAndTermsMsgEvent.
        send(model, brand, bleName) { BusManager.getInstance().post(HandlePrivacyAndTermsMsgEvent()) }
    }

    /** Stores the consents once the server has them; on an error the changed switch goes back. */
    private fun send(model: WalletPrivacyAndTermsModel, brand: String, bleName: String?, onSent: () -> Unit) {
        // The network call runs on the IO scheduler, and both outcomes are handled on the main
        // thread, where the store write and the view changes happen.
        disposables.add(
            SmartVendingClient.updateWalletPrivacy(this, model, bleName, brand)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The local store changes only after the server has accepted, so a failed call
                    // leaves the stored consents as they were.
                    PrivacyAndTermsDAO.updateWalletPrivacyByBrand(model, brand)
                    BusManager.getInstance().post(RemoveLoadingSpinnerEvent())
                    onSent()
                }, {
                    BusManager.getInstance().post(RemoveLoadingSpinnerEvent())
                    // On failure the spinner goes away and the fragment puts the switch back. The
                    // generic alert shows only when HttpErrorManager did not handle the error
                    // itself.
                    BusManager.getInstance().post(RollbackSwitchSelected())
                    if (!HttpErrorManager.handleHttpError(it, this)) AlertDialogManager.showGenericErrorAlert(this)
                })
        )
    }
}
