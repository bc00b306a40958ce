/*
 * Keeps a per-user flag in shared preferences for each tutorial key.
 */
package com.renrafen.vending.manager

import com.renrafen.vending.manager.preferences.SharedPreferenceManager

/** Remembers, per user, which one-time tutorials were shown. */
object TutorialManager {

    /**
     * Key "intro" for user "7" reads "TUTORIAL_intro_7"; with no entry, the tutorial shows.
     */
    fun shouldShowTutorial(userId: String, key: String): Boolean =
        !SharedPreferenceManager.get().getBoolean("TUTORIAL_${key}_$userId", false)

    fun setTutorialShown(userId: String, key: String) = SharedPreferenceManager.get().save("TUTORIAL_${key}_$userId", true)
}
