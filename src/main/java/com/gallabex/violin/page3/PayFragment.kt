package com.gallabex.violin.page3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gallabex.violin.R

/**
 * Tells the user that the score is for paying users. Payment itself is a billing service that
 * this project does not include, so this page sets no paid flag.
 */
class PayFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here, because the fragment manager adds the returned view itself.
        val root = inflater.inflate(R.layout.fragment_pay, container, false)
        root.findViewById<Button>(R.id.pay_close_button).setOnClickListener {
            // Goes back to the page that opened this one, which is the score list.
            findNavController().popBackStack()
        }
        return root
    }
}
