/*
 * Shows a settings screen with three cards and a close button. Each card navigates to the same
 * destination, R.id.yinsiFragment, with a Bundle holding one "canshu" string: "yinsi", "xieyi" or
 * "fankui". YinsiFragment reads that same key to pick its page. The close button returns through
 * the activity's back handling. onStart hides the host's bottom navigation, and
 * NotificationsFragment's onStart shows it again.
 */
package com.gallabex.violin.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gallabex.violin.MainActivity
import com.gallabex.violin.R

class SettingFragment : Fragment() {

    /**
     * The three card fields are assigned in onCreateView, so using them before the view is created
     * throws.
     */
    private lateinit var yinsiCardView: CardView
    private lateinit var xieyiCardView: CardView
    private lateinit var fankuiCardView: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_setting, container, false)

        // 获取 CardView 并设置点击事件
        yinsiCardView = root.findViewById(R.id.yinsi_card)
        xieyiCardView = root.findViewById(R.id.xieyi_card)
        fankuiCardView = root.findViewById(R.id.fankui_card)

        // The value put under "canshu" becomes the asset file name in YinsiFragment, so "yinsi"
        // loads json/yinsi.html.
        yinsiCardView.setOnClickListener {
            val bundle=Bundle().apply {
                putString("canshu","yinsi")
            }
            Log.d("mmm","yinsi")
            findNavController().navigate(R.id.yinsiFragment,bundle)
        }

        xieyiCardView.setOnClickListener {
            val bundle=Bundle().apply {
                putString("canshu","xieyi")
            }
            findNavController().navigate(R.id.yinsiFragment,bundle)
        }

        fankuiCardView.setOnClickListener {
            val bundle=Bundle().apply {
                putString("canshu","fankui")
            }
            findNavController().navigate(R.id.yinsiFragment,bundle)
        }

        // The close button is looked up from the same inflated root, so the layout must contain
        // third_close_button2.
        val close=root.findViewById<Button>(R.id.third_close_button2)
        close.setOnClickListener {
            requireActivity().onBackPressed() // 返回上一个页面
        }

        return root
    }

    override fun onStart() {
        super.onStart()
        // The cast below requires the host activity to be MainActivity and throws for any other
        // host.
        Log.d("mmm","onStart onStart")
        (activity as MainActivity).hideBottomNavigationView()
    }

}
