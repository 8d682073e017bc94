/*
 * Drives the tuner tab under Robolectric. Listen mode loops a note's tone, tuning mode shows the
 * gauge and asks for the microphone, and a fake microphone lets the hint judge each pitch. Every
 * test gets a new instance, and so a new activity already on the tuner tab.
 */
package com.gallabex.violin

import android.Manifest
import android.graphics.Color
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.gallabex.violin.page2.DashboardFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {

    private val activity = launchMain().apply { openTab(R.id.navigation_dashboard) }
    /**
     * Read fresh on each access, so the polling loop sees the latest hint.
     */
    private val hint get() = activity.findViewById<TextView>(R.id.textView8).text.toString()

    /**
     * The test thread writes this and the fake microphone reads it, so it is volatile to make each
     * new pitch visible.
     */
    @Volatile private var micHz = 440.0

    @After
    fun stopActivity() {
        // Draining the looper after finishing runs the activity's teardown before the next test.
        activity.finish()
        idle()
    }

    @Test
    fun listenModeButtonLoopsItsToneAndSecondClickStops() {
        // Default media info for every source lets the shadow player be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo() }
        var player: MediaPlayer? = null
        // Keeps the last player created, which after the click is the one the button made.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val a = activity.findViewById<Button>(R.id.button)

        activity.click(R.id.button)
        assertEquals(Color.WHITE, a.currentTextColor)
        assertEquals(R.raw.xtq15, shadowOf(player).sourceResId)
        assertTrue(player!!.isLooping)
        assertEquals(State.STARTED, shadowOf(player).state)

        activity.click(R.id.button)
        assertEquals(Color.BLACK, a.currentTextColor)
        assertEquals(State.END, shadowOf(player).state)
    }

    @Test
    fun tuningModeShowsGaugeAndAsksForMicrophone() {
        activity.click(R.id.switcher)
        assertEquals("频率", activity.findViewById<TextView>(R.id.textView).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.speedView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textView8).visibility)
        assertTrue(Manifest.permission.RECORD_AUDIO in shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // Without the permission a note button sets the target but opens no recorder.
        activity.click(R.id.button)
        assertNull(DashboardFragment::class.java.readField("audioDispatcher", activity.shown()))
    }

    @Test
    fun tunerJudgesMicrophonePitchAgainstTarget() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var sample = 0L
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                /**
                 * Writes 16-bit little-endian samples of a sine at micHz as if sampled at 22050
                 * Hz. The sample counter runs on across reads, so the wave never jumps. For
                 * example, 10000 is 0x2710 and is stored as 0x10 then 0x27.
                 */
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                    for (i in 0 until size / 2) {
                        val v = (sin(2 * PI * micHz * sample++ / 22050) * 10000).toInt()
                        data[offset + 2 * i] = v.toByte()
                        data[offset + 2 * i + 1] = (v shr 8).toByte()
                    }
                    // Paces the reads so the recording loop does not spin.
                    Thread.sleep(5)
                    return size
                }
            }
        }
        activity.click(R.id.switcher)
        activity.click(R.id.button)
        // Against the target the button sets, 440 Hz must read as matching, and 30 Hz above or
        // below as high or low.
        for ((hz, expected) in listOf(440.0 to "准了", 470.0 to "高了", 410.0 to "低了")) {
            micHz = hz
            awaitHint(expected)
        }
    }

    /**
     * Polls every 20 ms for up to 10 seconds, draining the main looper so posted updates land. The
     * final assert reports the last hint seen.
     */
    private fun awaitHint(expected: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (hint != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertEquals(expected, hint)
    }
}
