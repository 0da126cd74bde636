/*
 * Single-picture screen whose layout holds one SmartImageView; onCreate reads the URL from the
 * launching intent and starts the remote load straight away.
 */
package com.meldatro.doctor.andr;

import android.os.Bundle;

import com.loopj.android.image.SmartImageView;

/**
 * 查看大图: shows the picture of the "imageUrl" extra.
 */
public class ImageQueryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_query);
		SmartImageView imageView = (SmartImageView) findViewById(R.id.imageView);
		// bg_noimage is passed to setImageUrl as the fallback drawable for the load.
		imageView.setImageUrl(getIntent().getStringExtra("imageUrl"), R.drawable.bg_noimage);
	}
}
