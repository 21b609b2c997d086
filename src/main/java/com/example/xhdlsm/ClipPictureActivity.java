/*
 * Square-crop screen. It decodes the image at image_path_original, shows it, and on confirm writes
 * the image's centered square as a PNG to image_path_after_crop. The result code tells the caller
 * whether that file was written: RESULT_OK only when saveClip returns true, RESULT_CANCELED on
 * cancel or on any failure.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：取图片居中的正方形保存为PNG
 */
public class ClipPictureActivity extends Activity implements View.OnClickListener {

	private Bitmap bitmap;
	private String afterCropPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_picture);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image_path_original"));
		afterCropPath = getIntent().getStringExtra("image_path_after_crop");
		ImageView imageView = (ImageView) findViewById(R.id.iv_clip_picture);
		imageView.setImageBitmap(bitmap);
		findViewById(R.id.btn_clip_confirm).setOnClickListener(this);
		findViewById(R.id.btn_clip_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clip_confirm:
			setResult(saveClip() ? RESULT_OK : RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_clip_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private boolean saveClip() {
		// A path that could not be decoded leaves bitmap null, which is reported as a failed crop.
		if (bitmap == null) {
			return false;
		}
		// The side is the shorter edge and the offsets center it; e.g. a 4000x3000 image gives
		// size 3000 with origin (500, 0).
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap clip = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		File file = new File(afterCropPath);
		// Missing parent directories are created; if that fails, FileOutputStream throws an
		// IOException, which is caught below and returns false.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 does not change the output.
			return clip.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
