/*
 * Stores and reads typed values in a private SharedPreferences file named "edit_video", which is
 * fetched again from the app context on every call. Writes go through a generic put that picks the
 * editor method from the value's runtime type. Reads take a Key and return null instead of a
 * default value, so callers can tell an unset preference from one that is set.
 */
package com.rc.models

import android.content.Context
import android.content.SharedPreferences
import com.app.App
import com.rc.utils.extensions.getDouble
import com.rc.utils.extensions.putDouble

object RCSharedPrefs {

    /**
     * The constant's name is used as the stored key string, so renaming a constant leaves values
     * stored under the old name unreachable.
     */
    enum class Key {
        IS_LOGGED_IN,
    }

    private fun getPrefs(): SharedPreferences {
        return App.getContext().getSharedPreferences("edit_video", Context.MODE_PRIVATE)
    }

    fun <T> put(key: Key, value: T): Boolean = put(key.name, value)

    /**
     * Unsupported types, including null, return false before apply runs, so nothing is written.
     * Any exception also gives false. True only means the edit was queued, because apply writes to
     * disk asynchronously.
     */
    fun <T> put(key: String, value: T): Boolean {
        try {
            getPrefs().edit().run {
                when (value) {
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    is Double -> putDouble(key, value)
                    is Boolean -> putBoolean(key, value)
                    is String -> putString(key, value)
                    else -> return false
                }
            }.apply()
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Checking contains first makes a missing key give null rather than 0. runCatching turns a
     * read that throws, such as a key stored with another type, into null as well.
     */
    fun getInt(key: Key): Int? = key.name.let { prefKey ->
        if (getPrefs().contains(prefKey)) runCatching { getPrefs().getInt(prefKey, 0) }.getOrNull() else null
    }

    fun getLong(key: Key): Long? = key.name.let { prefKey ->
        if (getPrefs().contains(prefKey)) runCatching { getPrefs().getLong(prefKey, 0L) }.getOrNull() else null
    }

    fun getFloat(key: Key): Float? = key.name.let { prefKey ->
        if (getPrefs().contains(prefKey)) runCatching { getPrefs().getFloat(prefKey, 0f) }.getOrNull() else null
    }

    fun getDouble(key: Key): Double? = key.name.let { prefKey ->
        if (getPrefs().contains(prefKey)) runCatching { getPrefs().getDouble(prefKey, 0.0) }.getOrNull() else null
    }

    fun getBoolean(key: Key): Boolean? = key.name.let { prefKey ->
        if (getPrefs().contains(prefKey)) runCatching { getPrefs().getBoolean(prefKey, false) }.getOrNull() else null
    }

    /**
     * The "" default is never returned for a missing key, because contains is checked first.
     */
    fun getString(key: Key): String? = key.name.let { prefKey ->
        if (getPrefs().contains(prefKey)) runCatching { getPrefs().getString(prefKey, "") }.getOrNull() else null
    }
}
