/*
 * Callback through which a finished Bitmap is handed to whatever displays the photo.
 */
package com.example.util;

import android.graphics.Bitmap;

public interface InterfacePhoto {
	void setPhoto(Bitmap bitmap);
}
