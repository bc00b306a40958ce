/*
 * Reads and writes the app's settings as string, boolean, int and long values in one private
 * preferences file reached through the application context. get() and with() both return this same
 * object, so Java and Kotlin callers share one store. Writes use apply, so later reads in the
 * process see the value at once while the disk write finishes in the background.
 */
package com.renrafen.vending.manager.preferences

import android.content.Context
import android.content.SharedPreferences
import com.renrafen.vending.SmartVendingApplication

/** The app's key-value settings, in one SharedPreferences file. */
object SharedPreferenceManager {
    /**
     * Renaming this would point every read at a new, empty file, so all stored settings would read
     * back as their defaults.
     */
    private const val FILE_NAME = "smart_vending_preferences"

    /**
     * Looked up on each access; the platform caches preferences by file name, so every call
     * reaches the same store.
     */
    private val preferences: SharedPreferences
        get() = SmartVendingApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Lets Java callers write SharedPreferenceManager.get() instead of going through INSTANCE.
     */
    @JvmStatic
    fun get(): SharedPreferenceManager = this

    /** The same settings; the context is the caller's. */
    fun with(context: Context): SharedPreferenceManager = this

    /**
     * A null value removes the key, so a later getString returns the caller's default.
     */
    fun save(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun save(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun save(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun save(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)
}
