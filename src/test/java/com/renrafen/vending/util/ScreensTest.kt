/*
 * Checks the analytics events that the Screens objects log: a screen view, the time spent on the
 * page, and a counted button press. Events are read from the logged list of the FirebaseAnalytics
 * instance. That list is cleared before each test, so last() always returns the event the step
 * just before it logged.
 */
package com.renrafen.vending.util

import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val logged = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext()).logged

    @Before
    fun clear() = logged.clear()

    /**
     * last() throws if no event was logged, which fails the test.
     */
    private fun last(): Pair<String, Bundle?> = logged.last()

    @Test
    fun trackLogsTheScreenViewThenTheTimeOnPage() {
        Screens.Welcome.track()
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, last().first)
        assertEquals("welcome_page", last().second!!.getString(FirebaseAnalytics.Param.SCREEN_NAME))
        assertEquals("NewWelcomeFragment", last().second!!.getString(FirebaseAnalytics.Param.SCREEN_CLASS))

        Screens.Welcome.trackTimeElapsedOnPage()
        assertEquals("time_spent_on_page", last().first)
        // The elapsed time is whole seconds followed by "s", for example "0s" right after track().
        assertTrue(last().second!!.getString("time_elapsed_in_seconds")!!.matches(Regex("\\d+s")))
        assertEquals("welcome_page", last().second!!.getString(FirebaseAnalytics.Param.SCREEN_NAME))
    }

    @Test
    fun aCounterIsLoggedUnderItsKeyAndReset() {
        Screens.Welcome.faqCounter += 3
        Screens.Welcome.trackFaqButton()
        assertEquals("button_pressed", last().first)
        assertEquals(3, last().second!!.getInt("welcome_access_problems_count"))
        // Logging the counter resets it to zero, so the next count starts fresh.
        assertEquals(0, Screens.Welcome.faqCounter)
    }
}
