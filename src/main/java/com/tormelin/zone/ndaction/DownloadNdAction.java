/*
 * Turns a download action's parameters into a DownloadData record. It then decides, from the
 * record's stored download state and whether its target file already exists, whether to show a
 * toast, ask the user in a confirm dialog, or start the download at once. The static builders pack
 * their arguments into ActionData fields (url, mode, level, status, title, source and named
 * params), and buildDownloadData reads the same fields back, so the two must stay in step.
 * handleDownload hands the finished record on: to the caller's ActionHandler as message 3100 when
 * one is given, otherwise to a download panel activity or to DownloadManagerService through a
 * service connection.
 */
package com.tormelin.zone.ndaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ServiceBinder;
import com.tormelin.common.ServiceHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.EzineDatabase;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadPanel;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.NewDownloadPanel;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.ui.util.ResourceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class DownloadNdAction extends NdAction {
	/**
	 * Builds a minimal action named "download" with the file URL in the url field and position in
	 * the mode field, which buildDownloadData later reads as the error code. The extension is
	 * stored as decimal text so that buildDownloadData takes its numeric branch.
	 */
	public static ActionData createDownloadParams(String saveAsFile,
			String saveAsName, int fileExtension, String bid, int position) {
		ActionData params = new ActionData("");
		params.setAction("download");
		params.putParam("save_as_file_name", saveAsName);
		params.putParam("file_extension", Integer.toString(fileExtension));
		params.putParam("book_id", bid);
		params.setUrl(saveAsFile);
		params.setMode(position);
		return params;
	}

	/**
	 * Fills every field buildDownloadData reads: chapter becomes level (the chapter offset),
	 * childType becomes status (the flags), path becomes title and fakedName becomes source. Title
	 * and source are only used, as id and extra, when chapter is 1. The action name is set only
	 * when createByNd is true, and buildDownloadData appends a URL-derived extension only when the
	 * action name is empty.
	 */
	public static ActionData createFullDownloadParams(boolean createByNd,
			String saveAsFile, String saveAsName, int fileExtension,
			String bid, int position, int chapter, int childType, String path,
			String fakedName, String id) {
		ActionData params = new ActionData("");
		if (createByNd)
			params.setAction("download");
		params.putParam("id", id);
		params.putParam("save_as_file_name", saveAsName);
		params.putParam("file_extension", Integer.toString(fileExtension));
		params.putParam("book_id", bid);
		params.setUrl(saveAsFile);
		params.setMode(position);
		params.setLevel(chapter);
		params.setStatus(childType);
		params.setTitle(path);
		params.setSource(fakedName);
		return params;
	}

	public static ActionData createSimpleDownloadParams(boolean createByNd,
			String saveAsFile, String saveAsName, int fileExtension,
			String bid, int position, int chapter, String path) {
		// Passes flags 0 and an empty id, so buildDownloadData falls back to an id of the form
		// typeName_name.
		return createFullDownloadParams(createByNd, saveAsFile, saveAsName,
				fileExtension, bid, position, chapter, 0, path, "", "");
	}

	private void handleDownload(final ActionData params,
			final ActionHandler handler) {

		final DownloadData down = buildDownloadData(params);

		final File file = new File(down.getPath());
		EzineDatabase dm = DatabaseManager.getReadRecordDatabase();
		// The state is looked up by type, id and the path that buildDownloadData resolved, so it
		// matches only rows saved under that exact path.
		int state = dm.queryDownloadStateById(down.getType(), down.getId(),
				down.getPath());
		// A chapter offset of 0 with state 0, 1 or 3 only shows a toast and starts nothing.
		if (0 == down.getChapterOffset() && (state == 0 || state == 1 || state == 3)) {
			ToastHelper.queueShortRes(R.string.magazine_download_label);
		} else if (state == 2 && file.exists()&& down.getErrorCode() != 1 && down.getChapterOffset()!=1 && 
				!down.isBook() && down.canResume()) {
			// Both dialog branches need the file on disk, an error code other than 1, a chapter
			// offset other than 1, a non-book record and canResume(). This branch also needs state
			// 2, and its cancel button only finishes the record without writing to the database.
			final BaseDialog.ActionListDialog dialog =new BaseDialog.ActionListDialog(getActivity());
			dialog.setTitle(R.string.hite_humoral);
			ScrollView sc =new ScrollView(getActivity());
			TextView tv =new TextView(getActivity());
			tv.setTextColor(getActivity().getResources().getColor(R.color.common_black));
			tv.setTextSize(20);
			tv.setPadding(10, 10, 10, 10);
			tv.setText(R.string.download_fileexit_label);
			tv.setScrollContainer(true);
			sc.addView(tv);
			
			dialog.setView(sc);
			dialog.setPositiveButton(R.string.common_btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						@SensorsDataInstrumented
						public void onClick(android.content.DialogInterface dialog,
								int which) {
						
							
							dialog.dismiss();
							
							// With an ActionHandler the record goes back as message 3100 and
							// nothing is started here; the caller decides.
							if(handler!=null){
								Message  msg = new Message();
								msg.what = 3100;
								msg.obj = down;
								handler.sendMessage(msg);
							}else{
							 // Extension values 12, 14, 16 and 17 go to NewDownloadPanel inside a
							 // TextViewerActivity, or otherwise to the download service; every
							 // other value opens DownloadPanel. parseInt runs only after isDigits
							 // passes, so a non-numeric extension reaches DownloadPanel without an
							 // exception.
							 if(NumberParser.isDigits(params.getParam("file_extension"))&&(Integer.parseInt(params.getParam("file_extension"))==12||Integer.parseInt(params.getParam("file_extension"))==14
									 ||Integer.parseInt(params.getParam("file_extension"))==17
									 ||Integer.parseInt(params.getParam("file_extension"))==16)){
								 if(getActivity()!=null &&getActivity() instanceof TextViewerActivity){
									 Intent intent = newIntent(params, NewDownloadPanel.class);
									 intent.putExtra("download_data", (Parcelable) down);
									 getActivity().startActivity(intent);
								 
								 }else{
									 // Once bound, the connection registers the record with the
									 // service; the bind uses the application context rather than
									 // the activity.
									 DownloadServiceConnection connection =new DownloadServiceConnection(){

											@Override
											public void onConnected() {
												try {
													getService().registerStatusListener(down);
												} catch (RemoteException e) {
													Logger.d(e);
												}
												
											}
										};
										
										ServiceHelper.getInstance().bindService(
												getActivity().getApplicationContext(), DownloadManagerService.class,
												null, connection, Context.BIND_AUTO_CREATE, true);
								 }
								 
							 }else{
								 Intent intent = newIntent(params, DownloadPanel.class);
								 intent.putExtra("download_data", (Parcelable) down);
								 getActivity().startActivity(intent);
							 }
							
								
							}
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			dialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onClick(android.content.DialogInterface dialog,
								int which) {
							dialog.cancel();
							down.onDownloadFinished();
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			dialog.show();
		} else if (file.exists()&& down.getErrorCode() != 1 && down.getChapterOffset()!=1 &&
				 !down.isBook() && down.canResume() ) {
			// Same checks as the branch above without the state test, so it catches the remaining
			// states, for example state 0 with a chapter offset of 2, which skipped the toast
			// branch.
			final BaseDialog.ActionListDialog dialog =new BaseDialog.ActionListDialog(getActivity());
			dialog.setTitle(R.string.hite_humoral);
			ScrollView sc =new ScrollView(getActivity());
			TextView tv =new TextView(getActivity());
			tv.setTextColor(getActivity().getResources().getColor(R.color.common_black));
			tv.setTextSize(20);
			tv.setPadding(10, 10, 10, 10);
			tv.setText(R.string.download_fileexit_label);
			tv.setScrollContainer(true);
			sc.addView(tv);
			
			dialog.setView(sc);
			dialog.setPositiveButton(R.string.common_btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						@SensorsDataInstrumented
						public void onClick(
								android.content.DialogInterface dialog,
								int which) {
							dialog.dismiss();
							
							// Routing here is identical to the state-2 dialog's confirm button.
							if(handler!=null){
								Message  msg = new Message();
								msg.what = 3100;
								msg.obj = down;
								handler.sendMessage(msg);
							}else{
								
								if(NumberParser.isDigits(params.getParam("file_extension"))&&(Integer.parseInt(params.getParam("file_extension"))==12||Integer.parseInt(params.getParam("file_extension"))==14
										 ||Integer.parseInt(params.getParam("file_extension"))==17
										 ||Integer.parseInt(params.getParam("file_extension"))==16)){
									 if(getActivity()!=null &&getActivity() instanceof TextViewerActivity){
										 Intent intent = newIntent(params, NewDownloadPanel.class);
										 intent.putExtra("download_data", (Parcelable) down);
										 getActivity().startActivity(intent);
									 }else{
									 DownloadServiceConnection connection =new DownloadServiceConnection(){

											@Override
											public void onConnected() {
												try {
													getService().registerStatusListener(down);
												} catch (RemoteException e) {
													Logger.d(e);
												}
												
											}
										};
										
										ServiceHelper.getInstance().bindService(
												getActivity().getApplicationContext(), DownloadManagerService.class,
												null, connection, Context.BIND_AUTO_CREATE, true);
									 }
								}else{
									 Intent intent = newIntent(params, DownloadPanel.class);
									 intent.putExtra("download_data", (Parcelable) down);
									 getActivity().startActivity(intent);
								}
								
							}
							
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			dialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onClick(android.content.DialogInterface dialog,
								int which) {
							dialog.cancel();
							// Unlike the state-2 dialog, cancelling here stores progress 2 on the
							// record and writes it through dm.update before finishing it.
							down.setProgress(2);
							EzineDatabase dm = DatabaseManager.getReadRecordDatabase();
							dm.update(down);
							down.onDownloadFinished();
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			dialog.show();
		} else {
			// No dialog is shown on this path. It is reached, for example, when the file is
			// missing, the error code is 1, the chapter offset is 1, or the record is a book.
			if(handler!=null){
				Message  msg = new Message();
				msg.what = 3100;
				msg.obj = down;
				handler.sendMessage(msg);
			}else{
				// The record goes to NewDownloadPanel or to the service when the error code is 1,
				// the extension is 12, 14, 16 or 17, or the extension is 9 on a book record.
				// Anything else opens DownloadPanel, and only while an activity is attached.
				if(down.getErrorCode() == 1 || (NumberParser.isDigits(params.getParam("file_extension"))&&(Integer.parseInt(params.getParam("file_extension"))==12||Integer.parseInt(params.getParam("file_extension"))==14
						 ||Integer.parseInt(params.getParam("file_extension"))==17
						 ||Integer.parseInt(params.getParam("file_extension"))==16)) ||(NumberParser.isDigits(params.getParam("file_extension"))&&Integer.parseInt(params.getParam("file_extension"))==9&&down.isBook())){
	
					// For records with neither the font flag nor the plugin flag, isReaderFlag()
					// is only called and its result is dropped. Font or plugin records get the
					// preview toast before routing.
					if(!down.isFontFlag()&&!down.isPluginFlag()){
						down.isReaderFlag();
					}else{
						ToastHelper.queueShortRes(R.string.download_epub_preview );
					}
					
					if(getActivity()!=null &&getActivity() instanceof TextViewerActivity){
						Intent intent = newIntent(params, NewDownloadPanel.class);
						Bundle b=new Bundle();
						b.putParcelable("download_data", down);
						intent.putExtras(b);
						getActivity().startActivity(intent);
					}else{
						
						// The binder is built on the application context, and start() runs before
						// bindDefault(), so the service outlives the binding that the connection
						// releases.
						final ServiceBinder binder = new ServiceBinder(ApplicationInit.appContext, DownloadManagerService.class);
						DownloadServiceConnection connection = new DownloadServiceConnection() {
							@Override
							public void onConnected() {
								try {
									getService().registerStatusListener(down);
									// registerStatusListener starts the task. The binder is then
									// released; the service, started below, keeps downloading.
									// If registerStatusListener throws, unbind is skipped.
									binder.unbind();
								} catch (RemoteException e) {
									Logger.d(e);
								}
							}
						};
						binder.start();
						binder.bindDefault(connection);
					}
					
								} else if(getActivity() != null) {
									Intent intent = newIntent(params, DownloadPanel.class);
									intent.putExtra("download_data", (Parcelable) down);
									getActivity().startActivity(intent);
								}
							}
						}
	}

	/**
	 * 判断是否为支持的文件类型
	 */
	public static boolean isSupportedFileType(String fileType) {
		// A null or empty type returns false before the resource array is loaded.
		if (TextUtils.isEmpty(fileType))
			return false;

		Resources res = ApplicationInit.appContext.getResources();
		String[] ss = res.getStringArray(R.array.list_file);
		if (ss == null || ss.length <= 0)
			return false;
		
		// The scan starts at index 1, so the first entry of list_file is skipped. The type is
		// lower-cased, but the array entries are compared exactly as stored.
		for (int i = 1, size = ss.length; i < size; i++) {
			if (fileType.toLowerCase().equals(ss[i]))
				return true;
		}
		
		return false;
	}

	/**
	 * 判断文件名是否需要追加指定后缀
	 */
	public static boolean needsFileSuffix(String fileName, String suffix) {
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(suffix))
			return false;

		// 是否重复加后缀名
		int index = fileName.lastIndexOf('.');
		// The part from the last dot, dot included, is checked against the supported list. For
		// example, with "book.epub" and suffix ".txt": if ".epub" is listed the result is false,
		// otherwise it is true because the name does not end in ".txt".
		if (-1 != index) {
			String ext = fileName.substring(index);
			if (isSupportedFileType(ext))
				return false;
		}
		
		// The comparison ignores case, so "A.TXT" with suffix ".txt" returns false.
		if (!fileName.toLowerCase().endsWith(suffix.toLowerCase())){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Reads the fields written by the create*Params builders. It also has side effects: when a
	 * stored path already exists on disk it may remove a bookshelf item or show a toast.
	 */
	public static DownloadData buildDownloadData(
			NdAction.ActionData params) {
		DownloadData down = new DownloadData();
		String name = params.getParam("save_as_file_name");
		down.setName(name);
		down.setCategory(params.getUrl());// <-- file_url
		// Mode becomes the error code, level the chapter offset and status the flags, which are
		// the fields handleDownload tests.
		down.setErrorCode(params.getMode());
		down.setChapterOffset(params.getLevel());
		down.setFlags(params.getStatus());
		down.setUrl(params.getParam("book_id"));// <-- book_id

		// extension 转 type
		String extension = params.getParam("file_extension");
		// For "9", the type is 9 and typeName comes from typeToLabel(9). Non-numeric text is kept
		// as the label, and the type is taken from labelToType.
		if (NumberParser.isDigits(extension)) {
			int type = Integer.parseInt(extension);
			down.setType(type);
			extension = DownloadData.typeToLabel(type);
		} else {
			// 强行转
			down.setType(DownloadData.labelToType(extension));
		}
		down.setTypeName(extension);

		String id = params.getParam("id");
		// Without an id param the id becomes typeName_name; for example, label "txt" and name
		// "abc" give "txt_abc".
		if (!TextUtils.isEmpty(id)) {
			down.setId(id);
		} else {
			// id
			down.setId(extension + "_" + name);
		}

		// A chapter offset of 1 replaces the id with the title param and sets extra from source,
		// even when an id param was given.
		if (1 == down.getChapterOffset()) {
			down.setId(params.getTitle());
			down.setExtra(params.getSource());
		}
		
		// type + id <--共同确定下载文件的唯一性
		EzineDatabase dm = DatabaseManager.getReadRecordDatabase();
		// save_file_path
		String path = dm.queryDownloadPath(down.getType(), down.getId());
		// With no stored path the record's full path is used, with every match of the
		// full_book_path string removed; replaceAll treats that string as a regular expression.
		if (TextUtils.isEmpty(path)) {
			path = down.getFullPath();
			if (path.contains(ResourceUtil
					.getString(R.string.full_book_path))) {
				path = path.replaceAll(
						ResourceUtil
								.getString(R.string.full_book_path),
						"");
			}
		} else {
			// A stored path is kept only if stripped when its file is missing. When the file
			// exists, reader records are removed from the bookshelf by absolute path, and records
			// with chapter offset 0 get the batch_buy_all_has_download toast.
			final File file = new File(path);
			if (!file.exists()) {
				if (path.contains(ResourceUtil
						.getString(R.string.full_book_path))) {
					path = path
							.replaceAll(
									ResourceUtil
											.getString(R.string.full_book_path),
									"");
				}
			} else {
				if (down.isReaderFlag()) {
					BookshelfManager.removeItem(file.getAbsolutePath(),
							true);
				} else if (down.getChapterOffset() == 0) {
					ToastHelper
							.queueShortRes(R.string.batch_buy_all_has_download);
				}
			}
		}

		// 组合文件名，组合一个扩展名：若path中不存在，url可以确保；参照getFileExtension
		String ext;
		// An extension is derived only when the url is non-empty and the action name is empty.
		// Actions built by createDownloadParams, or with createByNd true, therefore keep their
		// path unchanged here.
		if (!TextUtils.isEmpty(params.getUrl())
				&& TextUtils.isEmpty(params.getAction())) {
			ext = DownloadHelper.getFileExtension(params.getUrl(),
					down.getType());
		} else {
			ext = "";
		}

		if (!TextUtils.isEmpty(ext)) {
			int i = path.lastIndexOf('.');
			int index = path.lastIndexOf(File.separator);
			// If there is no dot, or the last dot sits in a directory name (for example
			// "/a.b/book"), the extension is appended, so "/books/novel" with ".txt" becomes
			// "/books/novel.txt". Otherwise needsFileSuffix decides.
			if (-1 == i || i < index) {
				path = path + ext;
			} else if (i >= 0 && i < path.length()) {
				if (needsFileSuffix(path, ext)) {
					path = path + ext;
				}
			}
		}
		down.setPath(path);// save_file_path
		return down;
	}

	@Override
	protected int onDispatchWithView(WebView webView, ActionData params,
			ActionHandler handler) {
		// The base dispatch runs first, then the download flow; the result is 0 whatever
		// handleDownload did.
		super.onDispatchWithView(webView, params, handler);
		handleDownload(params, handler);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData params,
			ActionHandler handler, boolean isApi) {
		// Takes the same flow as the WebView path, and isApi does not change it.
		super.onDispatchWithoutView(params, handler, isApi);
		handleDownload(params, handler);
		return 0;
	}

	@Override
	public String getActionName() {
		// Matches the action name that the builders set.
		return "download";
	}

}
