package com.tormelin.setting;

import android.content.Intent;
import android.os.Bundle;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture for the page background through the system picker and hands back
 * a copy of it in the app's storage as the "path" extra. Closing the picker returns no data.
 */
public class ImagePickerActivity extends BaseActivity {
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			File file = new File(StorageUtils.getWritablePath("temp/picked_" + System.currentTimeMillis()));
			InputStream in = null;
			OutputStream out = null;
			try {
				file.getParentFile().mkdirs();
				in = getContentResolver().openInputStream(data.getData());
				out = new FileOutputStream(file);
				StreamUtil.copy(in, out);
				setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			} catch (Exception e) {
				e.printStackTrace();
				StreamUtil.closeQuietly(out);
				file.delete();
			} finally {
				StreamUtil.closeQuietly(in);
				StreamUtil.closeQuietly(out);
			}
		}
		finish();
	}
}
