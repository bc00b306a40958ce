package com.renrafen.vending.manager.network.http

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.storeLoggedUser
import login_activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun logoutEndsTheSessionAndOpensTheLoginScreenInANewTask() {
        storeLoggedUser()

        HttpManager.getInstance().doRequest().doLogout(false)

        assertFalse(UserDAO.isUserLoggedIn())
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        assertFalse(started.getBooleanExtra(LoginActivity.SERVICE_UNAVAILABLE_EXTRA, false))
    }
}
