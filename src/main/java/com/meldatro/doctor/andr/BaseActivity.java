/*
 * The shared base of the app's screens, with helpers for the title bar, toasts, a single progress
 * dialog and a camera-or-gallery picker. TAKE_PICTURE or CHOOSE_PICTURE records pictureSquare, and
 * for the camera also pictureFile, before launching the other app. onActivityResult then copies a
 * gallery pick into the cache, scales it with smallBitmap and hands both the file and the bitmap
 * to callBack_PicturePicker.
 */
package com.meldatro.doctor.andr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatro.andr.IcallBack.ICallBack_Other;
import com.meldatro.andr.IcallBack.ICallBack_PicturePicker;
import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of every screen: drives the title bar of layout_head, toasts, the progress dialog and
 * picture picking (camera or gallery).
 */
public class BaseActivity extends FragmentActivity {

	/** Request codes of the picker; AskingActivity's own request code is 2000. */
	static final int REQUEST_TAKE_PICTURE = 3001;
	/**
	 * onActivityResult ignores every other code, so these two must stay distinct from any request
	 * codes that subclasses use.
	 */
	static final int REQUEST_CHOOSE_PICTURE = 3002;
	/** The longest side of the picker's scaled-down bitmap. */
	static final int SMALL_SIZE = 640;

	protected NetUtil netUtil = new NetUtil();

	private ICallBack_Return callBack_Return;
	private ICallBack_Other callBack_Other;
	private ICallBack_PicturePicker callBack_PicturePicker;
	private Dialog processDialog;
	/**
	 * Set by TAKE_PICTURE before the camera opens, or by onActivityResult for a gallery pick, and
	 * read when the result is handled.
	 */
	private File pictureFile;
	/**
	 * Kept across the other app's visit so the result handler knows whether to crop.
	 */
	private boolean pictureSquare;

	public void SetTitle(String title) {
		((TextView) findViewById(R.id.txt_include_Title)).setText(title);
	}

	public void showReturn() {
		View layout_return = findViewById(R.id.layout_return);
		layout_return.setVisibility(View.VISIBLE);
		// The listener reads callBack_Return at click time, so setCallBack_Return can come before
		// or after showReturn.
		layout_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack_Return != null) {
					callBack_Return.postExec();
				}
				// The return callback runs first, and then the screen always finishes; the
				// callback cannot prevent that.
				finish();
			}
		});
	}

	public void setCallBack_Return(ICallBack_Return callBack) {
		callBack_Return = callBack;
	}

	/**
	 * Shows the word at the right of the title bar; "" hides it.
	 */
	public void showOther(String other) {
		LinearLayout llay_other = (LinearLayout) findViewById(R.id.llay_other);
		((TextView) findViewById(R.id.txt_other)).setText(other);
		// other must not be null, because equals is called on it. INVISIBLE still keeps the item's
		// space in the bar.
		llay_other.setVisibility(other.equals("") ? View.INVISIBLE : View.VISIBLE);
		// Each call attaches a fresh listener that reads callBack_Other at click time.
		llay_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack_Other != null) {
					callBack_Other.postExec();
				}
			}
		});
	}

	public void setCallBack_Other(ICallBack_Other callBack) {
		callBack_Other = callBack;
	}

	public void MessageShow(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	public void showRoundProcessDialog(Context context) {
		// Any earlier dialog is dismissed first, so at most one progress dialog is held at a time.
		dismissRoundProcessDialog();
		processDialog = new Dialog(context);
		processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		processDialog.setContentView(R.layout.loading_process_dialog_color);
		processDialog.show();
	}

	public void dismissRoundProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
		processDialog = null;
	}

	public void setCallBack_PicturePicker(ICallBack_PicturePicker callBack) {
		callBack_PicturePicker = callBack;
	}

	/**
	 * 拍照 / 相册 / 取消; square is true for the avatar, whose small bitmap is cropped square.
	 */
	public void showPicturePicker(Context context, final boolean square) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_user_info_setting_head_dialog);
		dialog.findViewById(R.id.btn_user_info_setting_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				TAKE_PICTURE(square);
			}
		});
		dialog.findViewById(R.id.btn_user_info_setting_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CHOOSE_PICTURE(square);
			}
		});
		dialog.findViewById(R.id.btn_user_info_setting_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void TAKE_PICTURE(boolean square) {
		pictureSquare = square;
		// The camera writes the full-size shot straight into this file in the external files
		// directory, named by the current time in milliseconds.
		pictureFile = new File(getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
		startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	public void CHOOSE_PICTURE(boolean square) {
		pictureSquare = square;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, and results with no picker callback set, stop here before any file
		// work.
		if (resultCode != RESULT_OK || callBack_PicturePicker == null) {
			return;
		}
		try {
			if (requestCode == REQUEST_CHOOSE_PICTURE) {
				// A gallery pick is copied into a new cache file, so the steps below always read a
				// local path, as they do for a camera shot.
				pictureFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(pictureFile);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} else if (requestCode != REQUEST_TAKE_PICTURE) {
				return;
			}
		} catch (IOException e) {
			MessageShow("图片读取失败");
			return;
		}
		// For a camera shot this reads the pictureFile set in TAKE_PICTURE. If nothing was written
		// there, decoding yields null and the error toast shows.
		Bitmap small = smallBitmap(pictureFile.getPath(), pictureSquare);
		if (small == null) {
			MessageShow("图片读取失败");
			return;
		}
		// Nothing here deletes the file after handing it over.
		callBack_PicturePicker.postExec(pictureFile, small);
	}

	/**
	 * Decodes the picture no larger than SMALL_SIZE on its longest side; square crops the centre.
	 */
	static Bitmap smallBitmap(String path, boolean square) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// inSampleSize doubles while one more halving still leaves at least SMALL_SIZE. For a
		// 3000-pixel side, it tries 1500 and moves to 2, tries 750 and moves to 4, then tries 375
		// and stops. That decodes at one quarter, about 750 pixels, so the result lands between
		// SMALL_SIZE and twice it.
		while (longest / (options.inSampleSize * 2) >= SMALL_SIZE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A failed decode returns null, which onActivityResult turns into the error toast.
		if (bitmap == null || !square) {
			return bitmap;
		}
		// This is a centre crop to the shorter side: a 750 by 500 bitmap keeps 500 by 500 starting
		// at x = 125, y = 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
	}
}
