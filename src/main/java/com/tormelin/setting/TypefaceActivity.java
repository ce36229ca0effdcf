/*
 * Shows a grid of fonts that merges locally installed fonts with a remote catalog fetched under
 * request id 20008. onCreate binds the download service, builds a system-default entry and an
 * optional Wi-Fi import entry, then requests the catalog. pullCallback builds the adapter from the
 * merged list, or from local fonts alone on error. Download events update the matching grid cell
 * and mark a finished font with price -5. onFontDownloaded installs the file on a worker thread
 * and turns those -5 values into -1. The price field also tags special entries: -3 for the default
 * entry, -2 for Wi-Fi import, and -1 wherever hasBuy is set to true.
 */
package com.tormelin.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ServiceBinder;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadClient;
import com.tormelin.download.IDownloadService;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.FontInfo;
import com.tormelin.netprotocol.ProtocolData.GetFontInfoResponse;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.color.ColorTypefaces;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 字体设置
 * 
 */
public class TypefaceActivity extends BaseActivity {

	private GridView fontGrid = null;
	
	private FontListAdapter fontAdapter = null;
	
	private NavigationBar navigationBar;
	/**
	 * Both entries are built in initDefaultFonts. Every list builder puts the default entry first
	 * and appends the Wi-Fi entry only when the default entry exists.
	 */
	ProtocolData.FontInfo defaultFont;// 系统默认字体
	ProtocolData.FontInfo wifiFont;// wifi导入字体

	/**
	 * Assigned when the service binding connects and cleared in onDestroy. The download callback
	 * is registered on it in onResume and detached in onPause.
	 */
	private IDownloadService downloadService = null;
	private ServiceBinder serviceConnector = null;

	private NetDataManager dataRequester;

	private DataListener<GetFontInfoResponse> pullCallback = new DataListener<GetFontInfoResponse>() {

		@Override
		public void onPulled(int id, GetFontInfoResponse response, DataResult origin) {
			// A null response or font list returns early and leaves the grid as it was.
			if(response == null || response.fonts == null) {
				return;
			}
			// Example: remote [A, B] and local [B, C] merge to [C, A, B], with B marked bought.
			// Adding the default and Wi-Fi entries then gives [default, C, A, B, wifi].
			response.fonts = mergeFonts(response.fonts);
			if(defaultFont != null){
				response.fonts.add(0, defaultFont);

				//wifi导入功能
				if(wifiFont!=null){
					response.fonts.add(response.fonts.size(), wifiFont);
				}
			}
			fontAdapter = new FontListAdapter(TypefaceActivity.this, response.fonts);
			
			refreshGrid();
		}

		@Override
		public void onError(int id, int errorCode, DataResult origin) {
			//读取数据失败
			ToastHelper.showCustomRes(R.string.sign_details_fail, Gravity.CENTER, Toast.LENGTH_SHORT);
			// Without a default entry, nothing is shown after an error, not even the local fonts.
			if(defaultFont != null) {
				ArrayList<ProtocolData.FontInfo> localFontlist = getLocalFonts();
				ArrayList<ProtocolData.FontInfo> fontInfos = new ArrayList<>();
				fontInfos.add(defaultFont);
				if (localFontlist.size() > 0) {
					for (int i = 0; i < localFontlist.size(); i++){
						// Applies the same bought, local-image and price -1 marking that
						// mergeFonts gives to local-only fonts.
						localFontlist.get(i).hasBuy = true;
						localFontlist.get(i).fontImg = "local";
						localFontlist.get(i).price = -1;
						fontInfos.add(localFontlist.get(i));
					}
				}
				if(wifiFont != null) {
					fontInfos.add(wifiFont);
				}
				fontAdapter = new FontListAdapter(TypefaceActivity.this, fontInfos);
				refreshGrid();
			}
		}

		@Override
		public void onException(int id, int errorCode, DataResult origin, Throwable error) {
			DataListenerHelper.notifyException(this, id, errorCode, origin, error);
		}

	};

	/**
	 * A local font matches a remote one when their names are equal directly or after CryptoHelper
	 * encryption. The matching remote entry is marked bought and its local twin is dropped.
	 * Local-only fonts come first, then the whole remote list, which is changed in place. A null
	 * remote list returns an empty list.
	 */
	private ArrayList<FontInfo> mergeFonts(ArrayList<FontInfo> remoteList) {
		ArrayList<FontInfo> localFontlist = getLocalFonts();
		ArrayList<FontInfo> sameFontList = new ArrayList<FontInfo>();
		ArrayList<FontInfo> result = new ArrayList<FontInfo>();
		if(remoteList == null) {
			return result;
		}
		for (int i = 0; i < remoteList.size(); i++) {
			for (int j = 0; j < localFontlist.size(); j++) {
				if (localFontlist.get(j).fontName.equals(remoteList.get(i).fontName)
						|| CryptoHelper.getInstance().encrypt(localFontlist.get(j).fontName).equals(CryptoHelper.getInstance().encrypt(remoteList.get(i).fontName))) {
					// A local font that matches several remote entries is added more than once,
					// but removeAll still drops every copy of it.
					sameFontList.add(localFontlist.get(j));
					remoteList.get(i).hasBuy = true;
					remoteList.get(i).price = -1;
				}
			}
		}
		localFontlist.removeAll(sameFontList);
		if(localFontlist.size() > 0) {
			for (int k = 0; k < localFontlist.size(); k++){
				localFontlist.get(k).hasBuy = true;
				localFontlist.get(k).fontImg = "local";
				localFontlist.get(k).price = -1;
			}
		}
		result.addAll(localFontlist);
		result.addAll(remoteList);
		return result;
	}

	private void loadFontInfo() {
		if (null != dataRequester) {
			
			// The URL comes from MetaDetailHelper for request 20008. Nothing is requested if
			// dataRequester has not been created.
			String url = MetaDetailHelper.getUrl(20008, null);
			
			boolean forcePull = true;
			dataRequester.submitPullIfExpired(DataSourceType.ACT, 20008, url, GetFontInfoResponse.class, null, null, pullCallback, forcePull);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
		navigationBar.setTitle(getString(R.string.font_style_new));
		fontGrid = (GridView) findViewById(R.id.scheme_font);
	}

	/**
	 * 获取本地字体
	 */
	private ArrayList<ProtocolData.FontInfo> getLocalFonts() {
		//获取本地字体
		return ColorTypefaces.getLocalFonts();
	}


	/**
	 * 初始化默认字体
	 */
	private void initDefaultFonts(){

		//默认字体系统自带不需要下载，只数据标签初始化一下就好
		defaultFont = new ProtocolData().new FontInfo();
		defaultFont.fontId = 0;
		defaultFont.fontImg = "first";
		defaultFont.fontName = getResources().getString(R.string.font_system_select);
		defaultFont.hasBuy = true;
		defaultFont.price = -3;
		defaultFont.downloadUrl = "";

		//WiFi导入功能
		if(getResources().getBoolean(R.bool.show_wifi_import)){
			wifiFont = new ProtocolData().new FontInfo();
			wifiFont.price = -2;
			wifiFont.fontName = getResources().getString(R.string.font_wifi_send);
		}
	}

	/**
	 * 刷新字库数据
	 */
	private void refreshGrid() {
		// With no grid view there is nothing to attach the adapter to. Attaching also works when
		// the adapter is still null.
		if(fontGrid == null) {
			return;
		}
		fontGrid.setAdapter(fontAdapter);
		if (fontAdapter != null) {
			fontAdapter.notifyDataSetChanged();
			// When AppUtils.isCustomColorLabel accepts the suspending campaign URL, the grid
			// scrolls to the last cell, which is the Wi-Fi entry when it exists.
			if(AppUtils.isCustomColorLabel(ReadSettings.getInstance().getSuspendingCampaignUrl())){
				fontGrid.setSelection(fontAdapter.getCount() - 1);
			}
		}
	}

	/**
	 * 判断系统版本（SDK版本号<=10）
	 */
	public boolean isLegacySdk(){
		//判断系统版本
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/**
	 * 重新加载字体
	 */
	public void reloadFonts() {
		reloadFromNetwork();
	}
	
	/**
	 * Rebuilds the list from the cached response that pullCached returns for the NetWriter URL. It
	 * uses the same shape as pullCallback, keeps the existing adapter and swaps in its fonts. It
	 * does nothing until the first adapter exists.
	 */
	public void reloadFromNetwork() {
		if(fontAdapter != null){
			NetWriter nw = new NetWriter();
			GetFontInfoResponse response = dataRequester.pullCached(DataSourceType.ACT, 20008, nw.url(20008),
					GetFontInfoResponse.class);

			if(response != null) {
				response.fonts = mergeFonts(response.fonts);
				if(defaultFont != null){
					response.fonts.add(0, defaultFont);

					//WiFi导入
					if(wifiFont!=null){
						response.fonts.add(response.fonts.size(), wifiFont);
					}
				}
				fontAdapter.setFonts(response.fonts);
				
				fontAdapter.notifyDataSetChanged();
				
				fontGrid.invalidate();
			}
		}
	}
	
	public void notifyFontChanged() {
		if(fontAdapter != null){
			
			fontAdapter.notifyDataSetChanged();
			
			fontGrid.invalidate();
		}
	}
	/**字体备用列表 **/
	private ArrayList<FontInfo> fontList ;
	/**
	 * The list is stored only when an adapter exists, so onFontDownloaded's later pass sees only
	 * lists that were actually shown.
	 */
	public void setFontList(ArrayList<FontInfo> fontList) {
		if(fontAdapter != null){
			
			fontAdapter.setFonts(fontList);
			
			fontAdapter.notifyDataSetChanged();
			
			fontGrid.invalidate();
			this.fontList = fontList;
		}
	}
	
	/**
	 * Stores the same font under both the day and night keys of the "font" preferences in private
	 * mode, then records whether it is an online font.
	 */
	public void saveFontStyle(String fontStyle, boolean isOnline) {

		//把两种模式的字体都储存起来
		SharedPreferences.Editor fontStyleSaver = getSharedPreferences("font", 0)
				.edit();
		fontStyleSaver.putString("fontStyleDayMode", fontStyle);
		fontStyleSaver.putString("fontStyleNightMode", fontStyle);
		fontStyleSaver.commit();
		ReadSettings.getInstance().setOnlineFont(isOnline);
	}

	@Override
	public ViewType getActivityType() {
		return ViewType.typeface;
	}
	
	public FontListAdapter getFontAdapter() {
		return fontAdapter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 1110 refreshes the font list from cache.
		if (requestCode == 1110) {
			reloadFonts();//刷新字体
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_font_type);
		// The default entries must be built before loadFontInfo, because both pull callbacks build
		// a list only when defaultFont is non-null.
		serviceConnector = new ServiceBinder(this,DownloadManagerService.class);
		DownloadServiceConnection connection=new DownloadServiceConnection(){
			@Override
			public void onConnected() {
				super.onConnected();
				try {
					downloadService = getService();
					downloadService.registerCallback(downloadCallback);
				} catch (RemoteException e) {
					Logger.d(e);
				}
			}
		};
		serviceConnector.bindDefault(connection);
		
		dataRequester = new NetDataManager();
		
		initView();
		initDefaultFonts();

		loadFontInfo();
		
	}

	@Override
	protected void onDestroy() {
		// The service reference is cleared before unbinding so the pause and resume handlers stop
		// using it. The adapter's image release is wrapped so a failure there only prints its
		// stack trace.
		downloadService = null;
		serviceConnector.unbind();
		super.onDestroy();
		
		if(dataRequester != null) {
			dataRequester.destroy();
			dataRequester = null;
		}
		
		if(fontAdapter != null){
			try {
				fontAdapter.releaseImageResources();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, but every key returns false, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downloadService!=null) {
			try {
				// Registering null detaches this activity from download events until onResume
				// registers the callback again.
				downloadService.registerCallback(null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (downloadService!=null) {
			try {
				downloadService.registerCallback(downloadCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// ColorTypefaces is refreshed on every resume, whether or not the service is bound.
		ColorTypefaces.refresh();
	}

	/**
	 * asBinder returns null. onStart is the only method that updates the grid. onFinish forwards
	 * to this client's own empty onResume(int, String), so it has no effect.
	 */
	private IDownloadClient downloadCallback = new IDownloadClient() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onSize(int type, String taskId, long total)
				throws RemoteException {

		}

		@Override
		public void onStart(int type, String taskId, int progress) throws RemoteException {
			// Only download type 12 is handled. A task matches a font when its id equals the
			// path_font string, an underscore, then the font name.
			if (type == 12 && getFontAdapter() != null) {
				int itemCount = getFontAdapter().getFonts().size();
				FontListAdapter adapter = getFontAdapter();
				for (int i = 0; i < itemCount; i++) {
					if ((getString(R.string.path_font) +"_"+ adapter.getFonts().get(i).fontName).equals(taskId)) {
						/**列表显示view**/
						View view = findViewById((int) adapter.getItemId(i));
						if (view != null) {
							/**进度条处理**/
							if(!isLegacySdk()) {
								view.findViewById(R.id.download_bar).setVisibility(View.VISIBLE);
								((ProgressBar)view.findViewById(R.id.download_bar)).setProgress(progress);
								view.findViewById(R.id.font_need_load).setVisibility(View.GONE);
							}else {
								view.findViewById(R.id.download_bar).setVisibility(View.GONE);
								((ProgressBar)view.findViewById(R.id.download_bar)).setProgress(progress);
								view.findViewById(R.id.font_need_load).setVisibility(View.GONE);
							}
							/**下载完成**/
							if(progress >=100){
								view.findViewById(R.id.font_need_load).setVisibility(View.GONE);
								adapter.getFonts().get(i).price = -5;
								fontList = adapter.getFonts();
							}
							if(!isLegacySdk()) {
								notifyFontChanged();
							}
						}
					}
				}
			}
		}
		@Override
		public void onProgress(int type, String taskId, long total, long current)
				throws RemoteException {
		}

		@Override
		public void onPause(int type, String taskId) throws RemoteException {
		}

		@Override
		public void onResume(int type, String taskId) throws RemoteException {
		}

		@Override
		public void onError(int type, String taskId) throws RemoteException {
		}

		@Override
		public void onFail(int type, String taskId) throws RemoteException {
		}

		@Override
		public void onCancel(int type, String taskId) throws RemoteException {
		}

		@Override
		public void onFinish(int type, String taskId) throws RemoteException {
			onResume(type, taskId);
		}

		@Override
		public void onAllFinished() throws RemoteException {
		}

	};

	/**
	 * 字体下载完毕
	 * @param downloadData
	 */
	public void onFontDownloaded(final DownloadData downloadData) {
		// Runs on a new thread. It installs only an existing file whose path ends in .ttf or .TTF,
		// or in .otf in any case. A null argument, a missing file or a failed install leaves the
		// failure message in place.
		new Thread(){
			@Override
			public void run(){
				try {
					boolean result = false;
					if (downloadData != null && new File(downloadData.getPath()).exists()) {
						if (downloadData.getPath().endsWith(".ttf") || downloadData.getPath().endsWith(".TTF") || downloadData.getPath().toLowerCase().endsWith(".otf")) {
							result = ColorTypefaces.installFont(downloadData.getName());
						}
					}

					String msg = ApplicationInit.appContext.getString(R.string.download_fail);
					if (result) {
						msg = ApplicationInit.appContext.getString(R.string.hite_download_typeface, LocaleHelper.localizeText(downloadData.getName()));
						// List changes are posted to the UI thread. Each -5 entry becomes -1 and
						// the list is applied to the adapter again.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(fontList!=null){
									for (int i = 0; i < fontList.size(); i++) {
										if(fontList.get(i).price == -5){
											fontList.get(i).price = -1;
										}
									}
									setFontList(fontList);
								}
							}
						});
					}
					// The toast is queued from the worker thread for both success and failure. Any
					// exception is only logged.
					ToastHelper.queueShortText(msg);
				} catch (Exception e) {
					Logger.d(e);
				}
			}
		}.start();
		
	}


}
