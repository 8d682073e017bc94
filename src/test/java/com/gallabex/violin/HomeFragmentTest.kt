/*
 * Tests the violin tab. A tap on free space toggles note names on every segment. A touch plays a
 * segment's tone through SoundPool and runs its string animation, and leaving the tab releases the
 * pool.
 */
package com.gallabex.violin

import android.media.AudioPlaybackConfiguration
import android.media.SoundPool
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.gallabex.violin.page1.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private val activity = launchMain()
    /**
     * The violin tab is the start destination, so launching shows it.
     */
    private val home = activity.shown() as HomeFragment

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Builds the event at the target's on-screen centre but always dispatches it to segment. This
     * mimics a gesture whose later events go to the view that got the press.
     */
    private fun touch(segment: View, action: Int, target: View = segment) {
        val at = IntArray(2).also { target.getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action,
            at[0] + target.width / 2f, at[1] + target.height / 2f, 0)
        segment.dispatchTouchEvent(event)
        // Returns the event to the shared pool once dispatched.
        event.recycle()
    }

    @Test
    fun tapOnFreeAreaShowsAndClearsNoteNames() {
        activity.click(R.id.yourConstraintLayoutId)
        assertEquals("G2", text(R.id.segment1_1))
        assertEquals("A3", text(R.id.segment3_1))
        assertEquals("bB4", text(R.id.segment4_7))
        activity.click(R.id.yourConstraintLayoutId)
        assertEquals("", text(R.id.segment1_1))
        assertEquals("", text(R.id.segment4_7))
    }

    /**
     * The pool is private, so it is read by reflection.
     */
    private fun soundPool(fragment: HomeFragment) = HomeFragment::class.java.readField("soundPool", fragment) as SoundPool

    @Test
    fun touchPlaysSegmentToneSlideSwitchesItAndLiftStops() {
        val soundPool = soundPool(home)
        val first = activity.findViewById<View>(R.id.segment3_1)
        val second = activity.findViewById<View>(R.id.segment3_2)

        touch(first, MotionEvent.ACTION_DOWN)
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.xtq15))
        assertTrue(home.stringAnimator3!!.isStarted)

        // Moving within the pressed segment keeps its tone going.
        shadowOf(soundPool).clearPlayed()
        // The test clears the played record first, so this asserts no replay.
        touch(first, MotionEvent.ACTION_MOVE)
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.xtq15))

        touch(first, MotionEvent.ACTION_MOVE, target = second)
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.xtq16))

        touch(first, MotionEvent.ACTION_UP)
        assertFalse(home.stringAnimator3!!.isStarted)

        // A new touch starts its own slide: the same jump switches the tone again.
        shadowOf(soundPool).clearPlayed()
        touch(first, MotionEvent.ACTION_DOWN)
        touch(first, MotionEvent.ACTION_MOVE, target = second)
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.xtq16))

        // A cancelled gesture stops the string as a lift does.
        touch(first, MotionEvent.ACTION_CANCEL)
        assertFalse(home.stringAnimator3!!.isStarted)
    }

    @Test
    fun leavingTheFingerboardReleasesItsSoundPool() {
        val first = soundPool(home)
        activity.openTab(R.id.navigation_dashboard)
        // SoundPool extends PlayerBase, whose private state shows whether the player was released.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
            Class.forName("android.media.PlayerBase").readField("mState", first))
    }
}
