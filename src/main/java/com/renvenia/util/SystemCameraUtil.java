/*
 * Helpers for the device's Android id and for images returned from a pick or capture intent.
 * getPickedImageUri turns the returned data into a content URI and can then hand that URI to the
 * system crop activity, whose result comes back to the calling activity.
 */
package com.renvenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.renvenia.application.MyApplication;

import net.pellato.android.duxue.common.Common;

public class SystemCameraUtil {
	/**
	 * 获取当前的 Android 设备的 id
	 */
	public static String getAndroidId() {
		// Reads ANDROID_ID from the secure settings through the application's content resolver.
		return Settings.Secure.getString(MyApplication
				.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * 获取相册中的图片 URI
	 */
	public static Uri getPickedImageUri (Intent data, Context context, boolean startCrop) {
		// A null intent gives null. If the intent has no data URI, its "data" bitmap extra is
		// saved to MediaStore, and the URI of the new entry is used, or null if saving fails.
		Uri uri = null;
		if (data != null) {
			uri = data.getData();
			if (uri == null) {
				Bitmap image = data.getParcelableExtra("data");
				String inserted = MediaStore.Images.Media.insertImage(context
						.getContentResolver(), image, null, null);
				uri = inserted != null ? Uri.parse(inserted) : null;
			}
			// Cropping starts only when it is requested and a URI was found.
			if (startCrop && uri != null) {
				startCrop(uri, context);
			}
		}
		return uri;
	}
	
	/**
	 * 开始裁剪图片。
	 */
	private static void startCrop (Uri uri, Context context) {
		// The context must be an Activity because of the cast at the end. The result comes back to
		// it with request code 3 and carries the cropped bitmap, since return-data is true.
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		// The output size is 300 scaled by screen density, so a density of 2.0 gives a 600×600
		// square, matching the 1:1 aspect ratio below.
		cropIntent.putExtra("outputX", (int) (Common.getInstance().getScreenDensity() * 300.0F));
		cropIntent.putExtra("outputY", (int) (Common.getInstance().getScreenDensity() * 300.0F));
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("return-data", true);
		((Activity) context).startActivityForResult(Intent.createChooser(cropIntent, null), 3);
	}
}
