package com.gallabex.violin

import android.content.Context

/** Keeps small string flags, such as the paid state "payed", in the app's SharedPreferences. */
object SharePayed {
    private const val PREFS = "share_payed"

    fun putString(key: String, value: String, context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getString(key: String, context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null)
}
