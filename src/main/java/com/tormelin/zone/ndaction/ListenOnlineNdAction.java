/*
 * Finds a book chapter for reading aloud and opens it in the text viewer. onExecute parses the
 * book from the action URL and clears its update flag. It then branches on the action type: type 1
 * opens a cached favorite file, and type 2 downloads the favorite's chapter. Other types either
 * download the chapter named by the request index or look the book up in the shelf history.
 * downloadChapter runs on a worker thread and ends in one of three ways: it reuses a local file,
 * starts the payment flow, or fetches and unpacks the chapter. Results reach the screen only as
 * messages to uiHandler and downloadHandler, which read fields (book, chapterIndex,
 * chapterRequest, favoriteRecord, localPath) that the worker must set before it posts.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlActions;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.NdlDatabase;
import com.tormelin.download.DownloadHelper;
import com.tormelin.chapterbuy.UrlUtils;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.model.LocalBookFavorite;
import com.tormelin.changdulib.file.item.FileItem;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.zone.ResourceType;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;
import com.tormelin.zone.novelzone.ROChapterActivity;

import java.io.File;

/**
 * 朗读文件
 */
public class ListenOnlineNdAction extends ReadMetaNdAction {
	/** 隐藏转圈圈 **/
	private static final int MSG_HIDE_WAITING = 0;
	/** 提示目录下载失败信息 **/
	private static final int MSG_DOWNLOAD_FAIL = 1;
	/** 开启阅读Activity **/
	private static final int MSG_START_ACTIVITY2 = 2;
	/** 返回结果并关闭当前Activity **/
	private static final int MSG_FINISH_RESULT = 3;

	private final int actionCode = 332;
	/**
	 * Relative folder "/download/<name>" set by the worker. It is passed to the PaymentHandler
	 * when message 4 runs.
	 */
	private String downloadDir;
	/**
	 * Request of the current chapter, stored by the worker before it posts message 2 or 4. Its
	 * type decides which favorite subclass favoriteRecord is cast to.
	 */
	private NdAction.ActionData chapterRequest;

	/**
	 * Book and chapter index copied from the worker's arguments so that downloadHandler can fill
	 * in the viewer extras.
	 */
	private Book book;
	private int chapterIndex;

	/** 在线章节对象 **/
	private ChapterItem chapterItem;
	/** 章节的下载路径 **/
	private String downloadFilePath;
	/** 目录对象 **/
	private ChapterCatalog chapterCatalog;
	/** 记录对象 **/
	private FileItem favoriteRecord;

	/**
	 * Writable path of the chapter text, found locally or after payment. downloadHandler builds no
	 * intent while this is null.
	 */
	private String localPath = null;

	/**
	 * Set by onPayError for code 10000 when chargeRequired is false. Only then is the payment
	 * callback URL attached as "returnMsg".
	 */
	private boolean purchased = false;

	/**
	 * Result of PurchaseHelper.isChapterPurchased for the chapter. It is passed into the payment
	 * entity.
	 */
	private boolean chargeRequired;

	/**
	 * When true, every viewer intent gets key_auto_scroll false and
	 * key_auto_playbook_from_bookshop 1.
	 */
	private boolean autoScroll;// 朗读相关

	/**
	 * Created without a Looper, so it binds to the creating thread's looper. The worker thread
	 * posts here so that activity calls run on that thread.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 隐藏等待框 **/
			case MSG_HIDE_WAITING:
				Activity activity = getActivity();
				if (activity != null && activity instanceof BaseActivity)
					((BaseActivity) activity).hideWaiting();
				break;

			case MSG_DOWNLOAD_FAIL:
				ToastHelper.queueShortRes(R.string.toast_msg_download_index_fail);
				break;

			/** 开启阅读activity */
			case MSG_START_ACTIVITY2: {
				// Both launch messages are dropped when shouldProceed() returns false, and so is a
				// non-Intent payload.
				if (!shouldProceed())
					return;
				if (msg.obj != null && msg.obj instanceof Intent) {
					getActivity().startActivity((Intent) msg.obj);
					// If the current screen is itself the text viewer, it is finished after the
					// new one starts, so only the new viewer stays open.
					if (getActivity() instanceof TextViewerActivity) {
						getActivity().finish();
					}
				}
			}
				break;
			case MSG_FINISH_RESULT: {
				if (!shouldProceed())
					return;
				if (msg.obj != null && msg.obj instanceof Intent) {
					// Hands the intent back to the caller as a result instead of starting the
					// viewer. Used for type 2 requests, and for type 1 requests inside
					// ROChapterActivity.
					getActivity().setResult(Activity.RESULT_OK, (Intent) msg.obj);
					getActivity().finish();
				}
			}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Message 0 arrives after payment (it hides the dialog first, and obj is the callback URL).
	 * Message 2 means a local file was found, 3 only hides the dialog, and 4 starts the payment
	 * check.
	 */
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 2: {
				if (msg.what == 0) {
					Activity activity2 = getActivity();
					if (activity2 != null && activity2 instanceof BaseActivity)
						((BaseActivity) activity2).hideWaiting();
				}

				String path = localPath;
				Logger.debug("..............path = " + path);
				if (path != null) {
					String bookId = book.getId();
					String siteId = book.getSiteId();
					String siteChapterId = book.getChapterUrl();
					// Only .txt paths produce an intent. Any other file ends here silently.
					if (path.endsWith(".txt")) {
						Intent intent = new TextViewerIntents.Builder(getActivity()).build();
						intent.putExtra("absolutePath", path);
						intent.putExtra("ro", true);
						intent.putExtra("from", "chapteractivity");
						intent.putExtra("chapterIndex", chapterIndex);
						intent.putExtra("siteID", siteId);
						intent.putExtra("bookID", bookId);
						intent.putExtra("siteFlag", 1);
						if (purchased && msg.obj != null) {
							intent.putExtra("returnMsg", msg.obj.toString());
						}
						intent.putExtra("chapterURL", siteChapterId);
						// A null favoriteRecord means a fresh request: the viewer gets the request
						// string as its origin URL and starts at offset 0. Otherwise the position
						// extras come from the favorite: type 1 is a FavoriteItem, type 2 a
						// LocalBookFavorite, and any other type a LocalFileFavorite.
						if (favoriteRecord == null) {
							intent.putExtra("key_primeval_url", chapterRequest.toString());
							intent.putExtra("actualOffset", 0);
						} else {
							if (chapterRequest.getType() == 1) {
								FavoriteItem localsource = (FavoriteItem) favoriteRecord;
								intent.putExtra("key_primeval_url", localsource.getSourceUrl());
								intent.putExtra("location", localsource.getCreateTime());
								intent.putExtra("sectOffset", localsource.getSortOrder());
								intent.putExtra("actualOffset", localsource.getReadPosition());
							} else if (chapterRequest.getType() == 2) {
								LocalBookFavorite localBook = (LocalBookFavorite) favoriteRecord;
								intent.putExtra("key_primeval_url", localBook.getCategory());
								intent.putExtra("location", localBook.getModifiedTime());
								intent.putExtra("sectOffset", localBook.getOrderIndex());
								intent.putExtra("actualOffset", localBook.getWordCount());
							} else {
								LocalFileFavorite localFile = (LocalFileFavorite) favoriteRecord;
								intent.putExtra("key_primeval_url", localFile.getCategory());
								intent.putExtra("location", localFile.getModifiedTime());
								intent.putExtra("sectOffset", localFile.getSortIndex());
								intent.putExtra("actualOffset", localFile.getWordCount());
								// Only the LocalFileFavorite branch marks the viewer as opened
								// from history.
								intent.putExtra("from_history", true);
							}
						}

						if (autoScroll) {
							intent.putExtra("key_auto_scroll", false);
							intent.putExtra("key_auto_playbook_from_bookshop", 1);
						}

						Message msg2;
						// Type 1 returns the intent as a result when running inside
						// ROChapterActivity. Type 2 always returns it as a result, and other types
						// start the viewer.
						if (chapterRequest.getType() == 1) {
							msg2 = uiHandler.obtainMessage(getActivity() instanceof ROChapterActivity ? MSG_FINISH_RESULT : MSG_START_ACTIVITY2, intent);
						} else if (chapterRequest.getType() == 2) {
							msg2 = uiHandler.obtainMessage(MSG_FINISH_RESULT, intent);
						} else {
							msg2 = uiHandler.obtainMessage(MSG_START_ACTIVITY2, intent);
						}
						uiHandler.sendMessage(msg2);
					}
				}
			}
				break;
			case 3: // 隐藏加载框
				Activity activity3 = getActivity();
				if (activity3 != null && activity3 instanceof BaseActivity)
					((BaseActivity) activity3).hideWaiting();
				break;
			case 4: {

				// Builds the payment entity from chapterCatalog, chapterItem and downloadFilePath,
				// which the worker sets just before posting message 4. The resource type comes
				// from the request string.
				PaymentEntity entity = chapterCatalog.toPaymentEntity(chapterItem, downloadFilePath, ResourceType.parseResType(chapterRequest.toString()), chargeRequired);

				PaymentHandler payHandler = new PaymentHandler(getActivity(), entity) {

					@Override
					public void onPayResult(ResultMessage msgs, PaymentEntity entity) {
						// Codes other than -11 and -90 post nothing, so the dialog stays until
						// another callback hides it.
						if (msgs != null) {
							// Code -11 shows the download-fail toast, and codes -11 and -90 post
							// message 3, which hides the dialog.
							if (msgs.getCode() == -11)
							{
								uiHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
								downloadHandler.sendEmptyMessage(3);
							}
							if (msgs.getCode() == -90)
							{
								downloadHandler.sendEmptyMessage(3);
							}
						}
					}

					@Override
					public void onEntityReady(PaymentEntity entity) {
						// On success, localPath is the local chapter file found for
						// entity.getPrice(). Message 0 then hides the dialog and opens the file,
						// with the callback URL as msg.obj.
						localPath = StorageUtils.getWritablePath(NovelChapterManager.findLocalFile(entity.getPrice()));
						Message msg = downloadHandler.obtainMessage();
						msg.what = 0;
						msg.obj = entity.getCallbackUrl();
						downloadHandler.sendMessage(msg);
					}

					@Override
					public boolean isPreviewRequired(PaymentEntity entity) {
						// Returns whether a file already exists at the writable path built from
						// entity.getPrice().
						String path = StorageUtils.getWritablePath(entity.getPrice());
						File file = new File(path);
						if (file.exists()) {
							return true;
						}
						return false;
					}

					@Override
					public void onPayError(ResultMessage msg, PaymentEntity entity) {
						// This affects only whether returnMsg is attached later; no message is
						// posted from here.
						if (msg != null && 10000 == msg.getCode() && !chargeRequired) {
							purchased = true;
						}
					}

					@Override
					public void onCancel() {

					}
				};
				// The check uses downloadDir, so message 4 must come after the worker has set it.
				payHandler.setDownloadPath(downloadDir);
				payHandler.startCheck();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens a type 1 favorite straight away when its file exists, and re-downloads from its last
	 * chapter index when it does not. An existing file that is not .txt opens nothing.
	 */
	private void openCachedChapter(final ActionHandler ahandler, final Book book, final NdAction.ActionData actiondata) {
		String path = StorageUtils.getWritablePath(actiondata.getFavoriteSource().getPath());
		File f = new File(path);
		if (f.exists()) {
			String _path = path.toLowerCase();
			if (_path.endsWith(".txt")) {
				Intent intent = new TextViewerIntents.Builder(getActivity()).build();
				Bundle bundle = new Bundle();
				bundle.putString("absolutePath", actiondata.getFavoriteSource().getPath());
				bundle.putLong("location", actiondata.getFavoriteSource().getCreateTime());
				bundle.putInt("sectOffset", actiondata.getFavoriteSource().getSortOrder());
				bundle.putString("key_primeval_url", actiondata.getFavoriteSource().getSourceUrl());
				bundle.putInt("actualOffset", actiondata.getFavoriteSource().getReadPosition());
				intent.putExtra("bookID", actiondata.getFavoriteSource().getBookId());
				intent.putExtra("chapterIndex", actiondata.getFavoriteSource().getLastChapterIndex());
				// Looks for a sibling file named "info" in the same folder: "/a/B/c.txt" gives
				// "/a/B/info". Lowercasing keeps the length, so the index also fits the original
				// path. If that file exists, the chapter is marked as online.
				String infoPath = path.substring(0, _path.lastIndexOf("/") + 1) + "info";
				File infoFile = new File(infoPath);
				if (infoFile.exists()) {
					bundle.putString("from", "online");
				}

				if (autoScroll) {
					bundle.putBoolean("key_auto_scroll", false);
					bundle.putInt("key_auto_playbook_from_bookshop", 1);
				}
				intent.putExtras(bundle);
				Message msg = uiHandler.obtainMessage(getActivity() instanceof ROChapterActivity ? MSG_FINISH_RESULT : MSG_START_ACTIVITY2, intent);
				uiHandler.sendMessage(msg);
			}
		} else {
			downloadChapter(ahandler, actiondata, book, actiondata.getFavoriteSource().getLastChapterIndex(), actiondata.getFavoriteSource());
		}

	}

	/** 打开章节 */
	private void openChapterFromDb(final ActionHandler ahandler, final Book book, final NdAction.ActionData actiondata) {
		Cursor cursor = null;
		try {
			// Takes the first history row of type 0 for this book and site. Columns are read by
			// position, so the query's column order must match these indices.
			cursor = DatabaseManager.getShelfDatabase().queryHistoryByTypeAndBook(book.getId(), book.getSiteId(), 0);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				LocalFileFavorite source = new LocalFileFavorite();
				String path = StorageUtils.getWritablePath(cursor.getString(0));
				source.setFilePath(path);
				source.setChapterId(cursor.getInt(7));
				source.setCreateTime(cursor.getLong(5));
				source.setModifiedTime(cursor.getLong(2));
				source.setName(cursor.getString(1));
				source.setSortIndex(cursor.getInt(3));
				source.setWordCount(cursor.getInt(15));
				source.setZipName(cursor.getString(8));
				source.setPageCount(cursor.getInt(9));
				source.setDisplayName(cursor.getString(13));
				source.setTag(actiondata.toString());
				source.setStatus(cursor.getInt(4));
				// Replaces the request's favorite info with this record and switches the type to
				// 0. Later steps therefore treat the record as a LocalFileFavorite.
				actiondata.setFavoriteInfo(source);
				actiondata.setType(0);
				File file = new File(path);
				// An empty file is deleted so that the exists check below sends it to
				// downloadChapter rather than opening an empty chapter.
				if (file.length() < 1L) {
					file.delete();
				}
				if (file.exists()) {
					String _path = path.toLowerCase();
					if (_path.endsWith(".txt")) {
						Intent intent = new TextViewerIntents.Builder(getActivity()).build();
						Bundle bundle = new Bundle();
						bundle.putString("absolutePath", path);
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						bundle.putString("key_primeval_url", actiondata.toString());
						bundle.putInt("actualOffset", cursor.getInt(15));
						intent.putExtra("bookID", book.getId());
						// The chapter index is taken from the page-count column of the record.
						intent.putExtra("chapterIndex", actiondata.getFavoriteInfo().getPageCount());
						String infoPath = path.substring(0, _path.lastIndexOf("/") + 1) + "info";
						File infoFile = new File(infoPath);
						if (infoFile.exists()) {
							bundle.putString("from", "online");
						}

						if (autoScroll) {
							bundle.putBoolean("key_auto_scroll", false);
							bundle.putInt("key_auto_playbook_from_bookshop", 1);
						}
						intent.putExtras(bundle);
						// This path starts the viewer directly on the calling thread, not through
						// uiHandler.
						if (shouldProceed()) {
							getActivity().startActivity(intent);
						}
						if (getActivity() instanceof TextViewerActivity) {
							getActivity().finish();
						}
					}
				} else {
					// The recorded file is missing, so the chapter at the record's page count is
					// downloaded again with the record attached.
					downloadChapter(ahandler, actiondata, book, source.getPageCount(), source);
				}
			} else {
				// With no history row, reading starts at chapter 0 with no favorite.
				downloadChapter(ahandler, actiondata, book, 0, null);
			}
		} catch (Exception e) {
			// Errors are only logged. The cursor is closed in finally either way.
			Logger.logError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/** 下载章节 **/
	private void downloadChapter(ActionHandler ahandler, final NdAction.ActionData actiondata, final Book book, final int chapterIndex, final FileItem source) {
		// The dialog is shown, and 3102 is sent to the action handler, only when the activity is a
		// BaseActivity. The rest runs on a new thread.
		Activity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity) {
			if (ahandler != null) {
				ahandler.sendEmptyMessage(3102);
			}
			((BaseActivity) activity).showWaiting(false, 1, true);
		}
		new Thread() {
			@Override
			public void run() {
				// 付费流程由支付回调负责隐藏等待框
				boolean hideWaiting = true;
				try {
					// A new catalog is made on each call and kept in the field, because message 4
					// reads it later.
					chapterCatalog = new ChapterCatalog();
					String bookId = book.getId();
					String bookName = book.getName();
					String siteId = book.getSiteId();
					String siteChapterId = book.getChapterUrl();

					Book _book = new Book();
					_book.setId(bookId);
					_book.setName(bookName);
					_book.setSiteId(siteId);
					_book.setChapterUrl(siteChapterId);
					_book.setFormat(0);

					int chapterIndex2 = chapterIndex;
					// The catalog is loaded in pages of 100. For chapterIndex 234, page is 2,
					// range 3 is passed with page size 100, and entry 34 of the returned array is
					// used.
					int page = chapterIndex2 / 100;
					int range = page + 1;
					int index = chapterIndex2 % 100;

					ChapterCatalog catalog = chapterCatalog;
					String requestURL = AppUtils.parseReadOnline(actiondata.getUrl());
					String trackPosition = actiondata.getParam("TrackPosition");
					ChapterItem[] items = catalog.loadChaptersWithCache(bookId, bookName, siteId, range, 100, false, requestURL, trackPosition);
					// A null array or one too short for index ends with the fail toast.
					if (items != null && items.length > index) {
						ChapterItem chapterItem2 = items[index];
						chapterItem = chapterItem2;
						// The folder name falls back to the book id when the book name is empty.
						downloadDir = "/download/" + AppUtils.decodeRegex(TextUtils.isEmpty(bookName) ? bookId : bookName);
						String chapterName = chapterItem2.getName();
						// Names ending in .gif are kept as they are. Other names get the chapter's
						// extension appended.
						String path = downloadDir + "/" + (chapterName.endsWith(".gif") ? chapterName : chapterName + chapterItem2.getExtension());
						downloadFilePath = path;
						// A path with a ".." segment is refused with the fail toast before any
						// lookup or download.
						if (hasParentSegment(path)) {
							uiHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
						} else if (chapterItem2.isFree()) {
							// The fields are set before any message is posted, because
							// downloadHandler reads them.
							chapterRequest = actiondata;
							ListenOnlineNdAction.this.book = book;
							ListenOnlineNdAction.this.chapterIndex = chapterIndex;
							favoriteRecord = source;
							String result = NovelChapterManager.findLocalFile(path);
							if (result != null) {
								localPath = StorageUtils.getWritablePath(result);
								downloadHandler.sendEmptyMessage(2);
							} else if (DownloadHelper.isNetworkConnected()) {
								// In the payment path the dialog is left open for the payment
								// callbacks (message 0 or 3) to hide.
								hideWaiting = false;
								int resType = ResourceType.parseResType(siteChapterId);
								chargeRequired = PurchaseHelper.isChapterPurchased(bookId, resType, chapterItem2);
								downloadHandler.sendEmptyMessage(4);
							} else {
								uiHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
							}
						} else {
							// This branch does not set the shared fields unless a local file is
							// found. Otherwise it downloads synchronously from the catalog source
							// plus the encoded author name, passing 20 MiB to
							// StorageUtils.getFilePath.
							String result = NovelChapterManager.findLocalFile(path);
							if (!TextUtils.isEmpty(result)) {
								chapterRequest = actiondata;
								ListenOnlineNdAction.this.book = book;
								ListenOnlineNdAction.this.chapterIndex = chapterIndex;
								favoriteRecord = source;
								localPath = StorageUtils.getWritablePath(result);
								downloadHandler.sendEmptyMessage(2);
							} else {
								boolean isFail = true;
								String authorName = chapterItem2.getAuthor();
								String url = chapterCatalog.getSource() + UrlUtils.encodeUrl(authorName);
								ResultMessage2 downloadResult = DownloadHelper.getGetDownloader().fetchSync(url, StorageUtils.getFilePath(path, 20 * 1024 * 1024L), -1);
								// Code 0 counts as a successful download, and the chapter text is
								// then extracted from the fetched archive.
								if (downloadResult != null && downloadResult.getCode() == 0) {
									String textPath = null;
									try {
										// If extraction throws, it is reported, textPath stays
										// empty, and the fail toast follows.
										textPath = NovelChapterManager.extractTextFromZip(url, path, chapterItem2.getName());
									} catch (Exception e) {
										AnalyticsReporter.reportChapterParseError(url, path, e, chapterItem2.getId(), chapterItem2.getIgnored(), String.valueOf(chapterItem2.getIndex()), chapterItem2.getName());
									}

									if (!TextUtils.isEmpty(textPath)) {
										Intent intent = new TextViewerIntents.Builder(getActivity()).build();
										intent.putExtra("absolutePath", textPath);
										intent.putExtra("ro", true);
										intent.putExtra("chapterIndex", chapterIndex);
										intent.putExtra("from", "chapteractivity");
										intent.putExtra("siteID", siteId);
										intent.putExtra("bookID", bookId);
										intent.putExtra("siteFlag", 1);
										intent.putExtra("chapterURL", siteChapterId);

										// Same extras as message 2 of downloadHandler, built here
										// from the method's own arguments.
										if (source == null) {
											intent.putExtra("key_primeval_url", actiondata.toString());
											intent.putExtra("actualOffset", 0);
										} else {
											if (actiondata.getType() == 1) {
												FavoriteItem localsource = (FavoriteItem) source;
												intent.putExtra("key_primeval_url", localsource.getSourceUrl());
												intent.putExtra("location", localsource.getCreateTime());
												intent.putExtra("sectOffset", localsource.getSortOrder());
												intent.putExtra("actualOffset", localsource.getReadPosition());
											} else if (actiondata.getType() == 2) {
												LocalBookFavorite localBook = (LocalBookFavorite) source;
												intent.putExtra("key_primeval_url", localBook.getCategory());
												intent.putExtra("location", localBook.getModifiedTime());
												intent.putExtra("sectOffset", localBook.getOrderIndex());
												intent.putExtra("actualOffset", localBook.getWordCount());
											} else {
												LocalFileFavorite localFile = (LocalFileFavorite) source;
												intent.putExtra("key_primeval_url", localFile.getCategory());
												intent.putExtra("location", localFile.getModifiedTime());
												intent.putExtra("sectOffset", localFile.getSortIndex());
												intent.putExtra("actualOffset", localFile.getWordCount());
											}
										}

										if (autoScroll) {
											intent.putExtra("key_auto_scroll", false);
											intent.putExtra("key_auto_playbook_from_bookshop", 1);
										}
										Message msg2;
										if (actiondata.getType() == 1) {
											msg2 = uiHandler.obtainMessage(getActivity() instanceof ROChapterActivity ? MSG_FINISH_RESULT : MSG_START_ACTIVITY2, intent);
										} else if (actiondata.getType() == 2) {
											msg2 = uiHandler.obtainMessage(MSG_FINISH_RESULT, intent);
										} else {
											msg2 = uiHandler.obtainMessage(MSG_START_ACTIVITY2, intent);
										}
										uiHandler.sendMessage(msg2);
										isFail = false;
									}
								} else {
									AnalyticsReporter.reportChapterDownloadError(url, path, downloadResult != null ? downloadResult.exception : null, bookId, chapterItem2.getIgnored(), String.valueOf(chapterItem2.getIndex()), chapterItem2.getName(), actiondata.getParam("TrackPosition"));
								}
								// isFail stays true when the download fails or extraction returns
								// an empty path.
								if (isFail) {
									uiHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
								}
							}
						}
					} else {
						uiHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
					}
				} catch (Exception e) {
					Logger.logException(e);
					uiHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
				} finally {
					if (hideWaiting) {
						uiHandler.sendEmptyMessage(MSG_HIDE_WAITING);
					}
				}

			}
		}.start();
	}

	/**
	 * Stores autoScroll before the base class runs. It returns early when
	 * AppUtils.checkStorageAvailable(1024L, ...) reports too little space.
	 */
	@Override
	protected void onExecute(final NdAction.ActionData actiondata, final ActionHandler handler, boolean autoScroll) {
		this.autoScroll = autoScroll;
		super.onExecute(actiondata, handler, autoScroll);
		if (!AppUtils.checkStorageAvailable(1024L, R.string.availale_not_enough_shelf))
			return;
		Book book = UrlActions.parseBookUrl(actiondata.getUrl());
		// Book info is saved in the background only in auto-scroll mode, with no cacheFile and a
		// non-empty book id.
		if (autoScroll && cacheFile == null && book.getId() != null && !book.getId().equals("")) {
			String bookName = book.getName();
			final int type = book.getBookType();
			final String data = actiondata.toString();
			NdlBookHelper.saveBookInfoAsync(false, bookName, book.getId(), type, data);
		}
		String index = actiondata.getIndex();
		File fileCurrent = FileBrowserHelper.currentFile;
		// The update flag is cleared only when the file browser's current file is not on the
		// shelf. A failure there is logged and ignored.
		boolean isLocalFileRecord = (fileCurrent != null && BookshelfManager.isShelved(new BookshelfManager.BookshelfItem(fileCurrent.getAbsolutePath()), true));
		if (!isLocalFileRecord) {
			NdlDatabase db = DatabaseManager.getNdlDatabase();
			try {
				db.clearNewUpdate(book.getId());
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		AppUtils.setUserDataFlag(true);
		if (actiondata.getType() == 1) {
			openCachedChapter(handler, book, actiondata);
		} else if (actiondata.getType() == 2) {
			downloadChapter(handler, actiondata, book, actiondata.getFavoriteCallback().getChapterId(), actiondata.getFavoriteCallback());
		} else {
			Activity activity = getActivity();
			if (activity != null) {
				if (activity instanceof BookShelfActivity) {
					// Blanking the index sends callers from BookShelfActivity to the history
					// lookup.
					index = "";
				}
			}
			if (!TextUtils.isEmpty(index) && actiondata.getFavoriteInfo() == null) {
				// A non-numeric index falls back to chapter 0.
				downloadChapter(handler, actiondata, book, NumberParser.isDigits(index) ? Integer.parseInt(index) : 0, null);
			} else {
				openChapterFromDb(handler, book, actiondata);
			}
		}

	}

	/**
	 * Splits on "/" or "\" and trims each segment. For "/download/x/../y.txt" the segments are "",
	 * "download", "x", "..", "y.txt", so the result is true.
	 */
	private static boolean hasParentSegment(String path) {
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name under which this action is registered.
	 */
	@Override
	public String getActionName() {
		return "listenonline";
	}
}
