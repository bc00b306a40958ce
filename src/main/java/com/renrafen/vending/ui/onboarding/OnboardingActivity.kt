package com.renrafen.vending.ui.onboarding

import android.content.Intent
import android.graphics.Color
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityOnboardingBinding
import com.renrafen.vending.model.CardNfcInfo
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling.FirstProfilingFragment
import com.renrafen.vending.ui.onboarding.connection_method_selection.ConnectionMethodSelectionFragment
import com.renrafen.vending.ui.onboarding.multiwalletDestination.MultiWalletDestinationFragment
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.SalePointPrivacyPolicyFragment
import com.renrafen.vending.ui.onboarding.wallet_creation.NewWalletCreationFragment
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm

@AndroidEntryPoint
class OnboardingActivity : Hilt_OnboardingActivity() {

    companion object {
        /**
         * Kept in the companion object, so the last card read outlives this activity instance and
         * is shared by every instance until clearCardInfo resets it.
         */
        var cardInfo: Map<CardNfcInfo, Boolean>? = null

        // Onboarding steps identifiers
        const val ONBOARDING_CREATE_WALLET = 0
        /**
         * Any frgToLoad value other than these two falls back to wallet creation.
         */
        const val ONBOARDING_LEGAL_CONTENT = 2
    }

    private lateinit var binding: ActivityOnboardingBinding

    /**
     * NavHostFragment hosting the onboarding navigation graph
     */
    private val navHostFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
    }

    /**
     * Needed for systemUiVisibility, which is deprecated on newer API levels.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Used to manage no gap between the top of the screen and the bottom of the status bar.
        window.statusBarColor = Color.TRANSPARENT
        // Lets the layout draw under the status bar, which the transparent color above leaves
        // visible.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        handleIntentNavigation(intent)
    }

    private fun handleIntentNavigation(intent: Intent) {
        val inflater = navHostFragment.navController.navInflater
        val graph = inflater.inflate(R.navigation.onboarding_nav)
        val navController = navHostFragment.navController
        // Default start destination when no extra below changes it.
        graph.setStartDestination(R.id.newWalletCreationDestination)

        if (intent.hasExtra("frgToLoad")) {
            val frgToLoad = intent.extras!!.getInt("frgToLoad")
            when (frgToLoad) {
                ONBOARDING_CREATE_WALLET -> {
                    graph.setStartDestination(R.id.newWalletCreationDestination)
                }
                ONBOARDING_LEGAL_CONTENT -> {
                    graph.setStartDestination(R.id.firstProfilingFragment)
                }
                else -> {
                    graph.setStartDestination(R.id.newWalletCreationDestination)
                }
            }
        }

        // This branch and the single wallet one replace any start destination picked from
        // frgToLoad; the bundle becomes the start destination's arguments.
        if (intent.hasExtra("NOT_FROM_ONBOARDING") && !intent.hasExtra("ONBOARDING_SINGLE_WALLET")) {
            graph.setStartDestination(R.id.salePointPrivacyPolicyDestination)
            navController.setGraph(
                graph,
                bundleOf(
                    Pair("walletBrand", intent.extras!!.get("WALLET_BRAND")),
                    Pair("walletId", intent.extras!!.get("WALLET_ID")),
                    Pair("isFromCallfriendDirection", intent.extras!!.get("FROM_CALLFRIEND")),
                    Pair("notFromOnboarding", intent.extras!!.get("NOT_FROM_ONBOARDING")),
                    Pair("wsBarcode", null),
                    Pair("bleName", intent.extras?.getString("BLE_NAME_FOR_PP"))
                )
            )
        } else if (intent.hasExtra("ONBOARDING_SINGLE_WALLET")) {
            // use closes the Realm instance once the graph is set.
            Realm.getDefaultInstance().use { realm ->
                val user = UserDAO.getUser(realm)
                // A user still at ONBOARDING_LEGAL_CONTENT keeps the start destination chosen
                // above instead of the sale point privacy page.
                if (user.registrationStatus != "ONBOARDING_LEGAL_CONTENT") {
                    graph.setStartDestination(R.id.salePointPrivacyPolicyDestination)
                    navController.setGraph(
                        graph,
                        bundleOf(
                            Pair("walletBrand", intent.extras!!.get("WALLET_BRAND")),
                            Pair("walletId", intent.extras!!.get("WALLET_ID")),
                            Pair("isFromCallfriendDirection", intent.extras!!.get("FROM_CALLFRIEND")),
                            Pair("notFromOnboarding", intent.extras!!.get("NOT_FROM_ONBOARDING")),
                            Pair("wsBarcode", null),
                            Pair("bleName", intent.extras?.getString("BLE_NAME_FOR_PP"))
                        )
                    )
                } else {
                    navController.setGraph(graph, null)
                }
            }
        } else {
            navController.setGraph(graph, null)
        }
    }

    /**
     * Method called when an NFC tag is discovered that it redirect the new intent
     * to the ConnectionMethodSelectionViewModel.manageNfcIntent of the [ConnectionMethodSelectionFragment]
     *
     * @param intent: Intent
     */
    @Suppress("DEPRECATION")
    override fun onNewIntent(intent: Intent) {
        when {
            // Only tag intents arriving while the connection method selection screen is shown are
            // handled here; everything else goes to the default handling.
            navHostFragment.navController.currentDestination != null && navHostFragment.navController.currentDestination!!.id == R.id.connectionMethodSelectionFragment && intent.action == NfcAdapter.ACTION_TAG_DISCOVERED -> {
                val fragment =
                    navHostFragment.childFragmentManager.fragments[0] as ConnectionMethodSelectionFragment
                cardInfo = fragment.viewModel.manageNfcIntent(intent, applicationContext)
                if (cardInfo != null) {
                    // Only the first card in the map is bound.
                    fragment.viewModel.bindNfcCard(cardInfo!!.keys.first(), this)
                }
            }
            else -> {
                super.onNewIntent(intent)
            }
        }
    }

    fun getCardInfo(): Map<CardNfcInfo, Boolean>? = cardInfo

    /**
     * Cleaning the cardInfo that contains the information of the credit card.
     * Used for delete the data read of the previous card after an error from server.
     */
    fun clearCardInfo() {
        cardInfo = null
    }

    /**
     * Method that allow the user to navigate to the previous onboarding page.
     * When started from the MultiWallet notification, back is ignored on [NewWalletCreationFragment];
     *      when started from the SinglePaymentWallet notification, back is ignored on
     *      [SalePointPrivacyPolicyFragment].
     * Otherwise back is ignored on [NewWalletCreationFragment], closes the activity when not started
     *      from the onboarding and is ignored on [FirstProfilingFragment].
     * From [MultiWalletDestinationFragment] it returns to the connection method selection, and from
     *      [SalePointPrivacyPolicyFragment] opened by the callfriend flow it returns to the
     *      callfriend redeem code page passing back the callfriend code.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The first child of the nav host is taken as the screen on display.
        val fragment = navHostFragment.childFragmentManager.fragments[0]
        // Order matters: the notification flags are checked before any fragment test, and the
        // wallet creation check comes before NOT_FROM_ONBOARDING, so back on that screen never
        // closes the activity.
        when {
            intent.hasExtra("FROM_NOTIFICATION_MULTI_WALLET") -> {
                if (fragment !is NewWalletCreationFragment) {
                    super.onBackPressed()
                }
            }
            intent.hasExtra("FROM_NOTIFICATION_SINGLE_WALLET") -> {
                if (fragment !is SalePointPrivacyPolicyFragment) {
                    super.onBackPressed()
                }
            }
            fragment is NewWalletCreationFragment -> {
                // Do nothing: user is not allowed to go back during creation of the wallet
            }
            intent.hasExtra("NOT_FROM_ONBOARDING") -> {
                // Tells the caller the flow was left without completing.
                this.setResult(RESULT_CANCELED)
                this.finish()
            }
            fragment is FirstProfilingFragment -> {
                // Do nothing: back is not allowed from the profiling step
            }
            fragment is MultiWalletDestinationFragment -> {
                // Non-inclusive pop, so the connection method selection stays on screen.
                fragment.findNavController()
                    .popBackStack(R.id.connectionMethodSelectionFragment, false)
            }
            fragment is SalePointPrivacyPolicyFragment -> {
                if (fragment.requireArguments().getBoolean("isFromCallfriendDirection", false)) {
                    // The code is stored on the previous entry before popping, so the redeem code
                    // page can read it when it is shown again.
                    with(fragment.findNavController().previousBackStackEntry) {
                        this?.savedStateHandle?.apply {
                            set("callfriendCode", fragment.requireArguments().getString("callfriendCode"))
                        }
                    }
                    fragment.findNavController().popBackStack(R.id.callfriend_redeem_code_destination, false)
                } else {
                    super.onBackPressed()
                }
            }
            else -> {
                super.onBackPressed()
            }
        }
    }
}
