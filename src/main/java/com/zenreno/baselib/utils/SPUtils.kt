/*
 * Wraps the app's default SharedPreferences in string and boolean getters and setters. Each call
 * fetches the preferences through BaseApplication.instance, so it works only after the
 * application's onCreate has run.
 */
package com.zenreno.baselib.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.zenreno.baselib.base.BaseApplication

/**
 * Reads and writes the default SharedPreferences, the file that the preference screens write too.
 */
object SPUtils {

    private val sp: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance)

    fun getSharedStringData(key: String): String = sp.getString(key, "") ?: ""

    fun setSharedStringData(key: String, value: String) {
        // apply() writes to disk in the background, and reads see the new value at once.
        sp.edit().putString(key, value).apply()
    }

    fun getSharedBooleanData(key: String): Boolean = sp.getBoolean(key, false)

    fun setSharedBooleanData(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }
}
