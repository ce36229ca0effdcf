/*
 * Runs the screen where a logged-in user gives gifts for one book, passed in by the EXTRA_BOOK_ID
 * extra. It has two tabs: a grid of gifts loaded with request 40018 and a paged list loaded with
 * request 40021. Tapping a gift fills a detail panel, where the count is typed or picked on a
 * wheel and a hint shows the cost. Sending posts request 40019; on success it dispatches
 * ACTION_PRESENT_CALLBACK and reloads both tabs. The listeners share giftResponse, recordResponse,
 * selectedGift (also stored as the presentHint tag), pagination and currentTab. onCreate must
 * build the views before it attaches rootView and set pagination before the first loadRecords.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.TabGroup;
import com.tormelin.favorite.ndview.GiftListAdapter;
import com.tormelin.favorite.ndview.GiftRankAdapter;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.wheel.widget.WheelChangeListener;
import com.tormelin.wheel.widget.WheelView;
import com.tormelin.wheel.widget.adapters.ArrayWheelAdapter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.personal.adapter.MyCommentSecondAdapter;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * Handles its own clicks and the wheel's change events. Most state lives in fields that the
 * anonymous listeners below read and write on the UI thread.
 */
public class GivePresentActivity extends BaseActivity implements View.OnClickListener, WheelChangeListener
{
	/**
	 * 携带参数bookid
	 */
	public static final String EXTRA_BOOK_ID = "bookId";
	/**
	 * 携带参数resType
	 */
	public static final String EXTRA_RES_TYPE = "resType";
	/**
	 * 携带参数ndaction_url
	 */
	public static final String EXTRA_ND_ACTION_URL = "ndAction_url";
	/**
	 * 携带参数codevisit_url
	 */
	public static final String EXTRA_CODE_VISIT_URL = "code_visit_url";
	/**
	 * Activity回调时赠送成功向发起赠送页面传递参数时的ACTION
	 */
	public static final String ACTION_PRESENT_CALLBACK = "present_callback";
	/**
	 * 启动本页面的请求码
	 */
	public static final int REQUEST_PRESENT = 777;

	/**
	 * Inflated apart from the content view in initView, then added to the panel_meta_detail frame
	 * in onCreate. The tab views are looked up under it, while the detail and wheel views are
	 * looked up on the activity content.
	 */
	protected ViewGroup rootView;
	private FrameLayout metaDetailPanel;
	private NavigationBar navigationBar;
	private TabGroup tabGroup;
	private RefreshGroup giftRefreshGroup;
	private View giftPanel;
	private GridView giftGrid;

	private View recordPanel;
	private ListView recordList;
	private LinearLayout footerView;
	private RefreshGroup recordRefreshGroup;

	private IDrawablePullover imagePullover;

	private TextView moneyView;
	private Button rechargeButton;
	
	private RelativeLayout detailPanel;
	private ScrollView detailScroll;
	private ImageView detailExitButton;
	private ImageView detailImage;
	private TextView presentName;
	private TextView presentPrice;
	private TextView presentInstruct;
	private EditText numEdit;
	private TextView presentHint;
	private ImageView numListButton;
	private EditText messageEdit;

	private RelativeLayout toRechargePanel;
	private RelativeLayout toGivePanel;

	private View wheelPanel;
	private View wheelBackground;
	private WheelView wheelView;

	/**
	 * Created only for a logged-in user in onCreate and destroyed in onDestroy. Each load method
	 * checks it for null, so calls made after destroy send nothing.
	 */
	private NetDataManager netLoader;
	/**
	 * Paging state for the record tab. pageIndex starts at 1 and pageSize at 10 in onCreate, the
	 * footer refresh increments pageIndex, and a successful send sets it back to 1.
	 */
	private BaseNdData.Pagination pagination;
	/**
	 * Latest gift-list response. Its gifts list is indexed directly by the grid position in
	 * showGiftDetail, and its sendGiftBase drives the wheel labels.
	 */
	private ProtocolData.Response_40018 giftResponse;
	private ProtocolData.Response_40021 recordResponse;
	
	/**
	 * While these flags are true, resetTabPanel builds a new adapter and attaches it to the view.
	 * Once false, it only swaps the data into the existing adapter. A successful send sets
	 * isFirstRecordLoad back to true so the record list gets a fresh adapter.
	 */
	private boolean isFirstGiftLoad = true;
	private boolean isFirstRecordLoad = true;

	GiftListAdapter giftAdapter;
	GiftRankAdapter recordAdapter;

	/**
	 * Sent with every record and send request. onCreate finishes the activity when reading it from
	 * the extras throws and it is still empty.
	 */
	private String bookId = "";
	
	/**
	 * 收费赠送的可选择值,仅支持6个赠送选项
	 */
	private Integer[] presentNumOptions = new Integer[]{1, 3, 18, 36, 66, 99};
	/**
	 * Labels shown on the wheel, one per entry of presentNumOptions in the same order, so the
	 * wheel position indexes both arrays. buildWheelItems rewrites them each time a gift is
	 * opened.
	 */
	private String[] wheelItems = new String[6];
	/**
	 * The wheel shows one more row than it has items, so setVisibleItems receives 7.
	 */
	private final int wheelItemCount = 6;
	private Bitmap cachedBitmap;

	/**
	 * Limit for the message field. messageWatcher cuts any longer text back to this many
	 * characters.
	 */
	private int maxMessageLength = 140;

	public static final int PANEL_GIFT = 0;
	public static final int PANEL_RECORD = 1;
	
	private static final int TAB_GIFT = 0;
	private static final int TAB_RECORD = 1;

	/**
	 * Holds 0 or 1. PANEL_* and TAB_* share these values, so the code mixes both sets of constants
	 * when it switches on this field.
	 */
	private int currentTab = 0;

	/**
	 * Gift currently in the detail panel, set by showGiftDetail. The send button, the message
	 * focus logic and the default message all read it.
	 */
	ProtocolData.BookGiftInfo selectedGift;

	/**
	 * Count and message of the most recent send, taken from the edit fields when the send button
	 * is pressed.
	 */
	private int presentCount = 1;
	private String presentMessage = "";
	/**
	 * Receives the 40018 gift list. Both success and error refresh only the tab that is current
	 * when the response arrives. The gift grid is rebuilt only if that tab is the gift tab;
	 * otherwise the new data is shown on the next tab change.
	 */
	private DataListener<ProtocolData.Response_40018> giftCallback = new DataListener<ProtocolData.Response_40018>()
	{
		@Override
		public void onPulled(int id, ProtocolData.Response_40018 response, DataResult result) 
		{
			giftResponse = response;
			resetTabPanel();
			showEmptyView(currentTab);
			refreshViewComplete(currentTab);
			// The gift response also carries the user's coin balance, shown in the money view next
			// to the recharge button.
			setCoinText(giftResponse.coin);
			hideWaitting();
		}

		@Override
		public void onError(int id, int status, DataResult result) 
		{
			// Passes currentTab, not TAB_GIFT. If the user is on the record tab, the record
			// panel's error handling runs instead.
			showErrorView(currentTab);
			refreshViewComplete(currentTab);
			hideWaitting();
		}
		@Override
		public void onException(int id, int status, DataResult result, Throwable e) {
			DataListenerHelper.notifyException(this, id, status, result, e);
		}
	};
	
	/**
	 * Receives each 40021 page requested through loadRecords. Pages added by scrolling to the
	 * footer come from pullCached in initView and bypass this listener.
	 */
	private DataListener<ProtocolData.Response_40021> recordCallback = new DataListener<ProtocolData.Response_40021>()
	{
		@Override
		public void onPulled(int id, ProtocolData.Response_40021 response, DataResult result) 
		{
			recordResponse = response;
			resetTabPanel();
			showEmptyView(currentTab);
			refreshViewComplete(currentTab);
			hideWaitting();
			
			// recordItems is pointed at the list in this response. The footer refresh later
			// appends further pages to it with addAll.
			ArrayList<ProtocolData.GiftUserItem> giftUserItems = response.items;
			if(giftUserItems != null){
				recordItems = giftUserItems;
			}
		}

		@Override
		public void onError(int id, int status, DataResult result) 
		{
			// Unlike the gift callback, this names the record tab explicitly, so the record
			// panel's error state is updated whatever tab is showing.
			showErrorView(TAB_RECORD);
			refreshViewComplete(TAB_RECORD);
			hideWaitting();
		}
		@Override
		public void onException(int id, int status, DataResult result, Throwable e) {
			DataListenerHelper.notifyException(this, id, status, result, e);
		}
	};

	/**
	 * Shared by the message field and the count field, told apart by view id.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() 
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			switch (v.getId()) 
			{
			// The gift's default message is used as a hint only while the field is empty and
			// unfocused. It is cleared on focus so it does not overlap typed text.
			case R.id.edit_say:
				if(hasFocus)
				{
					messageEdit.setHint("");
				}
				else if(messageEdit.getText().toString().length() == 0)
				{
					if(selectedGift != null){
						messageEdit.setHint(selectedGift.msg);
					}
				}
				break;
			// Any focus change on the count field hides the wheel, so the keyboard and the wheel
			// are not both offered for the count.
			case R.id.present_num:
			{
				hideWheelPanel();
			}
			break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the count at two digits and recomputes the cost hint after every edit. The gift comes
	 * from the presentHint tag, so nothing is computed before showGiftDetail has set it.
	 */
	private TextWatcher numWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}
		public void afterTextChanged(Editable s) 
		{		 
			Editable text = numEdit.getText();
			// A third digit shows a toast and replaces the whole text with "99". The setText call
			// fires this watcher again, but then the length is 2, so the replacement stops there.
			if (text.length() > 2) 
			{
				ToastHelper.showCustomRes(R.string.present_length_max, Gravity.CENTER, 300);
				CharSequence txt = text.subSequence(0, 2);
				numEdit.setText("99");
				numEdit.setSelection(txt.length());
			}
			
			String totalpayText = "";
			Object tag = presentHint.getTag();
			if(tag != null){
				ProtocolData.BookGiftInfo gift = (ProtocolData.BookGiftInfo)tag;
				int coin = gift.coin;
				String num = numEdit.getText().toString();
				if(!TextUtils.isEmpty(num)){
					String leftTV = "";
					// Units within the gift's leftCount are free. For example, count 3 with
					// leftCount 1 leaves 2 paid units, and count 1 with leftCount 1 gives 0, which
					// shows the free text.
					int realGiftNum = Integer.parseInt(num) - gift.leftCount;
					if(realGiftNum <= 0){
						totalpayText = GivePresentActivity.this.getResources().getString(R.string.free);
					}else{
						
						// discount is read as tenths. For example, 2 paid units at coin 10 with
						// discount 8 cost 20 * 0.8 = 16. The leftover-free note is appended only
						// when leftCount is positive.
						int discount = (int) ((float) (realGiftNum * coin) * (float) (gift.discount * 0.1));
						totalpayText = discount + GivePresentActivity.this.getResources().getString(R.string.present_yuebi);
						if(gift.leftCount > 0){
							leftTV = String.format(GivePresentActivity.this.getResources().getString(R.string.givepresent_free), gift.leftCount);
						}
						totalpayText = totalpayText + leftTV;
					}	
				}
			}

			presentHint.setText(totalpayText);
		}
	};

	/**
	 * Cuts the message to maxMessageLength characters and moves the cursor to the end. For
	 * example, pasting 150 characters leaves the first 140, and the nested afterTextChanged sees
	 * 140 and does nothing.
	 */
	private TextWatcher messageWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{

		}
		public void afterTextChanged(Editable s) 
		{
			Editable text = messageEdit.getText();
			int Num = text.length();
			if (Num > maxMessageLength) 
			{
				ToastHelper.showCustomRes(R.string.user_length_max, Gravity.CENTER, 300);
				CharSequence txt = text.subSequence(0, maxMessageLength);
				messageEdit.setText(txt);
				messageEdit.setSelection(txt.length());
			}
		}
	};
	
	private Button completeButton;
	/**
	 * Maps the wheel position to its count through presentNumOptions; position 2 gives 18. Returns
	 * 0 when the wheel was never found.
	 */
	private int getPresentNum()
	{
		if (wheelView != null) 
		{
			return presentNumOptions[wheelView.getCurrentItem()];
		}
		return 0;
	}

	private ArrayWheelAdapter<String> numAdapter;

	/**
	 * Only records the chosen tab and redraws the panels from the cached responses. Switching tabs
	 * never starts a network request.
	 */
	private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() 
	{
		@Override
		public void onTabChanged(TabGroup parent, int index) 
		{
			switch (index) {
			case TAB_GIFT:
				currentTab = PANEL_GIFT;
				GivePresentActivity.this.resetTabPanel();
				break;
			case TAB_RECORD:
				currentTab = PANEL_RECORD;
				GivePresentActivity.this.resetTabPanel();
				break;
			default:
				break;
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() 
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{}
	};

	/**
	 * The grid position doubles as the index into giftResponse.gifts. That only holds while the
	 * grid's adapter was filled from that same list in resetTabPanel.
	 */
	private AdapterView.OnItemClickListener giftClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> av, View v, int index, long id) 
		{
			showGiftDetail( index);
			
			SensorsDataAutoTrackHelper.trackListView(av, v, index);
		}
	};

	private AdapterView.OnItemClickListener recordClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> av, View v, int index, long id) 
		{
			Object tag = v.getTag();
			if (tag != null && tag instanceof MyCommentSecondAdapter.MyCommentViewHolder) 
			{
				MyCommentSecondAdapter.MyCommentViewHolder holder = (MyCommentSecondAdapter.MyCommentViewHolder) tag;
			}
			
			SensorsDataAutoTrackHelper.trackListView(av, v, index);
		}
	};
	/**
	 * Backing list for footer paging. It is set from the latest record response and grown by each
	 * footer page.
	 */
	private ArrayList<ProtocolData.GiftUserItem> recordItems;

	/**
	 * Only acts when the panel is visible. Clearing the image releases the previous gift's bitmap
	 * before another gift is opened.
	 */
	private void hideDetailPanel()
	{
		if(detailPanel != null && detailPanel.getVisibility() == View.VISIBLE)
		{
			detailPanel.setVisibility(View.GONE);
			detailScroll.setVisibility(View.GONE);
			detailImage.setImageBitmap(null);
			AppUtils.showPrivacyDialog(this);
		}
	}

	/**
	 * Hides the wheel panel at once and plays the hide animation on its background view for 300
	 * ms. It does nothing if the panel is already gone.
	 */
	private void hideWheelPanel()
	{
		if (wheelPanel != null && wheelPanel.getVisibility() == View.VISIBLE) 
		{
			wheelPanel.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
			anim.setDuration(300);
			wheelBackground.startAnimation(anim);
			
			AppUtils.showPrivacyDialog(this);
		}
	}
	/**
	 * 初始化滚轮数据集合
	 */
	private void initWheel()
	{
		// The wheel starts with the still-empty wheelItems array at position 0. buildWheelItems
		// installs the real labels when a gift is opened.
		wheelView.setVisibleItems(wheelItemCount + 1);
		wheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, wheelItems));
		wheelView.setCurrentItem(0);
		wheelView.addChangingListener(this);
		wheelView.setWheelForeground(R.drawable.present_wheel_bg);
	}
	/**
	 * 加载礼物排行列表
	 */
	private void loadRecords() 
	{
		if (netLoader != null) 
		{
			// Requests one page of records for this book using the current pageIndex and pageSize.
			// The result goes to recordCallback.
			NetWriter netWriter = new NetWriter();
			netWriter.append("BookId", bookId);
			netWriter.append("pi", pagination.pageIndex);
			netWriter.append("ps", pagination.pageSize);
			int pCode = 40021;
			String url = netWriter.url(pCode);
			netLoader.requestData(DataSourceType.ACT, pCode, url, ProtocolData.Response_40021.class, null,
					null, recordCallback, true);
		}
	}
	/**
	 * 获取礼物列表
	 */
	private void loadGifts() 
	{
		if (netLoader != null) 
		{
			// The gift list needs no book parameter; the URL is built for protocol 40018 with no
			// extra values.
			String url = MetaDetailHelper.getUrl(40018, null);
			netLoader.requestData(DataSourceType.ACT, 40018, url, ProtocolData.Response_40018.class, null,
					null, giftCallback, true);
		}
	}
	/**
	 * 取消翻页的刷新动画
	 * @param currentTab 当前请求的tab
	 */
	private void cancelRefresh(int currentTab) {
		// Stops only the footer animation of the given tab, and only if it is running. The header
		// animation is handled by refreshViewComplete.
		switch (currentTab) {
            case TAB_GIFT:
                if(giftRefreshGroup != null && giftRefreshGroup.isFooterRefreshing()){
                    giftRefreshGroup.stopFooterRefresh();
                }

                break;
            case TAB_RECORD:
                if(recordRefreshGroup != null && recordRefreshGroup.isFooterRefreshing()){
                    recordRefreshGroup.stopFooterRefresh();
                }
                break;
		}
	}
	/**
	 * 发送赠送礼物请求
	 */
	private void sendGift(String bookId, int giftId, int num, String msg) 
	{
		// The request is built from the arguments, not the fields, so the caller decides which
		// count and message are sent. The response is parsed as Response_40006.
		NetWriter netWriter = new NetWriter();
		netWriter.append("BookId", bookId);
		netWriter.append("GiftId", giftId);
		netWriter.append("Num", num);
		netWriter.append("Msg", msg);
		int pCode = 40019;
		String url = netWriter.url(pCode);
		try
		{
			netLoader.requestData(DataSourceType.ACT, pCode, url, ProtocolData.Response_40006.class, null,
					null, new DataListener<ProtocolData.Response_40006>() 
			{
				@Override
				public void onPulled(int id, ProtocolData.Response_40006 response, DataResult result) 
				{
					if (response == null) 
					{
						return;
					}
					// Only this resultState takes the success branch. Any other value, or an empty
					// errMsg, shows the generic failure text instead.
					if (response.resultState == 10000) 
					{
						hideDetailPanel();
						Bundle bundle = new Bundle();
						bundle.putSerializable("action_data", response);
						// Lets the screen that started this one react to a successful send. The
						// whole response travels in the bundle under "action_data".
						ActivityCallbackRegistry.getInstance().dispatch(ACTION_PRESENT_CALLBACK, bundle);
						
						// The send changes the balance and the records, so both lists reload from
						// page 1. Resetting the flag makes resetTabPanel attach a new record
						// adapter.
						isFirstRecordLoad = true;
						pagination.pageIndex = 1;
						loadGifts();
						loadRecords();
						
						if(TextUtils.isEmpty(response.errMsg))
						{
							ToastHelper.showCustomRes(R.string.ticket_successed, Gravity.CENTER, Toast.LENGTH_SHORT);
						}
						else
						{
							ToastHelper.showTextTimed(response.errMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
						}
						// Marks the activity result as OK for callers that started it with
						// REQUEST_PRESENT, even though the user may send more gifts before
						// leaving.
						setResult(RESULT_OK);
					} 
					else
					{
						if(TextUtils.isEmpty(response.errMsg))
						{
							ToastHelper.showCustomRes(R.string.present_failed, Gravity.CENTER, Toast.LENGTH_SHORT);
						}
						else
						{
							ToastHelper.showTextTimed(response.errMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
						}
					}
				}

				@Override
				public void onError(int id, int status, DataResult result) 
				{
					String err = "pullNdData 40006 error:" + status;
					ToastHelper.showShortRes(R.string.network_request_error);
				}
				@Override
				public void onException(int id, int status, DataResult result, Throwable e) {
					DataListenerHelper.notifyException(this, id, status, result, e);
				}
			}, true);
		}
		catch (Exception e) 
		{
			// Failures thrown while the request is being issued show the same failure toast as a
			// rejected send.
			ToastHelper.showCustomRes(R.string.present_failed, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Fills the detail panel for the tapped gift, but only when the panel is hidden, so a second
	 * tap while it is open changes nothing. Tagging presentHint with the gift is what lets
	 * numWatcher and the complete button find the price.
	 */
	private void showGiftDetail(int index)
	{
		if(detailPanel != null && detailPanel.getVisibility() == View.GONE)
		{
			detailPanel.setVisibility(View.VISIBLE);
			detailScroll.setVisibility(View.VISIBLE);

			selectedGift = giftResponse.gifts.get(index);
			presentHint.setTag(selectedGift);
			loadImage(detailImage, selectedGift.imgSrc);
			presentName.setText(selectedGift.name);
			presentPrice.setText(String.valueOf(selectedGift.coin));
			messageEdit.setHint(selectedGift.msg);
			presentInstruct.setText(getResources().getString(R.string.present_instruction) + selectedGift.desc);
			// Rebuilds the wheel labels for this gift's price and resets the wheel to position 0,
			// which matches the count of 1 set next.
			buildWheelItems(selectedGift.coin, giftResponse.sendGiftBase, selectedGift.noTicket);
			numEdit.setText("1");
			{
				// Shows the cost hint for a count of 1 using the same rule as numWatcher. For
				// example, leftCount 0, coin 10 and discount 10 give 10.
				int coin = selectedGift.coin;
				int num = 1;
				int realGiftNum = num - selectedGift.leftCount;
				String totalpayText = "";
				if(realGiftNum <= 0){
					totalpayText = this.getResources().getString(R.string.free);
				}else{
					int discount = (int) ((float) (realGiftNum * coin) * (float) (selectedGift.discount * 0.1));
					totalpayText = discount + this.getResources().getString(R.string.present_yuebi);
					String leftTV = "";
					if(selectedGift.leftCount > 0){
						leftTV = String.format(this.getResources().getString(R.string.givepresent_free), selectedGift.leftCount);
					}
					totalpayText = totalpayText + leftTV;
				}
				presentHint.setText(totalpayText);
			}
			// Clearing the message after setting the hint leaves the field empty, so the default
			// message shows as a hint until the user types.
			messageEdit.setText("");
		}
	}

	/**
	 * Slides the count wheel in with a 300 ms show animation, but only when it is currently gone.
	 */
	private void showWheelPanel()
	{
		AppUtils.showPrivacyDialog(this);
		if(wheelPanel != null && wheelPanel.getVisibility() == View.GONE)
		{
			wheelPanel.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
			anim.setDuration(300);
			wheelBackground.startAnimation(anim);

		}
	}

	/**
	 * Writes the balance as plain digits. It is skipped if the view is not built yet.
	 */
	private void setCoinText(int coin)
	{
		if(moneyView != null)
		{
			moneyView.setText(String.valueOf(coin));
		}
	}

	/**
	 * Labels each wheel option, adding the realCoin value only when sendGiftBase is positive, the
	 * gift allows tickets and that value is above zero. The value comes from integer division:
	 * with coin 10 and base 100, option 3 gives 30/100 = 0 and a plain label, while option 18
	 * gives 180/100 = 1.
	 */
	private void buildWheelItems(int coin, int sendGiftBase, boolean noTicket)
	{
		int realCoin;
		for (int i = 0; i < presentNumOptions.length; i++)
		{
			if (sendGiftBase > 0) 
			{
				realCoin = (presentNumOptions[i] * coin)/sendGiftBase;	
				if(noTicket)
				{
					wheelItems[i] = presentNumOptions[i] + getResources().getString(R.string.present_num);
				}
				else
				{
					if(realCoin > 0)
					{
						wheelItems[i] = presentNumOptions[i] + getResources().getString(R.string.present_num2) +  realCoin  + ")" ;
					}
					else
					{
						wheelItems[i] = presentNumOptions[i] + getResources().getString(R.string.present_num);
					}
				}
			}
			else
			{
				wheelItems[i] = presentNumOptions[i] + getResources().getString(R.string.present_num);
			}
		}
		// A new adapter is needed because the labels changed. Resetting to position 0 keeps
		// getPresentNum in step with the count of 1 shown in the edit field.
		numAdapter = new ArrayWheelAdapter<String>(this, wheelItems);
		wheelView.setViewAdapter(numAdapter);
		wheelView.setCurrentItem(0);
	}

	/**
	 * Stops a header refresh animation that is still running on a tab that is not current.
	 */
	private void forceRefreshComplete() 
	{
		if(giftRefreshGroup != null && giftRefreshGroup.isHeaderRefreshing())
		{
			if (currentTab != TAB_GIFT) 
			{
				giftRefreshGroup.stopHeaderRefresh();
			}
		}
		if(recordRefreshGroup != null && recordRefreshGroup.isHeaderRefreshing()) 
		{
			if (currentTab != TAB_RECORD) 
			{
				recordRefreshGroup.stopHeaderRefresh();
			}
		}
	}

	/**
	 * Binds every view and listener. It must run before onCreate adds rootView to the frame and
	 * before initWheel, which uses wheelView.
	 */
	private void initView()
	{
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.setTitle(getString(R.string.present_title));
		navigationBar.setUpLeftListener(this);

		rootView = (ViewGroup)View.inflate(this, R.layout.present_refresh_layout, null);
		tabGroup = (TabGroup)rootView.findViewById(R.id.tabGroup);
		tabGroup.setTabs(new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.give_present_type)), new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.give_present_list)));
		tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
		tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		tabGroup.setTabBackgroundResource(R.drawable.title_selector);
		tabGroup.setOnTabChangeListener(tabChangeListener);

		giftPanel = rootView.findViewById(R.id.panel_first);
		// Both tab panels start invisible. resetTabPanel later shows only the panel for
		// currentTab.
		giftPanel.setVisibility(View.INVISIBLE);
		giftGrid = (GridView)rootView.findViewById(R.id.lv_first);
		giftGrid.setSelector(getResources().getDrawable(R.color.transparent));
		giftGrid.setOnItemClickListener(giftClickListener);
		giftRefreshGroup = (RefreshGroup)rootView.findViewById(R.id.rg_first);
		giftRefreshGroup.setMode(3);
		giftRefreshGroup.hideErrorView();
		// Pulling down on the gift tab reloads the whole list; the gift list is not paged.
		giftRefreshGroup.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener()
		{
			public void onRefresh() 
			{
				loadGifts();
			}
			@Override
			public void onScrollChanged(int percent) {
				
			}
		});

		recordPanel = rootView.findViewById(R.id.panel_forth);
		recordPanel.setVisibility(View.INVISIBLE);
		recordList = (ListView)rootView.findViewById(R.id.lv_forth);
		recordList.setSelector(getResources().getDrawable(R.color.transparent));
		recordList.setDivider(getResources().getDrawable(R.color.transparent));
		recordList.setDividerHeight(0);
		recordList.setFadingEdgeLength(0);
		recordList.setCacheColorHint(0);
		recordList.setFastScrollEnabled(true);
		recordList.setOnScrollListener(scrollListener);
		recordList.setOnItemClickListener(recordClickListener);
		recordList.setFooterDividersEnabled(true);
		footerView = (LinearLayout)View.inflate(this, R.layout.meta_footer, null);
		recordRefreshGroup = (RefreshGroup)rootView.findViewById(R.id.rg_forth);
		recordRefreshGroup.setMode(1);
		recordRefreshGroup.hideErrorView();
		recordRefreshGroup.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener()
		{
			public void onRefresh() 
			{
				// A pull-down on the record tab restarts from page 1 by replacing the pagination
				// object before loading.
				pagination = new BaseNdData.Pagination();
				pagination.pageIndex = 1;
				loadRecords();
			}
			@Override
			public void onScrollChanged(int percent) {
				
			}
		});
		// Loads the next record page from the cache only, with no listener, and merges it at once.
		// The footer is removed on success, on failure and on a cache miss, which also stops the
		// footer animation.
		recordRefreshGroup.setOnFooterViewRefreshListener(new RefreshGroup.RefreshListener()
		{
			public void onRefresh() 
			{
				NetWriter netWriter = new NetWriter();
				netWriter.append("BookId", bookId);
				// The pre-increment means the page index has already advanced when the URL is
				// built. For example, after page 1 this requests page 2, and the index stays at 2
				// even when the cache has nothing for it.
				netWriter.append("pi", ++pagination.pageIndex);
				netWriter.append("ps", pagination.pageSize);
				int pCode = 40021;
				String url = netWriter.url(pCode);

				ProtocolData.Response_40021 recordResponseFoot = netLoader.pullCached(DataSourceType.ACT, 7001, url, ProtocolData.Response_40021.class);
				if (recordResponseFoot != null) 
				{
					if (recordResponseFoot.resultState == 10000) 
					{
						if (recordResponseFoot.items.size() > 0) 
						{
							// New rows go into the shared list and the adapter is given that list
							// again, so the record view shows the earlier pages plus this one.
							recordItems.addAll(recordResponseFoot.items);
							recordAdapter.setGifts(recordItems);
							recordAdapter.notifyDataSetChanged();
						}
						removeFooter(recordList, footerView);
					} 
					else 
					{
						removeFooter(recordList, footerView);
					}
				} 
				else 
				{
					removeFooter(recordList, footerView);
				}
			}
			@Override
			public void onScrollChanged(int percent) {
				
			}
		});
		moneyView = (TextView)rootView.findViewById(R.id.money_2);
		rechargeButton = (Button)rootView.findViewById(R.id.recharge);
		rechargeButton.setOnClickListener(this);
		
		// The detail panel itself is clickable and shares the exit button's handler, so a tap
		// outside the detail content closes it.
		detailPanel = (RelativeLayout)findViewById(R.id.present_detail_panel);
		detailPanel.setOnClickListener(this);
		detailPanel.setVisibility(View.GONE);
		detailScroll = (ScrollView)findViewById(R.id.scView);
		detailExitButton = (ImageView)findViewById(R.id.p_detail_exit);
		detailExitButton.setOnClickListener(this);
		detailImage = (ImageView)findViewById(R.id.p_detail_img);
		presentName = (TextView)findViewById(R.id.present_name);
		presentPrice = (TextView)findViewById(R.id.present_price);
		presentInstruct = (TextView)findViewById(R.id.present_instruct);
		numEdit = (EditText)findViewById(R.id.present_num);
		numEdit.addTextChangedListener(numWatcher);
		numEdit.setOnFocusChangeListener(focusListener);
		presentHint = (TextView)findViewById(R.id.present_hint);
		numListButton = (ImageView)findViewById(R.id.p_num_list);
		numListButton.setOnClickListener(this);
		messageEdit = (EditText)findViewById(R.id.edit_say);
		messageEdit.addTextChangedListener(messageWatcher);
		messageEdit.setOnFocusChangeListener(focusListener);

		toRechargePanel = (RelativeLayout)findViewById(R.id.to_recharge);
		toRechargePanel.setOnClickListener(this);
		toGivePanel = (RelativeLayout)findViewById(R.id.to_give);
		toGivePanel.setOnClickListener(this);
		wheelPanel = findViewById(R.id.wheel_present_panel);
		wheelBackground = wheelPanel.findViewById(R.id.presentWheelPanel);
		wheelView = (WheelView)wheelPanel.findViewById(R.id.present_wheel);

		completeButton = (Button)wheelPanel.findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(this);
	}

	/**
	 * Stops the pull-down animation of one tab once its data or error has arrived. The footer
	 * animation is left alone.
	 */
	private void refreshViewComplete(int currentTab)
	{
		switch (currentTab) {
		case TAB_GIFT:
		{
			if(giftRefreshGroup != null && giftRefreshGroup.isHeaderRefreshing()){
				giftRefreshGroup.stopHeaderRefresh();
			}
		}
		break;
		case TAB_RECORD:
		{
			if(recordRefreshGroup != null && recordRefreshGroup.isHeaderRefreshing()){
				recordRefreshGroup.stopHeaderRefresh();
			}
		}
		break;
		}
	}

	/**
	 * Makes only the current tab's panel visible and binds its cached response. An absent or empty
	 * list falls through to the empty view. The null check covers calls that arrive before
	 * initView has run.
	 */
	private void resetTabPanel()
	{
		hideWaitting();
		
		if(giftPanel == null || recordPanel == null)
		{
			return;
		}
		giftPanel.setVisibility(View.INVISIBLE);
		recordPanel.setVisibility(View.INVISIBLE);

		switch (currentTab)
        {
            case TAB_GIFT:
            {
                giftPanel.setVisibility(View.VISIBLE);
                if(giftResponse != null && giftResponse.gifts != null && giftResponse.gifts.size() > 0)
                {
                    // The adapter is created once and then updated in place, so the grid keeps its
                    // position when the data is refreshed.
                    if(isFirstGiftLoad)
                    {
                        giftGrid.setVisibility(View.VISIBLE);
                        giftAdapter = new GiftListAdapter(this, imagePullover);
                        giftAdapter.setGifts(giftResponse.gifts);
                        giftAdapter.notifyDataSetChanged();
                        giftGrid.setAdapter(giftAdapter);
                        isFirstGiftLoad = false;
                    }
                    else
                    {
                        giftAdapter.setGifts(giftResponse.gifts);
                        giftAdapter.notifyDataSetChanged();
                    }
                    giftRefreshGroup.hideErrorView();
                }
                else
                {
                    showEmptyView(currentTab);
                }
            }
            break;
            case TAB_RECORD:
            {
                recordPanel.setVisibility(View.VISIBLE);
                if(recordResponse != null && recordResponse.items != null && recordResponse.items.size() > 0)
                {
                    if(isFirstRecordLoad)
                    {
                        recordList.setVisibility(View.VISIBLE);
                        recordAdapter = new GiftRankAdapter(this, imagePullover);
                        recordAdapter.setGifts(recordResponse.items);
                        recordAdapter.notifyDataSetChanged();
                        recordList.setAdapter(recordAdapter);
                        isFirstRecordLoad = false;
                    }
                    else
                    {
                        recordAdapter.setGifts(recordResponse.items);
                        recordAdapter.notifyDataSetChanged();
                    }
                    recordRefreshGroup.hideErrorView();
                }
                else
                {
                    showEmptyView(currentTab);
                }
            }
            break;
		}
	}

	/**
	 * Shows the tab's "nothing here" message when its response is null or its list is empty. It
	 * returns early when the list has items and, by the same test, when the list is null.
	 */
	private void showEmptyView(int currentTab)
	{
		switch (currentTab)
		{
		case TAB_GIFT:
		{
			// With gifts present, for example size 5, the condition is true and nothing changes.
			// With size 0 the grid is hidden and the no-gift message is shown.
			if (giftResponse != null && (giftResponse.gifts == null || giftResponse.gifts.size() > 0)) 
			{
				break;
			}
			if (giftGrid != null) 
			{
				giftGrid.setVisibility(View.GONE);
			}
			if (giftRefreshGroup != null) 
			{
				giftRefreshGroup.setErrorMessage(getString(R.string.present_no_gift));
				giftRefreshGroup.showErrorView();	
			}
		}
		break;
		case TAB_RECORD:
		{
			if (recordResponse != null && (recordResponse.items == null || recordResponse.items.size() > 0)) 
			{
				break;
			}
			if (recordList != null) 
			{
				recordList.setVisibility(View.GONE);
			}
			if (recordRefreshGroup != null) 
			{
				recordRefreshGroup.setErrorMessage(getString(R.string.present_no_gift_ban));
				recordRefreshGroup.showErrorView();	
			}
		}
		break;
		}
	}

	/**
	 * Always shows the network error toast. The tab's error view also appears only when no usable
	 * data is cached, so a failed refresh keeps showing the older list.
	 */
	private void showErrorView(int currentTab) 
	{
		switch (currentTab)
		{
		case TAB_GIFT:
		{
			// The gift tab covers a null response and an empty list. The record branch below
			// checks only for a null response.
			if (giftResponse == null || (giftResponse.gifts != null && giftResponse.gifts.size() <= 0)) 
			{
				if (giftGrid != null) 
				{
					giftGrid.setVisibility(View.GONE);
				}
				if (giftRefreshGroup != null) 
				{
					giftRefreshGroup.resetErrorMessage();
					giftRefreshGroup.showErrorView();	
				}
			}
			ToastHelper.showShortRes(R.string.meta_network_error);
		}
		break;
		case TAB_RECORD:
		{
			if (recordResponse == null) 
			{
				if (recordList != null) 
				{
					recordList.setVisibility(View.GONE);
				}
				if (recordRefreshGroup != null) 
				{
					recordRefreshGroup.resetErrorMessage();
					recordRefreshGroup.showErrorView();
				}
			}
			ToastHelper.showShortRes(R.string.meta_network_error);
		}
		break;
		}
	}

	/**
	 * Removing the footer also ends the current tab's footer animation, so callers need no
	 * separate call to cancelRefresh.
	 */
	protected void removeFooter(ListView lv, View foot) 
	{
		if (hasFooter(lv, foot)) 
		{
			lv.removeFooterView(foot);
		}
		cancelRefresh(currentTab);
	}

	/**
	 * A footer counts as present only when both views exist and the footer is among the list's
	 * current child views.
	 */
	protected boolean hasFooter(ListView view, View footerView) 
	{
		return view != null && footerView != null && view.indexOfChild(footerView) > -1;
	}

	/**
	 * Loads the image at url into imgView, with present_ticket as the placeholder. It is skipped
	 * once the pullover has been released in onDestroy.
	 */
	public void loadImage(ImageView imgView, String url) 
	{
		if (imgView != null && imagePullover != null) 
		{
			imagePullover.pullForImageView(url, R.drawable.present_ticket, imgView);
		}
	}
	
	/**
	 * The waiting indicator belongs to the parent activity when this screen is hosted inside a
	 * BaseActivity group. Otherwise the call does nothing.
	 */
	protected void hideWaitting()
	{
		Activity moduleGroup = getParent();
		if(moduleGroup != null && moduleGroup instanceof BaseActivity)
		{
			BaseActivity group = (BaseActivity)moduleGroup;
			group.hideWaiting();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) 
	{
		
	}

	/**
	 * Routes every click registered in initView. The left navigation area closes the wheel first,
	 * then the detail panel, and only then the activity, which matches the back key.
	 */
	@Override
	@SensorsDataInstrumented
	public void onClick(View v) 
	{
		if (navigationBar != null && navigationBar.isViewInLeftArea(v)) 
		{
			if(wheelPanel.getVisibility() == View.VISIBLE)
			{
				hideWheelPanel();
			}
			else if(detailPanel.getVisibility() == View.VISIBLE)
			{
				hideDetailPanel();
			}
			else
			{
				finish();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}

		switch (v.getId())
		{
		case R.id.p_detail_exit:
		case R.id.present_detail_panel:
		{
			hideWheelPanel();
			hideDetailPanel();
			break;
		}
		case R.id.p_num_list:
		{
			showWheelPanel();
			break;
		}
		// Copies the wheel choice into the count field and recomputes the hint right away. The
		// cast assumes a gift is in the detail panel, which holds because the wheel is opened from
		// inside it.
		case R.id.btn_complete:
		{
			int num = getPresentNum();
			numEdit.setText(String.valueOf(num));
			ProtocolData.BookGiftInfo gift = (ProtocolData.BookGiftInfo) presentHint.getTag();
			int coin = gift.coin;
			int realGiftNum = num - gift.leftCount;
			String totalpayText = "";
			if(realGiftNum <= 0){
				totalpayText = this.getResources().getString(R.string.free);
			}else{
				int discount = (int) ((float) (realGiftNum * coin) * (float) (gift.discount * 0.1));
				totalpayText = discount + this.getResources().getString(R.string.present_yuebi);
				String leftTV = "";
				if(gift.leftCount > 0){
					leftTV = String.format(this.getResources().getString(R.string.givepresent_free), gift.leftCount);
				}
				totalpayText = totalpayText + leftTV;
			}
			presentHint.setText(totalpayText);
			hideWheelPanel();
			break;
		}
		case R.id.to_give:
		{
			// Sends only a count above zero. An empty field shows the missing-count toast instead.
			// Typed values are at most two digits because of numWatcher.
			if(!TextUtils.isEmpty(numEdit.getText().toString()) && Integer.valueOf(numEdit.getText().toString()) > 0)
			{
				String message = messageEdit.getText().toString();
				// An empty message sends the gift's default message, the same text shown as the
				// field's hint.
				presentMessage = TextUtils.isEmpty(message) ? selectedGift.msg : message;
				presentCount = Integer.valueOf(numEdit.getText().toString());
				
				sendGift(bookId, selectedGift.id, presentCount, presentMessage);
			}
			else
			{
				ToastHelper.showShortRes(R.string.present_num_null);
			}
			break;
		}
		// The recharge button and the recharge panel start the same payment action.
		case R.id.recharge:
		case R.id.to_recharge:
		{
			NdActionDispatcher.create(this).payIfLoggedIn();
			break;
		}
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * A logged-out user is sent to the login screen and this activity finishes without creating
	 * netLoader or any views. The rest of the setup depends on that branch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.give_present_layout);
		
		if (!UserSession.isLoggedIn()) 
		{
			startActivity(new Intent(this, UserLoginActivity.class));
			this.finish();
		} 
		else
		{	
			netLoader = new NetDataManager();
			imagePullover = DrawablePulloverHolder.getPuller();

			initView();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			metaDetailPanel = (FrameLayout) findViewById(R.id.panel_meta_detail);
			metaDetailPanel.addView(rootView, params);

			// Missing extras make getExtras return null, so getString throws. The catch finishes
			// the activity while bookId is still empty.
			try 
			{
				Bundle bundle = this.getIntent().getExtras();
				bookId = bundle.getString(EXTRA_BOOK_ID);
			} catch (Exception e) 
			{
				e.printStackTrace();
				if(TextUtils.isEmpty(bookId)) 
				{
					this.finish();
					return;
				}
			}
			// Paging must exist before loadRecords, which reads pageIndex and pageSize.
			pagination = new BaseNdData.Pagination();
			pagination.pageIndex = 1;
			pagination.pageSize = 10;

			// Both lists load together so switching tabs shows data at once. Selecting tab 0 shows
			// the gift tab first.
			loadGifts();
			loadRecords();
			initWheel();
			if(tabGroup != null)
			{
				tabGroup.setSelectedTabIndex(0);
			}
		}
	}

	/**
	 * Releases resources in order: the footer if attached, the network manager, the image
	 * pullover, the bitmap and both adapters. The loaders are set to null so late callbacks and
	 * image loads become no-ops.
	 */
	@Override
	protected void onDestroy() 
	{
		if (recordList != null && footerView != null) 
		{
			// indexOfChild counts from 0, so this test skips a footer at the first child position,
			// unlike hasFooter.
			if (recordList.indexOfChild(footerView) > 0) 
			{
				try{
					recordList.removeView(footerView);
				}catch(Exception e){
					e.printStackTrace();
				}
				footerView = null;
			}
		}
		if (netLoader != null) 
		{
			netLoader.destroy();
			netLoader = null;
		}
		if (imagePullover != null) 
		{
			imagePullover.releaseHolderCache();
			imagePullover.releaseResource();
			imagePullover.destroy();
			imagePullover = null;
		}
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) 
		{
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		if (giftAdapter != null) 
		{
			giftAdapter.reset();
		}
		if (recordAdapter != null) 
		{
			recordAdapter.reset();
		}
		super.onDestroy();
	}

	/**
	 * Back closes the open layer first, the wheel and then the detail panel. It finishes only when
	 * neither is visible, and returns true so the default handling does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK: // 返回键
		{
			if(wheelPanel.getVisibility() == View.VISIBLE)
			{
				hideWheelPanel();
			}
			else if(detailPanel.getVisibility() == View.VISIBLE)
			{
				hideDetailPanel();
			}
			else
			{
				finish();
			}
			return true;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Counterpart of hideWaitting: it asks a BaseActivity parent to show its waiting indicator and
	 * does nothing when there is none.
	 */
	protected void showWaitting()
	{
		Activity moduleGroup = getParent();
		if(moduleGroup != null && moduleGroup instanceof BaseActivity)
		{
			BaseActivity group = (BaseActivity)moduleGroup;
			group.showWaiting(false, 1);
		}
	}
}
