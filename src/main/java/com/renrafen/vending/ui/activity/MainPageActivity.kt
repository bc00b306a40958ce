/*
 * Shows the main page of a logged-in user. The bottom navigation drives showSection, which swaps
 * the section fragment in the main container and turns the back-to-services callback on or off. A
 * scan started from the menu returns through onActivityResult with request 135, and its result
 * code picks the next screen. Otto bus events are handled only between onResume and onPause.
 * Promotion calls are held in a CompositeDisposable that is disposed in onDestroy.
 */
package com.renrafen.vending.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.manager.network.http.HttpManager
import com.renrafen.vending.ui.additional_services.AdditionalServicesActivity
import com.renrafen.vending.ui.fridge.FridgeActivity
import com.renrafen.vending.ui.micro_market.MicroMarketActivity
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeFragment
import com.renrafen.vending.databinding.ActivityMainPageBinding
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.eventbus.event.GoToTake5RulesEvent
import com.renrafen.vending.manager.multiwallet.MultiWalletManager
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.fragment.DiscountsAndPromoFragment
import com.renrafen.vending.ui.fragment.FreeVendWalletListFragment
import com.renrafen.vending.ui.fragment.ServicesFragment
import com.renrafen.vending.ui.fragment.WalletPrivacyAndTermsFragment
import com.renrafen.vending.ui.scan_vending_point.ScanVendingPointActivity
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeUtils
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.ViewUtil
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType
import com.squareup.otto.Subscribe
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm
import javax.inject.Inject
import com.renrafen.vending.manager.HttpErrorManager
import com.renrafen.vending.manager.eventbus.event.PromoDetailEvent
import com.renrafen.vending.manager.eventbus.event.PromoRequestEvent
import com.renrafen.vending.manager.eventbus.event.ShowSpinnerEvent
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The main page of a logged-in user: the section picked in the bottom navigation (services first)
 * is shown in its container, and back from another section returns to the services. The options
 * menu opens the current wallet's consents.
 */
@AndroidEntryPoint
class MainPageActivity : Hilt_MainPageActivity() {

    /**
     * Hilt_MainPageActivity.onCreate sets this from the application before super.onCreate, so it
     * is ready throughout onCreate.
     */
    @Inject
    lateinit var qrCodeUtils: ScanQrCodeUtils

    private lateinit var binding: ActivityMainPageBinding
    /**
     * This holds the promotion calls from promoCall so that onDestroy can cancel any still
     * running.
     */
    private val disposables = CompositeDisposable()

    /**
     * The callback starts disabled, and showSection enables it for every section except services.
     * Back from another section therefore selects services, while back on services falls through
     * to the default handling.
     */
    private val backToServices = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // Setting selectedItemId fires the item listener, which runs showSection and disables
            // this callback again.
            binding.bottomNavigation.selectedItemId = R.id.nav_services
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // The callback is tied to this activity's lifecycle, so it only intercepts back while the
        // activity is started.
        onBackPressedDispatcher.addCallback(this, backToServices)
        binding.bottomNavigation.setOnItemSelectedListener { showSection(it.itemId) }
        // On recreation the fragment manager restores the shown section, so the services section
        // and the HOME survey appear only on first creation.
        if (savedInstanceState == null) {
            showSection(R.id.nav_services)
            (application as SmartVendingApplication).surveyUtil.showSurvey(this, "HOME")
        }
    }

    /** Where a scan ends (request 135): the screen its result code names. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, such as the one carried by GoToTake5RulesEvent, are
        // ignored here.
        if (requestCode != 135) return
        when (resultCode) {
            4 -> HttpManager.getInstance(this).doRequest().doLogoutForBannedUser()
            // Results 8 and 16 both open the micro-market. A missing "micromarket" bundle gives
            // empty extras rather than null.
            8, 16 -> startActivity(Intent(this, MicroMarketActivity::class.java).putExtras(data?.getBundleExtra("micromarket") ?: Bundle()))
            12 -> startActivity(Intent(this, FridgeActivity::class.java).putExtras(data?.getBundleExtra("fridge") ?: Bundle()))
            13 -> startActivity(AdditionalServicesActivity.getNavigationIntent(this))
            // This calls showSection directly rather than through the navigation, and it still
            // disables the back callback.
            14 -> showSection(R.id.nav_services)
            // Selecting the item runs the listener, so the support section is shown and the back
            // callback is enabled.
            ScanQrCodeFragment.RESULT_OPEN_REPORTS -> binding.bottomNavigation.selectedItemId = R.id.nav_support
        }
    }

    /** Shows the section of a bottom navigation item; false for an item that has none. */
    private fun showSection(itemId: Int): Boolean {
        // For an unknown item, the else branch returns false from showSection before any fragment
        // is built, so the navigation keeps its previous selection.
        showFragment(
            when (itemId) {
                R.id.nav_services -> ServicesFragment.newInstance(0)
                R.id.nav_promo -> DiscountsAndPromoFragment.newInstance(1)
                R.id.nav_free_vend -> FreeVendWalletListFragment.newInstance(2)
                // A new host is created on each selection, so the support graph starts again from
                // its first screen.
                R.id.nav_support -> NavHostFragment.create(R.navigation.support_nav)
                else -> return false
            }
        )
        // This runs only after a known section has been shown.
        backToServices.isEnabled = itemId != R.id.nav_services
        return true
    }

    fun showFragment(fragment: Fragment) {
        // Sections replace each other without a back stack entry, so backToServices handles back
        // between them.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }

    override fun onResume() {
        super.onResume()
        // Service cards lock touch while they open their screen; coming back unlocks it.
        ViewUtil.enableDisableTouchInView(this, true)
        // Registering here and unregistering in onPause means bus events reach this activity only
        // while it is in the foreground.
        BusManager.getInstance().register(this)
    }

    override fun onPause() {
        BusManager.getInstance().unregister(this)
        super.onPause()
    }

    override fun onDestroy() {
        // Disposing cancels pending promotion calls, and their doFinally still posts the
        // spinner-off event.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_page_options, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Recharge and scan return true once they start their screen. Scan marks the caller as
        // HOME and expects its answer under request 135.
        if (item.itemId == R.id.menu_recharge) return true.also { startActivity(Intent(this, CreditRechargeActivity::class.java)) }
        if (item.itemId == R.id.menu_scan) return true.also { qrCodeUtils.iscalledFrom = "HOME"; startActivityForResult(Intent(this, ScanVendingPointActivity::class.java), 135) }
        // Any item other than recharge, scan and consents goes to the default handling.
        if (item.itemId != R.id.menu_consents) return super.onOptionsItemSelected(item)
        // This opens the consents in about mode for the current wallet's brand.
        startActivity(
            Intent(this, PrivacyAndTermsActivity::class.java)
                .putExtra(WalletPrivacyAndTermsFragment.ABOUT_INFO, true)
                .putExtra(WalletPrivacyAndTermsFragment.WALLET_BRAND, UserWalletDAO.getCurrentWalletBrand())
        )
        return true
    }

    @Subscribe
    fun onGoToTake5Rules(event: GoToTake5RulesEvent) {
        // The event supplies the request code, and onActivityResult acts on that result only when
        // the code is 135.
        startActivityForResult(Intent(this, BreakBookingActivity::class.java), event.requestCode)
    }

    /** A promotion row asks for its promotion; the server's answer is shown. */
    @Subscribe
    fun onPromoRequest(event: PromoRequestEvent) =
        promoCall(SmartVendingClient.requestPromo(this, event.promoId, event.promoType, event.rewardAmount)) {
            // A null message shows an empty text under the notice title.
            AlertDialogManager.showNewAlertDialog(this, Alert.SimpleWithMessage(R.string.notice_dialog_title, it.message ?: ""), null)
        }

    @Subscribe
    fun onPromoDetail(event: PromoDetailEvent) =
        promoCall(SmartVendingClient.getPromoDetail(this, event.promoId)) { AlertDialogManager.showWebViewContentDialog(this, it.content) }

    /** Runs a promotion call; the promotions list's spinner goes once it ends. */
    private fun <T : Any> promoCall(call: Observable<T>, onAnswer: (T) -> Unit) {
        // Each call runs on the IO scheduler and answers on the main thread. doFinally hides the
        // spinner after success, error or disposal. An error shows the generic alert only when
        // HttpErrorManager does not handle it.
        disposables.add(
            call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally { BusManager.getInstance().post(ShowSpinnerEvent(false)) }
                .subscribe({ onAnswer(it) }) { if (!HttpErrorManager.handleHttpError(it, this)) AlertDialogManager.showGenericErrorAlert(this) }
        )
    }

    /** A credit report the user won't send on the current wallet: with show only a notice, otherwise the wallet chooser. */
    fun changeWalletOnCreditReport(show: Boolean) {
        // With show true, the wallet stays unchanged and only the notice appears.
        if (show) {
            AlertDialogManager.showNewAlertDialog(this, Alert.Simple(R.string.notice_dialog_title, R.string.change_wallet_during_report_message), null)
        } else {
            // The picked brand becomes the current wallet of the logged user, recorded as a
            // user-initiated change.
            chooseWallet(this) { brand ->
                MultiWalletManager.saveCurrentWalletWithUserId(brand, UserDAO.getLoggedUserId(), false, SwitchWalletType.USER_CHANGE_WALLET, this, true)
            }
        }
    }

    companion object {
        /** Lists the user's wallets by name; the brand of the one picked goes to [onPick]. */
        fun chooseWallet(activity: Activity, onPick: (String) -> Unit) {
            // Brand and name are copied into plain pairs inside use, because the managed wallets
            // can't be read once the Realm closes, which happens before any tap.
            val wallets = Realm.getDefaultInstance().use { realm -> UserWalletDAO.getAllUserWallet(realm).map { it.walletBrand to it.walletName } }
            // Each row shows the wallet name, or the brand when the name is null. The tapped index
            // maps back to the same pair, so with [("A", null), ("B", "Work")] the rows are "A"
            // and "Work", and tapping the second passes "B".
            AlertDialog.Builder(activity)
                .setTitle(R.string.choose_wallet)
                .setItems(wallets.map { it.second ?: it.first }.toTypedArray()) { _, which -> onPick(wallets[which].first) }
                .show()
        }
    }
}
