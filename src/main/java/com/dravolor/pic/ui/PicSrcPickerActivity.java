package com.dravolor.pic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dravolor.R;

/**
 * Asks where the new picture comes from (camera or gallery), has it cropped by
 * {@link CropImageActivity} and returns RESULT_OK with its String extra imgPath (the cropped file).
 */
public class PicSrcPickerActivity extends Activity implements View.OnClickListener {
	private static final int CAMERA = 1, GALLERY = 2, CROP = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_src_picker);
		findViewById(R.id.pic_camera).setOnClickListener(this);
		findViewById(R.id.pic_gallery).setOnClickListener(this);
		findViewById(R.id.pic_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			break;
		case R.id.pic_gallery:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == CROP) {
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		Intent crop = new Intent(this, CropImageActivity.class);
		if (requestCode == CAMERA) {
			// without EXTRA_OUTPUT the camera returns its picture as the Bitmap extra "data"
			crop.putExtras(data);
		} else {
			crop.setData(data.getData());
		}
		startActivityForResult(crop, CROP);
	}
}
