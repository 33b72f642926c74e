/*
 * Loads images from local paths or remote URLs into Drawables and keeps them in a shared in-memory
 * map of soft references keyed by path. getinstance returns one process-wide instance. The URL
 * loaders resolve or download a local file through c_bitmap and then pass that path to a local
 * loader. The plain local loader decodes on a ten-thread pool and delivers results through
 * mhandler, while the _ex variant decodes and calls back on the caller's thread. Replies go
 * through i_image_loader, and failures carry a c_error_type code.
 */
package com.oblalio.library.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c_image_loader 
{
	/**
	 * Created once by getinstance; volatile so the unlocked first check in getinstance sees a
	 * fully built object.
	 */
	static private volatile c_image_loader instance ;
	/**
	 * Maps a path to a soft reference, which the garbage collector may clear under memory
	 * pressure, so a hit must still check get() for null.
	 */
	private ConcurrentMap<String, SoftReference<Drawable>> _memCache = null;
	/**
	 * Built on the thread that first calls getinstance, so posted callbacks run on that thread's
	 * Looper.
	 */
	private MyHandler mhandler ;
	private ExecutorService mExecutorService ; 
	/**
	 * Passed to c_bitmap.get_round_cache_picture on every decode.
	 */
	private int mDensity;//缓存密度

	/**statics**/
	private c_image_loader(int density)
	{
		// No weigher is set, so each entry weighs one and the bound counts entries rather than
		// bytes: a 64 MB heap limit gives 67108864 / 8 = 8388608 entries before the least recently
		// used are evicted.
		_memCache = new ConcurrentLinkedHashMap.Builder<String, SoftReference<Drawable>>().maximumWeightedCapacity( Runtime.getRuntime().maxMemory() / 8 ).build();
		mhandler = new MyHandler();
		// At most ten decodes or downloads run at once; further tasks wait in the pool's queue.
		mExecutorService = Executors.newFixedThreadPool(10);
		mDensity = density;
	}
	
	
	//获取图片异步线程接口
	static public interface i_image_loader
	{
		/**
		 * tag is handed back unchanged so the caller can match each reply to its request.
		 */
		public void onloader_succuss(final Drawable drawable,final String str_local_path,final Object tag);
		public void onloader_failed(final String str_local_path,final int n_error_type,final String message,final Object tag);
	}
	
	/**
	 * Used only to post runnables; handleMessage ignores messages.
	 */
	private static class MyHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			
		}
	}
	
	/**
	 * Failure codes passed as n_error_type: 1 for an empty path or URL, 2 when decoding produced
	 * no drawable.
	 */
	public class c_error_type
	{
		public final static int type_localpath_is_null = 1;
		public final static int type_pic_exit_but_drawable_is_null = 2;
	}

	
	/**
	 * density only takes effect on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static c_image_loader getinstance(int density)
	{
		if(instance==null)
		{
			synchronized (c_image_loader.class) 
			{
				if (instance == null) 
				{
		        	instance =  new c_image_loader(density);
				}
			}
		}
		return instance;
	}
	
	/**statics**/
	
	/**application**/
	public void release() 
	{
		if(_memCache!=null)
		{
			// Clears the Drawable.Callback of each drawable still reachable; the entries stay in
			// the map and can still be returned by later loads.
			Iterator<Map.Entry<String,SoftReference<Drawable>>> iter = _memCache.entrySet().iterator();  
			while (iter.hasNext())
			{  
			    Map.Entry<String,SoftReference<Drawable>> entry = iter.next();  
			    SoftReference<Drawable> val = entry.getValue();  
			    if(val!=null
			    		&&val.get()!=null)
			    {
			    	val.get().setCallback(null);
			    }
			}
		}

	}
	
	/**
	 * Synchronous variant: the cache lookup, the decode and the callback all happen on the calling
	 * thread.
	 */
	public void load_image_from_local_path_ex(final Context context,final String localPath,int pixels,int image_width,final i_image_loader loader_linsenter,final Object tag)
	{
		// The literal text "null" is rejected like null or empty input, and the failure is
		// reported directly rather than through the handler.
		if(localPath==null
			||localPath.equals("null")
				||localPath.length()<=0)//检查地址是否为null
		{
			loader_linsenter.onloader_failed(localPath, c_error_type.type_localpath_is_null,"地址为null",tag);
			return;
		}
		
		
		// A hit whose soft reference was cleared is removed, and the path falls through to a fresh
		// decode.
		if(_memCache.containsKey(localPath))//优先从内存中获取
		{
			SoftReference<Drawable> Softdrawable = _memCache.get(localPath);
			Drawable drawable = Softdrawable != null ? Softdrawable.get() : null;
			if(drawable!=null)
			{
				loader_linsenter.onloader_succuss(drawable,localPath,tag);
				return;
			}
			else
			{
				_memCache.remove(localPath);
			}
		}
			
		BitmapDrawable drawable = c_bitmap.get_round_cache_picture(context, localPath, pixels, image_width,mDensity);//加载处理后的图片
		if(drawable!=null)
		{
			// Only non-null results are cached, so a failed decode is tried again on the next
			// request.
			_memCache.put(localPath, new SoftReference<Drawable>(drawable));
			loader_linsenter.onloader_succuss(drawable,localPath,tag);
		}
		else
		{
			loader_linsenter.onloader_failed(localPath, c_error_type.type_pic_exit_but_drawable_is_null,"文件存在，大小不为0，但是图片无效，加载drawable为null",tag);
		}
	}
	
	
	/**
	 * Asynchronous variant: validation failures call back at once on the caller's thread, a live
	 * cache hit is posted to mhandler, and a miss is decoded on the pool with its result posted to
	 * mhandler.
	 */
	public void load_image_from_local_path(final Context context,final String localPath,int pixels,int image_width,final i_image_loader loader_linsenter,final Object tag)
	{
		if(localPath==null
				||localPath.equals("null")
					||localPath.length()<=0)//检查地址是否为null
			{
				loader_linsenter.onloader_failed(localPath, c_error_type.type_localpath_is_null,"地址为null",tag);
				return;
			}
		
		// A null reference and a cleared one both drop the entry, so the pool task decodes the
		// image and caches it again.
		if(_memCache.containsKey(localPath))//优先从内存中获取
		{
			SoftReference<Drawable> Softdrawable = _memCache.get(localPath);
			if(Softdrawable!=null)
			{
				Drawable drawable = Softdrawable.get();
				if(drawable!=null)
				{
					final Drawable _mDrawable = drawable;
					mhandler.post(new Runnable() 
					{
						public void run() 
						{
							loader_linsenter.onloader_succuss(_mDrawable,localPath,tag);
						}
					});	
					
					return;
				}
				else
				{
					_memCache.remove(localPath);
				}
			}
			else
			{
				_memCache.remove(localPath);
			}
		}
			
		mExecutorService.execute(new Runnable()
		{
			@Override
			public void run()
			{
				BitmapDrawable drawable = c_bitmap.get_round_cache_picture(context, localPath, pixels, image_width,mDensity);//加载处理后的图片
				if(drawable!=null)
				{
					_memCache.put(localPath, new SoftReference<Drawable>(drawable));
					final BitmapDrawable _mDrawable = drawable;
					mhandler.post(new Runnable() 
					{
						public void run() 
						{
							loader_linsenter.onloader_succuss(_mDrawable,localPath,tag);
						}
					});	
				}
				else
				{
					mhandler.post(new Runnable() 
					{
						public void run() 
						{
							loader_linsenter.onloader_failed(localPath, c_error_type.type_pic_exit_but_drawable_is_null,"文件存在，大小不为0，但是图片无效，加载drawable为null",tag);
						}
					});	
					
				}	
			}
		});
	}
	
	/**
	 * Shorthand that passes -1 for pixels.
	 */
	public void load_image_from_local_path(final Context context,final String localPath,int image_width,final i_image_loader loader_linsenter,final Object tag)
	{
		load_image_from_local_path(context, localPath, -1, image_width, loader_linsenter,tag);
	}
	

	/**
	 * Runs entirely on the pool. It reuses the file c_bitmap maps the URL to if that file exists
	 * with a size above zero, and otherwise downloads it. Either way the path goes to the
	 * asynchronous local loader, which queues a second pool task on a cache miss.
	 */
	public void load_iamge_from_svr(final Context context, final String str_pic_url, final int pixels, final int image_width, final i_image_loader loader_linsenter, final Object tag) 
	{
		if(str_pic_url==null
			||str_pic_url.equals("null")
				||str_pic_url.length()<=0)//检查地址是否为null
		{
			loader_linsenter.onloader_failed(str_pic_url, c_error_type.type_localpath_is_null,"地址为null",tag);
			return;
		}

		/*1.先确定本地是否存在*/
		
		mExecutorService.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String local =  c_bitmap.get_local_path_by_url(str_pic_url);
				if(local!=null)//本地图片存在则，直接从本地获取
				{
					File file = new File(local);
					if(file!=null
							&&file.exists())
					{
						// A zero-length file is logged and then downloaded again instead of being
						// decoded.
						if(file.length()>0)
						{
							Log.d("c_image_loader.load_iamge_from_svr()","本地图片存在，地址为="+str_pic_url+",="+local);
							load_image_from_local_path(context, local, pixels, image_width, loader_linsenter,tag);
							return;
						}
						else
						{
							Log.e("c_image_loader.load_iamge_from_svr()","加载图片失败，图片大小为0，地址为="+local);	
						}
					}
				}
		    	
		        /**2.本地图片不存在，开启异步加载*/
		        
		    	String localPath = c_bitmap.load_by_url_return_path(str_pic_url);
		    	// If the download yields a null path, the local loader reports
		    	// type_localpath_is_null from this pool thread rather than through mhandler.
		    	load_image_from_local_path(context, localPath, pixels, image_width, loader_linsenter,tag);
			}
			
		});
		
	}
	
	//加载网络图片，在得到文件流之后使用drawable缓存
	public void load_iamge_from_svr_ex(final Context context, final String str_pic_url, final int pixels, final int image_width, final i_image_loader loader_linsenter, final Object tag) 
	{
		// Unlike load_iamge_from_svr, the local-file check runs on the caller's thread, and an
		// existing file is decoded synchronously through load_image_from_local_path_ex. Only a
		// download goes to the pool, followed by the asynchronous local loader.
		if(str_pic_url==null
			||str_pic_url.equals("null")
				||str_pic_url.length()<=0)//检查地址是否为null
		{
			loader_linsenter.onloader_failed(str_pic_url, c_error_type.type_localpath_is_null,"地址为null",tag);
			return;
		}

		/*1.先确定本地是否存在*/
		
		
		String local =  c_bitmap.get_local_path_by_url(str_pic_url);
		if(local!=null)//本地图片存在则，直接从本地获取
		{
			File file = new File(local);
			if(file!=null
					&&file.exists())
			{
				if(file.length()>0)
				{
					Log.d("c_image_loader.load_iamge_from_svr()","本地图片存在，地址为="+str_pic_url+",="+local);
					load_image_from_local_path_ex(context, local, pixels, image_width, loader_linsenter,tag);
					return;
				}
				else
				{
					Log.e("c_image_loader.load_iamge_from_svr()","加载图片失败，图片大小为0，地址为="+local);	
				}
			}
		}
		
		mExecutorService.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String localPath = c_bitmap.load_by_url_return_path(str_pic_url);
				load_image_from_local_path(context, localPath, pixels, image_width, loader_linsenter,tag);
			}
			
		});
	}
	
	
	/**
	 * Shorthand that passes -1 for pixels.
	 */
	public void load_iamge_from_svr(final Context context, final String str_pic_url, final int image_width, final i_image_loader loader_linsenter, final Object tag) 
	{
		load_iamge_from_svr(context, str_pic_url, -1, image_width, loader_linsenter, tag);
	}
	
	
	/**application**/
}
