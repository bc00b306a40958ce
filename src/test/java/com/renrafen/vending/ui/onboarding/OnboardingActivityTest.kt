package com.renrafen.vending.ui.onboarding

import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.R
import com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling.FirstProfilingFragment
import com.renrafen.vending.ui.onboarding.wallet_creation.NewWalletCreationFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    @Test
    fun theWelcomeRoutingOpensTheStepItSelects() {
        assertTrue(shownStep(0) is NewWalletCreationFragment)
        assertTrue(shownStep(2) is FirstProfilingFragment)
    }

    private fun shownStep(frgToLoad: Int): Any? {
        val intent = Intent(ApplicationProvider.getApplicationContext(), OnboardingActivity::class.java)
            .putExtra("frgToLoad", frgToLoad)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment
    }
}
