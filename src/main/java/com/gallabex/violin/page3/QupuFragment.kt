/*
 * Builds the score page from its layout, loads the passed link into its web view, and pops the
 * back stack when the close button is tapped.
 */
package com.gallabex.violin.page3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gallabex.violin.R

/**
 * Shows one score: the "link" argument is loaded in a WebView.
 */
class QupuFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_qupu, container, false)
        // With no arguments or no "link" entry, the elvis supplies a fallback instead of passing
        // null.
        root.findViewById<WebView>(R.id.qupu_webview).loadUrl(arguments?.getString("link") ?: "")
        root.findViewById<Button>(R.id.qupu_close_button).setOnClickListener {
            // Popping returns to the page that navigated here.
            findNavController().popBackStack()
        }
        return root
    }
}
