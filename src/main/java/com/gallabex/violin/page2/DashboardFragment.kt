/*
 * Violin tuner screen with two modes chosen by a switch. In tuning mode the four string buttons
 * set a target frequency, the microphone feeds a TarsosDSP pitch detector on a background thread,
 * and each detected pitch moves a speedometer needle and sets a high, low or in-tune hint. In
 * listening mode the same buttons start and stop a looping reference sound. A button's white text
 * color is the record of which button is selected, and both handlers read it after toggling. The
 * MediaPlayer and AudioDispatcher fields are null when idle, so their start and stop methods can
 * be called repeatedly, and onStop tears both down.
 */
package com.gallabex.violin.page2

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import be.tarsos.dsp.AudioDispatcher
import be.tarsos.dsp.AudioProcessor
import be.tarsos.dsp.io.android.AudioDispatcherFactory
import be.tarsos.dsp.pitch.PitchDetectionHandler
import be.tarsos.dsp.pitch.PitchProcessor

import com.bitvale.switcher.SwitcherC
import com.github.anastr.speedviewlib.PointerSpeedometer
import com.gallabex.violin.MainActivity
import com.gallabex.violin.R
import com.gallabex.violin.databinding.FragmentDashboardBinding

import kotlin.math.abs
import kotlin.math.pow

class DashboardFragment: Fragment() {

    private var _binding: FragmentDashboardBinding? = null
    private var currentTargetFrequency = 440f
    /**
     * Null whenever no reference sound is playing; stopSound releases the player and clears this
     * field, so each press creates a fresh player.
     */
    private var mediaPlayer: MediaPlayer? = null // 全局声明

    // AudioDispatcher和pitchAnalyser作为类的成员变量
    private var audioDispatcher: AudioDispatcher? = null
    private var pitchAnalyser: AudioProcessor? = null

    /**
     * Matched in onRequestPermissionsResult to recognise the reply to the microphone request.
     */
    private val RECORD_AUDIO_REQUEST_CODE = 101
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private lateinit var dashboardViewModel: DashboardViewModel
    private lateinit var speedView: PointerSpeedometer
    private lateinit var tishiwenzi: TextView
    /**
     * Target pitch in Hz for the selected string, written by string presses in tuning mode and
     * read by the pitch handler on every detection.
     */
    private var desiredFrequency=0f
    private lateinit var switcher: SwitcherC
    private lateinit var qiehuan:TextView
    private lateinit var btn1: Button
    private lateinit var btn2: Button
    private lateinit var btn3: Button
    private lateinit var btn4: Button


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        dashboardViewModel =
                ViewModelProvider(this).get(DashboardViewModel::class.java)

        _binding = FragmentDashboardBinding.inflate(inflater, container, false)
        val root: View = binding.root

        dashboardViewModel.text.observe(viewLifecycleOwner) {

        }

        speedView = root.findViewById(R.id.speedView)
        with(speedView) {
            backgroundCircleColor = ContextCompat.getColor(requireContext(), R.color.dark)
            withTremble = false
            minSpeed = 0f
            // The initial 0 to 880 Hz scale is twice the 440 Hz A string, the same ratio
            // updateSpeedViewTarget later applies to any chosen target.
            maxSpeed = 880f
            speedTo(0f)
            unit = "Hz"
        }

        tishiwenzi = root.findViewById(R.id.textView8)
        switcher = root.findViewById(R.id.switcher)
        qiehuan = root.findViewById(R.id.textView)
        btn1 = root.findViewById(R.id.button)
        btn2 = root.findViewById(R.id.button2)
        btn3 = root.findViewById(R.id.button3)
        btn4 = root.findViewById(R.id.button4)

        // One listener serves all four buttons, and the switcher state at click time decides
        // whether the press plays a sound or selects a tuning target.
        val buttonClickListener = View.OnClickListener { view ->
            val clickedButton = view as Button
            if (switcher.isChecked) {
                // 听音模式
                handleButtonForSound(clickedButton)
            } else {
                // 非听音模式
                handleButtonForTuning(clickedButton)
            }
        }

        btn1.setOnClickListener(buttonClickListener)
        btn2.setOnClickListener(buttonClickListener)
        btn3.setOnClickListener(buttonClickListener)
        btn4.setOnClickListener(buttonClickListener)

        // Unchecked means tuning mode: sound stops and the gauge and hint are shown, but tracking
        // only begins on the next string press. Checked means listening mode: the microphone is
        // released and the gauge hidden.
        switcher.setOnCheckedChangeListener { isChecked ->
            if (!isChecked) {
                stopSound()
                // Only asks for the permission; startPitchTracking checks it again and does
                // nothing while it is missing.
                checkAudioPermission()
                qiehuan.text = "频率"
                speedView.visibility = View.VISIBLE
                tishiwenzi.visibility = View.VISIBLE

            } else {

                stopPitchTracking()
                qiehuan.text="听音"
                speedView.visibility = View.INVISIBLE
                tishiwenzi.visibility = View.INVISIBLE

            }
        }





        return root
    }

    /**
     * toggleButtonState runs first, so the color check sees the new state: a press on an
     * unselected button turns it white and plays, and a second press turns it black and stops.
     */
    private fun handleButtonForSound(clickedButton: Button) {
        toggleButtonState(clickedButton)
        if (clickedButton.currentTextColor == Color.WHITE) {
            playSoundForButton(clickedButton)
        } else {
            stopSound()
        }
    }

    /**
     * The target is read from the button label on every press, so pressing the selected button
     * deselects it visually but keeps its frequency as the target and keeps tracking.
     */
    private fun handleButtonForTuning(clickedButton: Button) {
        toggleButtonState(clickedButton)
        desiredFrequency = fetchFrequency(clickedButton.text.toString())
        updateSpeedViewTarget(desiredFrequency)
        // Returns at once when a dispatcher already exists, so repeated presses only change the
        // target.
        startPitchTracking()

    }

    private fun playSoundForButton(clickedButton: Button) {
        stopSound() // 先停止之前可能正在播放的声音
        // An unknown button id returns before any player is created, leaving sound stopped.
        val soundResId = when (clickedButton.id) {
            R.id.button -> R.raw.xtq15
            R.id.button2 -> R.raw.xtq22
            R.id.button3 -> R.raw.xtq1
            R.id.button4 -> R.raw.xtq8
            else -> return
        }
        mediaPlayer = MediaPlayer.create(context, soundResId).apply {
            // Looping keeps the reference tone sounding until stopSound runs on a second press, a
            // mode switch or onStop.
            isLooping = true
            start()
        }
    }

    // 停止声音
    private fun stopSound() {
        // Each call is null-checked, so with nothing playing it does nothing; release frees the
        // native player and clearing the field keeps a released player from being reused.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }
    /**
     * Clears the white selected marker from every button, so after toggleButtonState at most one
     * button is selected.
     */
    private fun resetButtons() {
        val defaultDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.button_default)

        btn1.background = defaultDrawable
        btn2.background = defaultDrawable
        btn3.background = defaultDrawable
        btn4.background = defaultDrawable

        btn1.setTextColor(Color.BLACK)
        btn2.setTextColor(Color.BLACK)
        btn3.setTextColor(Color.BLACK)
        btn4.setTextColor(Color.BLACK)
    }
    private fun resetButton(button: Button) {
        button.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_default)
        button.setTextColor(Color.BLACK)

    }

    private fun startPitchTracking() {
        if (audioDispatcher != null) {
            return  // 已经在监听了
        }
        // Without the microphone permission the recorder can't start, so nothing is tracked.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Default microphone at 22050 Hz in 1024-sample buffers with no overlap; the pitch
        // processor below is given the same rate and buffer size.
        audioDispatcher = AudioDispatcherFactory.fromDefaultMicrophone(22050, 1024, 0)

        // Runs on the dispatcher thread for each buffer, so view updates are posted to the UI
        // thread; non-positive pitch values are skipped so the needle holds its last reading.
        val pdhandler = PitchDetectionHandler { pitchDetectionResult, _ ->
            val pitchInHz = pitchDetectionResult.pitch
            // If the fragment is detached, activity is null and the result is dropped.
            activity?.runOnUiThread {
                if (pitchInHz > 0) {
                    speedView.speedTo(pitchInHz)
                    reflectTuningView(pitchInHz, desiredFrequency)
                }
            }
        }

        pitchAnalyser = PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 22050F, 1024, pdhandler)
        audioDispatcher?.addAudioProcessor(pitchAnalyser)
        // The dispatcher is a Runnable that keeps reading the microphone on this new thread until
        // stopPitchTracking stops it.
        Thread(audioDispatcher, "Audio Dispatcher").start()
    }



    /**
     * Compares in Hz against a band worth 6 cents of the target. For a 440 Hz target the band is
     * about 1.53 Hz, so 441 Hz reads in tune, 442 Hz high and 438 Hz low; for 196 Hz it narrows to
     * about 0.68 Hz.
     */
    private fun reflectTuningView(pitchInHz: Float, targetPitch: Float) {
        //显示当前音高与目标音高的误差
        val threshold =  6f
        val difference = pitchInHz - targetPitch
        val tolerance = frequencyDifferenceInCents(targetPitch,threshold)
        // The band is applied symmetrically in Hz, and isHigh and isLow exclude it, so exactly one
        // label applies to any finite difference.
        val inTune = abs(difference) <= tolerance
        val isHigh = difference > tolerance
        val isLow = difference < -tolerance

        when {
            inTune -> {
                tishiwenzi.text = "准了"
            }
            isHigh -> {
                tishiwenzi.text = "高了"
            }
            isLow -> {
                tishiwenzi.text = "低了"
            }
        }
    }

    private fun updateSpeedViewTarget(targetFrequency: Float) {
        speedView.minSpeed = 0f
        // The target sits at mid-dial: choosing G at 196 Hz gives a 0 to 392 Hz scale with the
        // needle parked at 196 Hz until live readings arrive.
        speedView.maxSpeed = targetFrequency * 2  // 你可以调整这个数据来更变仪表刻度的最大频率
        speedView.speedTo(targetFrequency)
    }

    // 用于计算在一定音分下频率的差异
    private fun frequencyDifferenceInCents(baseFrequency: Float, cents: Float): Float {
        // Computes f·(2^(c/1200) − 1); for f = 440 and c = 6, 2^0.005 ≈ 1.00347, giving about 1.53
        // Hz.
        return baseFrequency * (2.0.pow(cents.toDouble() / 1200).toFloat() - 1)
    }

    private fun fetchFrequency(note: String): Float {
        // Matched against the exact label text; any other label falls back to 440 Hz, the same as
        // A.
        return when(note) {
            "G" -> 196f
            "A" -> 440f
            "D" -> 293.66f
            "E" -> 659.26f
            else -> 440f
        }
    }

    private fun toggleButtonState(clickedButton: Button) {
        // Text color doubles as the selection state: white means selected, black means not.
        if (clickedButton.currentTextColor == Color.WHITE) {
            // 这个按钮已经是被选中状态，我们只需要将它恢复
            resetButton(clickedButton)
        } else {
            // 重置所有按钮
            resetButtons()

            // 更改当前点击的按钮为被选中状态
            clickedButton.setBackgroundResource(R.drawable.button_selected)
            clickedButton.setTextColor(Color.WHITE)

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here makes the binding getter throw if used after this point.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopSound does nothing if onStop already released the player, so the second call is
        // harmless.
        stopSound()
    }

    override fun onStart() {
        super.onStart()
        // 检查底部导航视图的可见性，并确保它正在显示
        if (!(activity as MainActivity).isShowing()) {
            (activity as MainActivity).showBottomNavigationView()
        }
    }
    /**
     * Clearing the field lets the guard in startPitchTracking build a new dispatcher later; stop
     * ends the old dispatcher's reading loop.
     */
    private fun stopPitchTracking() {

        audioDispatcher?.stop()
        audioDispatcher = null
    }

    override fun onStop() {
        super.onStop()
        // Microphone and sound are released whenever the screen leaves view; tracking resumes only
        // on the next string press in tuning mode.
        stopPitchTracking()
        stopSound()  // 在Fragment切换时停止播放声音
    }


    /**
     * Called on entering tuning mode; when already granted it does nothing, otherwise the reply to
     * the system prompt arrives in onRequestPermissionsResult.
     */
    fun checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // 若尚未授予该权限，则进行权限请求
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_AUDIO_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // Nothing is started on grant; tracking begins with the next string press, when
        // startPitchTracking checks the permission again.
        if (requestCode == RECORD_AUDIO_REQUEST_CODE && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已经被授予
            } else {
                // 用户拒绝了该权限
            }
        }
    }
}
