/*
 * Records microphone audio to a temporary AMR narrow-band file and passes the finished recording's
 * bytes to native code. start() first releases any running recorder, recreates the output
 * directory if it is missing and deletes the old file. Because of this, each session overwrites
 * the same temp.amr, and stop() yields data only after a start().
 */
package com.norlavex.game.bean;

import android.media.MediaRecorder;

import com.norlavex.game.natives.EglsGameNativeHelper;
import com.norlavex.support.base.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Android声音录制
 */
public class EglsGameRecorder {

	private MediaRecorder mMediaRecorder;
	String audioFilePath;

	public void start() throws IOException {
		release();
		File fileDir = new File(Settings.externalFileDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// The file name is fixed under Settings.externalFileDir, so only one recording exists on
		// disk at a time.
		audioFilePath = Settings.externalFileDir + File.separator + "temp.amr";
		File outFile = new File(audioFilePath);
		if (outFile.exists()) {
			outFile.delete();
		}

		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setOutputFile(audioFilePath);

		// prepare() must come after all the setters and before start(), which is the order
		// MediaRecorder requires.
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}
	
	public void stop() throws IOException {
		if (mMediaRecorder != null) {
			// The recorder is released once stopped, so a second stop() without a start() does nothing.
			mMediaRecorder.stop();
			release();

			// The file is read only after stop() and release() have finished writing it, and the
			// whole file is sent to native code as one array.
			FileInputStream fis = new FileInputStream(audioFilePath);
			byte[] data = new byte[fis.available()];
			fis.read(data);
			
			EglsGameNativeHelper.nativeSendRecordData(data);
			
			fis.close();
		}
	}

	private void release() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
}
