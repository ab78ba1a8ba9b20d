package com.talrinex.jiyouce.fungames.cc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Listens to the microphone and posts, about once a second, message 1 with the loudest level
 * heard in that second (the mean absolute 16-bit sample of one read, 0..32767) as a String. A
 * blow into the microphone reads several thousand; a quiet room a few hundred. pause() ends the
 * thread and frees the recorder.
 */
public class RecordThread extends Thread {
	private static final int SAMPLE_RATE = 8000;
	private static final long PERIOD = 1000;

	private final Handler handler;
	private volatile boolean running = true;

	public RecordThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (size <= 0) {
			size = SAMPLE_RATE / 5;
		}
		AudioRecord audioRecord = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			audioRecord.startRecording();
			short[] buffer = new short[size / 2];
			long windowStart = SystemClock.uptimeMillis();
			float loudest = 0;
			while (running) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read <= 0) {
					Thread.sleep(20);
					continue;
				}
				long sum = 0;
				for (int i = 0; i < read; i++) {
					sum += Math.abs(buffer[i]);
				}
				loudest = Math.max(loudest, sum / (float) read);
				long now = SystemClock.uptimeMillis();
				if (now - windowStart >= PERIOD) {
					if (running) {
						handler.obtainMessage(1, String.valueOf(loudest)).sendToTarget();
					}
					loudest = 0;
					windowStart = now;
				}
			}
		} catch (Exception e) {
			// no microphone, or no permission to record: the game gets no readings
			e.printStackTrace();
		} finally {
			if (audioRecord != null) {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
			}
		}
	}

	public void pause() {
		running = false;
	}
}
