/*
 * Checks how BaseFragment's handleHttpError sorts failures, using a Screen subclass that exposes
 * that call. The test stores a logged user and attaches the screen to a real MainPageActivity. It
 * then feeds the screen a 500, a 503, a 401 and an SSL peer failure. For each one it checks the
 * return value, the activities started, the toast and the stored login. The order matters: each
 * nextStartedActivity read takes the intent left by the step just run.
 */
package com.renrafen.vending.ui.fragment

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.activity.MainPageActivity
import login_activity.LoginActivity
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import javax.net.ssl.SSLPeerUnverifiedException

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * Exists only so the test can call handleHttpError and read its Boolean result.
     */
    class Screen : BaseFragment() {
        fun handle(error: Throwable) = handleHttpError(error)
    }

    /**
     * Builds a Retrofit HttpException with the given status and a small JSON body, so only the
     * code differs between cases.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody()))

    @Test
    fun httpErrorsThatEndTheSessionAreConsumedAndOthersAreLeftToTheCaller() {
        storeLoggedUser()
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        val screen = Screen()
        // commitNow attaches the screen synchronously, so it has its activity before the first
        // handle call.
        activity.supportFragmentManager.beginTransaction().add(screen, "screen").commitNow()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())

        // A 500 is left to the caller (false) and a 503 is taken (true). Neither one starts an
        // activity or clears the login, as the next two asserts check.
        assertFalse(screen.handle(http(500)))
        assertTrue(screen.handle(http(503)))
        assertNull(app.nextStartedActivity)
        assertTrue(UserDAO.isUserLoggedIn())

        // A 401 is taken. It shows the refresh_expired toast, logs the user out and starts
        // LoginActivity as a new, cleared task without the service-unavailable flag.
        assertTrue(screen.handle(http(401)))
        assertEquals(activity.getString(R.string.refresh_expired), ShadowToast.getTextOfLatestToast())
        assertFalse(UserDAO.isUserLoggedIn())
        val login = app.nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertFalse(login.getBooleanExtra(LoginActivity.SERVICE_UNAVAILABLE_EXTRA, false))

        // An SSL peer failure is also taken, and the login it starts carries
        // SERVICE_UNAVAILABLE_EXTRA set to true.
        assertTrue(screen.handle(SSLPeerUnverifiedException("untrusted")))
        assertTrue(app.nextStartedActivity.getBooleanExtra(LoginActivity.SERVICE_UNAVAILABLE_EXTRA, false))
    }
}
