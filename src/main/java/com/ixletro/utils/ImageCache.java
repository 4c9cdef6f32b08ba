/*
 * Caches downloaded Drawables by URL in two tiers and fills ImageViews from the cache or from
 * background downloads. A hard, access-ordered map keeps the five most recently used images;
 * overflow is demoted to a soft-reference map that the collector may clear, and a soft hit is
 * promoted back. On a miss, fillImageView puts a transparent placeholder into the view that weakly
 * holds its AsyncTask, so later requests for that view can find the task. The task's result is
 * shown only if the view still points to that task.
 */
package com.ixletro.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.smart.tools.HttpManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asynchronous image downloader and synchronous cache
 * 
 */
public class ImageCache {

	private static final String CLASS_TAG = "ImageCache";

	private static final int CACHE_CAPACITY = 5;

	private static final Object LOCK = new Object();
	private static ImageCache INSTANCE = null;

	private final ConcurrentHashMap<String, SoftReference<Drawable>> softDrawableCache;
	private final HashMap<String, Drawable> hardDrawableCache;

	/**
	 * Both maps start with an initial capacity of 2 (5 / 2) and grow as needed.
	 */
	private ImageCache() {
		softDrawableCache = new ConcurrentHashMap<String, SoftReference<Drawable>>(
				CACHE_CAPACITY / 2);

		// access-ordered map; entries beyond capacity move to the soft cache
		hardDrawableCache = new LinkedHashMap<String, Drawable>(
				CACHE_CAPACITY / 2, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Drawable> eldest) {
				// Called after each put. When a sixth entry arrives, the least recently used one
				// is copied into the soft map and dropped here, so the hard map never holds more
				// than five.
				if (size() > CACHE_CAPACITY) {
					softDrawableCache.put(eldest.getKey(),
							new SoftReference<Drawable>(eldest.getValue()));

					return true;
				} else {
					return false;
				}
			}
		};
	}

	public static ImageCache getInstance() {
		synchronized (LOCK) {
			if (INSTANCE == null) {
				INSTANCE = new ImageCache();
			}
			return INSTANCE;
		}
	}

	/**
	 * Empties both tiers and clears the singleton, so the next getInstance builds a new cache.
	 * References already held still point at this emptied object.
	 */
	public void purgeInstance() {
		synchronized (LOCK) {
			if (INSTANCE != null) {
				hardDrawableCache.clear();
				softDrawableCache.clear();
				INSTANCE = null;
			}
		}
	}

	/**
	 * Only the hard map is checked, so an image held just in the soft map is downloaded again. The
	 * non-threaded form blocks the caller.
	 */
	public void preloadToCache(final String url, boolean threaded) {
		boolean cached;
		synchronized (hardDrawableCache) {
			cached = hardDrawableCache.containsKey(url);
		}
		if (!cached) {
			if (threaded) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						Drawable this_drawable = downloadDrawable(url);
						addDrawableToCache(url, this_drawable);
					}

				}).start();
			} else {
				Drawable this_drawable = downloadDrawable(url);
				addDrawableToCache(url, this_drawable);
			}
		}
	}

	public void fillImageView(ImageView image_view, String url) {
		Drawable cache_image = getDrawableFromCache(url);

		if (cache_image != null) {
			image_view.setImageDrawable(cache_image);

			LogUtils.debug(CLASS_TAG, "Fill View Imediate : " + url);
		} else {
			if (image_view != null) {
				// False means this view already has a task for the same URL, so nothing new
				// starts; a task for another URL has just been cancelled.
				boolean start_download = updateDownloadTask(url, image_view);

				if (start_download) {
					ImageViewDownloadTask task = new ImageViewDownloadTask(
							image_view, null);
					// The placeholder links the view to its task, and both updateDownloadTask and
					// onPostExecute find the task through it.
					Drawable background_drawable = new PlaceHolderDrawable(task);

					image_view.setImageDrawable(background_drawable);

					task.execute(url);

					LogUtils.debug(CLASS_TAG, "Fill View DownLoad : " + url);
				}
			}
		}
	}

	/**
	 * Same as the two-argument form, except that the view shows default_image when the download
	 * yields nothing.
	 */
	public void fillImageView(ImageView image_view, String url,
			Drawable default_image) {
		Drawable cache_image = getDrawableFromCache(url);

		if (cache_image != null) {
			image_view.setImageDrawable(cache_image);

			LogUtils.debug(CLASS_TAG, "Fill View Imediate : " + url);
		} else {
			if (image_view != null) {
				boolean start_download = updateDownloadTask(url, image_view);

				if (start_download) {
					ImageViewDownloadTask task = new ImageViewDownloadTask(
							image_view, default_image);
					Drawable background_drawable = new PlaceHolderDrawable(task);

					image_view.setImageDrawable(background_drawable);

					task.execute(url);

					LogUtils.debug(CLASS_TAG, "Fill View DownLoad : " + url);
				}
			}
		}
	}

	/**
	 * On a miss this downloads on the calling thread and blocks. A failed download returns null
	 * and caches nothing.
	 */
	public Drawable getDrawableNow(String url) {
		Drawable cache_image = getDrawableFromCache(url);

		if (cache_image == null) {
			cache_image = downloadDrawable(url);
			addDrawableToCache(url, cache_image);
		}

		return (cache_image);
	}

	private void addDrawableToCache(String url_tag, Drawable drawable_content) {
		if (drawable_content != null) {
			synchronized (hardDrawableCache) {
				// An existing entry is kept, so the first drawable stored for a URL wins.
				if (!hardDrawableCache.containsKey(url_tag)) {
					try {
						hardDrawableCache.put(url_tag, drawable_content);
					} catch (Exception e) {
						LogUtils.warning(CLASS_TAG,
								"Error adding image to cache", e);
					}
				}
			}
		}
	}

	private Drawable getDrawableFromCache(String url) {
		synchronized (hardDrawableCache) {
			final Drawable hard_drawable = hardDrawableCache.get(url);
			// Removing and re-putting the entry makes this URL the most recent one.
			if (hard_drawable != null) {
				hardDrawableCache.remove(url);
				hardDrawableCache.put(url, hard_drawable);

				return hard_drawable;
			}
		}

		final SoftReference<Drawable> softCacheReference = softDrawableCache
				.get(url);
		if (softCacheReference != null) {
			final Drawable soft_drawable = softCacheReference.get();
			if (soft_drawable != null) {
				// Promotion can overflow the hard map and push its eldest entry into the soft map.
				softDrawableCache.remove(url);
				synchronized (hardDrawableCache) {
					hardDrawableCache.put(url, soft_drawable);
				}

				return soft_drawable;
			} else {
				// The referent was collected, so the stale reference is dropped.
				softDrawableCache.remove(url);
			}
		}

		return (null);
	}

	private Drawable downloadDrawable(String url_string) {
		Drawable draw = null;
		HttpManager connection = new HttpManager();
		LogUtils.debug(CLASS_TAG, " DownLoad Drawable" + url_string);

		// Any exception yields null, and the connection is closed either way.
		try {
			draw = connection.getResizedDrawableFromUrl(url_string,
					200 * 1024, 1000 * 1024);
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error downloading", e);
		} finally {
			connection.close();
		}

		return (draw);
	}

	private static ImageViewDownloadTask getCurrentDownloadTask(
			ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();

			if (drawable instanceof PlaceHolderDrawable) {
				PlaceHolderDrawable placeHolder = (PlaceHolderDrawable) drawable;

				return placeHolder.getCurrentDownloadTask();
			}
		}

		return null;
	}

	private static boolean updateDownloadTask(String url, ImageView imageView) {
		boolean start_download = true;
		ImageViewDownloadTask downloadTask = getCurrentDownloadTask(imageView);

		if (downloadTask != null) {
			String url_tag = downloadTask.url_tag;
			// url_tag is set only when doInBackground starts. A task still queued has a null tag,
			// so it is cancelled and replaced even for the same URL.
			if ((url_tag == null) || (!url_tag.equals(url))) {
				downloadTask.cancel(true);
			} else {
				start_download = false;
			}
		}

		return start_download;
	}

	private class ImageViewDownloadTask extends
			AsyncTask<String, Void, Drawable> {

		public String url_tag;

		/**
		 * Held weakly so a pending download doesn't keep a discarded view alive.
		 */
		private final WeakReference<ImageView> image_view_reference;
		private final Drawable default_image;

		public ImageViewDownloadTask(ImageView imageView,
				Drawable default_image) {
			image_view_reference = new WeakReference<ImageView>(imageView);
			this.default_image = default_image;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			url_tag = params[0];
			Drawable downloaded_image = null;

			try {
				downloaded_image = downloadDrawable(url_tag);
			} catch (Exception e) {
				LogUtils.warning(CLASS_TAG, "Error getting image in background",
						e);
			}

			return downloaded_image;
		}

		@Override
		protected void onPostExecute(Drawable downloaded_image) {
			if (isCancelled()) {
				downloaded_image = null;
			}

			if (downloaded_image != null) {
				addDrawableToCache(url_tag, downloaded_image);
			}

			if (image_view_reference != null) {
				ImageView imageView = image_view_reference.get();

				if (imageView != null) {
					ImageViewDownloadTask downloadTask = getCurrentDownloadTask(imageView);
					// A recycled view may have been given a newer task. Only the task the view
					// still points to may set the image, so a stale result is cached but not
					// shown.
					if (this == downloadTask) {
						if (downloaded_image != null) {
							imageView.setImageDrawable(downloaded_image);
							imageView.invalidate();
						} else if ((downloaded_image == null)
								&& (default_image != null)) {
							// Reached when the download failed. Without a default, the transparent
							// placeholder stays in the view.
							imageView.setImageDrawable(default_image);
							imageView.invalidate();
						}
					}
				}
			}
		}
	}

	/**
	 * Fully transparent, so the view shows nothing while the download runs; the task is held
	 * weakly.
	 */
	static class PlaceHolderDrawable extends ColorDrawable {

		private final WeakReference<ImageViewDownloadTask> downloadTask_reference;

		public PlaceHolderDrawable(ImageViewDownloadTask downloadTask) {
			super(Color.argb(0, 0, 0, 0));

			downloadTask_reference = new WeakReference<ImageViewDownloadTask>(
					downloadTask);
		}

		public ImageViewDownloadTask getCurrentDownloadTask() {
			return downloadTask_reference.get();
		}
	}
}
