/*
 * Decodes Base64 text into a Bitmap and computes a bitmap's width-to-height ratio.
 */
package com.bratelin.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64Utils {

	private Base64Utils() {
	}

	public static Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		// Any failure is printed and gives null; this includes bytes that are not an image, where
		// the log line's call on the null bitmap throws.
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			LogUtil.d("tata", "stringtoBitmap: height = " + bitmap.getHeight() + " , width = " + bitmap.getWidth());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static double getBitmapWidthAndHeightRatio(Bitmap bitmap) {
		// Null gives 0; a 200x100 bitmap gives 2.0.
		if(bitmap == null ) return  0;
		return (double) bitmap.getWidth() / bitmap.getHeight();
	}
}
