/*
 * Lists tunes from a JSON asset in a RecyclerView and filters them by title as the user types.
 * Each tap goes either to a payment screen or to a score screen that gets the tune's link. Paid
 * status is read once in onCreateView. onViewCreated then builds the adapter, whose click lambda
 * checks payed and the search text at the moment of the tap. onStart shows the host's bottom
 * navigation, which SettingFragment hides.
 */
package com.gallabex.violin.page3

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallabex.muban.page3.MusicAdapter
import com.gallabex.violin.MainActivity
import com.gallabex.violin.R
import com.gallabex.violin.SharePayed
import com.gallabex.violin.databinding.FragmentNotificationsBinding
import org.json.JSONArray

class NotificationsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws outside that window.
     */
    private var _binding: FragmentNotificationsBinding? = null

    /**
     * Decided in onCreateView and read by the adapter's click lambda on every tap.
     */
    var payed=false



    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchEditText: EditText
    lateinit var adapter: MusicAdapter // 声明适配器

    private lateinit var settingButton: Button


    private lateinit var notificationsViewModel: NotificationsViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        notificationsViewModel =
                ViewModelProvider(this).get(NotificationsViewModel::class.java)

        _binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        val root: View = binding.root       // 根 View

        // 设置按钮点击事件
        settingButton = root.findViewById(R.id.button_setting)
        settingButton.setOnClickListener {
            // 导航到设置页面
            findNavController().navigate(R.id.action_navigation_notifications_to_settingFragment)
        }
        // A null, empty or whitespace-only stored value counts as unpaid. Any other string counts
        // as paid.
        val sharedString = SharePayed.getString("payed", requireContext())
        Log.d("aaa",sharedString.toString())
        if (sharedString.isNullOrBlank()){
            Log.d("aaa","没付费")
            payed=false
        } else {
            Log.d("aaa","付费了")
            payed=true
        }

        notificationsViewModel.text.observe(viewLifecycleOwner) {
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerView)
        searchEditText = view.findViewById(R.id.searchEditText)

        // Loaded once per view. musicList stays the unfiltered source, so each search filters the
        // full list.
        val musicList = loadMusicFromAssets() // 从 assets 加载数据
        // 初始化 Adapter
        adapter = MusicAdapter(musicList) { music, position ->
            if (position >= 10&&!payed ){
                //跳转到支付页面
                findNavController().navigate(R.id.payFragment)
            }else if(searchEditText.text.length>0&&!payed){
                // Any non-empty search text sends an unpaid user to payment, whatever the row.
                // When unpaid with an empty search, position 3 falls through to the score screen
                // while position 12 goes to payment.
                findNavController().navigate(R.id.payFragment)
            }else{
                val bundle = Bundle().apply {
                putString("link", music.link)
                }
                // The score screen receives only the tune's link, under the key "link".
                findNavController().navigate(R.id.qupuFragment,bundle)
            }
        }
        recyclerView.adapter = adapter
        // The layout manager is attached after the adapter, which is fine because rows lay out
        // only once both are set.
        recyclerView.layoutManager = LinearLayoutManager(context)

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 在文本即将变化之前执行的操作，通常不需要实现
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 文本变化时调用
                // 例如，执行搜索操作
                val filteredList = musicList.filter { it.title.contains(s.toString(), ignoreCase = true) }
                adapter.updateList(filteredList)
            }

            override fun afterTextChanged(s: Editable?) {
                // 在文本变化之后执行的操作，通常不需要实现
            }
        })
    }

    /**
     * Any exception, such as a missing file, bad JSON or a missing key, is caught. The result
     * keeps whatever entries were added before the failure and is empty if the first one fails.
     */
    private fun loadMusicFromAssets(): List<Music> {
        val musicList = mutableListOf<Music>()
        try {
            val inputStream = context?.assets?.open("json/xiaotiqinbiaoti.json")
            // use closes the reader after reading. A null context leaves json null.
            val json = inputStream?.bufferedReader().use { it?.readText() }

            val jsonArray = json?.let { JSONArray(it) }

            // A null array gives zero iterations.
            for (i in 0 until (jsonArray?.length() ?: 0)) {
                val jsonObject = jsonArray?.getJSONObject(i)
                val title = jsonObject?.getString("标题")
                val link = jsonObject?.getString("标题链接")
                val imageUrl = jsonObject?.getString("图片")  // 获取图片链接

                // Null fields become empty strings, so Music never holds null.
                musicList.add(Music(title ?: "", link ?: "",imageUrl?:""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return musicList
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding its destroyed view.
        _binding = null
    }

    /**
     * The bottom navigation is shown only when MainActivity reports it hidden, so returning from
     * settings brings it back.
     */
    override fun onStart() {
        super.onStart()
        Log.d("mmm","onStart onStart")
        //显示底部导航栏
        if (!(activity as MainActivity).isShowing()){
            (activity as MainActivity).showBottomNavigationView()
        }
    }
}
