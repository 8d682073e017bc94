/*
 * Exposes a read-only LiveData with a fixed initial string, which NotificationsFragment observes
 * without using the value.
 */
package com.gallabex.violin.page3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
