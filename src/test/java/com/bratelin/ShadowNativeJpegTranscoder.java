/*
 * Stands in for Fresco's native JPEG transcode under Robolectric. It decodes the whole input into
 * a Bitmap, scales and rotates it with a Matrix, and writes it out again as JPEG at the given
 * quality.
 */
package com.bratelin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.OutputStream;

/** Robolectric, the host here, has no native libraries: Fresco's native JPEG transcoder scales and rotates through Bitmap. */
@Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoder", isInAndroidSdk = false)
public class ShadowNativeJpegTranscoder {

	@Implementation
	protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle, int scaleNumerator, int quality) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		Matrix matrix = new Matrix();
		// The scale is the numerator over 8: 4 halves each side and 8 keeps the size.
		matrix.setScale(scaleNumerator / 8f, scaleNumerator / 8f);
		// The rotation is applied after the scale; createBitmap filters as it transforms.
		matrix.postRotate(rotationAngle);
		Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true).compress(Bitmap.CompressFormat.JPEG, quality, out);
	}
}
