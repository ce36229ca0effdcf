/*
 * A small activity that shows the progress of one download, passed in the "download_data" intent
 * extra. onCreate binds to DownloadManagerService. On connection the panel registers its client
 * callback and the download item with the service. The callback then updates the progress bar for
 * the matching type and id, or closes the panel. onDestroy unbinds only if that registration
 * completed.
 */
package com.tormelin.download;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ServiceHelper;
import com.tormelin.database.DatabaseManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DownloadPanel extends BaseActivity {

	/**
	 * Set only after both registrations succeed in onConnected. It stops bind from repeating and
	 * lets unbind skip when the connection never completed.
	 */
	private boolean connected;

	private DownloadData downloadData = null;
	private ProgressBar progressBar;
	private TextView progressText;
	private IDownloadService service = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.download_button: {
				DownloadPanel.this.finish();
				break;
			}
			case R.id.exit_button: {
				try {
					// Asks the service to start this panel's download by type and id; the panel
					// stays open until a callback event closes it.
					service.start(downloadData.getType(), downloadData.getId());
				} catch (RemoteException e) {
					Logger.d(e);
				}
				break;
			}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	private ServiceConnection serviceConnection = new DownloadServiceConnection() {

		@Override
		public void onConnected() {
			try {
				service = getService();
				service.registerCallback(serviceCallback);
				service.registerStatusListener(downloadData);
				connected = true;
			} catch (RemoteException e) {
				Logger.d(e);
			}
		}
	};

	IDownloadClient.Stub serviceCallback = new EmptyDownloadListener() {

		@Override
		public void onCancel(int type, String id) throws RemoteException {
		}

		@Override
		public void onError(int type, String id) throws RemoteException {
		}

		// A finish event is routed through onResume, which closes the panel without checking type
		// or id.
		@Override
		public void onFinish(int type, String id) throws RemoteException {
			onResume(type, id);
		}

		@Override
		public void onPause(int type, String id) throws RemoteException {
			// Events for other downloads are ignored; only a pause with this panel's own type and
			// id closes it.
			if (downloadData == null || downloadData.getId() == null) {
				return;
			}

			if (downloadData.getType() == type && downloadData.getId().equals(id)) {
				finish();
			}
		}

		@Override
		public void onResume(int type, String id) throws RemoteException {
			finish();
		}

		@Override
		public void onStart(int type, String id, int progress) throws RemoteException {
			if (downloadData == null || downloadData.getId() == null) {
				return;
			}

			if (downloadData.getType() == type && downloadData.getId().equals(id)) {
				// progress is reported in tenths of a percent
				progressBar.setProgress(progress);
				progressText.setText((progress / 10F) + "%");
			}
		}
		
		@Override
		public void onSize(int type, String id, long size) throws RemoteException {
		}

		@Override
		public void onAllFinished() throws RemoteException {
		}

		@Override
		public void onProgress(int type, String id, long current, long full)
				throws RemoteException {
		}
	};

	private void bindDownloadService() {
		if (!connected) {
			// Skipped while already connected. If registration threw in onConnected, connected
			// stays false and a later call binds again.
			ServiceHelper.getInstance().bindService(getApplicationContext(), DownloadManagerService.class, null,
					serviceConnection, BIND_AUTO_CREATE, true);
		}
	}

	private void unbindDownloadService() {
		if (connected) {
			// The last argument is true only when the read-record database reports no unfinished
			// download.
			ServiceHelper.getInstance().unbindService(getApplication(), DownloadManagerService.class,
					serviceConnection, !DatabaseManager.getReadRecordDatabase().hasUnfinishedDownload());
			connected = false;
		}
	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	public ViewType getActivityType() {
		return ViewType.download_panel;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.download);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// For example, a display 1080 pixels wide gives a window 918 pixels wide.
		layoutParams.width = (int) (display.getWidth() * 0.85f);
		getWindow().setAttributes(layoutParams);

		downloadData = getIntent().getParcelableExtra("download_data");
		progressBar = (ProgressBar) findViewById(R.id.downloadprogress);
		// The scale of 1000 matches the tenths-of-a-percent values handled in onStart.
		progressBar.setMax(1000);
		progressBar.setProgress(0);
		progressText = (TextView) findViewById(R.id.progresstext);
		findViewById(R.id.download_button).setOnClickListener(clickListener);
		findViewById(R.id.exit_button).setOnClickListener(clickListener);
		bindDownloadService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			this.unbindDownloadService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
