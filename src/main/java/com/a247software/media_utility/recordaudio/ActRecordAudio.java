/*
 * Tells the launching screen how recording ended only through its result code. The recorder field
 * also marks whether a recording is still held. Whichever of stopRecording and onStop runs first
 * clears it, so an onStop that follows a stop does nothing.
 */
package com.a247software.media_utility.recordaudio;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import app.picker.LayoutResIds;
import app.picker.R;

/**
 * Records from the microphone into the file of the extra AUDIO_FILE_PATH. The stop button ends
 * the recording with RESULT_OK; leaving the screen another way releases the recorder and finishes
 * cancelled.
 */
public class ActRecordAudio extends Activity {

    private MediaRecorder recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResIds.secondaryLayoutId);
        findViewById(R.id.btn_stop_recording).setOnClickListener(v -> stopRecording());

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder and file, then prepare before
        // start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(getIntent().getStringExtra("AUDIO_FILE_PATH"));
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e("ActRecordAudio", "cannot record", e);
            // No result code is set, so the caller receives RESULT_CANCELED. The recorder field is
            // still set, so onStop releases it.
            finish();
        }
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        // Cleared so that the onStop that follows finish() does not release the recorder a second
        // time.
        recorder = null;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) {
            recorder.release();
            recorder = null;
            finish();
        }
    }
}
