/*
 * Drives a one-to-one message chat screen: it reads pages of the conversation from a per-user
 * local database on a background executor, gives them to the model, and pushes the model's entries
 * to the view. An outgoing message is stored locally first, then posted to the server (optionally
 * as a JPEG image), and its stored send state is updated from the response before the list is
 * reloaded. Other actions (toggling the contact's block-list state, voting on or reporting a
 * reply, fetching a welcome word and host problem for one contact) build a NetWriter query, submit
 * it through NetDataManager and take their success branch when resultState is 10000. onCreate must
 * run before any call that touches messageDb.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.DateFormatter;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.personal.PersonActivity;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.UniformData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.push.PushManager;
import com.tormelin.request.UrlHelper;
import com.tormelin.thread.ThreadPools;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.personal.MsgTransform;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageChatPresenter extends BasePresenter<MessageContract.IMessageView, MessageContract.IReplyView>
	implements MessageContract.IReplyPresenter {

	/**
	 * Page size used when the model has no pagination yet, i.e. for the very first load.
	 */
	public static final int DEFAULT_PAGE_SIZE = 20;
	/**
	 * Local message store scoped to the logged-in user id; it is null until onCreate assigns it.
	 */
	private MessageMetaDBHelper messageDb;
	/**
	 * Unread count captured by submitVote when a conversation is opened; it is sent as "Source"
	 * with each message while above zero and is passed to the profile screen.
	 */
	private int unreadCount;

	public MessageChatPresenter(MessageContract.IMessageView view) {
		super(view);
	}

	/**
	 * Pushes the model's current entry, selected entry and loading flag to the view in one call.
	 */
	private void refreshChatView() {
		MessageMetaData.Entry entry = getModel().getCurrentEntry();
		MessageMetaData.Entry selectedEntry = getModel().getSelectedEntry();
		boolean isLoading = getModel().isLoading();
		getView().updateVote(entry, selectedEntry, isLoading);
	}

	/**
	 * Skips silently when the view is already detached, so background callbacks can call this
	 * after the screen closes.
	 */
	private void applyMessageList() {
		MessageContract.IMessageView view = getView();
		if (view == null) {
			return;
		}

		view.showEntries(getModel().getEntries());
	}

	@Override
	public void refreshList() {
		loadMessagesFor(getModel().getCurrentEntry());
	}

	public void loadMessagesFor(final MessageMetaData.Entry entry) {
		loadMessagePage(entry, false);
	}

	/**
	 * Loads one page from the local database; appendPage true asks for the page after the model's
	 * current one, false reloads from page 0.
	 */
	public void loadMessagePage(final MessageMetaData.Entry entry, final boolean appendPage) {
		BaseNdData.Pagination page = getModel().getPagination();

		// Example: pageIndex 1 of pageNum 3 with appendPage gives page 2; without appendPage it is
		// always page 0, with the model's pageSize or 20 if there is no pagination yet.
		final int pageIndex = appendPage && page != null ? page.pageIndex + 1 : 0;
		final int pageSize = page == null ? DEFAULT_PAGE_SIZE : page.pageSize;
		// Appending stops when there is no pagination or the next index would reach pageNum, e.g.
		// pageIndex 2 of pageNum 3 returns here without a query.
		if (appendPage && (page == null || page.pageIndex + 1 >= page.pageNum)) {
			// no more entries below
			return;
		}
		// Entry count before the load, kept so the number of newly appended items can be reported
		// afterwards.
		final int previousSize = getModel().getEntries().size();

		new AsyncTask<Void, Void, UniformData<MessageMetaData.Entry>>() {

			@Override
			protected UniformData<MessageMetaData.Entry> doInBackground(Void[] params) {
				try {
					UniformData<MessageMetaData.Entry> result = messageDb.getMessage(entry.uid, pageIndex, pageSize);
					if (result.isSuccess) {
						// XML message bodies are parsed into their transformed form off the UI
						// thread, before the entries reach the model.
						MsgTransform.updateXmlMsgTranform(result.content);
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					// A null result means an exception occurred, and onPostExecute then does
					// nothing.
					return null;
				}
			}

			@Override
			protected void onPostExecute(UniformData<MessageMetaData.Entry> result) {
				if (result == null) {
					return;
				}

				MessageContract.IMessageView view = getView();
				if (view == null) {
					return;
				}

				if (result.isSuccess) {
					getModel().onCommentsLoaded(result);
					applyMessageList();
					if (appendPage) {
						// Reports how many entries this page added, e.g. 40 before and 60 after
						// gives 20.
						view.showError(getModel().getEntries().size() - previousSize);
					}
				} else {
					view.showMessage(result.message);
				}
			}

		}.executeOnExecutor(ThreadPools.EXECUTOR);
	}

	@Override
	public void loadMore() {
		final MessageMetaData.Entry entry = getModel().getCurrentEntry();

		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void[] params) {
				try {
					if (entry != null) {
						messageDb.setReadState(entry.uid);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (entry == null) {
					return;
				}

				// 阅读完消息，更新 listView 展示的子项
				List<MessageMetaData.Entry> items = getModel().getEntries();
				MessageMetaData.Entry replacedItem = null;
				if (items != null) {
					if (items.size() != 0) {
						replacedItem = items.get(0);
					}
					// With an empty or null list, replacedItem stays null and is still passed to
					// replaceItem.
					if (replacedItem != null) {
						replacedItem.isRead = true;
						replacedItem.noRead = 0;
					}
				}

				// Wrapped because the view may be gone by the time this runs.
				try {
					getView().replaceItem(entry, replacedItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.executeOnExecutor(ThreadPools.EXECUTOR);
	}

	@Override
	public void submitComment() {
		MessageMetaData.Entry entry = getModel().getCurrentEntry();
		// These two contacts are excluded: the view's showEmpty is shown and no request is sent.
		if (entry.uid.equalsIgnoreCase("37535164")
				|| entry.uid.equalsIgnoreCase("112056314")) {
			getView().showEmpty();
			return;
		}

		boolean isInBlank = getModel().isLoading();
		NetWriter netWriter = new NetWriter();
		String url;
		int convertAction;
		if (isInBlank) {
			netWriter.append("BanUserId", entry.uid);
			url = netWriter.url(41002);
			convertAction = 41002;
		} else {
			netWriter.append("BanUserId", entry.uid);
			url = netWriter.url(41001);
			convertAction = 41001;
		}
		NetDataManager netService = new NetDataManager();
		netService.submitPullIfExpired(DataSourceType.ACT, convertAction, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
			/**
			 * @see DataListener#onError(int, int, DataResult)
			 */
			public void onError(int convertType, int errorCode, com.tormelin.common.data.DataResult result) {
				String message = "pullNdData 41001 errorCode:" + errorCode;
			}

			/**
			 * @see DataListener#onException(int, int, DataResult, Throwable)
			 */
			public void onException(int updateType, int resultState, com.tormelin.common.data.DataResult result, Throwable tr) {
				DataListenerHelper.notifyException(this, updateType, resultState, result, tr);
			}

			/**
			 * @see DataListener#onPulled(int, Object, DataResult)
			 */
			public void onPulled(int convertType, ProtocolData.BaseResponse response, com.tormelin.common.data.DataResult result) {
				if (response == null) {
					return;
				}
				if (response.resultState == 10000) {
					try {
						// The value set here is the opposite of the flag read at the start of this
						// method.
						getModel().setRefreshing(!isInBlank);

						if (isInBlank) {
							ToastHelper.queueShortRes(R.string.delete_from_blank_success);
							messageDb.deleteFromBlank(entry.uid);
						} else {
							ToastHelper.queueShortRes(R.string.add_to_blank_success);
							messageDb.addToBlank(entry.uid, entry.nickName, entry.headUrl);

						}
						getView().showVoteState(entry, getModel().isLoading());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String message = "pullNdData 41001 error:" + response.resultState;
				}
			}

		}, true);
	}

	/**
	 * 发送消息；entry.msg 指向存在的图片文件时附带该图片
	 *
	 * @param content
	 * @param entry
	 */
	@Override
	public void updateContent(final String content, final MessageMetaData.Entry entry) {
		File file = new File(entry.msg);
		if (file.exists()) {
			new AsyncTask<Void, Void, byte[]>() {
				protected byte[] doInBackground(Void[] params) {
					Bitmap bitmap = null;
					byte[] queryBytes = null;
					InputStream in = null;
					try {
						in = getView().getContext().getContentResolver().openInputStream(Uri.fromFile(new File(entry.msg)));
						// decodeStream returns null for an unreadable image; compress then throws,
						// the catch below swallows it, and null bytes are returned.
						bitmap = BitmapFactory.decodeStream(in);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						queryBytes = baos.toByteArray();
						// The JPEG bytes (quality 100) are wrapped as an "Image" query parameter,
						// and the wrapped form is what gets posted.
						queryBytes = UrlHelper.buildQuery(new UrlHelper.UrlParam("Image", queryBytes));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						BitmapUtils.recycleBitmap(bitmap);
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					return queryBytes;
				}

				@Override
				protected void onPostExecute(byte[] bytes) {
					if (bytes == null) {
						// 图片读取失败，标记发送失败
						messageDb.updateSendState(0, entry, "", -1);
						refreshList();
						return;
					}
					sendMessage(content, entry, bytes);
				}
			}.executeOnExecutor(ThreadPools.EXECUTOR);
		} else {
			sendMessage(content, entry, null);
		}
	}

	/**
	 * Posts the message with action 41000; the content argument is sent as ToUserId, and the text
	 * is sent in Message only when there are no image bytes.
	 */
	private void sendMessage(final String content, final MessageMetaData.Entry entry, byte[] imageBytes) {
		NetWriter netWriter = new NetWriter();
		netWriter.append("ClientId", AppUtils.getAutoUUID());
		netWriter.append("ToUserId", content);
		netWriter.append("Message", imageBytes == null ? entry.msg : "");

		if (entry.msgTrans != null && !StringUtil.isEmpty(entry.msgTrans.chatGuid)) {
			netWriter.append("ChatGuid", entry.msgTrans.chatGuid);
		}

		// 是否是第一次发消息。根据本地存储判断。如果是第一次,值为1,否则为0;即0为默认值
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		String time = sdf.format(cal.getTime());

		int isFirst = 0;
		try {
			// getPreferences(0) opens this activity's private preferences; a detached view makes
			// getView() null and lands in the catch, leaving isFirst at 0.
			SharedPreferences preferencs = ((Activity) getView().getContext()).getPreferences(0);
			boolean flag = preferencs.getBoolean(time, true);
			isFirst = flag == true ? 1 : 0;
			if (isFirst == 1) {
				SharedPreferences.Editor editor = preferencs.edit();
				editor.putBoolean(time, false);
				editor.apply();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		netWriter.append("DayFirst", isFirst);
		if (unreadCount > 0) {
			netWriter.append("Source", unreadCount);
		}

		final String url = netWriter.url(41000);
		final int convertType = 41000;

		NetDataManager netService = new NetDataManager();
		netService.submitPullWithBytes(DataSourceType.ACT, convertType, url, ProtocolData.SendMessageResponse.class, null, null, new DataListener<ProtocolData.SendMessageResponse>() {
			/**
			 * @see DataListener#onError(int, int, DataResult)
			 */
			public void onError(int convertType, int errorCode, com.tormelin.common.data.DataResult result) {
				String message = "pullNdData 40024 error:" + errorCode;
				ToastHelper.queueShortRes(R.string.network_request_error);
				// 发送失败

				if (entry != null)
					messageDb.updateSendState(0, entry, "", -1);

				refreshList();
			}

			/**
			 * @see DataListener#onException(int, int, DataResult, Throwable)
			 */
			public void onException(int updateType, int resultState, com.tormelin.common.data.DataResult result, Throwable tr) {
				DataListenerHelper.notifyException(this, updateType, resultState, result, tr);
			}

			/**
			 * @see DataListener#onPulled(int, Object, DataResult)
			 */
			public void onPulled(int convertType, ProtocolData.SendMessageResponse response, com.tormelin.common.data.DataResult result) {
				if (response == null) {
					return;
				}

				if (response.resultState == 10000) {
					// Marks the stored message as sent and records the server's ts and ts2 values.
					messageDb.updateSendState(1, entry, response.ts, response.ts2);
					if (response.autoReplyMsg != null) {
						long currentTimeMillis = System.currentTimeMillis();
						// 创建自动回复消息的数据
						ProtocolData.MsgInfo autoMsg = response.autoReplyMsg;
						// The auto reply gets a local id from the clock and ts2 one above the sent
						// message, so it sorts just after it.
						autoMsg.msgid = currentTimeMillis;
						autoMsg.type = 1;
						autoMsg.ts = response.ts;
						autoMsg.ts2 = response.ts2 + 1;
						PushManager.getInstance(getView().getContext()).handleMessage(response.autoReplyMsg, false, "");
					}

					// Pulls new messages from the server and then reloads the local page so the
					// sent message shows its new state.
					PushManager.getInstance(getView().getContext()).pullMessages();

					refreshList();

				} else {
					ToastHelper.queueShortText(response.errMsg);
					// 发送失败
					if (entry != null)
						messageDb.updateSendState(0, entry, "", -1);
					refreshList();
				}
			}

		}, imageBytes);
	}

	@Override
	public void cancel() {
		loadMessagePage(getModel().getCurrentEntry(), true);
	}

	/**
	 * Requests action 41005 and hands the response to the view only on resultState 10000; errors
	 * are ignored.
	 */
	private void fetchHostProblem() {
		NetWriter netWriter = new NetWriter();
		NetDataManager netService = new NetDataManager();

		final String url = netWriter.url(41005);
		final int convertType = 41005;

		netService.submitPullIfExpired(DataSourceType.ACT,
				convertType,
				url,
				ProtocolData.GetHostProblemResponse.class,
				null,
				null,
				new DataListener<ProtocolData.GetHostProblemResponse>() {
					@Override
					public void onPulled(int convertType,
							ProtocolData.GetHostProblemResponse response,
							com.tormelin.common.data.DataResult result) {
						if (10000 == response.resultState) {
							getView().showHostProblem(response);

						}
					}

					@Override
					public void onError(int convertType, int errorCode, DataResult result) {
					}

					@Override
					public void onException(int updateType, int resultState, DataResult result, Throwable tr) {
						DataListenerHelper.notifyException(this, updateType, resultState, result, tr);
					}

				},
				true);

	}

	@Override
	public void loadReplies() {
		NetWriter netWriter = new NetWriter();
		NetDataManager netService = new NetDataManager();

		final String url = netWriter.url(41008);
		final int convertType = 41008;

		netService.submitPullIfExpired(DataSourceType.ACT, convertType, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
			@Override
			public void onPulled(int convertType, ProtocolData.BaseResponse response, com.tormelin.common.data.DataResult result) {
				MessageContract.IMessageView view = getView();
				if (view == null) {
					return;
				}

				if (10000 == response.resultState) {
					PushManager.getInstance(getView().getContext()).pullMessages();
					view.hideLoading();
				} else {
					view.showMessage(response.errMsg);
				}
			}

			@Override
			public void onError(int convertType, int errorCode, DataResult result) {
				if (getView() == null) {
					return;
				}

				getView().showErrorMessage(errorCode);
			}

			@Override
			public void onException(int updateType, int resultState, DataResult result, Throwable tr) {
				DataListenerHelper.notifyException(this, updateType, resultState, result, tr);
			}

		}, true);
	}

	@Override
	public void submitVote(MessageMetaData.Entry entry, boolean isUp) {
		if (entry.noRead > 0) {
			this.unreadCount = entry.noRead;
			entry.noRead = 0;
		}
		UserSession2 loginInfo = UserSession.getUser();
		if (loginInfo == null) {
			// With no logged-in user an empty session object is used, so the reply entry still
			// gets built.
			loginInfo = new UserSession2();
		}
		MessageMetaData.Entry replyEntry = new MessageMetaData.Entry();
		replyEntry.uid = loginInfo.getUid() + "";
		replyEntry.nickName = loginInfo.getNickName();
		replyEntry.headUrl = loginInfo.getUserHeadImg();
		replyEntry.headFrameUrl = loginInfo.headFrameUrl;
		replyEntry.isVip = loginInfo.isVip ? 1 : 0;
		getModel().replaceEntry(entry, replyEntry);

		// The local block-list check drives the flag that submitComment later reads to choose
		// between adding and removing.
		boolean isInBlank = messageDb.checkUserIsInBlank(entry.uid);
		getModel().setRefreshing(isInBlank);
		refreshChatView();

		// For this contact the welcome word comes from action 41006; every other path calls
		// sendWelcomeWord with null, which only reloads the messages.
		if ("37535164".equalsIgnoreCase(entry.uid)) {
			fetchHostProblem();

			NetWriter netWriter = new NetWriter();
			NetDataManager netService = new NetDataManager();

			final String url = netWriter.url(41006);
			final int convertType = 41006;

			netService.submitPullIfExpired(DataSourceType.ACT, convertType, url, ProtocolData.WelcomeWordResponse.class, null, null, new DataListener<ProtocolData.WelcomeWordResponse>() {
				@Override
				public void onPulled(int convertType,
						ProtocolData.WelcomeWordResponse response,
						com.tormelin.common.data.DataResult result) {
					if (10000 == response.resultState) {
						sendWelcomeWord(response, entry);
						// Load-more is enabled only while the response says the contact is on
						// customer service.
						getView().setLoadMoreEnabled(response.isOnCustomerService);
					} else {
						sendWelcomeWord(null, entry);
					}
				}

				@Override
				public void onError(int convertType, int errorCode, DataResult result) {
					sendWelcomeWord(null, entry);
				}

				/**
				 * @see DataListener#onException(int, int, DataResult, Throwable)
				 */
				public void onException(int updateType, int resultState, DataResult result, Throwable tr) {
					DataListenerHelper.notifyException(this, updateType, resultState, result, tr);
				}
			},
					true);

		} else {
			sendWelcomeWord(null, entry);
		}

	}

	@Override
	public void toggleHelp(final MessageMetaData.Entry entry, final boolean support) {
		if (entry.msgTrans.vote != 0) {
			return;
		}

		NetWriter netWriter = new NetWriter();
		NetDataManager netService = new NetDataManager();
		netWriter.append("replyId", entry.msgTrans.replyId);
		netWriter.append("IsUp", support ? 1 : 0);

		final String url = netWriter.url(41007);
		final int convertType = 41007;
		netService.submitPullIfExpired(DataSourceType.ACT, convertType, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
			@Override
			public void onPulled(int convertType, ProtocolData.BaseResponse response, com.tormelin.common.data.DataResult result) {
				MessageContract.IMessageView view = getView();
				if (view == null) {
					return;
				}

				if (10000 == response.resultState) {
					// Records the vote locally as 1 or -1, then deleteEntry writes the entry's
					// updated msg column back to the database.
					MsgTransform.addOrUpdateVoteTag(entry, support ? 1 : -1);

					view.showTab(support ? R.string.up_vote_message : R.string.down_vote_message);

					deleteEntry(entry);
					view.showLoading();
				} else {
					view.showMessage(response.errMsg);
				}
			}

			@Override
			public void onError(int convertType, int errorCode, com.tormelin.common.data.DataResult result) {
				MessageContract.IMessageView view = getView();
				if (view == null) {
					return;
				}

				view.showErrorMessage(errorCode);
			}

			/**
			 * @see DataListener#onException(int, int, DataResult, Throwable)
			 */
			public void onException(int updateType, int resultState, com.tormelin.common.data.DataResult result, Throwable tr) {
				DataListenerHelper.notifyException(this, updateType, resultState, result, tr);
			}

		}, true);
	}

	@Override
	public void showMessage(String msg) {
		MessageMetaData.Entry entry = getModel().getCurrentEntry();
		if (entry == null) {
			return;
		}

		// The timestamp subtracts the device's time zone offset, e.g. an offset of 3600 seconds
		// moves it back one hour.
		String nowTs = new SimpleDateFormat(MessageMetaDBHelper.MESSAGE_TIME_FORMAT)
				.format(new Date(System.currentTimeMillis() - AppUtils.getTimeZoneOffsetSeconds() * 1000L));
		MessageMetaData.Entry newEntry = new MessageMetaData.Entry();
		newEntry.uid = entry.uid;
		newEntry.nickName = entry.nickName;
		newEntry.headUrl = entry.headUrl;
		newEntry.isRead = true;
		newEntry.isReply = true;
		newEntry.msg = msg;
		newEntry.sendSuccess = 1;
		newEntry.showTime = messageDb.ifShowTime(entry.uid, nowTs);
		newEntry.ts = nowTs;
		newEntry.ts_long = AppUtils.parseTimeMillis(nowTs, MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
		// ts2 is one above the conversation's latest stored value, so the new message sorts last.
		newEntry.ts2 = messageDb.getLastMessageTime(entry.uid) + 1;
		newEntry.act = entry.act;
		newEntry.type = entry.type;
		newEntry.msgId = entry.msgId;
		newEntry.msgId_s = entry.msgId;
		newEntry.isVip = entry.isVip;
		newEntry.headFrameUrl = entry.headFrameUrl;
		messageDb.addMessage(newEntry);
		// The contact's uid is passed as content, which sendMessage sends as ToUserId;
		// newEntry.msg is the text or an image file path.
		updateContent(entry.uid, newEntry);
		loadMessagesFor(entry);
	}

	/**
	 * 按顺序发送 欢迎词，消息上屏
	 */
	public void sendWelcomeWord(final ProtocolData.WelcomeWordResponse response, final MessageMetaData.Entry entry) {
		// The database work runs on the executor, and onPostExecute reloads the messages even when
		// no welcome word was added.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String welcomeWord = "";
				String customerServiceWord = "";
				boolean isOnCustomerService = false;
				if (response != null) {
					isOnCustomerService = response.isOnCustomerService;
				}
				// A welcome word is used only when there is a response and the contact is not on
				// customer service; a null response leaves it empty and skips the insert.
				if (response != null && !isOnCustomerService) {
					welcomeWord = response.word;
				}
				if (response != null) {
					customerServiceWord = response.customerServiceWord;
				}

				if (!StringUtil.isEmpty(welcomeWord)) {
					try {
						MessageMetaData.Entry lastestEntry = messageDb.getLatestMessage(entry.uid);
						String nowTs = DateFormatter.INSTANCE.utcDateTimeFormat.format(new Date(System.currentTimeMillis()));
						long nowTime = AppUtils.parseTimeMillis(nowTs,
								MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
						if (lastestEntry != null) {
							//历史消息时间
							long lastTime = AppUtils.parseTimeMillis(lastestEntry.ts,
									MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
							// 最新消息在5分钟内则不添加欢迎词
							if (nowTime - lastTime < 300000) {
								return null;
							}

							MsgTransform.updateXmlMsgTransform(Xml.newPullParser(), lastestEntry);
							// A previous message of type 103 (the type welcome entries get below)
							// is deleted, so only one welcome entry stays at the end.
							if (lastestEntry.msgTrans.messageType == 103) {
								messageDb.deleteOneMsg(lastestEntry.msgId);
							}
						}
						/*欢迎词*/
						MessageMetaData.Entry welcomeEntry = new MessageMetaData.Entry();
						welcomeEntry.uid = entry.uid;
						welcomeEntry.nickName = entry.nickName;
						welcomeEntry.headUrl = entry.headUrl;
						welcomeEntry.isRead = true;
						welcomeEntry.isReply = false;
						MsgTransform.addOrUpdateTitleTag(welcomeEntry, welcomeWord);
						if (!StringUtil.isEmpty(customerServiceWord)) {
							MsgTransform.addOrUpdateContentTag(welcomeEntry, customerServiceWord);
						}
						MsgTransform.addOrUpdateMessageTypeTag(welcomeEntry, 103);
						welcomeEntry.sendSuccess = 1;
						welcomeEntry.showTime = true;
						welcomeEntry.ts = nowTs;
						welcomeEntry.ts_long = nowTime;
						// 添加在原有上面，所以ts2 加一
						if (lastestEntry != null) {
							// With no earlier message, ts2 keeps the Entry default.
							welcomeEntry.ts2 = lastestEntry.ts2 + 1;
						}
						welcomeEntry.msgId = 0;
						welcomeEntry.msgId_s = 0;
						messageDb.addMessage(welcomeEntry);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				loadMessagesFor(entry);
			}
		}.executeOnExecutor(ThreadPools.EXECUTOR);
	}

	@Override
	public MessageContract.IReplyView createModel() {
		return new MessageListManager();
	}

	/**
	 * 获取当前登录用户user_id
	 */
	public final Long getCurrentUserId() {
		// Returns 0 when no one is logged in or no session user is found; the long is boxed to the
		// Long return type.
		long uid = 0;
		if (UserSession.isLoggedIn()) {
			UserSession2 loginInfo = UserSession.getUser();
			if (loginInfo != null) {
				uid = loginInfo.getUid();

			}
		}
		return uid;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The database is keyed by the user id as a string, e.g. "0" when logged out.
		messageDb = new MessageMetaDBHelper(getCurrentUserId() + "");
	}

	@Override
	public void onTagSelected(String uid) {
		// Opens the user's profile, passing the id and the unread count captured by submitVote as
		// strings.
		PersonActivity.startWithUser(activity, String.valueOf(uid), String.valueOf(unreadCount));
	}

	@Override
	public void deleteEntry(MessageMetaData.Entry entry) {
		messageDb.updateMessageMsgColumn(entry);
	}

	@Override
	public void reportEntry(int type, String name, String tags, String remark, MessageMetaData.Entry entry) {
		NetWriter netWriter = new NetWriter();
		netWriter.append("time", DateFormatter.INSTANCE.dateTimeFormat.format(entry.ts_long));
		netWriter.append("remark", remark);
		netWriter.append("tagStr", tags);
		netWriter.append("type", type);

		NetDataManager netService = new NetDataManager();
		String url = netWriter.url(41009);
		netService.submitPullIfExpired(DataSourceType.ACT, 41009, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
			@Override
			public void onPulled(int convertType, ProtocolData.BaseResponse response, com.tormelin.common.data.DataResult result) {
				MessageContract.IMessageView view = getView();
				if (view == null) {
					return;
				}

				if (10000 == response.resultState) {
					String noteString = ResourceUtil.getString(R.string.format_comment_official);
					// On success the formatted note and a vote tag of 1 are written into the
					// entry, which deleteEntry then persists before the view shows loading.
					MsgTransform.addOrUpdateVoteNoteTag(entry, String.format(noteString, name));
					MsgTransform.addOrUpdateVoteTag(entry, 1);

					deleteEntry(entry);
					view.showLoading();
				} else {
					view.showMessage(response.errMsg);
				}
			}

			/**
			 * @see DataListener#onError(int, int, DataResult)
			 */
			public void onError(int convertType, int errorCode, DataResult result) {
				if (getView() == null) {
					return;
				}

				getView().showErrorMessage(errorCode);
			}

			/**
			 * @see DataListener#onException(int, int, DataResult, Throwable)
			 */
			public void onException(int updateType, int resultState, DataResult result, Throwable tr) {
				DataListenerHelper.notifyException(this, updateType, resultState, result, tr);
			}

		}, true);
	}

}
