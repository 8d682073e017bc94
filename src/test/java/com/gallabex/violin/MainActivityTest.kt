/*
 * Checks that the app opens on the violin tab with the bottom bar shown, and that each bar item
 * brings up its tab's fragment.
 */
package com.gallabex.violin

import com.gallabex.violin.page1.HomeFragment
import com.gallabex.violin.page2.DashboardFragment
import com.gallabex.violin.page3.NotificationsFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnViolinTabAndBottomBarOpensEachTab() {
        val activity = launchMain()
        assertTrue(activity.shown() is HomeFragment)
        assertTrue(activity.isShowing())
        // openTab returns the fragment shown after the looper drains.
        assertTrue(activity.openTab(R.id.navigation_dashboard) is DashboardFragment)
        assertTrue(activity.openTab(R.id.navigation_notifications) is NotificationsFragment)
    }
}
