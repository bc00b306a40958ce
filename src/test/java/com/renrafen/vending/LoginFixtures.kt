package com.renrafen.vending

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import login_activity.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the login screen with the given intent and lets its fragments come up. */
fun startLogin(intent: Intent = Intent(ApplicationProvider.getApplicationContext(), LoginActivity::class.java)): LoginActivity =
    Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The fragment the login screen shows. */
fun LoginActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

/** The class names of the screens started from this one. */
fun LoginActivity.startedScreens(): List<String> =
    generateSequence { shadowOf(this).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

/** The texts of every dialog shown so far. */
fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().flatMap { texts(it.window!!.decorView) }

/** The dialog shown last. */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
