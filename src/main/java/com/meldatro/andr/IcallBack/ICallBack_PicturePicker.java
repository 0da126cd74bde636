/*
 * Receives the picked picture's file and its scaled-down bitmap from BaseActivity.
 */
package com.meldatro.andr.IcallBack;

import android.graphics.Bitmap;

import java.io.File;

public interface ICallBack_PicturePicker {
	void postExec(File pictureFile, Bitmap smallBitmap);
}
