/*
 * Plays one audio URL at a time through a single Android MediaPlayer, and remembers the URL, View
 * and tag of the current clip so listener callbacks can say which clip ended or failed. The
 * constructor registers this object as the player's completion and error listener, so natural ends
 * and errors pass through onCompletion and onError here before reaching AudioPlayerEventListener.
 * start stops and reports any clip that is still playing or paused, then loads the new one. pause
 * and resume toggle mPause, stop resets the player without a callback, and stopAndCallback reports
 * a manual stop. release must be the last call, because it sets the player field to null.
 */
package com.oblalio.sdk.audio;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

public  class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Set only by pause and cleared by resume and stop. MediaPlayer.isPlaying is false while
	 * paused, so this flag is how start and resume tell a paused clip from an idle one.
	 */
	private  boolean mPause = false;
	private  MediaPlayer mMediaPlayer = new MediaPlayer();
	private  String mUrl;// 当前播放的url
	private  View mView;// 当前播放的View
	private  Object mTag;// 当前播的data

	private  AudioPlayerEventListener mAudioPlayerEventListener;

	public  interface AudioPlayerEventListener
	{
		boolean onError(MediaPlayer mp, int what, int extra, String url, View view, Object tag);

		/**
		 * @param mp
		 * @param manual
		 *            是否是人工调用停止
		 * @param url
		 *            当前播放的url, resetData之前
		 * @param view
		 *            当前播放的View, resetData之前
		 */
		void onCompletion(MediaPlayer mp, boolean manual, String url, View view, Object tag);

	}

	public AudioPlayer()
	{
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	public String getUrl()
	{
		return mUrl;
	}

	public View getBindView()
	{
		return mView;
	}

	public Object getTag()
	{
		return mTag;
	}

	public void seek(int msec)
	{
		mMediaPlayer.seekTo(msec);
	}

	public boolean isPlaying()
	{
		return mMediaPlayer.isPlaying();
	}

	public boolean isPause()
	{
		return mPause;
	}

	public void release()
	{
		mMediaPlayer.reset();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	public void setAudioPlayerEventListener(AudioPlayerEventListener audioPlayerEventListener)
	{
		mAudioPlayerEventListener = audioPlayerEventListener;
	}

	public int getDuration()
	{
		return mMediaPlayer.getDuration();
	}

	public int getCurrentPosition()
	{
		return mMediaPlayer.getCurrentPosition();
	}

	/**
	 * Prepares synchronously on the calling thread, and records url, view and tag only after
	 * setDataSource, prepare and start all succeed. On any caught exception it returns false and
	 * leaves those fields as they were, or null when a previous clip was just reset.
	 */
	public boolean start(String url, View view, Object tag)
	{
		// A clip that is playing or paused is stopped and reported, as a manual completion,
		// before its data is cleared.
		if (mMediaPlayer.isPlaying() || mPause)
		{
			stop();
			if (mAudioPlayerEventListener != null)
			{
				mAudioPlayerEventListener.onCompletion(mMediaPlayer, true, mUrl, mView, mTag);
			}
			resetData();
		}
		try
		{
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mUrl = url;
			mView = view;
			mTag = tag;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mMediaPlayer.reset();
			return false;
		}

		return true;
	}

	public void pause()
	{
		if (mMediaPlayer.isPlaying())
		{
			mMediaPlayer.pause();
			mPause = true;
		}
	}

	public void resume()
	{
		if (mPause && !mMediaPlayer.isPlaying())
		{
			mMediaPlayer.start();
			mPause = false;
		}
	}

	public void resetData()
	{
		mUrl = null;
		mView = null;
		mTag = null;
	}

	/**
	 * 本类停止播放动作，不调用回调方法
	 */
	public void stop()
	{
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		mPause = false;
	}

	/**
	 * 1.本类停止播放动作
	 * 2.调用停止播放回调方法《CALL BACK》
	 */
	public void stopAndCallback()
	{
		stop();
		if (mAudioPlayerEventListener != null)
		{
			mAudioPlayerEventListener.onCompletion(mMediaPlayer, true, mUrl, mView, mTag);
		}
		resetData();
	}

	/**
	 * A natural end reports manual as false and keeps the clip data, so getUrl still returns the
	 * finished URL.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		stop();
		if (mAudioPlayerEventListener != null)
		{
			mAudioPlayerEventListener.onCompletion(mp, false, mUrl, mView, mTag);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		stop();
		if (mAudioPlayerEventListener != null)
		{
			return mAudioPlayerEventListener.onError(mp, what, extra, mUrl, mView, mTag);
		}
		else
		{
			resetData();
		}
		return false;
	}

	public void onCompletion()
	{
		onCompletion(mMediaPlayer);
	}
}
