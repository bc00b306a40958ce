package com.renrafen.vending.ui.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.renrafen.vending.util.ViewUtil

/** An activity showing one fragment at a time in its container. */
abstract class BaseFragmentActivity : AppCompatActivity() {

    abstract fun getFragmentContainerId(): Int

    /** Replaces the shown fragment; with [addToBackStack] back returns to the previous one. */
    fun showFragment(fragment: Fragment, tag: String, addToBackStack: Boolean = false, allowStateLoss: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction().replace(getFragmentContainerId(), fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }

    /** Blocks touch while loading. */
    open fun setLoading(loading: Boolean) {
        ViewUtil.enableDisableTouchInView(this, !loading)
    }
}
