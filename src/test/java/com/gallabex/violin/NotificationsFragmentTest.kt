/*
 * Tests the scores tab: twelve titles, search filtering, and which taps open a score or the pay
 * page, with and without the paid flag.
 */
package com.gallabex.violin

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsFragmentTest {

    private fun openScores() = launchMain().apply { openTab(R.id.navigation_notifications) }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Scrolling and idling lays out the row first. Without that the holder lookup is null and !!
     * throws.
     */
    private fun MainActivity.row(position: Int): View {
        list().scrollToPosition(position)
        idle()
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Each row's item view is the title TextView itself.
     */
    private fun MainActivity.titles() =
        (0 until list().adapter!!.itemCount).map { (row(it) as TextView).text.toString() }

    private fun MainActivity.tapRow(position: Int) {
        row(position).performClick()
        idle()
    }

    private fun MainActivity.shownId() = navHost().navController.currentDestination!!.id

    /**
     * Reads the URL last loaded by the score page's web view.
     */
    private fun MainActivity.loadedUrl() =
        shadowOf(shown().requireView().findViewById<WebView>(R.id.qupu_webview)).lastLoadedUrl

    @Test
    fun listShowsAllTitlesAndSearchKeepsMatches() {
        val activity = openScores()
        assertEquals(12, activity.titles().size)
        assertEquals("梁祝", activity.titles()[0])
        activity.findViewById<EditText>(R.id.searchEditText).setText("爱")
        assertEquals(listOf("爱之喜", "爱之悲", "爱的致意"), activity.titles())
    }

    @Test
    fun unpaidUserOpensFreeScoreAndIsSentToPayPageForTheRest() {
        val activity = openScores()
        activity.tapRow(0)
        assertEquals(R.id.qupuFragment, activity.shownId())
        // Row 0 loads page 1.html, and later rows follow the same pattern, so row 10 loads
        // 11.html.
        assertEquals("file:///android_asset/json/qupu/1.html", activity.loadedUrl())

        activity.click(R.id.qupu_close_button)
        activity.tapRow(10)
        assertEquals(R.id.payFragment, activity.shownId())

        activity.click(R.id.pay_close_button)
        activity.findViewById<EditText>(R.id.searchEditText).setText("梁")
        activity.tapRow(0)
        // Row 0 of the filtered list still leads to the pay page, unlike row 0 of the full list.
        assertEquals(R.id.payFragment, activity.shownId())
    }

    @Test
    fun paidUserOpensLaterScore() {
        // Set before launch, so the list already sees the paid flag.
        SharePayed.putString("payed", "1", RuntimeEnvironment.getApplication())
        val activity = openScores()
        activity.tapRow(10)
        assertEquals(R.id.qupuFragment, activity.shownId())
        assertEquals("file:///android_asset/json/qupu/11.html", activity.loadedUrl())
    }
}
