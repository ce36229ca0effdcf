/*
 * Static helpers for the personal-zone detail screens. They read the list of Entry descriptors
 * from a raw XML resource, and can pick one by a Meta enum's position. They also build and submit
 * message and favourite requests through NetDataManager, each identified by a numeric request
 * code. Before submitting, the message operations check their required ids; when one is empty they
 * report onError with -104 to the callback and send nothing. The launch helpers put an Entry into
 * an intent as the extra that MetaDetailActivity reads back.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.common.CommonConstants;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DataResult;
import com.tormelin.netprotocol.NdResultData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.NdAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetaDetailHelper {
	/**
	 * Positional format: argument 1 is the base string and argument 2 the new name.
	 */
	public final static String URL_FORMAT_RE_NICK_NAME = "%1$s&newname=%2$s";
	public final static String RETRACT_URL = "Service/AccountInfoService.aspx?qt=%d";

	public final static String URL_FORMAT_ALL_FAVORITE = "%1$s&resType=%2$d&imei=%3$s";

	public final static String URL_FORMAT_FAVORITE = "%1$s&bookid=%2$s&resType=%3$d&imei=%4$s";
	
	/**
	 * Shared by removeMyMessage and removeMyMessageList; the arguments are the base, then autoid,
	 * sendid and recid in that order.
	 */
	public final static String URL_FORMAT_DELETE_MESSAGE = "%1$s&autoid=%2$s&sendid=%3$s&recid=%4$s";
	public final static String URL_UPDATE_MESSAGE_STATE = "%1$s&sendid=%2$s&recid=%3$s";

	public final static String URL_FORMAT_URGE_UPDATE_COUNT = "%1$s&urgeUpdateCount=%2$d";

	/**
	 * Child element names read from each item element of the raw XML.
	 */
	private static final String XPATH_DATA = "data";
	private static final String XPATH_TITLE = "title";
	private static final String XPATH_ALIAS = "alias";
	private static final String XPATH_CODE = "code";
	private static final String XPATH_ITEM = "item";
	private static final String XPATH_ICON = "icon";

	/**
	 * 根据消息发送者和内容判断是否显示
	 * @param sendId 发送者
	 * @return true显示
	 */
	public static boolean checkMsgId(String sendId, String content) {
		// For example, checkMsgId("1000001", "hi") returns false, as does any call whose content
		// is "99999"; checkMsgId("5", "hi") returns true.
		if("1000000".equals(sendId) || "99999".equals(content)|| "1000001".equals(sendId)){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Serializable so it can travel as the CODE_META_DATA intent extra set by the toMetaDeatil
	 * methods.
	 */
	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * getLocalMetadatas does not fill iconResURL or noCount.
		 */
		public String code, alias, title, data, iconResURL;
		public int iconResId, noCount;
		public Templet templet;

		/**
		 * Matching calls equals on the constant's tag, so a null or unknown value safely yields
		 * auto. For example, "2" gives temp2 and "3" gives auto.
		 */
		public static Templet getTemplet(String xmlValue) {
			if (Templet.temp1.tag.equals(xmlValue)) {
				return Templet.temp1;
			} else if (Templet.temp2.tag.equals(xmlValue)) {
				return Templet.temp2;
			}
			return Templet.auto;
		}

		/**
		 * tag is the value matched from XML; code is the second constructor argument, empty for
		 * every constant except temp2.
		 */
		public enum Templet {
			auto("auto",""), temp1("1",""), temp2("2","Templ2");

			private Templet(String v,String srcId) {
				this.tag = v;
				this.code = srcId;
			}

			public String tag ;
			public String code ;

		}
	}

	/**
	 * Parses the raw XML again on every call. An empty list comes back when parsing fails or there
	 * are no item children; otherwise entries keep the XML order.
	 */
	public static ArrayList<Entry> getLocalMetadatas() {
		final ArrayList<Entry> _result = new ArrayList<MetaDetailHelper.Entry>(0);
		Document document = XmlUtils.parseDocument(ApplicationInit.appContext.getResources().openRawResource(R.raw.metadata_personal));
		if (document == null)
			return _result;

		Element appLablesElem = document.getDocumentElement();

		List<Element> items = XmlUtils.getChildElements(appLablesElem, XPATH_ITEM);
		if (items == null || items.isEmpty())
			return _result;

		_result.clear();
		_result.ensureCapacity(items.size());

		for (Element item : items) {
			if (item == null)
				continue;
			Entry _temp = new Entry();
			// Every loaded entry gets auto here; getTemplet is not consulted in this loop.
			_temp.templet = Entry.Templet.auto;
			_temp.code = XmlUtils.getChildText(item, XPATH_CODE);
			_temp.alias = XmlUtils.getChildText(item, XPATH_ALIAS);

			// The title child holds a string resource name. If getStringId yields 0 for it, the
			// title becomes "" rather than failing.
			int titleId = ResourceUtil.getStringId(XmlUtils.getChildText(item, XPATH_TITLE));
			_temp.title = titleId == 0 ? "" : ResourceUtil.getString(titleId);


			String iconResStr = XmlUtils.getChildText(item, XPATH_ICON);
			// The icon text is resolved as a drawable name in the app package; 0 means not found
			// and falls back to R.drawable.icon.
			int iconResId = ApplicationInit.appContext.getResources().getIdentifier(iconResStr, "drawable", ApplicationInit.appContext.getPackageName());
			if (iconResId == 0) {
				iconResId = R.drawable.icon;
			}

			_temp.iconResId = iconResId;
			_temp.data = XmlUtils.getChildText(item, XPATH_DATA);

			_result.add(_temp);
		}

		return _result;
	}
	
	/**
	 * Selection is purely positional: ordinal 2 takes the third XML item. The XML item order must
	 * therefore follow the Meta enum's declaration order. Returns null when meta is null or the
	 * list is shorter than the ordinal.
	 */
	public static Entry getPersonalDataEntry(MetaDetail.Meta meta){
		Entry _entry = null;
		if (meta == null)
			return _entry;
		ArrayList<Entry> personalList = MetaDetailHelper.getLocalMetadatas();
		int position = meta.ordinal();
		if (personalList == null || personalList.isEmpty()
				|| (position >= personalList.size()))
			return _entry;
		
		_entry = personalList.get(meta.ordinal());
		
		return _entry;
	}

	/**
	 * Null entries, empty keys and null values are skipped, and other values are written via
	 * toString. For example, {a=1, ""=x, b=null} appends only a=1 before url(qt) builds the
	 * address.
	 */
	public static String getUrl(int qt, ContentValues params) {
		NetWriter netWriter = new NetWriter();
		if (params != null && params.size() > 0) {
			for (Map.Entry<String, Object> entry : params.valueSet()) {
				if (entry == null)
					continue;
				String key = entry.getKey();
				if (TextUtils.isEmpty(key))
					continue;

				Object value = entry.getValue();
				if (value == null)
					continue;
				netWriter.append(key, value.toString());
			}
		}

		return netWriter.url(qt);
	}
	
	/**
	 * 清空所有消息
	 */
	public static void removeAllMessage(NetDataManager manager,
			DataListener<NdResultData> callback) {
		if (manager == null) {
			return;
		}

		// Request 3003 uses CommonConstants' empty string as its whole argument text; there are no
		// other parameters.
		manager.queryNdData(
				3003,
				CommonConstants.getEmptyString(),
				null, callback);
	}
	
	/**
	 * 清空所有收藏
	 */
	public static void removeAllFavorite(NetDataManager manager, int qt,
			DataResult dataResult, DataListener<ProtocolData.BaseResponse> callback) {
		if (manager == null) {
			return;
		}
		
		NetWriter netWriter = new NetWriter();
		
		// The request is built and submitted as 3005 whatever qt the caller passes.
		String url = netWriter.url(3005);
		
		manager.submitPullIfExpired(DataSourceType.QT,
				3005, url, 
				ProtocolData.BaseResponse.class, 
				dataResult, 
				null, 
				callback, 
				true);
	}
	
	/**
	 * 删除收藏
	 * @param manager
	 * @param qt
	 * @param dataResult
	 * @param callback
	 */
	public static void removeFavorite(NetDataManager manager,String bookId, int qt,
			DataResult dataResult, DataListener<ProtocolData.BaseResponse> callback){
		if (manager == null) {
			return;
		}
		
		NetWriter netWriter = new NetWriter();
		// The book id is the only parameter, under the key "BookId"; the request is submitted as
		// 3004 regardless of qt.
		netWriter.append("BookId", bookId);
		
		String url = netWriter.url(3004);
		
		manager.submitPullIfExpired(DataSourceType.QT,
				3004, url, 
				ProtocolData.BaseResponse.class, 
				dataResult, 
				null, 
				callback, 
				true);
	}
	public static void toMetaDeatil(Activity ctx, Entry metaDetailData, Bundle bundle){
		// Same as the four-argument form with no action data.
		toMetaDeatil(ctx, metaDetailData, bundle, null);
	}
	public static void toMetaDeatil(Activity ctx, Entry metaDetailData, Bundle bundle,NdAction.ActionData actionData) {
		if (ctx == null) {
			return;
		}

		// NdAction builds the intent from the action data. The Entry is put after the bundle, so
		// it overrides any CODE_META_DATA key the bundle carries.
		Intent intent = NdAction.createIntent(ctx, actionData, MetaDetailActivity.class);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		
		intent.putExtra(MetaDetailActivity.CODE_META_DATA, metaDetailData);
		ctx.startActivity(intent);
		
	}
	public static void toMetaDeatil(Activity ctx, Entry metaDetailData, Bundle bundle,int requestCode) {
		if (ctx == null) {
			return;
		}

		// Unlike the startActivity variant, no action data is involved; the result comes back to
		// ctx under requestCode.
		Intent intent = new Intent(ctx,
				MetaDetailActivity.class);

		if (bundle != null) {
			intent.putExtras(bundle);
		}

		intent.putExtra(MetaDetailActivity.CODE_META_DATA, metaDetailData);
		ctx.startActivityForResult(intent, requestCode);
		
	}
	
	/**
	 * 删除某条消息
	 * @param manager
	 * @param autoId
	 * @param sendId
	 * @param recId
	 * @param callback
	 */
	public static void removeMyMessage(NetDataManager manager,String autoId,
			String sendId,String recId, DataListener<NdResultData> callback) {
		if (manager == null) {
			return;
		}
		
		// autoId is required. When it is empty, the callback gets onError(3001, -104, null)
		// synchronously and no request is made.
		if (TextUtils.isEmpty(autoId)) {
			if (callback != null) {
				callback.onError(3001, -104, null);
			}
			
			return;
		}
		
		manager.queryNdData(
				3001,
				String.format(URL_FORMAT_DELETE_MESSAGE,
                        CommonConstants.getEmptyObject(), autoId,
                        sendId, recId),
				null, callback);
		
	}
	
	/**
	 * 删留言列表
	 * @param manager
	 * @param autoId
	 * @param sendId
	 * @param recId
	 * @param callback
	 */
	public static void removeMyMessageList(NetDataManager manager,String autoId,
			String sendId,String recId, DataListener<NdResultData> callback){
		if (manager == null) {
			return;
		}
		
		// For list deletion, sendId and recId are required, while autoId may be empty.
		if (TextUtils.isEmpty(sendId) || TextUtils.isEmpty(recId)) {
			if (callback != null) {
				callback.onError(3002, -104, null);
			}
			
			return;
		}
		
		manager.queryNdData(
				3002,
				String.format(URL_FORMAT_DELETE_MESSAGE,
                        CommonConstants.getEmptyObjectAlt(), autoId,
                        sendId, recId),
				null, callback);
	}
	
	/**
	 * 更新留言的状态
	 * @param manager
	 * @param sendid
	 * @param recipientId
	 * @param callback
	 */
	public static void updateMessageState(NetDataManager manager,String sendid,String recipientId,
			DataListener<NdResultData> callback) {
		if (manager == null) {
			return;
		}
		
		// Only sendid is checked; recipientId is formatted in as given, even if null or empty.
		if (TextUtils.isEmpty(sendid)) {
			if (callback != null) {
				callback.onError(2004, -104, null);
			}
			
			return;
		}
		
		manager.queryNdData(
				2004,
				String.format(URL_UPDATE_MESSAGE_STATE,
                        CommonConstants.getEmptyObjectOther(),
                        sendid, recipientId),
				null, callback);
	}
	
	/**
	 * 发送留言
	 * @param manager
	 * @param sendid
	 * @param newName
	 * @param content
	 * @param callback
	 */
	public static void sendMeaasge(NetDataManager manager,String sendid,String newName, String content, 
			DataListener<NdResultData> callback) {
		if (manager == null) {
			return;
		}

		// All three inputs must be non-empty, otherwise onError(2003, -104, null) fires and
		// nothing is sent.
		if (TextUtils.isEmpty(sendid) 
				|| TextUtils.isEmpty(newName)
				|| TextUtils.isEmpty(content)) {
			if (callback != null) {
				callback.onError(
                        2003,
						-104, null);
			}

			return;
		}

		String nickName = newName;
		String messageContent = content;
		
		// If encoding throws, the exception is only logged. Whichever value had not yet been
		// encoded is sent raw.
		try {
			nickName = UrlEncoder.encodeWithCharset(nickName, "utf-8");
			messageContent = UrlEncoder.encodeWithCharset(content, "utf-8");
		} catch (Exception e) {
			Logger.d(e);
		}

		if (!TextUtils.isEmpty(sendid)) {
			// The query is built by appending to the base string. For example, sendid "42" gives
			// "…&sendid=42&nickname=<encoded name>&content=<encoded text>".
			manager.queryNdData(
					2003,
					new StringBuilder(CommonConstants.getEmptyStringAlt())
							.append("&sendid=").append(sendid)
							.append("&nickname=").append(nickName).append("&content=")
							.append(messageContent).toString(), null, callback);
		}
		
	}
}
