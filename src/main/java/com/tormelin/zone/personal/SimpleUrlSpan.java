/*
 * Clickable link span that briefly highlights its own range in the clicked TextView and then
 * routes the URL. A click tints the range set by setPosition, and a main-looper handler removes
 * the tint 500 ms later. Web addresses go to the registered listener when one is set. Otherwise a
 * fixed package opens a browser activity, and the remaining cases go to MetaDetail.metaAction.
 * URLs containing "ndaction" are also checked for two actionid/formtype pairs, each of which logs
 * an analytics event.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.util.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SimpleUrlSpan extends ClickableSpan {

	public static interface OnUrlClickListener{
		void onClick(String url, View widget);
	}
	private String url;
	private Context context;
	private OnUrlClickListener mUrlClickListener;
	
	private TextView mTextView;
	
	//用来做背景
	private SpannableString mBackgroundSpand;
	/**
	 * Character range highlighted on click; it stays 0,0 until setPosition is called.
	 */
	private int start , end; 
	
	private boolean needUnderLine = true;
	
	/**
	 * Bound to the main looper, so the delayed message from onClick changes the text on the UI
	 * thread. It does nothing unless a click has stored a SpannableString.
	 */
	private Handler mSpanHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(mBackgroundSpand == null){
				return;
			}
			switch (msg.what) {
			case 1:
				mBackgroundSpand.setSpan(new BackgroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				break;

			case 2:
				// Message 2, sent 500 ms after a click, lays a fully transparent background over
				// the same range to clear the highlight.
				mBackgroundSpand.setSpan(new BackgroundColorSpan(0), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			}
		};
	};
	
	public SimpleUrlSpan(Context context, String url){
		this.context = context;
		this.url = url;
	}
	
	public SimpleUrlSpan(Context context, String url,boolean underline){
		this.context = context;
		this.url = url;
		needUnderLine = underline;
	}
	
	@Override
	@SensorsDataInstrumented
	public void onClick(View widget) {
			//加背影色
			if(widget != null){
				if(widget instanceof TextView){
					mTextView = (TextView)widget;
					CharSequence cs = mTextView.getText();
					if(cs != null){
						// Only a SpannableString receives the highlight. Other text types get no
						// tint, but the click still reaches the routing below.
						if(cs instanceof SpannableString){
							mBackgroundSpand = (SpannableString)cs;
							// 加背影
							mBackgroundSpand.setSpan(new BackgroundColorSpan(ApplicationInit.appContext.getResources().getColor(R.color.bg_url_click)),
									start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					}
					// 延迟500毫秒后去掉
					if(mSpanHandler != null){
						mSpanHandler.sendEmptyMessageDelayed(2, 500);
					}
				}
			}


			if (mUrlClickListener != null && (url.startsWith("www.") || url.startsWith("https:") ||url.startsWith("http:"))) { // 有自己的处理

				mUrlClickListener.onClick(url, widget);

			} else if (ApplicationInit.appContext.getPackageName().equals("com.tormelin.style")){
				if(widget != null){
					Intent intent = new Intent();
					intent.setClassName(ApplicationInit.appContext.getPackageName(),
							"com.tormelin.zone.ShowInfoBrowserActivity");
					intent.putExtra("code_visit_url", url);
					widget.getContext().startActivity(intent);
				}
			}else {
				Activity activity = ActivityUtils.getActivity(context);
				if(activity != null){
					MetaDetail.metaAction(activity, url, false);
				}
			}

		if (url != null && widget!=null){
			if (url.contains("ndaction")){

				try {
					// Takes the text from the first "(" up to, but not including, the last
					// character and parses it as a Uri to read actionid and formtype. Any failure
					// is caught and printed.
					String actUrl = url.substring(url.indexOf("(")
							,url.length()-1);
					Uri uri = Uri.parse(actUrl);
					String actionid = uri.getQueryParameter("actionid");
					String formtype = uri.getQueryParameter("formtype");
					if (actionid!=null && formtype!=null
							&&actionid.equals("101")&&formtype.equals("10029")){
						Analytics.logEventWithValue(widget.getContext(),"80004","书籍详情_类型");
					}else if (actionid!=null && formtype!=null
							&&actionid.equals("3001")&&formtype.equals("26")){
						Analytics.logEventWithValue(widget.getContext(),"80003","书籍详情_来源");
					}
				}catch (Throwable e){
					e.printStackTrace();
				}
			}
		}

		SensorsDataAutoTrackHelper.trackViewOnClick(widget);
	}
	
	public void setOnUrlClickListener(OnUrlClickListener listener){
		mUrlClickListener = listener;
	}
	
	public void setPosition(int start , int end){
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Draws in the paint's link color; underlining follows the constructor flag and is on by
	 * default.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(needUnderLine);
	}
}
