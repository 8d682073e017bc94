package com.gallabex.violin

import android.content.Context

/** Keeps small string flags, such as the paid state "payed", in the app's SharedPreferences. */
object SharePayed {
    private fun prefs(context: Context) = context.getSharedPreferences("share_payed", Context.MODE_PRIVATE)

    fun putString(key: String, value: String, context: Context) {
        // apply() writes to disk in the background; a later getString sees the value at once.
        prefs(context).edit().putString(key, value).apply()
    }

    /**
     * Null for a key never put.
     */
    fun getString(key: String, context: Context): String? = prefs(context).getString(key, null)
}
