/*
 * Gives each fragment layout a binding object whose root is the inflated view. The three classes
 * differ only in the layout they inflate. All go through the shared helper, which inflates
 * detached and adds the view to the parent only when asked and a parent exists, so root is always
 * the layout's own top view.
 */
package com.gallabex.violin.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gallabex.violin.R

// Written by hand in place of the view-binding classes that the Android Gradle plugin generates.

private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent?.addView(it) }

/**
 * The private constructor leaves inflate as the only way to build a binding.
 */
class FragmentHomeBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflateLayout(inflater, R.layout.fragment_home, parent, attachToParent))
    }
}

class FragmentDashboardBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDashboardBinding(inflateLayout(inflater, R.layout.fragment_dashboard, parent, attachToParent))
    }
}

class FragmentNotificationsBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentNotificationsBinding(inflateLayout(inflater, R.layout.fragment_notifications, parent, attachToParent))
    }
}
