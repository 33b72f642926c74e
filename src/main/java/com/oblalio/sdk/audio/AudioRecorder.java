package com.oblalio.sdk.audio;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone to one AMR file. start() and stop() are each used once per instance.
 */
public class AudioRecorder
{
	private MediaRecorder mRecorder;
	private final String mPath;

	public AudioRecorder(String path)
	{
		mPath = path;
	}

	public void start() throws IOException
	{
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mPath);
		mRecorder.prepare();
		mRecorder.start();
	}

	/**
	 * Throws IOException when the recorder stopped before any audio was captured; the file is
	 * then unusable.
	 */
	public void stop() throws IOException
	{
		if (mRecorder == null)
		{
			return;
		}
		try
		{
			mRecorder.stop();
		}
		catch (RuntimeException e)
		{
			throw new IOException(e);
		}
		finally
		{
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * The highest amplitude since the last call, 0 to 32767; 0 when not recording.
	 */
	public double getAmplitude()
	{
		if (mRecorder == null)
		{
			return 0;
		}
		return mRecorder.getMaxAmplitude();
	}
}
