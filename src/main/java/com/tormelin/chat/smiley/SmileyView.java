/*
 * Smiley picker panel with two tabs, history and normal, each paged in one ViewPager as grids of
 * 21 smileys in 7 columns, with a row of dots marking the page. setParam must run first: it binds
 * the target EditText and installs a ChatInputFilter and a text watcher that together turn pasted
 * text into smiley spans. It then sets up the pager and allocates the per-tab arrays that the
 * adapter and listeners index by currentTab. A tapped smiley is deleted, inserted or ignored, and
 * inserted ones are saved to the database on a worker thread.
 */
package com.tormelin.chat.smiley;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import changdu.android.support.v4.view.PagerAdapter;
import changdu.android.support.v4.view.ViewPager;

import com.tormelin.R;
import com.tormelin.chat.ChatInputFilter;
import com.tormelin.database.DatabaseManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SmileyView extends LinearLayout {

	/**
	 * Size argument passed to saveSmiley for every smiley saved from this panel.
	 */
	private static final int DEFAULT_SIZE = 24;
	
	private Context context;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private EditText editText;
	private ChatInputFilter inputFilter;
	private LinearLayout nodeLayout;
	
	//标签页：历史表情、普通表情
	private int[] tabIds = new int[]{R.id.imgHistory,R.id.imgNormal}; 
	
	/**
	 * Indexed like tabIds: entry i is the image shown for tab i when it is selected or not
	 * selected.
	 */
	private int[] selectImgs = new int[]{R.drawable.smiley_history_press,R.drawable.smiley_tip_select};
	private int[] normalImgs = new int[]{R.drawable.smiley_history,R.drawable.smiley_tip_normal_2};
	private int tabCount;
	private ArrayList<ImageView> tabs = new ArrayList<ImageView>();
	
	//分别表示每一页的页号
	private int[] pageIndexes;
	
	//分别表示每个大分页的多少小页
	private int[] pageCounts;

	//分别表示列数
	private int[]  columnCounts;
	
	//分别表示分页大小
	private int[]  itemsPerPage;
	
	private int currentTab = 0;

	private boolean suppressPageEvent = false; //page事件句柄控时标志; 
	
	private int maxLength = -1; //允许最大的长度，大于该值时禁止插入

	public SmileyView(Context context) {
		super(context);
		init(context);
	}

	public SmileyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmileyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
   	}

	private OnClickListener tabClickListener = new OnClickListener() {

		@Override
		@SensorsDataInstrumented
        public void onClick(View v) {
			// indexOf gives the tab's position, which matches tabIds order because setupViewPager
			// binds the tabs in that order.
			int index = tabs.indexOf(v);
			selectTab(index);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// A page change caused by selectTab consumes the flag and is not recorded, while a
			// user swipe stores the page for the current tab; the dots refresh in both cases.
			if(suppressPageEvent) {
				suppressPageEvent = false;
			}else {
				pageIndexes[currentTab] = index;
			}
			updateNodes();
		}
	};
	
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			// Counts only the current tab's pages, so a tab switch has to call
			// notifyDataSetChanged to rebuild the pager.
			return pageCounts[currentTab];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout smileyGrid = (LinearLayout)inflater.inflate(R.layout.smiley_grid, null);
			GridView gv = (GridView) smileyGrid.findViewById(R.id.gridview);
			gv.setNumColumns(columnCounts[currentTab]);
			
			// Each page gets a new SmileyAdapter for the current tab, along with the page
			// position.
			SmileyAdapter adapter =  new SmileyAdapter(context,currentTab);
	        adapter.setPage(position);
	        gv.setAdapter(adapter);
	        gv.setOnItemClickListener(itemClickListener);
			container.addView(smileyGrid);
			return smileyGrid;
		}
		
		@Override
		public void b(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged discard and rebuild all pages, which
			// is how a tab switch swaps in the other tab's grids and column count.
			return POSITION_NONE;
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}

	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Smiley smiley = (Smiley) ((SmileyAdapter)parent.getAdapter()).getItem(position);
			// The delete check comes before the length check, so delete still works when the text
			// is already at maxLength.
			if(handleDelete(smiley)) {
				SensorsDataAutoTrackHelper.trackListView(parent, v, position);
				return;
			}
			if(exceedsMaxLength(smiley))
			{
				SensorsDataAutoTrackHelper.trackListView(parent, v, position);
				return;
			}
			ApplicationInfo appInfo=context.getApplicationInfo();
	        // getIdentifier returns 0 when the package has no drawable with that name; the smiley
	        // is then inserted from its file path, and with neither it is not inserted at all.
	        int resID=context.getResources().getIdentifier(smiley.imageName, "drawable", appInfo.packageName);
			if(resID != 0) {
			    Smileyhelper.getInstance().insertSmiley(smiley,resID, editText);
			    if(!TextUtils.isEmpty(smiley.tip)) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Each tap starts a new thread that stamps lastModified before saving;
							// reloadOnline runs on that worker thread, and only when saveSmiley
							// reports a change.
							smiley.lastModified = System.currentTimeMillis();
							boolean affect = DatabaseManager.getShelfDatabase().saveSmiley(smiley, DEFAULT_SIZE);
			    			if(affect) {
			    				Smileyhelper.getInstance().reloadOnline();
			    			}
						}
					}).start();
			    }
			}else if(!TextUtils.isEmpty(smiley.filePath)){
			    Smileyhelper.getInstance().insertSmileyFromFile(smiley, editText);
			    if(!TextUtils.isEmpty(smiley.tip)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							smiley.lastModified = System.currentTimeMillis();
							boolean affect = DatabaseManager.getShelfDatabase().saveSmiley(smiley, DEFAULT_SIZE);
			    			if(affect) {
			    				Smileyhelper.getInstance().reloadOnline();
			    			}
						}
					}).start();
			    }
			}
			SensorsDataAutoTrackHelper.trackListView(parent, v, position);
		}
	};

    /**
     * 表情没有提示文字时视为删除键，向输入框发送删除按键
     */
	private boolean handleDelete(Smiley smiley) {
		if(TextUtils.isEmpty(smiley.tip)) {
			// Both key events go straight to the EditText, so it handles them as a pressed delete
			// key.
			KeyEvent event_down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			KeyEvent event_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
			editText.onKeyDown(KeyEvent.KEYCODE_DEL,event_down);
			editText.onKeyUp(KeyEvent.KEYCODE_DEL, event_up);
			return true;
		}
		return false;
	}

	private boolean exceedsMaxLength(Smiley smiley) {
		// -1 means no limit; with maxLength 100, a 95-character text and a wrapped tip of 6
		// characters, 101 > 100 blocks the insert, while a 94-character text reaches exactly 100
		// and is allowed.
		if(maxLength == -1) {
			return false;
		}
		String tip = Smiley.getOpenTag()+smiley.tip+Smiley.getCloseTag();
		if(editText.getText().length() + tip.length() > maxLength) {
			return true;
		}
		return false;
	}
	
	/****
	 * 初始化
	 */
	private void init(Context context) {
		this.context = context;

		LayoutInflater lfr = LayoutInflater.from(context);
		// attachToRoot true puts the inflated views inside this view, so the later findViewById
		// calls here find the pager, dots and tabs.
		lfr.inflate(R.layout.smiley_dialog,this,true);
	}
	

	private void computePageCounts() {
		
		for(int i=0;i<tabCount;i++) {
			itemsPerPage[i] = 21;
			this.columnCounts[i] = 7;
			
			List<Smiley> smileies = Smileyhelper.getInstance().getSmileyList(i);
			int pageNum = 0;
			if(smileies == null) {
				pageNum = 0;
			}else {
				pageNum = smileies.size();
			}
			// Rounds up: 45 smileys give 45/21 = 2 plus 1 for the remainder, so 3 pages; 42 give
			// exactly 2; a null or empty list gives 0.
			pageCounts[i] = pageNum/itemsPerPage[i]+(pageNum%itemsPerPage[i] == 0?0:1);
		}

	}
	
	private void setupViewPager() {
		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
		this.nodeLayout = (LinearLayout) findViewById(R.id.llNode);

		this.tabCount = tabIds.length;
		for(int i=0;i<tabCount;i++) {
			bindTab(tabIds[i]);
		}
		
		// The arrays are allocated before setAdapter, so the adapter's first getCount reads 0;
		// notifyDataSetChanged below makes it read the computed counts.
		this.pageIndexes = new int[tabCount];
		this.pageCounts = new int[tabCount];
		this.columnCounts = new int[tabCount];
		this.itemsPerPage = new int[tabCount];

		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOnPageChangeListener(pageListener);

		computePageCounts();
		this.pagerAdapter.notifyDataSetChanged();
	}
	
	private void bindTab(int resId) {
		ImageView view = (ImageView) findViewById(resId);
		view.setOnClickListener(this.tabClickListener);
		this.tabs.add(view);
	}
	
	private void updateNodes() {
		int nodeCount = this.nodeLayout.getChildCount();
		int pageCount = pageCounts[currentTab];
		int i = 0;
		for(i=0;i<pageCount;i++) {
			// Assumes nodeLayout has at least pageCount ImageView children; the dot matching the
			// tab's recorded page is highlighted, and any dots past pageCount are hidden.
			ImageView node = (ImageView) this.nodeLayout.getChildAt(i);
			node.setVisibility(View.VISIBLE);
			if(i == pageIndexes[currentTab]) {
				node.setImageResource(R.drawable.smiley_node_select);
			}else {
				node.setImageResource(R.drawable.smiley_node_normal);
			}	
		}
		for(i=pageCount;i<nodeCount;i++) {
			View node = this.nodeLayout.getChildAt(i);
			node.setVisibility(View.GONE);
		}
	}

	public void hideTab(int tabIndex) {
		tabs.get(tabIndex).setVisibility(View.GONE);
	}
	
	public void setIsShowSmileyFunc(boolean bShow) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llFunction);
		// Only hides the row; passing true leaves its visibility as it is.
		if(!bShow) {
			linearLayout.setVisibility(View.GONE);
		}
	}
	
	public void setMaxLength(int value)
	{
		maxLength = value;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			SpannableString localSpannable;
			if((inputFilter.isSkipFilter()) && (!inputFilter.isIgnoreNext())){
				// 将表情转成图片，替换到view
				localSpannable = Smileyhelper.getInstance().toSmileySpannable(
						s.toString());
				// skipFilter is cleared before setText, so the afterTextChanged that setText
				// triggers does not convert again, and ignoreNext lets the filter pass from
				// setText through once.
				inputFilter.setSkipFilter(false);
				inputFilter.setIgnoreNext(true);
				editText.setText(localSpannable);
			}
			// 确保在设置完数据后再设置光标的位置
			int selection = inputFilter.getSelectionIndex();
			// Clamped because setSelection fails for an index past the text length; a stored index
			// of 12 on a 10-character text becomes 10.
			selection = Math.min(selection, editText.getText().length());
			editText.setSelection(selection);
					
		}
	};
	
	public void setParam(EditText editText) {
		this.editText = editText;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

		this.editText.addTextChangedListener(textWatcher);
	    // switchEditText reuses this same filter instance, so its paste state carries over to the
	    // new edit text.
	    inputFilter = new ChatInputFilter(context);
		this.editText.setFilters(new InputFilter[]{inputFilter});
		
		setupViewPager();
	}
	
	public void setShow(boolean isShow) {
		if (isShow) {
			setVisibility(View.VISIBLE);
		}else {
			setVisibility(View.GONE);
		}
	}
	
	public boolean isSmileyVisible() {
		return getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 切换编辑view(切换为其他view时调用)
	 */
	public void switchEditText(EditText editText) {
		// Relies on setParam having created inputFilter; moving the watcher leaves only the
		// current EditText driving smiley conversion.
		if(this.editText != null) {
			this.editText.removeTextChangedListener(textWatcher);
		}
		this.editText = editText;
		//添加文本监听实现表情转换
		this.editText.addTextChangedListener(textWatcher);
		this.editText.setFilters(new InputFilter[] { inputFilter });
	}


	public void selectTab(int index) {
		if(currentTab == index) {
			return;
		}
		
		// Stores the value read from the pager in the leaving tab's slot before currentTab
		// changes.
		pageIndexes[currentTab] = viewPager.B();
		currentTab = index;
		for(int i=0;i<this.tabCount;i++) {
			ImageView img = tabs.get(i);
			if(i == currentTab) {
				img.setBackgroundResource(R.drawable.smiley_select);
				img.setImageResource(selectImgs[i]);
			}else {
				img.setBackgroundResource(0);
				img.setImageResource(normalImgs[i]);
			}
		}
		
		// Only the history tab's count is recomputed here; the normal tab keeps the count computed
		// in setupViewPager.
		if(this.currentTab == 0) {
			//重新计算历史表情的页数
			List<Smiley> smileies = Smileyhelper.getInstance().getSmileyList(currentTab);
			int pageNum = smileies.size();
			pageCounts[currentTab] = pageNum/itemsPerPage[currentTab]+(pageNum%itemsPerPage[currentTab] == 0?0:1);
		}
		
		suppressPageEvent = true;
		
		pagerAdapter.notifyDataSetChanged();
		// Jumps to the new tab's recorded page without animation; because the suppress flag is
		// set, the resulting onPageSelected does not overwrite that page.
		viewPager.setCurrentItem(pageIndexes[currentTab], false);
		updateNodes();
		// Cleared here as well, because when the page index does not change, no page event arrives
		// to consume the flag.
		suppressPageEvent = false;
	}
}
