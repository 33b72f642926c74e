/*
 * Plays one short sound through a single static SoundPool. sound_ini must run first: on a
 * background thread it creates the pool and loads the resource, but only if no pool exists yet.
 */
package com.oblalio.library.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * application 声音的播放
 */
public class c_sound {
	private static SoundPool m_o_media_player =null;
	private static int m_n_sound_id = 0 ;
	
	private static float m_l_cur_volume = 1.0f ;

	
	public static void sound_play()
	{
		// Full volume on both channels, priority 0, no loop, normal playback rate.
		m_o_media_player.play( m_n_sound_id
	        	, m_l_cur_volume
	        	, m_l_cur_volume
	        	, 0
	        	, 0
	        	, 1.0f);
	}
	
	
	

	public static void sound_ini(final Context context,final int n_sound_id)
	{
		new Thread()
		{
			public void run() 
			{
				super.run();
				if(m_o_media_player==null)
				{
					m_o_media_player =  new SoundPool(1, AudioManager.STREAM_SYSTEM, 5); 
					m_n_sound_id = m_o_media_player.load(context, n_sound_id, 0);	    	
				}
			};
		}.start();
	}
	
}
