package com.alletra.shopbindaas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Files for the camera's photos, and decoding them at about the size shown.
 */
public class CameraHelper {

	/**
	 * For MEDIA_TYPE_IMAGE: a new JPEG file in the public pictures folder, as a file Uri; null for
	 * other types.
	 */
	public static Uri getOutputMediaFileUri(int type) {
		if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * Decodes the file at the Uri's path, sampled down by powers of two while it stays at least
	 * the requested size.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri.getPath(), options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(uri.getPath(), options);
	}
}
