package com.gallabex.violin

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Hosts the three tabs (violin, tuner, scores) and the pages they open; fragments hide and show
 * the bottom bar through this activity.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var navView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navView = findViewById(R.id.nav_view)
        // Throws if the container in activity_main does not hold a NavHostFragment.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        // A bar item opens the graph destination whose id equals the item's id, so menu and graph
        // ids must match.
        navView.setupWithNavController(navHost.navController)
    }

    /**
     * GONE also gives up the bar's space, which INVISIBLE would keep.
     */
    fun hideBottomNavigationView() {
        navView.visibility = View.GONE
    }

    fun showBottomNavigationView() {
        navView.visibility = View.VISIBLE
    }

    fun isShowing(): Boolean = navView.visibility == View.VISIBLE
}
