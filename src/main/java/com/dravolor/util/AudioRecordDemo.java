/*
 * Samples the microphone at 8 kHz on a background thread and reports loud sound to a Handler.
 * getNoiseLevel opens an AudioRecord and starts a thread that, about every 100 ms, reads a buffer
 * and turns its mean square into a level of 10 * log10(mean). When the level is above 75 and more
 * than 40 passes have gone by since the last report, it sends an empty message whose what is that
 * level. isGetVoiceRun stops a second recording from starting while one is running.
 */
package com.dravolor.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

public class AudioRecordDemo {

    private static final String TAG = "dravolor";
    static final int SAMPLE_RATE_IN_HZ = 8000;
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(
            SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
            AudioFormat.ENCODING_PCM_16BIT);
    AudioRecord mAudioRecord;
    boolean isGetVoiceRun;
    Object mLock = new Object();

    Handler myHandler;

    public AudioRecordDemo(Handler myH) {
        myHandler = myH;
    }

    public void getNoiseLevel() {
        if (isGetVoiceRun) {
            Log.e(TAG, "还在录着呢");
            return;
        }
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        isGetVoiceRun = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                mAudioRecord.startRecording();
                short[] buffer = new short[BUFFER_SIZE];
                int count = 0;
                while (isGetVoiceRun) {
                    int r = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
                    // Squares are summed into a long: one square of a 16-bit sample is at most
                    // 32768 * 32768 = 1073741824, which fits in an int, but their sum does not.
                    long v = 0;
                    for (int i = 0; i < buffer.length; i++) {
                        v += buffer[i] * buffer[i];
                    }
                    // 平方和除以数据总长度，得到音量大小。
                    double mean = v / (double) r;
                    // Example: a mean square of 100000000 gives 10 * 8 = 80, which is above the
                    // threshold of 75.
                    double volume = 10 * Math.log10(mean);

                    if (count > 0xffff) {
                        count = 0;
                    }

                    if (volume > 75 && count > 40) {
                        myHandler.sendEmptyMessage((int) volume);
                        count = 0;
                    }
                    count++;

                    synchronized (mLock) {
                        try {
                            // The timed wait paces the loop to roughly ten reads per second.
                            mLock.wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }).start();
    }
}
