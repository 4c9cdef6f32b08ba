/*
 * Static Android bitmap helpers that load a drawable resource, resize it, center-crop it, rotate
 * it, tint it, tile it and fit it to the launcher icon size, plus one that collects numbered
 * drawable IDs. Each transform draws into a new bitmap. On most failures it prints the exception
 * and returns the source bitmap unchanged. The thumbnail path reuses one static Canvas, Paint and
 * pair of Rects, and caches the icon size on first use, so every call shares those objects.
 */
package com.ixletro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

public class GraphicUtils {

	/**
	 * Icon size in pixels, and -1 until the first createBitmapThumbnail call reads
	 * android.R.dimen.app_icon_size.
	 */
	private static int sIconWidth = -1;
	private static int sIconHeight = -1;
	private static final Paint sPaint = new Paint();
	private static final Rect sBounds = new Rect();
	private static final Rect sOldBounds = new Rect();
	private static Canvas sCanvas = new Canvas();

	static {
		// The draw filter clears dithering and turns on bitmap filtering for everything drawn
		// through the shared canvas.
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(
				Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}

	public GraphicUtils() {
	}

	/**
	 * Decodes with default options. If that throws an Error such as OutOfMemoryError, it retries
	 * once with purgeable, input-shareable options. Exceptions from the first decode and anything
	 * from the retry reach the caller.
	 */
	public static Bitmap load(int resId, Context mContext) {
		Bitmap mBitMap = null;

		BitmapFactory.Options inPurge = new BitmapFactory.Options();
		BitmapFactory.Options inITS = new BitmapFactory.Options();

		// Requests a collection before a new bitmap is allocated, as each transform below also
		// does.
		System.gc();

		try {
			inPurge.inPurgeable = true;
			inPurge.inTempStorage = new byte[16 * 1024];
			inITS.inTempStorage = new byte[16 * 1024];
			inPurge.inInputShareable = true;

		} catch (Exception e) {
		}

		try {
			mBitMap = BitmapFactory.decodeResource(mContext.getResources(),
					resId, inITS);
		} catch (Error e) {
			mBitMap = BitmapFactory.decodeResource(mContext.getResources(),
					resId, inPurge);
		}

		return mBitMap;
	}

	/**
	 * A zero dimension is derived from the other to keep the aspect ratio. For example, a 200x100
	 * source with newWidth 100 and newHeight 0 becomes 100x50.
	 */
	public static Bitmap resize(Bitmap source_image, int newWidth, int newHeight) {
		Bitmap new_image;

		System.gc();

		try {
			if (newHeight == 0) {
				newHeight = (int) (1.0 * source_image.getHeight()
						/ source_image.getWidth() * newWidth);
			} else if (newWidth == 0) {
				newWidth = (int) (1.0 * source_image.getWidth()
						/ source_image.getHeight() * newHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failing scale returns the source object itself, so callers may get back the bitmap
		// they passed in.
		try {
			new_image = Bitmap.createScaledBitmap(source_image, newWidth,
					newHeight, true);
		} catch (Exception e) {
			new_image = source_image;
			e.printStackTrace();
		}

		return new_image;
	}

	/**
	 * Cuts the centered region: a 100x80 source cropped to 60x60 starts at (20, 10). If the region
	 * falls outside the source, createBitmap throws and the source is returned.
	 */
	public static Bitmap crop(Bitmap source_image, int newWidth, int newHeight) {
		Bitmap new_image;
		int x;
		int y;

		System.gc();

		try {
			x = (source_image.getWidth() - newWidth) / 2;
			y = (source_image.getHeight() - newHeight) / 2;
		} catch (Exception e) {
			x = 0;
			y = 0;
		}

		try {
			new_image = Bitmap.createBitmap(source_image, x, y,
					newWidth, newHeight, null, true);
		} catch (Exception e) {
			new_image = source_image;
			e.printStackTrace();
		}

		return new_image;
	}

	public static Bitmap rotate(Bitmap source_image, int degrees) {
		Bitmap new_image;
		Matrix matrix = new Matrix();

		System.gc();

		try {
			int width = source_image.getWidth();
			int height = source_image.getHeight();

			// Pivoting on the center rotates about the middle of the image rather than its
			// top-left corner.
			matrix.postRotate(degrees, width / 2, height / 2);
			new_image = Bitmap.createBitmap(source_image, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
			new_image = source_image;
			e.printStackTrace();
		}

		return new_image;
	}

	/**
	 * MULTIPLY scales each pixel channel by the tint's channel, so white areas take the tint color
	 * and black stays black.
	 */
	public static Bitmap colorize(Bitmap source_image, int color) {
		Bitmap new_image;

		Paint mod_paint = new Paint();
		mod_paint.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.MULTIPLY));

		System.gc();

		try {
			new_image = Bitmap.createBitmap(source_image.getWidth(),
					source_image.getHeight(), source_image.getConfig());

			Canvas temp_c = new Canvas(new_image);
			temp_c.drawBitmap(source_image, 0, 0, mod_paint);
		} catch (Exception e) {
			new_image = source_image;
			e.printStackTrace();
		}

		return new_image;
	}

	/**
	 * Looks up drawables named res_pattern plus a zero-padded (depth+1)-digit number starting at
	 * 1; with depth 1 these are pattern01, pattern02 and so on. The first pass counts up to the
	 * first missing name and the second pass fills the array. A gap therefore ends the sequence,
	 * and a missing first name gives an empty array.
	 */
	public static int[] createIdArray(String res_pattern, int depth, Context c) {
		Resources res = c.getResources();
		String pkg = c.getPackageName();
		int n = 0;
		int[] newIDarray;
		int i = 0;
		boolean loop = true;

		while (loop) {
			String filename = res_pattern
					+ String.format("%0" + String.valueOf(depth + 1) + "d",
							i + 1);

			int id = res.getIdentifier(filename, "drawable", pkg);

			if (id == 0) {
				loop = false;
				n = i;
			}
			i++;
		}

		newIDarray = new int[n];

		for (i = 0; i < n; i++) {
			String filename = res_pattern
					+ String.format("%0" + String.valueOf(depth + 1) + "d",
							i + 1);
			int id = res.getIdentifier(filename, "drawable", pkg);

			newIDarray[i] = id;
		}

		return newIDarray;
	}
	
    /**
     * Fits a bitmap into the icon square. A source bigger in either direction is shrunk with its
     * aspect ratio kept and then centered. One smaller in some direction and bigger in none is
     * centered unscaled. An exactly icon-sized source, or a non-positive icon size, returns the
     * input.
     */
    static Bitmap createBitmapThumbnail(Bitmap bitmap, Context con) {
        if (sIconWidth == -1) {
            sIconWidth = sIconHeight = (int) con.getResources().getDimension(android.R.dimen.app_icon_size);
        }

        int width = sIconWidth;
        int height = sIconHeight;

        final int sourceWidth = bitmap.getWidth();
        final int sourceHeight = bitmap.getHeight();

        // Determine the correct width and height
        if (width > 0 && height > 0) {
            if (width < sourceWidth || height < sourceHeight) {
                // shrink the target dimensions to keep the source aspect ratio
                float aspect = (float)sourceWidth/sourceHeight;
                // With a 48-pixel icon and a 96x64 source, aspect is 1.5, so height becomes 32 and
                // width stays 48. A square source keeps both sides at the icon size.
                if(sourceWidth > sourceHeight) {
                    height = (int)(width/aspect);
                } else if(sourceHeight > sourceWidth) {
                    width = (int)(height*aspect);
                }

                Bitmap.Config c;
                // A shrunken side leaves transparent margins, hence ARGB_8888; a target that
                // exactly fills the icon keeps the source config.
                if(width != sIconWidth || height != sIconHeight) {
                    c = Bitmap.Config.ARGB_8888;
                } else {
                    c = bitmap.getConfig();
                }

                Bitmap result = Bitmap.createBitmap(sIconWidth, sIconHeight, c);
                Canvas canvas = sCanvas;
                final Paint paint = sPaint;
                canvas.setBitmap(result);
                paint.setDither(false);
                paint.setFilterBitmap(true);
                // In the 96x64 example left is 0 and top is 8, giving the destination rect (0, 8,
                // 48, 40).
                final int left = (sIconWidth - width) / 2;
                final int top = (sIconHeight - height) / 2;
                sBounds.set(left, top, left + width, top + height);
                sOldBounds.set(0, 0, sourceWidth, sourceHeight);
                canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);
                return result;
            } else if (sourceWidth < width || sourceHeight < height) {
                // Pad the smaller bitmap to icon size, centered
                Bitmap.Config c = Bitmap.Config.ARGB_8888;
                Bitmap result = Bitmap.createBitmap(sIconWidth, sIconHeight, c);
                Canvas canvas = sCanvas;
                final Paint paint = sPaint;
                canvas.setBitmap(result);
                paint.setDither(false);
                paint.setFilterBitmap(true);
                // A 32x32 source in a 48-pixel icon is drawn at (8, 8).
                canvas.drawBitmap(bitmap, (sIconWidth-sourceWidth) / 2, (sIconHeight-sourceHeight) / 2, paint);
                return result;
            }
        }

        // return the original size, as there was no scaling to do
        return bitmap;
    }

	/**
	 * Stamps the same tile at each Tile position on a new bitmap that uses the tile's config.
	 * Copies reaching past the edges are clipped. On failure, the tile bitmap itself is returned.
	 */
	public static Bitmap createTiledImage(Bitmap source_tile, int image_width,
			int image_height, Tile[] tile_array) {
		Bitmap new_image;
		Paint paint = new Paint();
		System.gc();

		try {
			new_image = Bitmap.createBitmap(image_width, image_height,
					source_tile.getConfig());

			Canvas temp_c = new Canvas(new_image);
			if (source_tile != null) {
				source_tile.prepareToDraw(); // pre-load buffers before tiling

				for (Tile t : tile_array) {
					temp_c.drawBitmap(source_tile, t.x, t.y, paint);
				}
			}

		} catch (Exception e) {
			new_image = source_tile;
			e.printStackTrace();
		}

		return new_image;
	}

	/**
	 * Top-left pixel position of one tile copy in createTiledImage.
	 */
	public static class Tile {
		public int x;
		public int y;

		public Tile(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

}
