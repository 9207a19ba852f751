/*
 * Two independent holders, both null until set; setting one doesn't clear the other, so readers
 * must know which was set last.
 */
package ua.renlalix.beershop.core;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The customer's photo for the order: a gallery image or a camera shot.
 */
public class OrderManager {

	private Uri imageUri;
	private Bitmap bitmapPhoto;

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public Bitmap getBitmapPhoto() {
		return bitmapPhoto;
	}

	public void setBitmapPhoto(Bitmap bitmapPhoto) {
		this.bitmapPhoto = bitmapPhoto;
	}
}
