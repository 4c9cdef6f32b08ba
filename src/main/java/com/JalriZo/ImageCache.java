package com.JalriZo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.CynoNix.HttpManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

	private static final String CLASS_TAG = "ImageCache";
	
	/**
	 * At most this many entries are held strongly. Older ones move to soft references, which the
	 * garbage collector may clear under memory pressure.
	 */
	private static final int CACHE_CAPACITY = 10;
	
	private static final Object LOCK = new Object();
	private static ImageCache INSTANCE = null;
	
	private final ConcurrentHashMap<String , SoftReference<Drawable>> softDrawableCache =
		new ConcurrentHashMap<String , SoftReference<Drawable>>(CACHE_CAPACITY/2);
	
    /**
     * Access order (true) makes this an LRU map: reads move an entry to the newest end, so the
     * eldest is the least recently used.
     */
    private final HashMap<String, Drawable> hardDrawableCache = new LinkedHashMap<String, Drawable>(CACHE_CAPACITY/2, 0.75f, true) {

		private static final long serialVersionUID = 1L;

		@Override
        protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
            // Runs after each put. The 11th entry pushes the least recently used one into the soft
            // map before it is removed here.
            if (size() > CACHE_CAPACITY ) {
                // Entries push-ed out of the hard reference cache are soft referenced
                softDrawableCache.put(eldest.getKey(), new SoftReference<Drawable>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };
	  
	private ImageCache()
	{
	}
	
	/*********************************************
	 *	Get a singleton instance of the ImageCache helper.
	 */
	public static ImageCache getInstance() {
		// Creating the instance under the lock ensures concurrent first calls share one instance.
		synchronized(LOCK)
		{
			if(INSTANCE == null)
				INSTANCE = new ImageCache();
			  return INSTANCE;
		}
	}
	
	/*********************************************
	 * 
	 *	Purge our static reference to this class
	 *	so it can be reallocated, and empty the caches for memory.
	 */
	public void purgeInstance()
	{
		// Clears both caches before dropping the static reference. The next getInstance builds a
		// fresh instance, while holders of this one keep an empty cache.
		synchronized(LOCK)
		{
			if(INSTANCE != null)
			{
				hardDrawableCache.clear();
				softDrawableCache.clear();
				INSTANCE  = null;
			}
		}
	}

	/*********************************************
	 *
	 *	Load the image into the cache so it it ready for when its actually used
	 *	
	 *	Pass the url and an option to preload in a thread
	 */
	public void preloadToCache(final String url, boolean threaded)
	{
		// Only the hard cache is checked. A URL held only in the soft cache is downloaded again.
		if(!hardDrawableCache.containsKey(url))
		{
			if(threaded)
			{
				// The threaded path returns at once; the download and cache insert happen on the
				// new thread.
				new Thread(new Runnable()
				{
					public void run()
					{
						final Drawable drawable = downloadDrawable(url);
						addDrawableToCache(url, drawable);
					}
				}).start();
			}
			else
			{
				final Drawable drawable = downloadDrawable(url);
				addDrawableToCache(url, drawable);
			}
		}
	}
	
	/*********************************************
	 *
	 *	Fill a given image views image
	 *	after looking for the image in the cache
	 *	set a temp img while it downloads
 	 */
	public void fillImageView(ImageView image_view, String url_string)
	{
		// On a cache hit image_view must not be null; the null check applies only to the download
		// branch.
		final Drawable cache_image = getDrawableFromCache(url_string);
		if (cache_image != null) {
			image_view.setImageDrawable(cache_image);
			LogUtils.debug(CLASS_TAG, "Fill View Imediate : " + url_string);
		} else if (image_view != null && updateDownloadTask(url_string, image_view)) {
			// Reached only if this view is not already downloading the same URL, so no duplicate
			// task starts.
			final ImageViewDownloadTask task = new ImageViewDownloadTask(image_view, null);
			// The placeholder points at the task, so later calls and onPostExecute can tell which
			// task owns the view.
			PlaceHolderDrawable holderDrawable = new PlaceHolderDrawable(task);
			image_view.setImageDrawable(holderDrawable);
			task.execute(url_string);
			LogUtils.debug(CLASS_TAG, "Fill View DownLoad : " + url_string);
		}
	}
	
	/*********************************************
	 *
	 *	Fill a given image views image
	 *	after looking for the image in the cache
	 *	set a temp img while it downloads
 	 */
	public void fillImageView(ImageView image_view, String url_string, Drawable default_image)
	{
		final Drawable cache_image = getDrawableFromCache(url_string);
		if (cache_image != null) {
			image_view.setImageDrawable(cache_image);
			LogUtils.debug(CLASS_TAG, "Fill View Imediate : " + url_string);
		} else if (image_view != null && updateDownloadTask(url_string, image_view)) {
			final ImageViewDownloadTask task = new ImageViewDownloadTask(image_view, default_image);
			PlaceHolderDrawable holderDrawable = new PlaceHolderDrawable(task);
			image_view.setImageDrawable(holderDrawable);
			task.execute(url_string);
			LogUtils.debug(CLASS_TAG, "Fill View DownLoad : " + url_string);
		}
	}
	
	/*********************************************
	 *
	 *	get the drawable referenced by the given URL
	 *	
	 *	check the cahce and if it not there
	 *	download it from the URL and store it to the cache
 	 */
	public Drawable getDrawableNow(String url_string)
	{
		Drawable cache_image = getDrawableFromCache(url_string);
		if(cache_image == null)
		{
			// Downloads on the calling thread. This returns null if the download fails, and a null
			// is never cached.
			cache_image = downloadDrawable(url_string);
			addDrawableToCache(url_string,cache_image);
		}
		return cache_image;
	}
	
	/*********************************************
	 *
	 *	Add a drawable to the hard reference cache
 	 */
	private void addDrawableToCache(String url_tag, Drawable drawable_content)
	{
		// A null drawable is never stored, and an existing entry for the tag is kept rather than
		// replaced.
		if(drawable_content != null && !hardDrawableCache.containsKey(url_tag)){
			synchronized(hardDrawableCache)
			{
				try {
					hardDrawableCache.put(url_tag, drawable_content);
				}catch(Exception e) {
					LogUtils.warning(CLASS_TAG, "Error adding image to cache", e);
				}
			}
		}
	}
	
	/*********************************************
	 *
	 *	Get a drawable from the cache by given name
 	 */
	private Drawable getDrawableFromCache(String url)
	{
		synchronized(hardDrawableCache)
		{
			final Drawable cache_image = hardDrawableCache.get(url);
			if(cache_image!=null)
			{
				// Re-inserting puts the entry at the most recently used end.
				hardDrawableCache.remove(url);
				hardDrawableCache.put(url,cache_image);
				return cache_image;
			}
		}
		
		// Soft refence alternative
		Drawable drawable = null;
		SoftReference<Drawable> softCacheReference = softDrawableCache.get(url);

		if (softCacheReference != null) {
			drawable = softCacheReference.get();
			if(drawable != null)
			{
				// Promoting back to the hard cache can push another entry out to the soft map.
				softDrawableCache.remove(url);
				synchronized(hardDrawableCache)
				{
					hardDrawableCache.put(url, drawable);
				}
				return drawable;
			}
			else
			{
				// The referent was cleared, so the dead reference is dropped.
				softDrawableCache.remove(url);
			}
		}
		return null;
	}
	
	/*********************************************
	 *
	 *	Download and convert to a drawable.
	 *	
	 *	uses smart connection
 	 */
	private Drawable downloadDrawable(String url_string)
	{
		HttpManager connection = new HttpManager();
		Drawable draw = null;
		LogUtils.debug(CLASS_TAG, " DownLoad Drawable" + url_string);
		// Any exception is logged and gives null. The connection is closed on every path.
		try
		{
			draw = connection.getResizedDrawableFromUrl(url_string, 200*1024, 1000*1024);
		}
		catch (Exception e){
			LogUtils.warning(CLASS_TAG, "Error downloading", e);
		}
		finally
		{
			connection.close();
		}
		
		return draw;
	}
	
	/*********************************************
	 * 
	 * A fake Drawable that will be attached to the imageView while the download is in progress.
	 * 
	 * <p>Contains a reference to the actual download task, so that a download task can be stopped
	 * if a new binding is required, and makes sure that only the last started download process can
	 * bind its result, independently of the download finish order.</p>
	 */
	static class PlaceHolderDrawable extends ColorDrawable {
		private final WeakReference<ImageViewDownloadTask> downloadTask_reference;

		public PlaceHolderDrawable(ImageViewDownloadTask downloadTask) {
			// Fully transparent, so nothing shows while the download runs.
			super(Color.argb(0, 0, 0, 0));
			// Weak, so the placeholder does not keep a finished task alive.
			downloadTask_reference = new WeakReference<ImageViewDownloadTask>(downloadTask);
		}

		public ImageViewDownloadTask getCurrentDownloadTask() {
			return downloadTask_reference.get();
		}
	}
	
	private class ImageViewDownloadTask extends AsyncTask<String, Void, Drawable> {
		
		public String url_tag;
		
		/**
		 * Weak, so a pending download does not keep the view from being collected.
		 */
		private final WeakReference<ImageView> image_view_reference;
		private final Drawable default_image;

		public ImageViewDownloadTask(ImageView imageView, Drawable default_image) {
			image_view_reference = new WeakReference<ImageView>(imageView);
			this.default_image = default_image;
		}

		@Override
		// Background Thread
		protected Drawable doInBackground(String... params) {
			// Set only once background work starts. Until then updateDownloadTask sees null and
			// cancels this task for any URL.
			url_tag = params[0];
			Drawable drawable = null;
			try
			{
				drawable = downloadDrawable(url_tag);
			}
			catch(Exception e)
			{
				LogUtils.warning(CLASS_TAG, "Error getting image in background", e);
			}
			return drawable;
		}

		@Override
		// Once complete, see if ImageView is still around and set the drawable.
		protected void onPostExecute(Drawable drawable) {

			// A cancelled task neither caches nor shows its result.
			if (isCancelled()) {
				drawable = null;
			}
			
			if (drawable != null) {
				// The result is cached before the view check, so it is kept even if the view has
				// moved on to another URL.
				addDrawableToCache(url_tag, drawable);
			}

			if (image_view_reference != null) {
				ImageView imageView = image_view_reference.get();
				ImageViewDownloadTask downloadTask = getCurrentDownloadTask(imageView);
				// Only the task the view's placeholder points at may set the image. A reused view
				// keeps the newest task's result. A collected view yields null here, so nothing is
				// set.
				if (this == downloadTask) {
					if (drawable != null) {
						imageView.setImageDrawable(drawable);
						imageView.invalidate();
					} else if ((drawable == null) && (default_image != null)) {
						// A failed download with no default image leaves the transparent
						// placeholder.
						imageView.setImageDrawable(default_image);
						imageView.invalidate();
					}
				}
			}
		}
	}
	
	/*********************************************
	 *
	 *	Get the actual download task associated with this PlaceHolderDrawable.
	 *	@param imageView Any imageView whose drawable is an instance of PlaceHolderDrawable.
	 *	@return the actual download task for this drawable.
	 */
	private static ImageViewDownloadTask getCurrentDownloadTask(ImageView imageView) {
		if(imageView!=null){
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof PlaceHolderDrawable) {
				PlaceHolderDrawable placeHolderDrawable = (PlaceHolderDrawable)drawable;
				return placeHolderDrawable.getCurrentDownloadTask();
			}
		}
		return null;
	}
	
	/*********************************************
	 *
	 *	Cancel the current download task of the image view if it loads a different URL.
	 *	@param url the URL that should be loaded into the image view.
	 *	@param imageView Any imageView whose drawable may be an instance of PlaceHolderDrawable.
	 *	@return false if the same URL is already being downloaded, true otherwise.
	 */
	private static boolean updateDownloadTask(String url, ImageView imageView)
	{
		boolean res = true;
		ImageViewDownloadTask downloadTask = getCurrentDownloadTask(imageView);
		if (downloadTask != null) {
			String url_tag = downloadTask.url_tag;
			// A null tag means the older task has not started its background work yet, so it is
			// cancelled too.
			if ((url_tag==null) || (!url_tag.equals(url))) {
				downloadTask.cancel(true);
			} else {
				res= false;
			}
		}
		return res;
	}
}
