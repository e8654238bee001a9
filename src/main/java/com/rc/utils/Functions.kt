/*
 * Two top-level helpers that print any exception and return null instead: one turns a GMT
 * timestamp into a locale date string, and one reads a text asset.
 */
package com.rc.utils

import android.content.Context
import com.app.App
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun getFormattedDate(dateStr:String?): String? {
    var resultDate: String? = null
    try {
        // The pattern has no zone or fraction part, so the text is read as GMT; a null input
        // becomes an empty string, fails to parse, and yields null.
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        fmt.timeZone = TimeZone.getTimeZone("GMT")
        // Drop fractional seconds before parsing
        val date = fmt.parse(dateStr?.split(".")?.firstOrNull() ?: "") ?: return null

        // This is the short date format from the user's locale settings, applied in the device
        // time zone, so the shown day can differ from the GMT one.
        val dfDate = android.text.format.DateFormat.getDateFormat(App.getContext())

        resultDate = dfDate.format(date)
    } catch (e: Exception) {
        println(e)
    }

    return resultDate
}

fun readTextFromAssets(context: Context, fileName: String, ext: String = "txt"): String? {
    try {
        // With the default extension, "name" opens "name.txt"; use closes the reader even when
        // reading throws.
        return context.assets.open("$fileName.$ext").reader().use { it.readText() }
    } catch (e: Exception) {
        println(e)
        return null
    }

}
