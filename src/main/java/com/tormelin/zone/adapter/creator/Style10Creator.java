/*
 * Shows a form's hero entries as a horizontally paged grid: the outer getView reuses or builds a
 * PagerLayout with its own GridPagerAdapter and calls bindItem, which decides how many grid rows a
 * page gets and pushes the entries into the adapter. Each page is a grid backed by a HeroAdapter
 * that draws one avatar cell per entry and opens a user message screen when a cell with an account
 * is tapped. Page grids that leave the pager are pooled and reused. bindItem also sizes the
 * pager's height to match the number of grid rows, using the same dp values as the cells.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.tormelin.zone.style.view.StyleHeroView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import changdu.android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Style10Creator extends BaseItemCreator<FormChildItem> {
	private static final boolean DEBUG5 = false;
	private PagerLayout.PagerChangedListener pagerListener;
	private FormChildItem currentItem;
	
	public static final String TAG = "com.tormelin.zone.adapter.creator.l";

	public Style10Creator(){
		pagerListener = new PagerLayout.PagerChangedListener() {
			@Override
			public void onPagerChanged(int position) {
			}
		};
	}
	/**
	 * Converts 85dp to pixels, rounding by adding 0.5 before truncating; at density 2.0 this gives
	 * 170 px, used as the fixed height of each hero cell.
	 */
	private int getItemWidthPx(Context context) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,85, context.getResources().getDisplayMetrics()) + 0.5);
	}

	/**
	 * 15dp top padding for each page grid, rounded the same way; at density 2.0 this gives 30 px.
	 */
	private int getPaddingPx(Context context) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15, context.getResources().getDisplayMetrics()) + 0.5);
	}
	/**
	 * Pages the hero list into grids of columns × rows entries, reusing grids removed by
	 * destroyItem so each page keeps its GridHolder and HeroAdapter.
	 */
	private class GridPagerAdapter extends PagerAdapter{
		private ArrayList<ProtocolData.PortalItem_Style10> items = new ArrayList<ProtocolData.PortalItem_Style10>();

		private int columns;
		private int rows;
		/**
		 * Pool of detached grids; instantiateItem takes the last one before creating a new grid.
		 */
		private List<ExpandableHeightGridView> recycledGrids = new ArrayList<ExpandableHeightGridView>(2);
		private Context context;
		private IDrawablePullover pullover;
		/**
		 * Number of real entries passed to setData, not counting the blank entry that setData may
		 * append, so that entry never adds a page.
		 */
		private int itemCount;
		
		public GridPagerAdapter(Context context, IDrawablePullover pullover) {
			super();
			this.context = context;
			this.pullover = pullover;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page and pools it; its tag still holds the GridHolder, so a later
			// instantiateItem can reuse it as is.
			if (object != null && object instanceof ExpandableHeightGridView) {
				container.removeView((View)object);
				recycledGrids.add((ExpandableHeightGridView)object);
			}
		}

		@Override
		public int getCount() {
			// Rounds the page count up: with 2 × 4 = 8 entries per page, 6 entries give 1 page and
			// 9 give 2; no entries give no pages.
			if(itemCount == 0){
				return 0;
			}
			int count = itemCount;
			int fullItems = columns * rows;
			int mod = count % fullItems;
			int pageCount = count / fullItems;
			if(mod != 0){
				pageCount++;
			}
			return pageCount;
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position) {
			GridHolder holder = null;
			
			// A pooled grid brings back the holder set as its tag when it was first created.
			if (recycledGrids.size() > 0) {
				int lastIndex = recycledGrids.size() - 1;
				ExpandableHeightGridView gridView = recycledGrids.remove(lastIndex);
				holder = (GridHolder) gridView.getTag();
			}
			else {
				ExpandableHeightGridView gridView = new ExpandableHeightGridView(context);
				int padding = Style10Creator.this.getPaddingPx(context);
				gridView.setPadding(0, padding, 0, 0);
				HeroAdapter adapter = new HeroAdapter(context);
				gridView.setAdapter(adapter);

				holder = new GridHolder();
				holder.gridView = gridView;
				holder.adapter = adapter;
				gridView.setTag(holder);

			}
			container.addView(holder.gridView);

			ArrayList<ProtocolData.PortalItem_Style10> data = items;
			// Slice of the entries for this page: with 4 and 2 as the sizes, page 1 covers indices
			// 8 up to 16, cut down to the list size for a partial last page.
			int startIndex = rows * columns * position;
			int endIndex = rows * columns * (position + 1);
			holder.adapter.setDataArray(data.subList(startIndex, 
					Math.min(endIndex, data.size())));
			// The column count takes the rows value; since bindItem passes the form's rowCol as
			// rows, each grid row holds rowCol cells and a page shows as many grid rows as the
			// columns value.
			holder.gridView.setNumColumns(rows);

			return holder.gridView;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		public void setData(int columns, int rows,
				ArrayList<ProtocolData.PortalItem_Style10> items) {
			this.columns = columns;
			this.rows = rows;
			this.items.clear();
			this.items.addAll(items);
			itemCount = this.items.size();
			// When there are fewer entries than one page holds, a blank entry is appended; it is
			// drawn in the slice but left out of itemCount.
			if(itemCount < columns * rows){
				this.items.add(ProtocolData.getInstance().new PortalItem_Style10());
			}
			notifyDataSetChanged();

		}
		
		private class GridHolder {
			private ExpandableHeightGridView gridView;
			private HeroAdapter adapter;
		}

		/**
		 * Binds one hero entry per cell: avatar, account name, stat line and level image.
		 */
		private class HeroAdapter extends SelectableDataAdapter<ProtocolData.PortalItem_Style10>{
			
			public HeroAdapter(Context context) {
				super(context);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HeroViewHolder holder = null;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(R.layout.style_hero_view, null);
					holder = new HeroViewHolder();
					holder.bindViews(convertView);
					int maxWidth = getItemWidthPx(context);
					// The cell height is fixed at 85dp, the same per-row height that
					// updateLayoutParams assumes.
					AbsListView.LayoutParams lparam = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, maxWidth);
					convertView.setLayoutParams(lparam);
					convertView.setTag(holder);
				} else {
					holder = (HeroViewHolder) convertView.getTag();
				}

				// 获取当前数据
				final ProtocolData.PortalItem_Style10 data = (ProtocolData.PortalItem_Style10) getItem(position);

				holder.accountView.setText(R.string.waiting_for_you);

				// The hint style is fixed to NONE, so the hint view is made INVISIBLE, which keeps
				// its space in the layout, and its text is cleared.
				final StyleHeroView.HintStyle hintStyle = StyleHeroView.HintStyle.NONE;
				int hintViewDrawable = StyleHeroView.HintStyle.hintDrawable(hintStyle);
				holder.hintView.setBackgroundResource(hintViewDrawable);
				holder.hintView.setTextColor(context.getResources().getColor(StyleHeroView.HintStyle.hintColor(hintStyle)));
				holder.hintView.setVisibility(hintStyle != StyleHeroView.HintStyle.NONE ? View.VISIBLE : View.INVISIBLE);
				holder.hintView.setText("");

				// An entry without an account shows the waiting text and its avatar is not
				// clickable.
				boolean hasAccount = !TextUtils.isEmpty(data.userAccount);

				ScreenSize opt = BitmapUtils.getResourceSize(R.drawable.avater_bg);
				opt.height -= AppUtils.dpToPxInt(1);
				opt.width -= AppUtils.dpToPxInt(1);

				holder.avatarView.setHeadUrl(data.img);
				holder.avatarView.setVip(data.isVip == 1, data.headFrameUrl);

				holder.avatarView.setOnClickListener(clickListener);
				// The tag carries the entry so clickListener can read its link and image.
				holder.avatarView.setTag(data);
				holder.avatarView.setClickable(hasAccount);
				holder.accountView.setText(hasAccount ? data.userAccount: context.getString(R.string.waiting_for_you));

				holder.helloView.setVisibility(View.GONE);

				// statInfo is turned into link text with highlighting; LinkMovementMethod lets its
				// links respond to taps, and an Error while setting it is only printed.
				if (TextUtils.isEmpty(data.statInfo) == false) {
					SpannableStringBuilder spannable = ViewHelper
							.buildLinkText(context, data.statInfo);
					SpannableString highlight = ViewHelper.getHighlightedText(context, spannable);
					holder.statView.setText(highlight);
					try {
						holder.statView.setMovementMethod(LinkMovementMethod.getInstance());
					} catch (Error e) {
						e.printStackTrace();
					}
				}
				else {
					holder.statView.setText("");
				}
				
				// The level image is shown only when it has a URL, but pullForImageView is still
				// called either way.
				if(TextUtils.isEmpty(data.heroLevelImg)){
					holder.levelView.setVisibility(View.GONE);
				}else {
					holder.levelView.setVisibility(View.VISIBLE);
				}
				GridPagerAdapter.this.pullover.pullForImageView(data.heroLevelImg, holder.levelView);
				
				return convertView;
			}
			private class HeroViewHolder {
				private  UserHeadView avatarView;
				private TextView accountView;
				private TextView helloView;
				private TextView statView;
				private ImageView levelView;
				private TextView hintView;

				public void bindViews(View view) {
					
					hintView = (TextView) view.findViewById(R.id.hint);
					avatarView = (UserHeadView) view.findViewById(R.id.avatar);
					accountView = (TextView) view.findViewById(R.id.userAccount);
					helloView = (TextView) view.findViewById(R.id.formatHello);
					statView = (TextView) view.findViewById(R.id.statInfo);
					levelView = (ImageView) view.findViewById(R.id.level);
				}
			}

			protected static final int CLICK_KEY = 21234356;
			
			/**
			 * Every exit reports the click to SensorsDataAutoTrackHelper. It returns early when
			 * AppUtils.isFrameEnabled(CLICK_KEY, 1000) is false or the entry has no userNameHref;
			 * otherwise it parses the href and opens the user message screen only when the action
			 * is "readusermessage".
			 */
			private View.OnClickListener clickListener = new View.OnClickListener() {
				
				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					ProtocolData.PortalItem_Style10 value = (ProtocolData.PortalItem_Style10)v.getTag();
					if (!AppUtils.isFrameEnabled(CLICK_KEY, 1000)) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					if(TextUtils.isEmpty(value.userNameHref)) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					Context context = v.getContext();
					// The view's context must be an Activity, because the cast would fail
					// otherwise.
					Activity act = (Activity) context;
					// 交由action处理
					if (act != null) {
						if (value != null && !TextUtils.isEmpty(value.userNameHref)) {
							String param = value.userNameHref;
							NdAction.ActionData data = NdAction.ActionData.parse(param);
							if (data != null && "readusermessage".equals(data.getAction())) {
								NdActionDispatcher.startReadUserMessage(act, value.userNameHref, value.img);
							}
						}				
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			};
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE
			return -2;
		}
		
	}
	
	/**
	 * Reuses the holder stored in convertView's tag; otherwise it builds a PagerLayout with a new
	 * GridPagerAdapter bound to this pullover. Either way bindItem fills it.
	 */
	@Override
	public View getView(Context context, IDrawablePullover pullover,
			FormChildItem item, View convertView, ViewGroup parentView) {
		
	    PagerHolder holder = null;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (PagerHolder) convertView.getTag();

		} else {
			PagerLayout pagerView = new PagerLayout(context);
			convertView = pagerView;
			pagerView.setOnPagerChangedListener(pagerListener);
			GridPagerAdapter pagerAdapter = new GridPagerAdapter(context, pullover);
			pagerView.setAdapter(pagerAdapter);
			
			holder = new PagerHolder();
			holder.pager = pagerView;
			holder.pagerAdapter = pagerAdapter;
			convertView.setTag(holder);
		}

		bindItem(holder, item, pullover, context);
		return convertView;
	}
	
	/**
	 * Binds only when the holder shows a different item. With rowCol 4 and 6 entries, pageMode is
	 * 2 and setData gets (2, 4), so each page holds 8 entries in two grid rows of 4; with 3
	 * entries pageMode is 1.
	 */
	protected void bindItem(PagerHolder holder, FormChildItem item, IDrawablePullover pullover, Context context) {
		if(holder.boundItem != item){
			holder.boundItem = item;
			currentItem = item;
			ArrayList<ProtocolData.PortalItem_Style10> data = (ArrayList<ProtocolData.PortalItem_Style10>)item.children;
			holder.pager.setOnClickListener(null);
			int rows = currentItem.form.rowCol;
			// 超过一行的数据时显示两行
			int pageMode = data.size() > rows ? 2 : 1;
			// 设置数据
			holder.pagerAdapter.setData(pageMode, rows, data);
			// 设置布局参数
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) holder.pager.getLayoutParams();
			// A pager that has not been laid out in a list yet has no params, so new full-width
			// ones are made before the height is set.
			if (params == null) {
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
			}
			updateLayoutParams(params, context, rows, pageMode);
			holder.pager.setLayoutParams(params);
			
		}
	}
	
	/**
	 * Height is 85dp per grid row plus a 25dp gap between rows, plus 15dp of top padding when
	 * there is one row. At density 2.0, pageMode 2 gives 170·2 + 50 = 390 px and pageMode 1 gives
	 * 170 + 30 = 200 px.
	 */
	public void updateLayoutParams(ViewGroup.LayoutParams layoutParams, Context context, int rows2, int pageMode){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,85, metrics) + 0.5) * pageMode +
							(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25, metrics) + 0.5) * (pageMode - 1);
		int paddingHeight = 0;
		if(pageMode == 1){
			paddingHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15, metrics) + 0.5);
		}
		layoutParams.height = height + paddingHeight;
		return;
	}
	
	/**
	 * boundItem lets bindItem skip rebinding when the list hands back the same item.
	 */
	public class PagerHolder implements ViewHolder{
		private PagerLayout pager;
		public GridPagerAdapter pagerAdapter;
		private FormChildItem boundItem;
	}
}
