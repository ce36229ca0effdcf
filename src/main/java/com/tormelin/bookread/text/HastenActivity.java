/*
 * Lets the user spend tickets to urge a book: it fetches the user's urge info, builds a grid of
 * urge options from it and posts the chosen one. onCreate reads the Intent extras first, because
 * init sends them with request 7002. Only a reply with resultState 10000 is kept in urgeInfo and
 * handed to showContent. Choosing an option sets selectedIndex and prefills the ticket field. The
 * send button calls submitHasten, which checks the amount against that option's minimum before
 * posting to the signed action URL. A success with actionNewStatus 1 is dispatched under
 * HASTEN_CALLBACK_ACTION and the screen closes with RESULT_OK.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.download.DownloadFactory;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.RequestUrgeInfoNdData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.request.UrlHelper.UrlParam;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class HastenActivity extends BaseActivity 
{
	/**
	 *	Activity警请求访问的Action Url
	 */
	public static final String ACTION_URL_EXTRA = "ndAction_url";
	
	/**
	 *	警请求的图书ID 
	 */
	public static final String BOOK_ID_EXTRA = "bookId";
	
	/**
	 *	警请求的图书资源类型
	 */
	public static final String RES_TYPE_EXTRA = "resType";

	/**
	 * 警请求成功后的返回值
	 */
	public static final String HASTEN_CALLBACK_ACTION = "hasten_callback";

	private static final int DEFAULT_INDEX = 0;

	/**
	 * 点击按钮的间隔
	 */
	private static final long CLICK_INTERVAL_MS = 5000;

	/**
	 * 每行的选项数
	 */
	private static final int ROW_SIZE = 2;

	/**
	 * Index into typeNames, urgeTypes and ticketCounts for the picked option; changed only by
	 * option clicks and read by submitHasten.
	 */
	private int selectedIndex = DEFAULT_INDEX;
	
	private NetDataManager dataPuller;
	private IDrawablePullover imagePuller;
	
	/**
	 * Reply of request 7002, set only when its resultState is 10000; showContent reads its fields,
	 * so it must be set before that call.
	 */
	private RequestUrgeInfoNdData urgeInfo;
	
	/**
	 * Looked up in showContent, so it stays null until the first successful reply, which is why
	 * refreshSelection checks it.
	 */
	private View mainPanel;
	
	/**
	 *	警请求地址
	 */
	private String actionUrl;
	
	/**
	 *	警请求的图书ID 
	 */
	private String bookId;
	
	/**
	 *	警请求的图书资源类型
	 */
	private String resType;
	
	/**
	 * Three parallel arrays parsed from urgeInfo.urgeType, one slot per option; they stay null if
	 * that string is null.
	 */
	private String[] typeNames;
	private String[] urgeTypes;
	private String[] ticketCounts;
	private ArrayList<View> itemSelectors = new ArrayList<View>();
	/**
	 * Starting at 0 lets the first tap through.
	 */
	private long lastClickTime = 0;

	/**
	 * Order matters: initData fills bookId and resType before init puts them in the request URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hasten);
		dataPuller = new NetDataManager();
		imagePuller = DrawablePulloverHolder.getPuller();
		initData();
		initView();
		init();
	}
	
	/**
	 * Shows the waiting dialog unless one is up, then requests 7002 with restype and resid. Any
	 * errMsg in the reply is toasted whatever the state, but the panel is built only when
	 * resultState is 10000. A null reply just closes the dialog, and errors toast their code.
	 */
	private void init()
	{
		if (!isWaiting())
		{
			showWaiting(false, 1);
		}
		
		NetWriter netWriter = new NetWriter();
		netWriter.append("restype", resType);
		netWriter.append("resid", bookId);
		
		String url = netWriter.url(7002);
		dataPuller.requestData(DataSourceType.ACT, 7002, url, RequestUrgeInfoNdData.class, null, null, 
				new DataListener<RequestUrgeInfoNdData>()
		{

			@Override
			public void onPulled(int siteId, RequestUrgeInfoNdData result, DataResult extDo)
			{
				hideWaiting();
				if (result == null)
					return;
				
				if (!TextUtils.isEmpty(result.errMsg))
				{
					ToastHelper.showTextTimed(result.errMsg, 17, 0);
				}
				if (result.resultState == 10000)
				{
					urgeInfo = result;
					showContent();
				}

			}

			@Override
			public void onError(int siteId, int code, DataResult extDo)
			{
				hideWaiting();
				ToastHelper.showTextTimed("error code:" + code, 17, 0);
			}

			@Override
			public void onException(int siteId, int code, DataResult extDo, Throwable e)
			{
				DataListenerHelper.notifyException(this, siteId, code, extDo, e);
			}
		}, true);
	}
	
	
	private void initData()
	{
		Intent sourceIntent = getIntent();
		actionUrl = sourceIntent.getStringExtra(ACTION_URL_EXTRA);
		bookId = sourceIntent.getStringExtra(BOOK_ID_EXTRA);
		resType = sourceIntent.getStringExtra(RES_TYPE_EXTRA);
	}
	
	private void initView()
	{
		findViewById(R.id.tv_back).setOnClickListener( new OnClickListener(){

			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				AppUtils.hideKeyboard(v);
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	
	/**
	 * Blank or whitespace-only input counts as "0". If the amount is below the selected option's
	 * ticket count, the hint shows the type name and minimum, and the method hides the waiting
	 * dialog and returns without sending. Example: option count "10" and input "5" gives 5 < 10,
	 * so the hint appears; input "10" passes and is posted.
	 */
	private void submitHasten()
	{
		if (!isWaiting())
			showWaiting(false, 1, true);
		
		final String ticketCount = ticketCounts[selectedIndex];
		final String urgeType = urgeTypes[selectedIndex];
		final String typeName = typeNames[selectedIndex];

		EditText editText = (EditText) mainPanel.findViewById(R.id.hasten_ticket);
		String tecket = editText.getText().toString();
		if (TextUtils.isEmpty(tecket) || TextUtils.isEmpty(tecket.trim()))
		{
			tecket = "0";
		}

		if (Integer.parseInt(tecket) < Integer.parseInt(ticketCount))
		{
			TextView hintView = (TextView) mainPanel.findViewById(R.id.send_hint);
			hintView.setText(getString(R.string.send_hasten_hint, typeName, ticketCount));
			hintView.setVisibility(View.VISIBLE);
			hideWaiting();
			return;
		}

		byte[] postData = null;

		try
		{
			// The body carries the typed amount, which may exceed the option's minimum, plus the
			// option's urgeType.
			postData = UrlHelper.buildQuery(new UrlParam("ticketCount", tecket), new UrlParam("urgeType", urgeType));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		String url = UrlUtils.signUrl(actionUrl);
		dataPuller.submitPullWithBytes(DataSourceType.ACT, 7001, url, ProtocolData.Response_7001.class
				, null, null, new DataListener<ProtocolData.Response_7001>()
				{

					// With no errMsg the toast picks the success or failure string from
					// resultState; otherwise the server text is shown. The screen closes only when
					// resultState is 10000 and actionNewStatus is 1: the whole reply goes in a
					// Bundle under "action_data" to the registry's HASTEN_CALLBACK_ACTION
					// listeners, then RESULT_OK is set.
					@Override
					public void onPulled(int siteId, ProtocolData.Response_7001 result, DataResult extDo)
					{
						hideWaiting();
						if (result == null)
							return;
						
						if (TextUtils.isEmpty(result.errMsg))
						{
							ToastHelper.showCustomRes(result.resultState == 10000 ? R.string.hasten_successed : R.string.hasten_failed, 17, 0);
						}
						else
						{
							ToastHelper.showTextTimed(result.errMsg, 17, 0);
						}

						if (result.resultState == 10000)
						{
							if (result.actionNewStatus == 1)
							{
								Bundle bundle = new Bundle();
								bundle.putSerializable("action_data", result);
								ActivityCallbackRegistry.getInstance().dispatch(HASTEN_CALLBACK_ACTION, bundle);
								AppUtils.hideKeyboard(mainPanel);
								setResult(RESULT_OK);
								finish();
							}
						}
					}

					@Override
					public void onError(int siteId, int code, DataResult extDo)
					{
						hideWaiting();
						ToastHelper.showCustomRes( R.string.hasten_failed, 17, 0);
					}

					@Override
					public void onException(int siteId, int code, DataResult extDo, Throwable e)
					{
						DataListenerHelper.notifyException(this, siteId, code, extDo, e);
					}
				}, postData);
	}
	
	/**
	 * Marks only the selector at selectedIndex as selected and clears the below-minimum hint, so a
	 * new choice starts without the old warning. Null entries are skipped.
	 */
	private void refreshSelection()
	{
		if (itemSelectors != null && itemSelectors.size() > 0)
		{
			for (int i = 0, size = itemSelectors.size(); i < size; i++)
			{
				View selector = itemSelectors.get(i);
				if (selector == null)
					continue;

				selector.findViewById(R.id.selector).setSelected(i == selectedIndex);
			}
		}

		if (mainPanel != null)
		{
			TextView hintView = (TextView) mainPanel.findViewById(R.id.send_hint);
			hintView.setText(null);
			hintView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the panel from urgeInfo and makes it visible last, so it appears only once filled.
	 */
	private void showContent()
	{
		mainPanel = findViewById(R.id.hasten_main);
		mainPanel.findViewById(R.id.tv_send).setOnClickListener( new OnClickListener(){

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// An accepted tap sends only when the network is available; otherwise it shows the
				// connection-failure toast.
				if (System.currentTimeMillis() - lastClickTime >= CLICK_INTERVAL_MS) {
					lastClickTime = System.currentTimeMillis();
					if (DownloadFactory.isNetworkAvailable())
						submitHasten();
					else
						ToastHelper.showCustomRes( R.string.common_message_netConnectFail, 17, 0);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				} else {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}

			}});

		View rechargeView = mainPanel.findViewById(R.id.btn_recharge);
		rechargeView.setOnClickListener( new OnClickListener(){

			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}});
			
	    final ImageView avatarView = (ImageView) mainPanel.findViewById(R.id.img_user);
	    ScreenSize screenSize = BitmapUtils.getResourceSize(R.drawable.default_avatar);
	    imagePuller.pullForImageView(urgeInfo.userImgSrc, R.drawable.default_big_avatar,  screenSize.width,  screenSize.height, AppUtils.dpToPxInt(9f), avatarView);
		((TextView) mainPanel.findViewById(R.id.tv_userName)).setText(urgeInfo.userName); //用户名称
		((TextView) mainPanel.findViewById(R.id.tv_balance)).setText( getString(R.string.over_hasten_ticket, urgeInfo.ticketCount) ); //余额

		final EditText ticketInput = (EditText) mainPanel.findViewById(R.id.hasten_ticket);
		ticketInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					AppUtils.hideKeyboard(v);
			}

		});
		// While a finger is down on the ticket field the scroll view is told not to intercept, so
		// drags go to the field; UP hands control back. Returning false keeps normal EditText
		// handling.
		ticketInput.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final int action = (event.getAction() & MotionEvent.ACTION_MASK);
				if (action == MotionEvent.ACTION_DOWN)
					((ScrollView) mainPanel.findViewById(R.id.panel_reward_scroll))
							.requestDisallowInterceptTouchEvent(true);
				else if (action == MotionEvent.ACTION_UP)
					((ScrollView) mainPanel.findViewById(R.id.panel_reward_scroll))
							.requestDisallowInterceptTouchEvent(false);

				return false;
			}

		});

		// Tapping the background hides the keyboard and moves focus to the avatar, taking it away
		// from the ticket field.
		mainPanel.findViewById(R.id.panel_content).setOnClickListener(new OnClickListener()
		{

			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				AppUtils.hideKeyboard(ticketInput);
				avatarView.requestFocus();
				avatarView.setFocusableInTouchMode(true);
				mainPanel.requestLayout();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		// urgeType packs options as "name,type,count" entries joined by "|". Example:
		// "A,1,10|B,2,20" gives typeNames [A, B], urgeTypes [1, 2], ticketCounts [10, 20].
		String urgeTypeStr = urgeInfo.urgeType;
		if (urgeTypeStr != null)
		{
			String[] typeStrs = urgeTypeStr.split("\\|");
			int size = typeStrs.length;
			typeNames = new String[size];
			urgeTypes = new String[size];
			ticketCounts = new String[size];
			for (int i = 0; i < size; i++)
			{
				String typeStr = typeStrs[i];
				String[] values = typeStr.split(",");
				typeNames[i] = values[0];
				urgeTypes[i] = values[1];
				ticketCounts[i] = values[2];
			}
			
			ticketInput.setText(ticketCounts[selectedIndex]);			
			
			// Above DENSITY_HIGH, items drop their selector's right padding and wrapped labels get
			// a -5 dp right margin.
			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			final boolean adjustLayout = (densityDpi > DisplayMetrics.DENSITY_HIGH);
			final int rightMarginPx = AppUtils.dpToPxInt(-5f);
			final int rowSize = ROW_SIZE;
			final int lineSize = size / rowSize - 1;
			
		    LinearLayout icons = (LinearLayout) mainPanel.findViewById(R.id.layout_coin_item);
			LinearLayout row = null;
		    for (int i = 0; i < size; i++)
		    {
		    	final int finalIndex = i;
		    	final int column = i % rowSize;
		    	final int line  = i / rowSize; 
		    	// A new row starts at every even index; index 0 always takes this branch, so row
		    	// is set before any item is added.
		    	if (column == 0)
		    	{
			    	row = new LinearLayout(this);
			        icons.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    	}
		    	
		        LinearLayout itemView = (LinearLayout) View.inflate(this, R.layout.meta_hasten_item_1, null);
		        // column is always below rowSize, so every item shows its right line. Left and top
		        // lines appear only in the first column and first row.
		        itemView.findViewById(R.id.line_right).setVisibility(column <= rowSize - 1 ? View.VISIBLE : View.GONE);
		        itemView.findViewById(R.id.line_bottom).setVisibility(line <= lineSize ? View.VISIBLE : View.GONE);
		        itemView.findViewById(R.id.line_left).setVisibility(column == 0 ? View.VISIBLE : View.GONE);
		        itemView.findViewById(R.id.line_top).setVisibility(line == 0 ? View.VISIBLE : View.GONE);
		        if (adjustLayout)
		        {
		        	View selectorPanel =itemView.findViewById(R.id.panel_selector); 
		        	selectorPanel.setPadding(selectorPanel.getPaddingLeft(), selectorPanel.getPaddingTop(), 0, selectorPanel.getPaddingBottom());
		        }
		        
		        View selector = itemView.findViewById(R.id.selector);
		        itemSelectors.add(selector);
		        if (i == 0)
		        {
		        	selector.setSelected(true);
		        }
		        
		        // The selector and the whole item share one action: prefill the field with that
		        // option's minimum, drop its focus, store the index and redraw the selection.
		        selector.setOnClickListener( new OnClickListener(){

					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						ticketInput.setText(ticketCounts[finalIndex]);
						ticketInput.clearFocus();
						selectedIndex = finalIndex;
						refreshSelection();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}});
		        
		        itemView.setOnClickListener( new OnClickListener(){

					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						ticketInput.setText(ticketCounts[finalIndex]);
						ticketInput.clearFocus();
						selectedIndex = finalIndex;
						refreshSelection();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);

					}});
		        
		        final TextView scaleView = (TextView) itemView.findViewById(R.id.scale);
		        scaleView.setText(getString(R.string.hasten_urge_type, typeNames[i]));		
		        
		        final boolean applyMargin = adjustLayout;
		        // Line count is known only after layout; the listener removes itself first so it
		        // runs once. A wrapped label and, on dense screens, its new margin trigger a fresh
		        // layout of the parent.
		        scaleView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		        {
					@Override
					public void onGlobalLayout() {
						scaleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						if (scaleView.getLineCount() > 1)
				        {
							//文字超过一行时字号改为 12sp
				        	scaleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); 
				        	if (applyMargin)
				        	{
				        		LinearLayout.LayoutParams scaleParams = (LinearLayout.LayoutParams) scaleView.getLayoutParams();
				        		scaleParams.rightMargin = rightMarginPx;
				        		scaleView.getParent().requestLayout();
				        	}
				        }
					}
				});
		        
		        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		        itemParams.weight = 1;
		        row.addView(itemView, itemParams);
		    }	
		}

		
		TextView ticketDecView = (TextView) mainPanel.findViewById(R.id.ticket_desc);
		ticketDecView.setText(urgeInfo.ticketDesc);
		
		mainPanel.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataPuller != null)
		{
			dataPuller.destroy();
			dataPuller = null;
		}
		if (imagePuller != null) {
			imagePuller.releaseHolderCache();
			imagePuller.releaseResource();
			imagePuller.destroy();
			imagePuller = null;
		}
	}
}
