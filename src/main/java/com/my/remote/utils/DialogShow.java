/*
 * Shows a title-less dialog that offers camera, gallery or cancel, and starts the chosen activity
 * on the host Activity with request code 1 or 2; startPhotoZoom adds the crop request, code 3. The
 * host's onActivityResult must handle these codes. For the camera, the photo is written to the
 * file whose path was passed to the listener beforehand.
 */
package com.my.remote.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.my.remote.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择图片来源的对话框：拍照(请求码1)、相册(2)，裁剪(3)
 */
public class DialogShow {
	private DialogListenter listenter;
	private Activity activity;
	/**
	 * A new Dialog is built on each show() call; the button handlers use it to dismiss.
	 */
	private Dialog dialog;

	public interface DialogListenter {
		/** 拍照前交给调用者的照片路径 */
		void getBitmap(String path);
	}

	public DialogShow(DialogListenter listenter, Activity activity) {
		this.listenter = listenter;
		this.activity = activity;
	}

	public void show() {
		View view = activity.getLayoutInflater().inflate(R.layout.add_image, null);
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		view.findViewById(R.id.paizhao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// The file is created first so its path reaches the listener before the camera
					// starts; on IOException neither the listener nor the camera is called.
					File file = createImageFile();
					listenter.getBitmap(file.getAbsolutePath());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					activity.startActivityForResult(intent, 1);
				} catch (IOException e) {
					Toast.makeText(activity, "无法保存照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		view.findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, 2);
			}
		});
		view.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 系统裁剪，结果Bitmap在返回的extras "data"中
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Square crop scaled to 200x200; return-data asks for the bitmap in the result extras
		// instead of a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}

	public File createImageFile() throws IOException {
		// A timestamp to the second plus createTempFile's unique suffix, so two shots in the same
		// second still get distinct files.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return File.createTempFile(name, ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	}
}
