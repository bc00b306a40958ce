package com.renrafen.vending.manager.accessibility

import android.app.Activity

/** Speaks texts through the device's screen reader, when one is on. */
class SmartVendingAccessibilityManager private constructor() {
    companion object {
        private val instance = SmartVendingAccessibilityManager()

        @JvmStatic
        fun getInstance() = instance
    }

    fun tellAccessibilityText(text: String, activity: Activity?) {
        activity?.window?.decorView?.announceForAccessibility(text)
    }
}
