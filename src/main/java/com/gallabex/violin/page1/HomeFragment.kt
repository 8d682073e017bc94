/*
 * Presents four strings, each split into seven touch segments, and plays one of 28 looping raw
 * sounds (xtq1 to xtq28) for the segment under the finger. onViewCreated loads every sound into a
 * SoundPool keyed by raw resource id, then installs touch listeners. A press on a segment stops
 * that string's previous stream, starts the matching sound looping and shakes the string view;
 * sliding onto another segment of the same string switches the sound, and release stops both.
 * Tapping the background toggles note labels on all segments. onCreateView also reads a stored
 * paid flag and refreshes it from a remote status in a background coroutine.
 */
package com.gallabex.violin.page1

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.media.SoundPool
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.gallabex.violin.MainActivity
import com.gallabex.violin.R
import com.gallabex.violin.SharePayed
import com.gallabex.violin.databinding.FragmentHomeBinding
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    private lateinit var homeViewModel: HomeViewModel

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * Set from the stored "payed" preference in onCreateView and again from the IO coroutine, so
     * its value can change after the view is shown.
     */
    var payed = false
    /**
     * Built in onViewCreated and released in onDestroyView; the touch handlers, playSound and
     * stopSound use it, so they can only run between those two calls.
     */
    private lateinit var soundPool: SoundPool
    /**
     * Holds the segment number 1..7 while a finger is down and -1 after release; one value is
     * shared by all four strings.
     */
    private var currentPlayingSegment = -1
    /**
     * Four streams allow one sound per string at once, because each string stops its own stream
     * before it starts another.
     */
    private val maxStreams = 4
    /**
     * Maps a raw resource id from getIdentifier("xtqN") to the sample id returned by load;
     * playSound looks samples up by resource id, so loading and playing must derive the id the
     * same way.
     */
    private val soundIds = mutableMapOf<Int, Int>()
    /**
     * Maps string number 1..4 to the stream it last started, so a new press or a release on one
     * string stops only that string's sound.
     */
    private val streamIds = mutableMapOf<Int, Int>()

    /**
     * Holds one shake animator per string; playSound replaces it each time and stopSound cancels
     * it. Each stays null until its string is first played.
     */
    var stringAnimator1: ObjectAnimator? = null
    var stringAnimator2: ObjectAnimator? = null
    var stringAnimator3: ObjectAnimator? = null
    var stringAnimator4: ObjectAnimator? = null


    /**
     * Keyframes 0, 5, 0, -5, 0 move the view 5 px each way within 30 ms and repeat until
     * cancelled; cancelling mid-cycle leaves it up to 5 px off.
     */
    fun createStringAnimator(v: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(v, "translationX", 0f, 5f, 0f, -5f, 0f).apply {
            repeatCount = ObjectAnimator.INFINITE
            duration = 30L
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        homeViewModel =
                ViewModelProvider(this).get(HomeViewModel::class.java)

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root



        // OkHttp's execute blocks, so the status request runs on the IO dispatcher rather than the
        // main thread.
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            val client = OkHttpClient()
            val mRequest: Request = Request.Builder()
                    .url("http://www.pay-status.example/panduanzhifu/jiangzao.php?channel=huawei")
                    .build()
            try {
                // use closes the response whether the block returns or throws. A non-success code
                // throws IOException, which is caught below, so payed keeps the value read from
                // storage.
                client.newCall(mRequest).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code $response")
                    }
                    // Process the response here
                    val json = response.body?.string()
                    Log.d("aaa", json.toString())

                    // Expects a JSON object with a string status field; a body that is not JSON,
                    // or has no status, raises JSONException, which is caught below.
                    val jsonObject = JSONObject(json)
                    val status = jsonObject.getString("status")
                    // A "payed" status first stores "1", then rederives payed from storage. Both
                    // branches use the same rule: blank gives false, exactly "1" gives true,
                    // anything else gives false. Any other status leaves storage unchanged.
                    if (status=="payed") {
                        SharePayed.putString("payed","1",requireContext())
                        val data = SharePayed.getString("payed",requireContext())
                        Log.d("aaa",data.toString())
                        if (data.isNullOrBlank()){
                            Log.d("aaa","没付费")
                            payed=false
                        }else{
                            if (data=="1"){
                                Log.d("aaa","付费了")
                                payed=true
                            }else{
                                Log.d("aaa","没付费")
                                payed=false
                            }
                        }

                    }else{
                        val data = SharePayed.getString("payed",requireContext())
                        Log.d("aaa",data.toString())
                        if (data.isNullOrBlank()){
                            Log.d("aaa","没付费")
                            payed=false
                        }else{
                            if (data=="1"){
                                Log.d("aaa","付费了")
                                payed=true
                            }else{
                                Log.d("aaa","没付费")
                                payed=false
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // Ignored
            } catch (e: JSONException) {
                // Ignored
            }
        }
        // This read runs on the calling thread before the coroutine reports back. Here any
        // non-blank stored value counts as paid, not only "1".
        val data =  SharePayed.getString("payed",requireContext())
        Log.d("aaa",data.toString())
        if (data.isNullOrBlank()){
            Log.d("aaa","没付费")
            payed=false
        }else {
            Log.d("aaa", "付费了")
            payed = true
        }
        homeViewModel.text.observe(viewLifecycleOwner) {

        }

        return root
    }

    @SuppressLint("UseCompatLoadingForDrawables", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val constraintLayout =
                view.findViewById<ConstraintLayout>(R.id.yourConstraintLayoutId)

        val segment1_1 = view.findViewById<TextView>(R.id.segment1_1)
        val segment1_2 = view.findViewById<TextView>(R.id.segment1_2)
        val segment1_3 = view.findViewById<TextView>(R.id.segment1_3)
        val segment1_4 = view.findViewById<TextView>(R.id.segment1_4)
        val segment1_5 = view.findViewById<TextView>(R.id.segment1_5)
        val segment1_6 = view.findViewById<TextView>(R.id.segment1_6)
        val segment1_7 = view.findViewById<TextView>(R.id.segment1_7)
        val segment2_1 = view.findViewById<TextView>(R.id.segment2_1)
        val segment2_2 = view.findViewById<TextView>(R.id.segment2_2)
        val segment2_3 = view.findViewById<TextView>(R.id.segment2_3)
        val segment2_4 = view.findViewById<TextView>(R.id.segment2_4)
        val segment2_5 = view.findViewById<TextView>(R.id.segment2_5)
        val segment2_6 = view.findViewById<TextView>(R.id.segment2_6)
        val segment2_7 = view.findViewById<TextView>(R.id.segment2_7)
        val segment3_1 = view.findViewById<TextView>(R.id.segment3_1)
        val segment3_2 = view.findViewById<TextView>(R.id.segment3_2)
        val segment3_3 = view.findViewById<TextView>(R.id.segment3_3)
        val segment3_4 = view.findViewById<TextView>(R.id.segment3_4)
        val segment3_5 = view.findViewById<TextView>(R.id.segment3_5)
        val segment3_6 = view.findViewById<TextView>(R.id.segment3_6)
        val segment3_7 = view.findViewById<TextView>(R.id.segment3_7)
        val segment4_1 = view.findViewById<TextView>(R.id.segment4_1)
        val segment4_2 = view.findViewById<TextView>(R.id.segment4_2)
        val segment4_3 = view.findViewById<TextView>(R.id.segment4_3)
        val segment4_4 = view.findViewById<TextView>(R.id.segment4_4)
        val segment4_5 = view.findViewById<TextView>(R.id.segment4_5)
        val segment4_6 = view.findViewById<TextView>(R.id.segment4_6)
        val segment4_7 = view.findViewById<TextView>(R.id.segment4_7)

        constraintLayout.setOnClickListener {
            // The text of segment1_1 decides the state for all 28 labels, so they switch together.
            // If it has text every label is cleared; otherwise each label gets its note name.
            val notesShown = segment1_1.text.length > 0
            // 检查文本是否为空，并在 TextView 中显示相应的字符串
            if (notesShown) {
                segment1_1.text = ""
                segment1_2.text = ""
                segment1_3.text = ""
                segment1_4.text = ""
                segment1_5.text = ""
                segment1_6.text = ""
                segment1_7.text = ""
                segment2_1.text = ""
                segment2_2.text = ""
                segment2_3.text = ""
                segment2_4.text = ""
                segment2_5.text = ""
                segment2_6.text = ""
                segment2_7.text = ""
                segment3_1.text = ""
                segment3_2.text = ""
                segment3_3.text = ""
                segment3_4.text = ""
                segment3_5.text = ""
                segment3_6.text = ""
                segment3_7.text = ""
                segment4_1.text = ""
                segment4_2.text = ""
                segment4_3.text = ""
                segment4_4.text = ""
                segment4_5.text = ""
                segment4_6.text = ""
                segment4_7.text = ""
            } else {
                // Names rise chromatically, seven per string, with flats written as a leading b:
                // string 1 runs G2 to bD3, string 2 starts at D3, string 3 at A3 and string 4 at
                // E4.
                segment1_1.text = "G2"
                segment1_2.text = "bA2"
                segment1_3.text = "A2"
                segment1_4.text = "bB2"
                segment1_5.text = "B2"
                segment1_6.text = "C3"
                segment1_7.text = "bD3"
                segment2_1.text = "D3"
                segment2_2.text = "bE3"
                segment2_3.text = "E3"
                segment2_4.text = "F3"
                segment2_5.text = "bG3"
                segment2_6.text = "G3"
                segment2_7.text = "bA3"
                segment3_1.text = "A3"
                segment3_2.text = "bB3"
                segment3_3.text = "B3"
                segment3_4.text = "C4"
                segment3_5.text = "bD4"
                segment3_6.text = "D4"
                segment3_7.text = "bE4"
                segment4_1.text = "E4"
                segment4_2.text = "F4"
                segment4_3.text = "bG4"
                segment4_4.text = "G4"
                segment4_5.text = "bA4"
                segment4_6.text = "A4"
                segment4_7.text = "bB4"
            }
        }

        // 初始化 SoundPool
        soundPool = SoundPool.Builder()
                .setMaxStreams(maxStreams)
                .build()

        // 加载音频
        for (i in 1..28) {  // 从xtq1到xtq28
            // soundIds is keyed by the resource id, not by i, because playSound receives a
            // resource id from getSoundResourceId.
            val resId = resources.getIdentifier("xtq$i", "raw", context?.packageName)
            soundIds[resId] = soundPool.load(context, resId, 1)
        }

        // The listeners are attached only after the pool is built, because any press calls
        // playSound.
        setStringClickListener(view, 1)
        setStringClickListener(view, 2)
        setStringClickListener(view, 3)
        setStringClickListener(view, 4)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setStringClickListener(v: View, stringNumber: Int) {
        // All seven listeners of this string capture this variable. A slide that begins on one
        // segment therefore remembers which segment last sounded, while its move events keep going
        // to the view first pressed.
        var lastSegment = -1

        for (i in 1..7) {
            // Finds the segment by its id name, so string 2, segment 5 resolves to segment2_5.
            val segment = v.findViewById<View>(resources.getIdentifier("segment${stringNumber}_$i", "id", context?.packageName))
            segment.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        currentPlayingSegment = i
                        lastSegment = i
                        // The index passed is zero-based: pressing segment 3 of string 2 calls
                        // getSoundResourceId(2, 2), which gives xtq10.
                        playSound(stringNumber, getSoundResourceId(stringNumber, i - 1))
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Move events keep arriving at the view that got ACTION_DOWN. The screen
                        // position (rawX, rawY) is therefore tested against every segment of this
                        // string. A result of -1, off the string, keeps the current sound.
                        val currentSegment = getCurrentSegment(v,stringNumber, event.rawX, event.rawY)
                        if (currentSegment != -1 && currentSegment != lastSegment) {
                            lastSegment = currentSegment
                            val resId = getSoundResourceId(stringNumber, currentSegment - 1)
                            playSound(stringNumber, resId)
                        }
                        true
                    }
                    // Release or cancel stops this string's stream and shake. lastSegment is not
                    // reset, but the next ACTION_DOWN sets it again.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        currentPlayingSegment = -1
                        stopSound(stringNumber)
                        true
                    }
                    else -> true
                }
            }
        }
    }

    /**
     * Compares the screen coordinates with each segment's on-screen box. The bounds are strict, so
     * a point exactly on an edge matches no segment. If boxes overlap, the lowest segment number
     * wins.
     */
    private fun getCurrentSegment(v: View, stringNumber: Int, x: Float, y: Float): Int {
        for (i in 1..7) {
            val segment = v.findViewById<View>(resources.getIdentifier("segment${stringNumber}_$i", "id", context?.packageName))
            val segmentLocation = IntArray(2)
            segment.getLocationOnScreen(segmentLocation)

            val segmentX = segmentLocation[0]
            val segmentY = segmentLocation[1]

            if (x > segmentX && x < segmentX + segment.width && y > segmentY && y < segmentY + segment.height) {
                return i
            }
        }
        return -1
    }
    private fun getTouchedSegment(v: View, stringNumber: Int, x: Int, y: Int): Int {
        for (i in 1..7) {
            val segment = v.findViewById<View>(resources.getIdentifier("segment${stringNumber}_$i", "id", context?.packageName))
            val rect = android.graphics.Rect()
            segment.getHitRect(rect)
            if (rect.contains(x, y)) {
                return i
            }
        }
        return -1
    }

    /**
     * The string's entry stays in streamIds after the stop; calling cancel on an animator that is
     * still null does nothing.
     */
    private fun stopSound(stringNumber: Int) {
        // 停止当前弦上正在播放的声音
        streamIds[stringNumber]?.let { soundPool.stop(it) }
        if (stringNumber==1){
            stringAnimator1?.cancel()
        }else if(stringNumber==2){
            stringAnimator2?.cancel()
        }else if (stringNumber==3){
            stringAnimator3?.cancel()
        }else if (stringNumber==4){
            stringAnimator4?.cancel()
        }
    }

    /**
     * The sound number is (stringNumber - 1) * 7 + segmentIndex + 1, so string 4 with index 6
     * gives xtq28. Any other string number asks for "xtq-1", for which getIdentifier returns 0.
     */
    private fun getSoundResourceId(stringNumber: Int, segmentIndex: Int): Int {
        val soundNumber = when (stringNumber) {
            1 -> segmentIndex + 1
            2 -> segmentIndex + 8
            3 -> segmentIndex + 15
            4 -> segmentIndex + 22
            else -> -1
        }
        return resources.getIdentifier("xtq$soundNumber", "raw", context?.packageName)
    }

    /**
     * Keeps one stream per string: the old stream stops before the sample plays at full volume on
     * both channels with loop -1, which repeats until stopped. A resId that was never loaded plays
     * nothing, but the string still shakes.
     */
    private fun playSound(stringNumber: Int, resId: Int) {
        // 停止当前弦上正在播放的声音
        streamIds[stringNumber]?.let { soundPool.stop(it) }

        // 播放新的声音
        soundIds[resId]?.let { soundId ->
            val streamId = soundPool.play(soundId, 1f, 1f, 1, -1, 1f) // 循环播放
            streamIds[stringNumber] = streamId
        }

        when (stringNumber) {
            1 -> {
                stringAnimator1?.cancel()
                // view!! requires the fragment's view to exist, which holds while its touch
                // listeners are receiving events.
                stringAnimator1 = createStringAnimator(view!!.findViewById(R.id.string1))
                stringAnimator1!!.start()
            }

            2 -> {
                stringAnimator2?.cancel()
                stringAnimator2 = createStringAnimator(view!!.findViewById(R.id.string2))
                stringAnimator2!!.start()
            }

            3 -> {
                stringAnimator3?.cancel()
                stringAnimator3 = createStringAnimator(view!!.findViewById(R.id.string3))
                stringAnimator3!!.start()
            }

            4 -> {
                stringAnimator4?.cancel()
                stringAnimator4 = createStringAnimator(view!!.findViewById(R.id.string4))
                stringAnimator4!!.start()
            }
        }
    }

    /**
     * After release the pool cannot play. onViewCreated builds a new one before the next view's
     * listeners exist. Clearing _binding ends the span in which binding may be read.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        soundPool.release() // 释放 SoundPool 资源
        _binding = null
    }
    /**
     * Hides the activity's bottom navigation, then shows it again when isShowing() returns false.
     * The host activity must be a MainActivity, or the cast throws.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).hideBottomNavigationView()
        if(!(activity as MainActivity).isShowing()){
            (activity as MainActivity).showBottomNavigationView()
        }
    }
}
