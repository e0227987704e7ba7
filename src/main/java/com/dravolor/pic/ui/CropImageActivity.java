package com.dravolor.pic.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picture (the Bitmap extra "data", else the intent's Uri) to its middle square of at most
 * 400 px and shows it; 确定 saves it as a JPEG and returns RESULT_OK with String extra imgPath.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	/** Callers reset it before picking (the cropped picture goes back to them, not sent at once). */
	public static boolean isAutoSend;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_activity);
		StatusBarCompat.compat(this, 0xFFEE2D2D);
		((TextView) findViewById(R.id.com_title_title)).setText("裁剪图片");
		findViewById(R.id.com_title_back).setOnClickListener(this);
		findViewById(R.id.crop_ok).setOnClickListener(this);
		Bitmap src = getIntent().getParcelableExtra("data");
		if (src == null) {
			src = decode(getIntent().getData());
		}
		if (src == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int s = Math.min(src.getWidth(), src.getHeight());
		bitmap = Bitmap.createBitmap(src, (src.getWidth() - s) / 2, (src.getHeight() - s) / 2, s, s);
		if (s > 400) {
			bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true);
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
	}

	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / 800);
			o.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_ok) {
			File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("imgPath", file.getPath()));
		}
		finish();
	}
}
