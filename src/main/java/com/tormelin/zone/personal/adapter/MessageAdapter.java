/*
 * Shows message-thread rows with avatar, name, time, a preview line, an unread count and an
 * official marker. setList passes the entries through MsgTransform.updateXmlMsgTranform before
 * storing them in the base adapter. getView then chooses the preview text from each entry's
 * msgTrans when present, or from the raw msg otherwise. One boolean resource switches the time
 * format, the form of the official marker and the width rule for the name.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.personal.MsgTransform;

import java.io.File;
import java.util.List;

public class MessageAdapter extends SelectableDataAdapter<MessageMetaData.Entry> {
	private Activity activity;

	public MessageAdapter(Activity context) {
		super(context);
		this.activity = context;
	}

    public void setList(List<MessageMetaData.Entry> datas) {
        // Entries are transformed before being stored, so data set through this method has its
        // msgTrans prepared for getView.
        MsgTransform.updateXmlMsgTranform(datas);
        super.setDataArray(datas);
    }

    public static class MessageViewHolder {
		public UserHeadView avatar;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView num;
		public ImageView official;
		public View official_text;
		public View more;
		public MessageMetaData.Entry entry;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder messageViewHolder = null;
		if (convertView != null) {
			Object holder = convertView.getTag();
			if (holder != null && holder instanceof ViewHolder) {
				messageViewHolder = (MessageViewHolder) holder;
			}
		}
		if (messageViewHolder == null) {
			convertView = View.inflate(activity, R.layout.meta_message_item,
					null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			messageViewHolder = new MessageViewHolder();
			convertView.setTag(messageViewHolder);
			messageViewHolder.avatar = (UserHeadView) convertView
					.findViewById(R.id.avatar);
			messageViewHolder.name = (TextView) convertView
					.findViewById(R.id.name);
			messageViewHolder.time = (TextView) convertView
					.findViewById(R.id.time);
			messageViewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			messageViewHolder.num = (TextView) convertView.findViewById(R.id.num);
			messageViewHolder.more = convertView.findViewById(R.id.more);
			messageViewHolder.official = (ImageView) convertView
					.findViewById(R.id.official);
			messageViewHolder.official_text = convertView.findViewById(R.id.official_text);
		}

		final MessageMetaData.Entry entry = getItem(position);
		messageViewHolder.entry = entry;
		String name = entry.nickName;
		messageViewHolder.avatar.setHeadUrl(entry.headUrl);
		messageViewHolder.avatar.setVip(entry.isVip == 1, entry.headFrameUrl);
		messageViewHolder.name.setText(name);
		// Read on every bind. When true, dates use the relative format, the official marker shows
		// as text, and the name may wrap its content.
		boolean isEnglishExclusive = ResourceUtil.getBoolean2(R.bool.is_use_utc_time_zone);
		if (isEnglishExclusive){
			messageViewHolder.time.setText(AppUtils.formatRelativeDate(entry.ts));
		}
		else
		{
			messageViewHolder.time.setText(AppUtils.formatPrettyDate(entry.ts));
		}
		String str = null;
		// Preview rules: type 1 gives the picture label plus content, and type 2 the book label
		// plus content. Other types use content, or the title when content is empty. When both are
		// empty, msg is used unless it names an existing file or a picture is set, in which case
		// the picture label is shown.
		if (entry.msgTrans != null) {
			int type = entry.msgTrans.messageType;
			if (type == 1) {
				str = activity.getString(R.string.sms_picture)
						+ entry.msgTrans.content;
			} else if (type == 2) {
				str = activity.getString(R.string.sms_book)
						+ entry.msgTrans.content;
			} else {
				if (StringUtil.isEmpty(entry.msgTrans.content)
						&& StringUtil.isEmpty(entry.msgTrans.title)) {
					// msg is treated as a filesystem path here; an existing file counts as a
					// picture.
					File rf = new File(entry.msg);
					if (!rf.exists()
							&& StringUtil.isEmpty(entry.msgTrans.picture)) {
						str = entry.msg;
					} else {
						str = activity.getString(R.string.sms_picture);
					}
				} else {
					if (StringUtil.isEmpty(entry.msgTrans.content))
						str = entry.msgTrans.title;
					else
						str = entry.msgTrans.content;
				}
			}
		} else {
			str = entry.msg;
		}
		// Null becomes empty so localizing and HTML parsing always get a string.
		if (str == null)
			str = "";
		
		str=LocaleHelper.localizeText(str);
		// HTML is parsed and then flattened with toString, so tags and entities are resolved but
		// styling is dropped before smiley codes become spans.
		Spanned sp = Html.fromHtml(str);
		messageViewHolder.content.setText(Smileyhelper.getInstance()
				.toSmileySpannable(sp.toString()));

		// A count of zero or less hides the badge.
		if (entry.noRead <= 0) {
			messageViewHolder.num.setVisibility(View.GONE);
		} else {
			messageViewHolder.num.setVisibility(View.VISIBLE);
			messageViewHolder.num.setText(Integer.toString(entry.noRead));
		}

		messageViewHolder.more.setVisibility(View.VISIBLE);
		// Only entries from this one fixed uid get the official marker: an image badge normally,
		// or a text badge when the time-zone flag is on.
		final boolean isOfficiallyRecommend = TextUtils.equals(entry.uid,
				"37535164");
		if (isOfficiallyRecommend) {
			messageViewHolder.official.setVisibility(isEnglishExclusive ? View.GONE : View.VISIBLE);
			messageViewHolder.official_text.setVisibility(isEnglishExclusive ? View.VISIBLE : View.GONE);
		} else {
			messageViewHolder.official.setVisibility(View.GONE);
			messageViewHolder.official_text.setVisibility(View.GONE);
		}

		ViewGroup.LayoutParams layoutParams=messageViewHolder.name.getLayoutParams();
		// The width rule applies only when the name sits in a LinearLayout. With the flag on and
		// the official marker shown, the name wraps its text. Otherwise width 0 with weight 99
		// lets it take the space left in the row.
		if (layoutParams instanceof LinearLayout.LayoutParams)
		{
			LinearLayout.LayoutParams linearParams=(LinearLayout.LayoutParams)layoutParams;
			if (isEnglishExclusive && isOfficiallyRecommend){
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				linearParams.weight=0;
			}else{
				layoutParams.width = 0;
				linearParams.weight=99;
			}
		}

		return convertView;
	}
}
