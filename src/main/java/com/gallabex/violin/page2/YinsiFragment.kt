/*
 * Shows one local HTML page in a WebView and has a close button that goes back. The "canshu"
 * argument picks the page by name from the json folder in assets.
 */
package com.gallabex.violin.page2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import com.gallabex.violin.R

class YinsiFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root=inflater.inflate(R.layout.fragment_yinsi,container,false)
        // Without arguments the WebView is never loaded and stays blank, but the close button
        // still works.
        if (arguments != null) {
            val canshu = arguments?.getString("canshu")
            val webView=root.findViewById<WebView>(R.id.third_webview)
            // The settings are applied before loadUrl so they are in effect for the page being
            // loaded.
            webView.settings.allowFileAccess = true
            webView.settings.allowContentAccess = true
            webView.settings.javaScriptEnabled=true
            webView.loadUrl ("file:///android_asset/json/$canshu.html")
        }

        val close=root.findViewById<Button>(R.id.third_close_button)
        close.setOnClickListener {
            activity?.onBackPressed()
        }
        return root
    }

}
