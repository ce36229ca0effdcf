/*
 * Shows a bottom popup where the user picks a gift for a book, sets how many to send, and sends
 * it. When it is built, it requests the gift list; the reply fills a ViewPager whose pages are
 * GridViews of gridCount gifts each, and then the second gift is selected. Two indexes are shared
 * by the pager, the grids and the send path: selectedIndex and ticketGiftIndex. Both are positions
 * in the full gift list, so each grid adds its page offset. The count box drives the extra-cost
 * line. A successful send updates the ticket gift's remaining count and the balance locally, then
 * redraws the affected grid cells.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import changdu.android.support.v4.view.PagerAdapter;
import changdu.android.support.v4.view.ViewPager;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.PagerIndicator;
import com.tormelin.frame.popup.BottomPopup.BottomPopupHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.BookGiftInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ChapterRewardDialog2 extends BuyDialogBase<ChapterRewardDialog2.RewardViewHolder> implements
		View.OnClickListener {
	/**
	 * Added to a page number to form the tag that marks that page's GridView, so findViewWithTag
	 * can locate it later.
	 */
	private final int tagBase = 0xFCABCDEF;
	public final static int TICKET_GIFT_ID = 6;

	public interface OnSuccessListener {
		/**
		 * 打赏成功
		 */
		void onSuccess();
	}

	private Context context;
	private NetDataManager dataLoader;
	public String bookId;
	IDrawablePullover imagePuller; // 全局图像加载器
	private final boolean enabled = true;
	/**
	 * Read from a resource. It sets both the page count and how a global gift index splits into
	 * page and cell.
	 */
	private final int gridCount; // 网格每一页中的网格个数
	private int bookType;
	private RewardViewHolder vh;
	private OnSuccessListener successListener;

	/**
	 * Index of the chosen gift in the full list, not within one page; -1 means nothing is chosen.
	 */
	private int selectedIndex = -1;
	/**
	 * Position of the first gift whose id is TICKET_GIFT_ID, set when the list loads; stays -1 if
	 * no such gift exists.
	 */
	private int ticketGiftIndex = -1;

	public ChapterRewardDialog2(Context paramContext, String bookId) {
		this(paramContext, bookId, 0);
	}

	public ChapterRewardDialog2(Context paramContext, String bookId, int bookType) {
		this(paramContext, bookId, bookType, null);
	}

	public ChapterRewardDialog2(Context context, String bookId, int bookType, OnSuccessListener listener) {
		super(context);
		this.context = context;
		this.bookType = bookType;
		this.bookId = bookId;
		this.successListener = listener;
		dataLoader = new NetDataManager();
		imagePuller = DrawablePulloverHolder.getPuller();
		gridCount = context.getResources().getInteger(R.integer.chapterreward_grid_count);
		// The adapter is attached before the request starts because the reply listener writes the
		// loaded list straight into vh.giftAdapter.
		vh = getViewHolder();

		vh.giftAdapter = new GiftPagerAdapter(this.context, imagePuller);
		vh.giftPager.setAdapter(vh.giftAdapter);

		loadGiftList(vh, dataLoader); // 异步加载列表
		bindUserHead(vh.headView);

		setClickListeners(vh.chargeText, vh.rootView, vh.numberInput, vh.sendButton, vh.reduceButton, vh.addButton);
	}

	// 绑定一组监听器listener
	private void setClickListeners(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	/**
	 * Each page's grid only reports positions within that page. Adding offset, the index of the
	 * page's first gift, turns that into an index in the full list.
	 */
	abstract class GiftItemClickListener implements AdapterView.OnItemClickListener {
		public int offset = 0;

		public GiftItemClickListener(int offset) {
			this.offset = offset;
		}

		abstract void onGiftSelected(AdapterView<?> parent, View view, int position);

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onGiftSelected(parent, view, offset + position);
			// Tracking receives the position within the page, while the selection logic receives
			// the offset index.
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	}

	class GiftPagerAdapter extends PagerAdapter {
		public List<BookGiftInfo> gifts = null;
		private Context context = null;
		private IDrawablePullover imagePuller;

		public GiftPagerAdapter(Context context, IDrawablePullover imgPuller) {
			this.context = context;
			this.imagePuller = imgPuller;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Rounds up so a partly filled last page still counts. With a gridCount of 8, 17 gifts
			// give ceil(17 / 8) = 3 pages.
			return gifts == null ? 0 : (int) Math.ceil((float) gifts.size() / gridCount);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 创建页面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 创建页面，带入网格中对应的数据

			int from = position * gridCount;
			int to = (position + 1) * gridCount;
			// Clamps the end of the last page. With 17 gifts and a gridCount of 8, page 2 has from
			// = 16, and to goes from 24 down to 17, so it shows one gift.
			to = to > gifts.size() ? gifts.size() : to;

			List<BookGiftInfo> gifts = this.gifts.subList(from, to);
			View gridLayout = View.inflate(context, R.layout.item_chapter_reward_present_grid, null);
			GridView gridView = (GridView) gridLayout.findViewById(R.id.gv_gifts);

			GiftGridAdapter adapter = new GiftGridAdapter(context, imagePuller, from);
			adapter.setGifts(gifts);

			// Tagging the grid is how refreshPage and performGridItemClick later locate this page
			// among the pager's children.
			gridView.setTag(gridTag(position));
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new GiftItemClickListener(from) {
				// 当选中一个网格项的行为重写
				@Override
				void onGiftSelected(AdapterView<?> parent, View view, int position) {
					// With an earlier choice, that cell is redrawn first so it loses its
					// highlight; the new cell is redrawn below. Cells on pages the pager has not
					// built are skipped by refreshGridItem.
					if (ChapterRewardDialog2.this.selectedIndex == -1) {
						ChapterRewardDialog2.this.selectedIndex = position;
					} else {

						int oldIndex = ChapterRewardDialog2.this.selectedIndex;

						ChapterRewardDialog2.this.selectedIndex = position;

						refreshPage(oldIndex);
					}
					refreshPage(ChapterRewardDialog2.this.selectedIndex);

					// Resetting the count to 1 triggers the count box's TextWatcher, which
					// recomputes the extra cost for the newly chosen gift. The cursor then goes
					// after the single digit.
					vh.numberInput.setText("1");
					vh.numberInput.setSelection(1);
				}
			});

			container.addView(gridLayout);

			return gridLayout;
		}

		public BookGiftInfo getGift(int i) {
			return this.gifts.get(i);
		}

		public void setGifts(List<BookGiftInfo> gifts) {
			this.gifts = gifts;
		}
	}

	// 管理网格单元
	class GiftGridAdapter extends BaseAdapter {

		public class GiftViewHolder {
			ImageView icon;
			TextView nameText;
			TextView priceText;
			TextView discountText;
			RelativeLayout discountBadge;
			RelativeLayout itemRoot;
			TextView leftCountText;

			/**
			 * Finds the cell's child views and sets the icon to a height of 57 scaled by
			 * AppUtils.getFrameDpInt, with a bottom padding of 10.
			 */
			void bindViews(View convertView) {
				icon = (ImageView) convertView.findViewById(R.id.present_img);
				icon.setPadding(0, 0, 0, 10);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
				params.height = AppUtils.getFrameDpInt(57.0f);
				icon.setLayoutParams(params);
				icon.requestLayout();
				nameText = (TextView) convertView.findViewById(R.id.tv_present_name);
				priceText = (TextView) convertView.findViewById(R.id.present_price);
				discountText = (TextView) convertView.findViewById(R.id.present_discount);
				discountBadge = (RelativeLayout) convertView.findViewById(R.id.rt_discount);
				leftCountText = (TextView) convertView.findViewById(R.id.present_left);
				itemRoot = (RelativeLayout) convertView.findViewById(R.id.present_root);
			}
		}

		private List<BookGiftInfo> gifts = null;
		private Context context = null;
		/**
		 * Filled only through setSelectedIndex; highlighting in getView uses the dialog's
		 * selectedIndex instead.
		 */
		private int selectedIndex = -1;
		private int pageOffset = 0;
		private IDrawablePullover imagePuller;

		public GiftGridAdapter(Context context, IDrawablePullover imgPuller) {
			this.context = context;
			this.imagePuller = imgPuller;
		}

		public GiftGridAdapter(Context context, IDrawablePullover imgPuller, int pageOffset) {
			this.context = context;
			this.imagePuller = imgPuller;
			this.pageOffset = pageOffset;
		}

		@Override
		public int getCount() {
			return gifts == null ? 0 : gifts.size();
		}

		@Override
		public BookGiftInfo getItem(int position) {
			if (gifts == null || position < 0 || position >= gifts.size()) {
				return null;
			}
			return gifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setBadgeCount(TextView badge, int count) {
			if (count > 0) {
				badge.setVisibility(View.VISIBLE);
				// Counts over 999 are capped, so 1000 shows as "999+". Zero or negative counts
				// hide the badge.
				badge.setText(count > 999 ? "999+" : "" + count);
			} else {
				badge.setVisibility(View.GONE);
			}
		}

		public void setGifts(List<BookGiftInfo> gifts) {
			this.gifts = gifts;
		}

		public void loadImage(ImageView iv, String url) {
			IDrawablePullover puller = imagePuller;
			if (iv != null && puller != null) {
				puller.pullForImageView(url, iv);
			}
		}

		public void refreshItem(int idx, ViewGroup parent) {
			// idx is a full-list index. Indexes outside this page are ignored; otherwise it
			// becomes a cell position. With pageOffset 8 and gridCount 8, idx 10 rebinds child 2
			// of the grid in place.
			if (idx < pageOffset || idx >= pageOffset + gridCount)
				return;
			getView(idx - pageOffset, parent.getChildAt(idx - pageOffset), parent);
		}

		public void setSelectedIndex(int newIndex) {
			// An index outside this page's list, including -1, clears the selection.
			if (newIndex < 0 || newIndex >= this.getCount()) {
				this.selectedIndex = -1;
			} else {
				this.selectedIndex = newIndex;
			}
		}

		@Override
		public View getView(int gridIndex, View convertView, ViewGroup parent) {
			BookGiftInfo gift = null;
			try {
				// An index beyond the page's sublist throws; the exception is caught and leaves
				// gift null, so the cell view is returned without binding data.
				gift = gifts.get(gridIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_chapter_reward_present_type, null);
			}
			GiftViewHolder vh = null;
			if (convertView.getTag() instanceof GiftViewHolder) {
				vh = (GiftViewHolder) convertView.getTag();
			} else {
				vh = new GiftViewHolder();
				vh.bindViews(convertView);
			}
			if (gift == null) {
				return convertView;
			}

			vh.priceText.setVisibility(View.GONE);
			vh.nameText.setText(gift.name);

			// Highlighting compares the full-list index with the dialog's selection, which lets
			// refreshItem switch the highlight on or off by rebinding a single cell.
			if (pageOffset + gridIndex == ChapterRewardDialog2.this.selectedIndex) {
				vh.itemRoot.setBackgroundResource(R.drawable.detail_present_bg_sel);
			} else {
				vh.itemRoot.setBackgroundResource(R.drawable.detail_present_bg_unsel);
			}
			vh.icon.setTag(gridIndex + pageOffset);
			loadImage(vh.icon, gift.imgSrc);

			// The discount badge appears only when discount is strictly between 0 and 10. Its text
			// is the discount value followed by the present_discount string.
			if (gift.discount > 0 && gift.discount < 10) {
				vh.discountBadge.setVisibility(View.VISIBLE);

				vh.discountText.setText(gift.discount
						+ ChapterRewardDialog2.this.context.getResources().getString(R.string.present_discount));
			} else {
				vh.discountBadge.setVisibility(View.GONE);
			}

			// Also requests the gift's large image with no target view.
			imagePuller.loadImage(gift.bigImgSrc, null);

			setBadgeCount(vh.leftCountText, gift.leftCount);

			return convertView;
		}
	}

	public class RewardViewHolder implements BottomPopupHolder {
		TextView chargeText;
		EditText numberInput;
		TextView noticeText;
		View loadingView;
		View rechargeView;

		ViewPager giftPager;
		PagerIndicator pagerIndicator;
		GiftPagerAdapter giftAdapter;

		View addButton;
		View reduceButton;
		View mainLayout;
		TextView sendButton;
		TextView needText;
		UserHeadView headView;

		/**
		 * Despite its name, this holds the balance last passed to showCoinLabel. After a
		 * successful send, needCoin is subtracted from it.
		 */
		int selectedIndex = -1;

		TextView balanceText;
		View rootView;

		/**
		 * Extra cost of the current count beyond the gift's free leftCount. The count TextWatcher
		 * sets it, and sendGift subtracts it from the shown balance.
		 */
		int needCoin;

		public void showCoinLabel(int coin) {
			this.selectedIndex = coin;
			balanceText.setText(formatYuebiCount(context, this.selectedIndex));
		}

		@Override
		public void bind(final View view) {
			balanceText = (TextView) view.findViewById(R.id.read_reward_balance);
			loadingView = view.findViewById(R.id.loading);
			chargeText = (TextView) view.findViewById(R.id.charge_text);
			noticeText = (TextView) view.findViewById(R.id.notice_words);
			numberInput = (EditText) view.findViewById(R.id.et_num);
			headView = (UserHeadView) view.findViewById(R.id.head);
			rootView = view.findViewById(R.id.root);
			mainLayout = view.findViewById(R.id.ll_main);
			sendButton = (TextView) view.findViewById(R.id.id_send);
			needText = (TextView) view.findViewById(R.id.id_need);
			rechargeView = view.findViewById(R.id.recharge);
			reduceButton = view.findViewById(R.id.id_reduce);
			addButton = view.findViewById(R.id.id_add);
			giftPager = (ViewPager) view.findViewById(R.id.gifts_wrapper);
			pagerIndicator = (PagerIndicator) view.findViewById(R.id.gifts_indic);

			giftPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Keeps the page indicator dot in step with the page that was swiped to.
					pagerIndicator.setIndex(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			numberInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// With no gift selected, the count is not evaluated.
					if (ChapterRewardDialog2.this.selectedIndex < 0) {
						return;
					}
					BookGiftInfo bookGiftInfo = vh.giftAdapter.getGift(ChapterRewardDialog2.this.selectedIndex);
					try {
						int count = Integer.valueOf(vh.numberInput.getText().toString());
						// Units already held in leftCount cost nothing. While the count fits
						// within them, the cost line is hidden and needCoin is 0.
						if (bookGiftInfo.leftCount >= count) {
							vh.needText.setVisibility(View.GONE);
							vh.needCoin = 0;
							return;
						}
						if (bookGiftInfo.discount > 0 && bookGiftInfo.discount < 10) {

							// Only units beyond leftCount are charged, scaled by discount / 10 and
							// rounded up. Example: coin 10, discount 8, count 5, leftCount 2 gives
							// ceil(10 × 0.8 × 3) = 24. Without a discount the result is 10 × 3 =
							// 30.
							vh.needCoin = (int) Math.ceil(bookGiftInfo.coin
									* (bookGiftInfo.discount / 10.0) * (count - bookGiftInfo.leftCount));

						} else {
							vh.needCoin = bookGiftInfo.coin * (count - bookGiftInfo.leftCount);
						}

						String str = context.getString(R.string.need_string);
						SpannableString needStr = new SpannableString(str);
						int Color = context.getResources().getColor(R.color.uniform_text_3);
						ForegroundColorSpan spanColor = new ForegroundColorSpan(Color);
						// Only the first two characters of the need_string text are coloured; the
						// formatted amount follows them.
						needStr.setSpan(spanColor, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						SpannableStringBuilder combination = new SpannableStringBuilder();
						combination.append(needStr);
						combination.append(formatYuebiCount(context, vh.needCoin));

						vh.needText.setText(combination);
						vh.needText.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						vh.needText.setVisibility(View.GONE);
					}
				}
			});
			numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The keyboard is hidden as soon as the count box loses focus.
					if (!hasFocus) {
						hideKeyboard();
					}
				}
			});
		}
	}

	/**
	 * Produces the same value for a page number each time, so the tag set in instantiateItem can
	 * be matched later.
	 */
	public Object gridTag(int position) {
		return position + tagBase;
	}

	public void performGridItemClick(int giftIndex) {
		// Splits a full-list index into a page and a cell. With a gridCount of 8, index 10 is page
		// 1, cell 2. The listener then adds the page offset back, returning to 10.
		int pageIndex = giftIndex / gridCount;
		Object gridTag = gridTag(pageIndex);
		// Only finds pages the pager has already created, which is why the first selection is
		// posted until after the pager's layout.
		GridView gridView = (GridView) vh.giftPager.findViewWithTag(gridTag);
		AdapterView.OnItemClickListener listener = gridView.getOnItemClickListener();

		if (listener != null) { // 此处代码会调用到详细的处理函数
			// Calls the grid's listener directly with the cell position, so it passes through the
			// same selection path as a tap.
			listener.onItemClick(null, null, giftIndex % gridCount, giftIndex);
		}
		return;
	}

	public void refreshPage(int giftIndex) {
		int pageIndex = giftIndex / gridCount;
		Object gridTag = gridTag(pageIndex);
		GridView gridView = (GridView) vh.giftPager.findViewWithTag(gridTag);
		// Returns without action when the page's grid is not found.
		refreshGridItem(gridView, giftIndex);
	}

	public void refreshGridItem(GridView gridView, int itemIndex) {
		if (gridView == null) {
			return;
		}
		GiftGridAdapter adapter = (GiftGridAdapter) gridView.getAdapter();
		adapter.refreshItem(itemIndex, gridView);
		return;
	}

	public void selectGift(int giftIndex) {
		// selectedIndex is set before the simulated click. The click handler therefore finds an
		// existing selection at the same index and redraws that cell as both the old and the new
		// one.
		this.selectedIndex = giftIndex;
		refreshPage(giftIndex);
		performGridItemClick(giftIndex);
	}

	@Override
	public CharSequence formatYuebiCount(Context context, int count) {
		// Only the number part of the text is coloured; the present_yuebi suffix keeps the default
		// colour.
		String countStr = String.valueOf(count);
		String suffixStr = context.getString(R.string.present_yuebi);
		String text = countStr + suffixStr;
		SpannableString result = new SpannableString(text);
		int color = context.getResources().getColor(R.color.uniform_text_5);
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		result.setSpan(span, 0, countStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return result;
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.detail_present_layout, null);
	}

	@Override
	protected RewardViewHolder createViewHolder() {
		return new RewardViewHolder();
	}

	public void hideKeyboard() {
		vh.numberInput.clearFocus();
		InputMethodManager inputManager = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(vh.numberInput.getWindowToken(), 0);
	}

	private void sendGift() {
		// Sends nothing if no gift is chosen or the index is past the end of the loaded list.
		if (this.selectedIndex < 0 || this.selectedIndex >= vh.giftAdapter.gifts.size())
			return;

		int count;
		try {
			count = Integer.valueOf(vh.numberInput.getText().toString());
			// A count of zero or less, or text that is not a number, cancels the send without any
			// message.
			if (count <= 0)
				return;
		} catch (Exception e) {
			return;
		}
		final BookGiftInfo gift = vh.giftAdapter.getGift(this.selectedIndex);

		NetWriter writer = new NetWriter();
		writer.append("BookType", bookType);
		writer.append("BookId", bookId);
		writer.append("GiftId", gift.id);
		writer.append("Num", count);
		writer.append("Msg", "");
		// The request carries the book type, book id, gift id, count and an empty message.
		String url = writer.url(40019);

		try {
			DataListener<ProtocolData.Response_40006> listener = new DataListener<ProtocolData.Response_40006>() {

				@Override
				public void onPulled(int requestCode, ProtocolData.Response_40006 response, DataResult result) {

					final int resultState = response.resultState;
					// On 10000 the server's message is shown and local state is updated without
					// reloading the list. Code 10011 shows the money_not_enough string; any other
					// code shows the server's errMsg.
					if (10000 == resultState) {

						ToastHelper.queueLongText(response.msg);

						int oldIndex = ChapterRewardDialog2.this.selectedIndex;
						ProtocolData.BookGiftInfo ticketGift = ticketGiftIndex >= 0 ? vh.giftAdapter.getGift(ticketGiftIndex) : null;

						// Sending the ticket gift uses up its local leftCount, clamped at zero.
						// Any tickets the response grants are added afterwards.
						if (ticketGift != null && gift.id == TICKET_GIFT_ID) {
							if (ticketGift.leftCount > count) {
								ticketGift.leftCount = ticketGift.leftCount - count;
							} else {
								ticketGift.leftCount = 0;
							}
						}
						if (ticketGift != null && response.ticket > 0) {
							ticketGift.leftCount = ticketGift.leftCount + response.ticket;
						}

						// Both the sent gift's cell and the ticket gift's cell are redrawn, since
						// either leftCount may have changed.
						refreshPage(oldIndex);
						refreshPage(ticketGiftIndex);

						// The new balance is computed locally as the shown balance minus the extra
						// cost calculated for this count; UserInfoManager is then asked to
						// refresh.
						vh.showCoinLabel(vh.selectedIndex - vh.needCoin);
						UserInfoManager.scheduleRefresh();

						if (successListener != null) {
							successListener.onSuccess();
						}
					} else if (10011 == resultState) {
						ToastHelper.queueShortText(context.getString(R.string.money_not_enough));
					} else {
						ToastHelper.queueShortText(response.errMsg);
					}
				}

				@Override
				public void onError(int requestCode, int errorCode, DataResult result) {
					ToastHelper.queueShortRes(R.string.network_request_error);
				}

				@Override
				public void onException(int requestCode, int errorCode, DataResult result, Throwable e) {
					DataListenerHelper.notifyException(this, requestCode, errorCode, result, e);
				}
			};

			dataLoader.requestData(DataSourceType.ACT, 40019, url, ProtocolData.Response_40006.class, null,
					null, listener, true);
		} catch (Exception e) {
		}
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root:
			dismiss();
			break;
		case R.id.charge_text:
			NdActionDispatcher.create((Activity) context).payIfLoggedIn();
			break;
		case R.id.et_num:
			vh.numberInput.requestFocus();
			break;
		case R.id.id_send: {

			// When AppUtils.isFrameEnabled returns false for this button, the click is only
			// tracked and no gift is sent.
			if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}

			sendGift();
			break;
		}
		case R.id.id_reduce:
			changeCount(false);
			break;
		case R.id.id_add:
			changeCount(true);
			break;
		default:
			break;
		}

		SensorsDataAutoTrackHelper.trackViewOnClick(v);
		return;
	}

	public void changeCount(boolean isAdd) {
		try {
			// Text that is not a number throws; the exception is caught and nothing changes.
			int number = Integer.valueOf(vh.numberInput.getText().toString());
			if (isAdd) {
				number = number + 1;
			} else {
				number = number - 1;
			}
			// Decreasing stops at 0, so the count never goes negative. setText triggers the cost
			// TextWatcher.
			if (number >= 0) {
				vh.numberInput.setText(number + "");
			}

			// Moves the cursor to the end of the new digits.
			vh.numberInput.setSelection(vh.numberInput.getText().toString().length());
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
	}

	private void loadGiftList(final RewardViewHolder vh, NetDataManager dataLoader) {
		// The loading view stays visible until the reply arrives or an error is reported.
		vh.loadingView.setVisibility(View.VISIBLE);
		final DataListener<ProtocolData.Response_40018> listener = new DataListener<ProtocolData.Response_40018>() {
			@Override
			public void onPulled(int requestCode, ProtocolData.Response_40018 response, DataResult result) {
				if (10000 != response.resultState) {
					ToastHelper.queueShortText(response.errMsg);
					vh.loadingView.setVisibility(View.GONE);
					return;
				}

				ArrayList<BookGiftInfo> gifts = response.gifts;
				// Records the first gift with the ticket id, so sendGift can adjust that gift's
				// leftCount after a send.
				for (int i = 0; i < gifts.size(); i++) {
					if (gifts.get(i).id == TICKET_GIFT_ID) {
						ticketGiftIndex = i;
						break;
					}
				}
				vh.giftAdapter.setGifts(response.gifts);
				int pageCount = 0;
				// This integer form of rounding up matches the pager's getCount. For example, 17
				// gifts with a gridCount of 8 gives (16 / 8) + 1 = 3 pages.
				pageCount = gifts.size() == 0 ? 0 : ((gifts.size() - 1) / gridCount) + 1;
				vh.pagerIndicator.setCount(pageCount);

				// The indicator is shown only when there is more than one page, starting at the
				// first.
				if (pageCount > 1) {
					vh.pagerIndicator.setVisibility(View.VISIBLE);
					vh.pagerIndicator.setIndex(0); // 总共几项，当前在第几项
				} else {
					vh.pagerIndicator.setVisibility(View.GONE);
				}

				vh.giftAdapter.notifyDataSetChanged();
				// The balance from the reply sets both the label and the value that later sends
				// subtract from.
				vh.showCoinLabel(response.coin);
				vh.noticeText.setText(response.noticeWord);
				vh.loadingView.setVisibility(View.GONE);

				// The pager builds its grids on its next layout (none yet when the panel has just
				// opened), so the gift is chosen after it.
				vh.giftPager.post(new Runnable() {
					@Override
					public void run() {
						// The second gift (index 1) is chosen by default, but only when the list
						// has more than one gift.
						if (vh.giftAdapter.gifts.size() > 1) {
							selectGift(1);
						}
					}
				});

			}

			@Override
			public void onError(int requestCode, int errorCode, DataResult result) {
				// On a network error a toast appears and the loading view is hidden, leaving an
				// empty pager.
				ToastHelper.queueShortRes(R.string.network_request_error);
				vh.loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onException(int requestCode, int errorCode, DataResult result, Throwable e) {
				DataListenerHelper.notifyException(this, requestCode, errorCode, result, e);
			}
		};

		dataLoader.requestData(DataSourceType.ACT, 40018,
				MetaDetailHelper.getUrl(40018, null),
				ProtocolData.Response_40018.class, null, null, listener, true);
	}
}
