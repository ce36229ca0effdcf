/*
 * Shows a narrow progress window for one download, passed in the "download_data" extra, and lets
 * the user start that download or close the window. The download service is bound in onResume and
 * unbound in onPause. Once the service is connected, the panel registers its callback and
 * registers the item as a status listener. The callback moves the bar on onStart events for the
 * same type and id. It closes the window when that item pauses, or when any item resumes or
 * finishes.
 */
package com.tormelin.download;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.common.ServiceHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.DatabaseManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewDownloadPanel extends BaseActivity {
	/**
	 * Guards binding and unbinding so that each happens once per onResume/onPause pair.
	 */
	private boolean bound;
	private ProgressBar progressBar;
	private TextView progressText;
	private DownloadData downloadData = null;
	private IDownloadService downloadService = null;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				try {
					// downloadService stays null until onConnected runs, so this call depends on
					// the connection having completed; anything it throws is only logged.
					downloadService.start(downloadData.getType(), downloadData.getId());
				} catch (Exception e) {
					Logger.d(e);					
				}
				break;
			case R.id.btn_right:
				NewDownloadPanel.this.finish();
				break;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	
	private ServiceConnection serviceConnection = new DownloadServiceConnection() {
		@Override
		public void onConnected() {
			try {
				downloadService = getService();
				downloadService.registerCallback(downloadCallback);
				downloadService.registerStatusListener(downloadData);
			} catch (RemoteException e) {
				Logger.d(e);
			}
		}
	};
	
	private void bindDownloadService() {
		if (!bound) {
			ServiceHelper.getInstance().
			bindService(getApplicationContext(), DownloadManagerService.class,
					null, serviceConnection, Context.BIND_AUTO_CREATE, true);
			bound = true;
		}
	}

	private void unbindDownloadService() {
		if (bound) {
			try {
				// Detaches the callback before unbinding; the broad catch also covers a service
				// that never connected and so left downloadService null.
				downloadService.registerCallback(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			ServiceHelper.getInstance().
			unbindService(getApplication(), DownloadManagerService.class, serviceConnection, !DatabaseManager.getReadRecordDatabase().hasUnfinishedDownload());
			bound = false;
		}
	}
	
	private IDownloadClient.Stub downloadCallback = new EmptyDownloadListener() {
		@Override
		public void onResume(int type, String id) throws RemoteException {
			NewDownloadPanel.this.finish();
		}
		
		@Override
		public void onFinish(int type, String id) throws RemoteException {
			// A finished download is handled exactly like a resumed one.
			onResume(type, id);
		}
		
		@Override
		public void onPause(int type, String id) throws RemoteException {
			if (downloadData != null && downloadData.getId() != null && downloadData.getType() == type
					&& downloadData.getId().equals(id)) {
				NewDownloadPanel.this.finish();
			}
		}
		
		@Override
		public void onStart(int type, String id, int percent) throws RemoteException {
			if (downloadData != null && downloadData.getId() != null && downloadData.getType() == type
					&& downloadData.getId().equals(id)) {
				// percent arrives in tenths, so 457 gives 45.7; the bar is set to 45 and the text
				// reads "45.7%".
				float fPercent = percent / 10.0f;
				progressBar.setProgress((int)fPercent);
				progressText.setText(fPercent + "%");
			}
		}
	};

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
		return ViewType.new_download_panel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_download);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Sets the window to 85% of the display width, for example 918 px on a 1080 px display.
		layoutParams.width = (int) (display.getWidth() * 0.85f);
		getWindow().setAttributes(layoutParams);
		downloadData = (DownloadData)getIntent().getParcelableExtra("download_data");
		// Falls back to reading the extra from the Bundle when getParcelableExtra returned null
		// but the key is present.
		if (downloadData == null && getIntent().getExtras().containsKey("download_data")) {
			downloadData = (DownloadData)getIntent().getExtras().get("download_data");
		}
		TextView textView = (TextView)findViewById(R.id.alertTitle);
		if (textView != null) {
			try{
				// The catch also absorbs a missing downloadData, leaving the title as it was laid
				// out.
				textView.setText(getString(R.string.new_download_title, downloadData.getName()));
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		progressBar = (ProgressBar)findViewById(R.id.downloadprogress);
		progressText = (TextView)findViewById(R.id.progresstext);
		Button btnLeft = (Button) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(buttonListener);
		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(buttonListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding here, paired with binding in onResume, keeps the callback registered only
		// while the panel is resumed.
		unbindDownloadService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindDownloadService();
	}
}
