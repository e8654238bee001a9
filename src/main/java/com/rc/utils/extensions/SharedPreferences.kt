/*
 * A Double is kept as the Long of its raw bits, so it reads back exactly.
 */
package com.rc.utils.extensions

import android.content.SharedPreferences

fun SharedPreferences.getDouble(key: String, defValue: Double) = Double.fromBits(
    getLong(key,
        defValue.toBits()
    )
)

fun SharedPreferences.Editor.putDouble(key: String, value: Double) = putLong(key,
    value.toBits()
)
