/*
 * Checks where SplashScreenActivity sends the user: to MainPageActivity when a logged user is
 * stored, and to LoginActivity otherwise. In both cases the splash must already be finishing right
 * after setup.
 */
package com.renrafen.vending.ui.activity

import com.renrafen.vending.BackendRule
import com.renrafen.vending.storeLoggedUser
import login_activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Builds a fresh splash on each call and asserts that it is finishing. It returns the class
     * name of the activity the splash started. The !! fails if that intent has no component.
     */
    private fun nextScreen(): String {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun aLoggedUserGoesToTheMainPage() {
        storeLoggedUser()
        assertEquals(MainPageActivity::class.java.name, nextScreen())
    }

    @Test
    fun anyoneElseGoesToLogin() {
        assertEquals(LoginActivity::class.java.name, nextScreen())
    }
}
