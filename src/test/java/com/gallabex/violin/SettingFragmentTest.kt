/*
 * Walks the settings page opened from the scores tab. It hides the bottom bar while shown. Each
 * card opens the same document page on its own local HTML file. Closing returns to settings, and
 * the settings close button brings back the scores tab and bar.
 */
package com.gallabex.violin

import android.webkit.WebView
import com.gallabex.violin.page2.SettingFragment
import com.gallabex.violin.page2.YinsiFragment
import com.gallabex.violin.page3.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    @Test
    fun settingsOpensEachDocumentAndClosesBackToScores() {
        val activity = launchMain().apply { openTab(R.id.navigation_notifications) }
        activity.click(R.id.button_setting)
        assertTrue(activity.shown() is SettingFragment)
        assertFalse(activity.isShowing())

        for ((card, page) in listOf(R.id.yinsi_card to "yinsi", R.id.xieyi_card to "xieyi", R.id.fankui_card to "fankui")) {
            activity.click(card)
            // All three cards share YinsiFragment, so this cast holds each time round.
            val document = activity.shown() as YinsiFragment
            val url = shadowOf(document.requireView().findViewById<WebView>(R.id.third_webview)).lastLoadedUrl
            assertEquals("file:///android_asset/json/$page.html", url)
            activity.click(R.id.third_close_button)
            assertTrue(activity.shown() is SettingFragment)
        }

        // The bar shows again once this button leaves settings.
        activity.click(R.id.third_close_button2)
        assertTrue(activity.shown() is NotificationsFragment)
        assertTrue(activity.isShowing())
    }
}
