package com.bratelin.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: scaling photos before upload, saving, rounding corners and drawing views.
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	public static File getFile(String path) {
		return new File(path);
	}

	/** Saves the bitmap as PNG, keeping transparent corners. */
	public static void saveBitmap(String path, Bitmap bitmap) {
		write(path, bitmap, Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * The size [width, height] the image at path gets when scaled down to fit in maxWidth by
	 * maxHeight, keeping its proportions; an image that fits keeps its size.
	 */
	public static int[] decodeBitmapSize(String path, float maxWidth, float maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		float scale = Math.min(1f, Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight));
		return new int[] { Math.round(options.outWidth * scale), Math.round(options.outHeight * scale) };
	}

	/** Scales the image at path down to fit in the box and writes it back as JPEG of that quality. */
	public static void decodeBitmapFromFile(String path, float maxWidth, float maxHeight, int quality) {
		int[] size = decodeBitmapSize(path, maxWidth, maxHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
		write(path, scaled, Bitmap.CompressFormat.JPEG, quality);
		bitmap.recycle();
	}

	private static void write(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "write " + path + ": " + e.getMessage());
		}
	}

	/** PNG bytes of the bitmap, e.g. a share thumbnail; recycles it when asked. */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Draws a view that is not on screen, at its wanted size. */
	public static Bitmap convertViewToBitmap(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
