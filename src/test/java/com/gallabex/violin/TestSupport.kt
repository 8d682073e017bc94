/*
 * Shared Robolectric helpers: launching MainActivity, draining the main looper, and reaching the
 * nav host's current fragment. Each UI action idles afterwards, so navigation and posted work
 * finish before a test asserts.
 */
package com.gallabex.violin

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * setup runs the activity through create, start and resume, and idling then settles the first
 * fragment.
 */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun MainActivity.navHost() =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment

/**
 * The nav host marks the current destination's fragment as primary. !! throws if none is set.
 */
fun MainActivity.shown(): Fragment = navHost().childFragmentManager.primaryNavigationFragment!!

fun MainActivity.openTab(id: Int): Fragment {
    // Setting the selected item navigates just as a tap on the bar does.
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
    idle()
    return shown()
}

fun MainActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** Reads the private field [name], declared by this class, of [from]. */
fun Class<*>.readField(name: String, from: Any): Any? = getDeclaredField(name).apply { isAccessible = true }.get(from)
