// Stand-in for TarsosDSP's Android module (be.tarsos.dsp.io.android), which no reachable registry
// serves: reads the microphone through android.media.AudioRecord and hands it to the served
// TarsosDSP's AudioDispatcher.
package be.tarsos.dsp.io.android

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import be.tarsos.dsp.AudioDispatcher
import be.tarsos.dsp.io.TarsosDSPAudioFormat
import be.tarsos.dsp.io.TarsosDSPAudioInputStream

object AudioDispatcherFactory {

    /** Starts recording 16-bit mono PCM at [sampleRate] and returns a dispatcher over it. */
    @JvmStatic
    fun fromDefaultMicrophone(sampleRate: Int, audioBufferSize: Int, bufferOverlap: Int): AudioDispatcher {
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minBufferSize, audioBufferSize * 2))
        record.startRecording()
        val format = TarsosDSPAudioFormat(sampleRate.toFloat(), 16, 1, true, false)
        return AudioDispatcher(AudioRecordInputStream(record, format), audioBufferSize, bufferOverlap)
    }
}

private class AudioRecordInputStream(
    private val record: AudioRecord,
    private val format: TarsosDSPAudioFormat
) : TarsosDSPAudioInputStream {

    override fun skip(bytesToSkip: Long): Long = read(ByteArray(bytesToSkip.toInt()), 0, bytesToSkip.toInt()).toLong()

    override fun read(b: ByteArray, off: Int, len: Int): Int = record.read(b, off, len)

    override fun close() {
        record.stop()
        record.release()
    }

    override fun getFormat() = format

    /** A live microphone has no known length. */
    override fun getFrameLength() = -1L
}
