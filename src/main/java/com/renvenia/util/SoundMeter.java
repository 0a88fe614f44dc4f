/*
 * Records microphone audio as AMR narrowband into a file in the chat cache and reports its
 * loudness. A recorder exists only between a start that succeeded and the next stop. start does
 * nothing while recording, and a failed prepare or start releases the recorder at once.
 */
package com.renvenia.util;

import android.media.MediaRecorder;

import net.pellato.android.duxue.common.util.FileUtils;

import java.io.IOException;

/**
 * 录音并取得音量
 */
public class SoundMeter {

    private MediaRecorder recorder;

    /**
     * 录到聊天缓存目录下的 name 文件
     */
    public void start(String name) {
        if (recorder == null) {
            recorder = new MediaRecorder();
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(FileUtils.getCacheFileInDir("chat", name).getPath());
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
        }
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 音量, 约 0 到 12
     */
    public double getAmplitude() {
        // getMaxAmplitude is the peak since the last call, at most 32767, so dividing by 2700
        // gives about 0 to 12.1.
        return recorder != null ? recorder.getMaxAmplitude() / 2700.0 : 0;
    }
}
