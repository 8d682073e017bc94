/*
 * Holds one fixed text string for the dashboard screen and exposes it to observers as read-only
 * LiveData.
 */
package com.gallabex.violin.page2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is dashboard Fragment"
    }
    val text: LiveData<String> = _text
}
