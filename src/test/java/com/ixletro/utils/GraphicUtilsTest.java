/*
 * Scales a red 400×200 bitmap into an icon with native graphics and checks that the 2:1 shape
 * survives.
 */
package com.ixletro.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Icon thumbnails drawn from bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicUtilsTest {

	@Test
	public void aWideBitmapKeepsItsShapeInTheThumbnail() {
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		Bitmap icon = GraphicUtils.createBitmapThumbnail(wide, RuntimeEnvironment.getApplication());
		int size = icon.getWidth();
		// the icon's full width, half its height, centered
		assertEquals(Color.RED, icon.getPixel(1, size / 2));
		assertEquals(Color.TRANSPARENT, icon.getPixel(size / 2, 1));
	}
}
