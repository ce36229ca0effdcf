/*
 * Routes incoming messages, whether pushed or pulled from the server, into message storage, in-app
 * listeners and system notifications. handleMessage is the entry point. A pushed pull-type message
 * starts pullMessages, which fetches a message list and feeds each item back into handleMessage
 * with byPush false, so a pull never starts another pull. Private messages go through
 * handlePrivateMessage, which stores them and then either hands them to registered
 * PushMessageListener objects or raises a notification. For notices, the prefix of the act string
 * picks the notification target through buildIntent. One lazily created instance holds the
 * application context, the listener list and the badge listener.
 */
package com.tormelin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.UrlActions;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.database.DatabaseManager;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NotificationHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.MsgInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.ui.util.BundleJsonUtil;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.personal.PrivateMessageObservable;
import com.tormelin.zone.push.ChapterPushBroadcastReceiver;
import com.tormelin.zone.push.ChapterPushManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送消息和用户私信消息
 */
public class PushManager {
	private static final String TAG = "PushMng";
	public static final int TYPE_PRIVATE_MSG = 1; // 私信消息
	public static final int TYPE_NOTICE = 0; // 通知推送
	/**
	 * Pushed type that carries no content itself; it makes handleMessage fetch pending messages
	 * through pullMessages.
	 */
	public static final int TYPE_PULL_MESSAGE = 9; // 拉取消息
    public static final int PULL_TIMEOUT = 20000;

	/**
	 * These act prefixes select how handleMessage and buildIntent route a message. ACTION_PREFIX
	 * matches all of them, so the checks for the specific prefixes must come before the check for
	 * it.
	 */
	private static final String READBYTE_ACTION = "ndaction:readbyte";
	private static final String READMSG_ACTION = "ndaction:readmsg";
	private static final String TOVOICEPLAYER_ACTION = "ndaction:tovoiceplayer";
	private static final String ACTION_PREFIX = "ndaction:";
	private static final String READONLINE_ACTION = "ndaction:readonline";
	private static PushManager instance = null;

	private Context context;

	/**
	 * Passed to the badge listener's onMenuItemClick after a private message for the current user
	 * has been stored.
	 */
	public static final int UNREAD_COUNT_CODE = 9999;

	/**
	 * Private messages share one notification id and notices share another, so each new
	 * notification replaces the previous one of its kind.
	 */
	public static final int MSG_NOTIFY_ID = AppConfig.sdkPushNotifyId;
	public static final int ACTION_NOTIFY_ID = AppConfig.sdkPushMessageId;

	/**
	 * Cleared by pullMessages when a pull completes or reports an error.
	 */
	public boolean loading = false;
	private HeadGridLinearLayout.HeadGridListener badgeListener = null;

    /**
     * Replaces the first anchor with its link text. For example, "Hi <a href=x(1)>see</a>!"
     * becomes "Hi see!". The tag must contain ")>"; if it does not, or there is no anchor, msg is
     * returned unchanged.
     */
    private String removeALabel(String msg){
        if (TextUtils.isEmpty(msg)){
            return msg;
        }

        String startLatter = "<a href=";
        String endLatter = "</a>";
        int start = msg.indexOf(startLatter);
        if (start<0){
            return msg;
        }
        // Any exception from the slicing below, such as when the closing tag is missing, returns
        // msg unchanged.
        int end = msg.indexOf(endLatter, start);

        try {
            String substring = msg.substring(start, end + endLatter.length());
            int tagEnd = substring.indexOf(")>");
            if (tagEnd<=0){
                return msg;
            }

            return msg.replace(substring, substring.substring(tagEnd+2).replace(endLatter, ""));

        } catch (Exception e) {
            e.printStackTrace();
            return msg;
        }
    }

    /**
     * 处理私信消息
     *
     * @param msgInfo 消息体
     * @param byPush 是否为推送
     * @param tipMessage 提示消息
     */
	private void handlePrivateMessage(MsgInfo msgInfo, boolean byPush, String tipMessage) {
		try {
			msgInfo.msg = msgInfo.msg.replace("+", "%20");
            // Stays 0 when no user is logged in or the lookup throws. In that case any message
            // with a nonzero touid is treated as addressed to another account.
            long loginUid = 0L;
			try {
				loginUid = UserSession.getUser().getUid();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ContentValues values = buildMessageValues(msgInfo);

			// Messages for another known account go only to that account's own database, and only
			// when act is empty or a read-message action. No listener, badge or notification is
			// involved.
			if (msgInfo.touid != loginUid && msgInfo.touid != 0) {
				if (TextUtils.isEmpty(msgInfo.act)
						|| msgInfo.act.startsWith(READMSG_ACTION)) {
					MessageMetaDBHelper dbInstance = new MessageMetaDBHelper(msgInfo.touid + "");
					dbInstance.addRecvMessage(values, byPush);
					dbInstance.close();
				}
			} else {
				// Messages for the current user, or with touid 0, go to the shared message
				// database and notify the badge listener before any display decision is made.
				DatabaseManager.getMessageDbHelper().addRecvMessage(values, byPush);
				if (null != badgeListener) {
					badgeListener.onMenuItemClick(UNREAD_COUNT_CODE);
				}

				Intent intent = null;
				if (!TextUtils.isEmpty(msgInfo.act)
						&& msgInfo.act.startsWith(READBYTE_ACTION)) {
					// Registered listeners get the message first. A notification is shown only
					// when dispatchToListeners returns false and the message came by push.
					if (!dispatchToListeners(context, msgInfo, byPush)) {
						if (byPush) {
							intent = buildIntent(msgInfo);
							showNotification(MSG_NOTIFY_ID, context,
									context.getString(R.string.app_name),
									context.getResources().getString(R.string.note_have_a_msg_from) +
									values.getAsString("nick_name") +
									context.getResources().getString(R.string.note_private_msg),
									tipMessage, 0, R.drawable.icon, intent);
						}
					}
				} else if (ApplicationInit.messageScreenOpen) {
					// While the message screen is open, it is told through the observable and no
					// listener or notification is used.
					PrivateMessageObservable.getInstance()
							.notifyReadMsg(msgInfo.act);
				} else {
					if (!dispatchToListeners(context, msgInfo, byPush)) {
						if (byPush) {
							intent = buildIntent(msgInfo);
							showNotification(MSG_NOTIFY_ID, context,
									context.getString(R.string.app_name),
									context.getResources().getString(R.string.note_have_a_msg_from) + msgInfo.nick +
									context.getResources().getString(R.string.note_private_msg),
									tipMessage, 0,
									R.drawable.icon, intent);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 构建消息的ContentValues对象
     *
     * @param msgInfo 消息体
     * @return a ContentValues
     */
	private ContentValues buildMessageValues(MsgInfo msgInfo) {
		// Maps a MsgInfo onto the message table's columns and marks it as received, sent
		// successfully and unread. ts_long is ts parsed with MESSAGE_TIME_FORMAT, and ts1 takes
		// ts2.
		ContentValues values = new ContentValues();
		values.put("uid", msgInfo.uid);
		values.put("nick_name", msgInfo.nick);
		values.put("head_url", msgInfo.head);
		values.put("msg", msgInfo.msg);
		values.put("ts", msgInfo.ts);
		values.put("msgid_s", msgInfo.msgid);
		values.put("type", msgInfo.type);
		values.put("act", msgInfo.act);
		values.put("send_success", Boolean.TRUE);
		values.put("is_reply", Boolean.FALSE);
		values.put("show_time", Boolean.FALSE);
		values.put("is_read", Boolean.FALSE);

		values.put("type", msgInfo.type);
		values.put("act", msgInfo.act);
		values.put("ts_long", AppUtils.parseTimeMillis(
				msgInfo.ts, MessageMetaDBHelper.MESSAGE_TIME_FORMAT));
		values.put("ts1", msgInfo.ts2);
        values.put("isVip", msgInfo.isvip);

		values.put("headframeurl", msgInfo.headFrameUrl);

		return values;
	}

	/**
	 * 从Bundle中获取MsgInfo
	 *
	 * @param bundle 包含MsgInfo的bundle对象
	 * @return MsgInfo
	 */
	public static MsgInfo parseMsgInfoFromBundle(Bundle bundle) {
		// The bundle is turned back into JSON and parsed, so this reverses msgInfoToBundle. A
		// msgid of 0, which is also what a missing msgid parses to, rejects the bundle.
		MsgInfo msgInfo = parseMsgInfo(BundleJsonUtil.bundleToJson(bundle));
		if (msgInfo == null || msgInfo.msgid == 0) {
			return null;
		}
		return msgInfo;
	}

	public static MsgInfo parseMsgInfo(String content) {
        if (content == null) {
            return null;
        }

        try {
            // The opt getters do not throw on missing keys: absent numbers become 0 and absent
            // strings become empty. Only malformed JSON reaches the catch.
            JSONObject msgobject = new JSONObject(content);
            // MsgInfo is a non-static inner class, so it is created through the ProtocolData
            // instance.
            MsgInfo msgData = ProtocolData.getInstance().new MsgInfo();
            msgData.msgid = msgobject.optLong("msgid");
            msgData.uid = msgobject.optLong("uid");
            msgData.touid = msgobject.optLong("touid");
            msgData.nick = msgobject.optString("nick");
            msgData.head = msgobject.optString("head");
            msgData.msg = msgobject.optString("msg");
            msgData.ts = msgobject.optString("ts");
            msgData.type = msgobject.optInt("type");
            msgData.act = msgobject.optString("act");
            msgData.ts2 = msgobject.optLong("ts2");
            msgData.source = msgobject.optInt("source");
            msgData.isvip = msgobject.optInt("isvip");

            return msgData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

	public static final Bundle msgInfoToBundle(MsgInfo data) {
		// Serialised with fastjson and converted to a Bundle; parseMsgInfoFromBundle reads it
		// back.
		return BundleJsonUtil.jsonToBundle(JSON.toJSONString(data));
	}

	private PushManager(Context context) {
		// Only the application context is kept, so the long-lived singleton holds no activity
		// reference. A null context leaves the field null.
		if (context != null) {
			this.context = context.getApplicationContext();
		}
	}

	public static PushManager getInstance(Context context) {
		// The context passed on the first call is the one kept; contexts passed on later calls are
		// ignored.
		if (null == instance) {
			instance = new PushManager(context);
		}

		return instance;
	}

	/** 注册监听列表  */
	private ArrayList<PushMessageListener> listeners = new ArrayList<PushMessageListener>();

	/**
	 * 将消息分发给注册的监听器
	 *
	 * @param context a Context
	 * @param msgInfo a MsgInfo
	 * @param byPush whether this msg send by push or not
	 * @return 满足分发条件时返回true，否则返回false
	 */
	private boolean dispatchToListeners(Context context, MsgInfo msgInfo, boolean byPush){
		boolean isListened = false;
		// Returns true whenever the reading flag or the message-listening flag is set, even if no
		// listener is registered, and callers then skip the notification.
		if(ApplicationInit.isReading || ApplicationInit.messageListening){
			isListened = true;

			if(null != this.listeners){
				// Listeners are copied under the lock and called outside it, so a callback can add
				// or remove listeners without a concurrent-modification error.
				ArrayList<PushMessageListener> snapshot;
				synchronized (this.listeners) {
					snapshot = new ArrayList<PushMessageListener>(this.listeners);
				}
				for (PushMessageListener pushMessageListener : snapshot) {
					if(null != pushMessageListener){
						pushMessageListener.onNewMessageReceive(msgInfo, byPush);
					}
				}
			}
		}
		return isListened;
	}

    /**
     * show a notification
     *
     * @param notificationId id of notification
     * @param context a Context
     * @param ticker notification ticker
     * @param contentTitle notification title
     * @param contentText notification message
     * @param time unused
     * @param iconId id of notification icon
     * @param intent the Intent object should be launch when click on notification
     */
	private void showNotification(int notificationId, Context context,
			String ticker, String contentTitle, String contentText, int time,
			int iconId, Intent intent) {
		int id = notificationId;
		NotificationManager notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(context);
		NotificationCompat.Builder notification = builder;
		notification.setSmallIcon(iconId);
		notification.setTicker(ticker);
		notification.setShowWhen(true).setWhen(System.currentTimeMillis());
		notification.setContentTitle(contentTitle);
		notification.setContentText(contentText);

		// The analytics hooks wrap PendingIntent creation and notify so the SDK can track the
		// notification. With request code 0 and FLAG_UPDATE_CURRENT, an intent equal to an earlier
		// one reuses that PendingIntent with the new extras.
		PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(pendingIntent);
		Notification n = notification.build();
        // Auto-cancel removes the notification when it is tapped. Assigning defaults overwrites
        // whatever defaults the builder set, leaving only the sound.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_SOUND;
		notifyManager.notify(id, n);
        PushAutoTrackHelper.onNotify(notifyManager, id, n);
	}

	/**
	 * 增加新消息监听器
	 *
	 * @param l 要增加的监听器
	 */
	public void addListener(PushMessageListener l){
		// Synchronised on the list itself, which is the same lock dispatchToListeners takes for
		// its snapshot.
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	/**
	 * 删除已有的消息监听器
	 *
	 * @param l 要删除的监听器
	 */
	public void removeListener(PushMessageListener l){
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	public void handlePush(MsgInfo msgInfo,String tipMessage){
		// Entry point for messages that arrived by push.
		handleMessage(msgInfo, true,tipMessage);
	}

    /**
     * 处理新消息
     * 当消息为拉取消息时，开始拉取流程，在拉取流程中，将依次取出解析后消息逐一调本方法
     *
     * @param msgInfo 消息内容
     * @param byPush 该消息是否为推送
     * @param tipMessage the message show in notification
     */
	@SuppressWarnings("deprecation")
	public void handleMessage(MsgInfo msgInfo, boolean byPush, String tipMessage) {
		String message = "======msgData="+msgInfo+"=================isPush="+byPush;
		int msgType = msgInfo.type;

		// Only a pushed pull-type message starts a pull. Pulled items arrive with byPush false, so
		// a pulled pull-type item falls through the branches below with no effect unless its act
		// is a read-message action.
		if (byPush && TYPE_PULL_MESSAGE == msgType) {
            /* 若当前消息是拉取消息，则进行拉取消息 */
			pullMessages();
			return;
		}

		String content;
		// Read-online and voice-player notices keep the raw body. Other messages show tipMessage
		// when it is given, otherwise the body with its first anchor stripped.
		boolean useRawMessage = msgInfo.type == TYPE_NOTICE
				&& (msgInfo.act.startsWith(READONLINE_ACTION)
						|| msgInfo.act.startsWith(TOVOICEPLAYER_ACTION));
		if (!useRawMessage) {
			if (TextUtils.isEmpty(tipMessage)) {
                // 正文过滤A标签避免多余文本出现在通知栏
				content = removeALabel(msgInfo.msg);
			} else {
				content = tipMessage;
			}
		} else {
			content = msgInfo.msg;
		}

		// A message is private if it is type 1 or its act starts with the read-message prefix,
		// whatever its type.
		if (TYPE_PRIVATE_MSG == msgType
				|| (!StringUtil.isEmpty(msgInfo.act) && msgInfo.act.startsWith(READMSG_ACTION))) {
			// 处理私信消息
			handlePrivateMessage(msgInfo, byPush, content);
		} else if (msgType == TYPE_NOTICE) {
			if (TextUtils.isEmpty(msgInfo.act)) {
				// A notice with no act opens GuideActivity with the whole message as extras, and
				// only when it was pushed.
				if (byPush) {
					Intent intent = new Intent(context, GuideActivity.class);
					intent.putExtras(msgInfoToBundle(msgInfo));
					showNotification(ACTION_NOTIFY_ID, context,
							context.getString(R.string.app_name), context
									.getResources().getString(R.string.note_have_a_msg),
							content, 0, R.drawable.icon,
							intent);
				}
			} else if (msgInfo.act.startsWith(READBYTE_ACTION)) {
				if (byPush) {
					// buildIntent sends readbyte acts to GuideActivity through its generic
					// ndaction branch.
					Intent intent = buildIntent(msgInfo);
					showNotification(ACTION_NOTIFY_ID, context,
							context.getString(R.string.app_name), context
									.getResources().getString(R.string.note_have_a_msg),
							content, 0, R.drawable.icon,
							intent);
				}
			} else if (msgInfo.act.startsWith(READONLINE_ACTION)) {

				// book comes from the URL inside act and is needed below to look up the
				// chapter-push record.
				String url = NdAction.ActionData.parse(msgInfo.act).getUrl();
				Book book = UrlActions.parseBookUrl(url);
				if (byPush) {
					Intent intent = buildIntent(msgInfo);
					showNotification(
							ACTION_NOTIFY_ID,
							context,
							context.getString(R.string.app_name),
							TextUtils.isEmpty(tipMessage) ? context
									.getResources().getString(R.string.note_have_a_msg) : tipMessage,
							content,
							0, R.drawable.icon, intent);
				}

				// Pushed read-online notices also prefetch the chapter catalogue around the new
				// chapters and record the last pushed index. A book with no chapter-push record
				// stops here, after its notification has been shown.
				if (byPush) {
					final int maxShowLeastPushChapterNum = 100;

					BookRecord recoItem = ChapterPushManager
							.queryChapterPush(book.getId());
					if (null == recoItem) {
						return;
					}

					final int lastShowChapterIdx = ChapterPushBroadcastReceiver
							.getLastPushIndex(book);
					// Index of the last chapter before the new ones. For example, 250 chapters
					// with 3 new gives 246.
					final int newLastChapterIdx = (recoItem.chapterCount - recoItem.newChapterCount) - 1;
					// If the last notified chapter comes before that index, nothing is
					// preselected. Otherwise the chapter is preselected when it is marked
					// selected, and flagged missing when it is not.
					if (lastShowChapterIdx < newLastChapterIdx) {
						recoItem.selectedChapterIndex = -1;
					} else {
						final boolean isSelected = ChapterPushBroadcastReceiver
								.isChapterSelected(book, newLastChapterIdx);
						if (isSelected) {
							recoItem.selectedChapterIndex = newLastChapterIdx;
						} else {
							recoItem.selectedChapterIndex = -1;
							recoItem.chapterMissing = true;
						}
					}
					// 1-based catalogue page of that chapter at 100 chapters per page; index 246
					// gives page 3.
					final int pageIndex = newLastChapterIdx
							/ maxShowLeastPushChapterNum + 1;
					// Arguments travel as a positional array (record, page size, page index,
					// message, book) and are read back with instanceof checks. A null record, or a
					// page size or index left at -1, skips the load.
					new AsyncTask<Object, Void, Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							BookRecord bookRecord = null;
							int pageSize = -1;
							int pageIndex = -1;
							MsgInfo msgInfo = null;
							Book book = null;

							if (params[0] instanceof BookRecord) {
								bookRecord = (BookRecord) params[0];
							}
							if (params[1] instanceof Integer) {
								pageSize = (Integer) params[1];
							}
							if (params[2] instanceof Integer) {
								pageIndex = (Integer) params[2];
							}
							if (params[3] instanceof MsgInfo) {
								msgInfo = (MsgInfo) params[3];
							}

							if (params[4] instanceof Book) {
								book = (Book) params[4];
							}

							if (bookRecord != null && pageIndex != -1
									&& pageSize != -1) {
								ChapterCatalog catalog = new ChapterCatalog();
								String bookName = book == null ? "" : book
										.getName();
								String rawVersion = msgInfo != null ? msgInfo.act
										: "";
								try {
									// Loads the page holding the last pre-existing chapter,
									// passing the read-online version parsed from act.
									catalog.loadChaptersWithCache(bookRecord.bookId,
											bookRecord.siteId, bookName, pageIndex,
											pageSize, true,
											AppUtils.parseReadOnline(rawVersion),
											"PUSH");

									// Page of the newest chapter. For example, 250 chapters gives
									// 249/100+1 = 3, which equals pageIndex, so nothing more is
									// loaded; 320 chapters gives page 4, which is loaded too,
									// without the version.
									final int lastPage = (bookRecord.chapterCount - 1)
											/ pageSize + 1;
									if (lastPage > pageIndex) {
										catalog.loadChaptersWithCache(bookRecord.bookId,
												bookRecord.siteId, bookName,
												lastPage, pageSize, true, null,
												"PUSH");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Recorded even when loading threw, so the next push compares
								// against the newest chapter index.
								ChapterPushManager.setLastPushedIndex(
										bookRecord.bookId,
										bookRecord.chapterCount - 1);
							}
							return null;
						}

					}.executeOnExecutor(ThreadPools.EXECUTOR, recoItem,
							maxShowLeastPushChapterNum, pageIndex, msgInfo,
							book);
				}
			} else if (msgInfo.act.startsWith(TOVOICEPLAYER_ACTION)) {

				// Voice-player notices are shown whether or not they were pushed, but only when
				// buildIntent returns an intent, which needs type=1 in the act URL.
				Intent intent = buildIntent(msgInfo);
				if (intent != null) {
					showNotification(ACTION_NOTIFY_ID, context,
							context.getString(R.string.app_name), TextUtils.isEmpty(tipMessage) ? context
									.getResources().getString(R.string.note_have_a_msg)
									: tipMessage,content,
							0, R.drawable.icon, intent);
				}

			} else if (!msgInfo.act.startsWith(ACTION_PREFIX)) {

				// An act without the ndaction: prefix is treated as a web address and opens the
				// browser screen, also whatever byPush is. Other ndaction: acts, and types that
				// are neither notice nor private, produce nothing.
				Intent intent = buildIntent(msgInfo);
				showNotification(ACTION_NOTIFY_ID, context,
						context.getString(R.string.app_name), context
								.getResources().getString(R.string.note_have_a_msg), content,
						0, R.drawable.icon, intent);
			}
		}
	}

	public Intent buildIntent(MsgInfo data) {
		if (data == null) {
			return null;
		}

        Intent intent;
        if (StringUtil.isEmpty(data.act)) {
            return null;
        }

        // Reuses the storage column mapping so the chat screen gets the sender's uid, nick,
        // avatar, frame and VIP flag.
        ContentValues values = buildMessageValues(data);
        if (data.act.startsWith(READMSG_ACTION)) {
            intent = new Intent();
            MessageMetaData.Entry readedUser = new MessageMetaData.Entry();
            readedUser.uid = values.getAsString("uid");
            // isVip falls back to 0 when the column is null.
            readedUser.isVip = values.getAsInteger("isVip") == null ? 0 : values.getAsInteger("isVip");
            readedUser.headFrameUrl = values.getAsString("headframeurl");
            readedUser.headUrl = values.getAsString("head_url");
            readedUser.nickName = values.getAsString("nick_name");
            intent.putExtra("message_user", readedUser);
            // A unique action makes each intent distinct. PendingIntent.getActivity with
            // FLAG_UPDATE_CURRENT then creates a new PendingIntent instead of overwriting the
            // extras of an earlier message's notification.
            intent.setAction("" + System.currentTimeMillis());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, SamsDetailActivity.class);
            intent.putExtra("isFromRabbitMq", true);
        }else if(data.act.startsWith(TOVOICEPLAYER_ACTION)){
			String url = NdAction.ActionData.parse(data.act).getUrl();
			Uri uri;
			// A non-network URL is wrapped as the query of a fixed http URL so that Uri can read
			// its id, type and imgurl parameters.
			if(URLUtil.isNetworkUrl(url)){
				uri = Uri.parse(url);
			} else{
				uri = Uri.parse("http://www.baidu.com?"+url);
			}
			String id = uri.getQueryParameter("id");
			String type = uri.getQueryParameter("type");
			String imgUrl = uri.getQueryParameter("imgurl");
			intent = buildVoiceIntent(id,type,imgUrl);
        } else if (data.act.startsWith(ACTION_PREFIX)) {
            intent = new Intent(context, GuideActivity.class);
            intent.putExtras(msgInfoToBundle(data));
        } else {
            Bundle args = new Bundle();
            boolean hasParams = false;
            // Tells the helper that appends base parameters whether act already contains a query
            // string.
            if (data.act.contains("?")) {
                hasParams = true;
            }
            args.putString("code_visit_url", NetWriter.addBaseParatoUrl(data.act, hasParams));
            intent = new Intent(context, ShowInfoBrowserActivity.class);
            intent.putExtras(args);
		}
		return intent;
	}
	private Intent buildVoiceIntent(String id,String type,String imgUrl){
		Intent intent = null;
		// Only type "1" yields an intent; "2", any other value and a missing type give null.
		if(TextUtils.equals(type,"1")){
			intent = new Intent(context,RealVoiceActivity.class);
			intent.putExtra(RealVoiceActivity.bookIdExtra,id);
		}else if(TextUtils.equals(type,"2")){
			return null;
		}
		return intent;
	}

    /**
     * 拉取消息，在收到拉取类型的消息时调用
     */
	public void pullMessages() {
		try {
			// 创建拉取消息的命令
			String strUrl = new NetWriter().url(3011);
			NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
			// Off the main thread the pull runs synchronously and its list is handled inline. On
			// the main thread it is submitted asynchronously and handled in the listener callback.
			if(Looper.myLooper() != Looper.getMainLooper()){
				ProtocolData.Response_3011 response_3011 = netDataManager.pullCached(
						DataSourceType.ACT, 7001, strUrl, ProtocolData.Response_3011.class);
				if (response_3011 != null && response_3011.msgList != null && response_3011.msgList.size() > 0) {
					for (MsgInfo msgData : response_3011.msgList) {
						// With byPush false, no further pull starts, and the notice branches
						// guarded by byPush show nothing.
						handleMessage(msgData, false,"");
					}
				}
				loading = false;
			}else{
                netDataManager.submitPullIfExpired(DataSourceType.ACT, 3011, strUrl, ProtocolData.Response_3011.class, null, null, new DataListener<ProtocolData.Response_3011>() {
					@Override
					public void onPulled(int id, ProtocolData.Response_3011 response_3011, DataResult dataResult) {
						//拉取消息成功
						if (response_3011 != null &&
								response_3011.msgList != null &&
								response_3011.msgList.size() > 0) {
							for (MsgInfo msgData : response_3011.msgList) {

								handleMessage(msgData, false,"");
							}
						}
						loading = false;
					}
					@Override
					public void onError(int id, int code, DataResult dataResult) {
						// An error only clears loading; exceptions are passed to the shared helper
						// below.
						loading = false;
					}
					@Override
					public void onException(int id, int code, DataResult dataResult, Throwable e) {
						DataListenerHelper.notifyException(this,id,code,dataResult,e);
					}
				}, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This listener is told through UNREAD_COUNT_CODE each time a private message for the current
	 * user is stored.
	 */
	public void setBadgeListener(HeadGridLinearLayout.HeadGridListener badgeListener) {
		this.badgeListener = badgeListener;
	}
}
