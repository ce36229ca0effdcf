/*
 * A bottom popup for sending gifts on a book. At construction it fetches the gift list and coin
 * balance with request 40018 and shows the gifts in a ViewPager, with gridCount gifts per GridView
 * page. Tapping a gift stores its index in the alert view's tag. The gift is then bought through
 * request 40019 straight away, or only after an alert when it costs coins and charging has not
 * been confirmed. A purchase plays a fly-then-GIF animation, updates the balance and free counts
 * on success, and adds any returned tickets to the gift whose id is GIFT_ID.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import changdu.android.support.v4.view.PagerAdapter;
import changdu.android.support.v4.view.ViewPager;

import com.tormelin.R;
import com.tormelin.animate.AnimateDrawable;
import com.tormelin.animate.AnimateView;
import com.tormelin.animate.GifAnimate;
import com.tormelin.animate.MovieAnimate;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.PagerIndicator;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ActivityUtils;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ChapterRewardDialog extends BottomPopup<ChapterRewardDialog.RewardViewHolder> implements View.OnClickListener {
	
	/** 赠票所对应的礼物ID */
	public final static int GIFT_ID = 6;
	
	/**
	 * Fractions of the screen width and height where the centre of the flying gift image ends:
	 * halfway across and a third of the way down.
	 */
	public final static float WIDTH_RATIO = 0.5f;
	public final static float HEIGHT_RATIO = 0.33333f;
	
	/**
	 * Milliseconds of flight per pixel of horizontal plus vertical distance, so longer flights
	 * take longer.
	 */
	private final float durationFactor = 0.4f;
	/**
	 * Holds the popup's views as bound from the inflated layout; the giftsAdapter field is filled
	 * in by the dialog's constructor, not by bind.
	 */
	public class RewardViewHolder implements BottomPopup.BottomPopupHolder {
		
		GiftPagerAdapter giftsAdapter;
		ViewPager giftsPager;
		View loadingView;
		TextView rewardText;
		TextView balanceText;
		AnimateView animateView;
		TextView chargeText;
		View rechargeView;
		View rootView;
		View mainView;
		TextView rechargeText;
		View rechargeComfirmView;
		View alertView;
		View comfirmFlag;
		View cancelView;
		View confirmView;
		PagerIndicator giftsIndicator;

		/**
		 * Stays -1 until the 40018 response arrives, then tracks the balance; sendBuyRequest
		 * compares it with the cost and lowers it locally after a paid purchase.
		 */
		int balance = -1;
		
		public void setBalance(int balance) {
			this.balance = balance;
			balanceText.setText(String.valueOf(balance));
		}
		@Override
		public void bind(View view) {
			balanceText =	(TextView)view.findViewById(R.id.read_reward_balance);
			loadingView =	view.findViewById(R.id.loading);
			chargeText = 	(TextView)view.findViewById(R.id.charge_text);
			rootView =			view.findViewById(R.id.root);
			mainView =			view.findViewById(R.id.ll_main);
			alertView =			view.findViewById(R.id.alert);
			rechargeComfirmView = view.findViewById(R.id.recharge_comfirm);
			comfirmFlag =		view.findViewById(R.id.comfirm_flag);
			animateView = 		(AnimateView)view.findViewById(R.id.animate);
			rewardText = 		(TextView)	view.findViewById(R.id.reward_txt);
			rechargeView = 		view.findViewById(R.id.recharge);
			rechargeText = 		(TextView)	view.findViewById(R.id.recharge_txt);
			cancelView =		view.findViewById(R.id.cancel);
			confirmView =		view.findViewById(R.id.comfirm);
			giftsPager =		(ViewPager)		view.findViewById(R.id.gifts_wrapper);
			giftsIndicator =	(PagerIndicator)view.findViewById(R.id.gifts_indic);
			// Keeps the page indicator's highlighted dot in step with the visible gift page.
			giftsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					giftsIndicator.setIndex(position);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
	}
	
	/**
	 * Binds one page of gifts to a GridView; positions are local to the page, and baseIndex
	 * converts them to indices in the full gift list.
	 */
	class GiftGridAdapter extends BaseAdapter {
		
		private List<ProtocolData.BookGiftInfo> gifts = null;
		private Context context = null;
		private IDrawablePullover imagePuller;
		private int selectedIndex = -1;
		/**
		 * Index in the full list of this page's first gift, e.g. 8 for the second page when
		 * gridCount is 8.
		 */
		private int baseIndex = 0;
		
		public GiftGridAdapter(Context context, IDrawablePullover imagePuller) {
			this.context = context;
			this.imagePuller = imagePuller;
		}
		
		/**
		 * Re-binds a single cell in place without notifying the whole grid; indices outside this
		 * page's range are ignored. With baseIndex 8 and gridCount 8, index 10 rebinds child 2.
		 */
		public void refreshVisibleItem(int index, ViewGroup parent) {
			if (index >= baseIndex && index < baseIndex + gridCount) {
				getView(index - baseIndex, parent.getChildAt(index - baseIndex), parent);
			}
		}
		
		public GiftGridAdapter(Context context, IDrawablePullover imagePuller, int baseIndex) {
			this(context, imagePuller);
			this.baseIndex = baseIndex;
		}

		@Override
		public int getCount() {
			return gifts != null ? gifts.size() : 0;
		}

		@Override
		public ProtocolData.BookGiftInfo getItem(int position) {
			// Returns null rather than throwing for a null list or an out-of-range position.
			return gifts != null && position >= 0 && position < gifts.size() ? gifts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public int getSelectedIndex() {
			return selectedIndex;
		}

		public class GiftItemHolder {
			
			ImageView 		image;
			TextView  		priceText;
			TextView 		discountText;
			RelativeLayout 	discountLayout;
			TextView 		nameText;
			TextView 		leftText;

			void bindViews(View convertView) {
				image = (ImageView)convertView.findViewById(R.id.present_img);
				nameText = (TextView)convertView.findViewById(R.id.tv_present_name);
				priceText = (TextView)convertView.findViewById(R.id.present_price);
				discountText = (TextView)convertView.findViewById(R.id.present_discount);
				discountLayout = (RelativeLayout)convertView.findViewById(R.id.rt_discount);
				leftText = (TextView)convertView.findViewById(R.id.present_left);
			}
			
		}
		
		/**
		 * Shows the remaining free count, capped as "999+" above 999; zero or negative hides the
		 * badge.
		 */
		public void setBadge(TextView view, int count) {
			if (count > 0) {
				view.setVisibility(View.VISIBLE);
				String text = count > 999 ? "999+" : "" + count;
				view.setText(text);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		
		public void setGifts(List<ProtocolData.BookGiftInfo> gifts) {
			this.gifts = gifts;
		}
		
		public void loadGiftImage(ImageView view, String url) {
			if (view != null && imagePuller != null) {
				imagePuller.pullForImageView(url, view);
			}
		}
		
		/**
		 * Any out-of-range index clears the selection to -1.
		 */
		public void setSelectedIndex(int index) {
			if (index < 0 || index >= getCount()) {
				selectedIndex = -1;
			} else {
				selectedIndex = index;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is rebuilt from findViewById whenever the view carries no GiftItemHolder
			// tag.
			ProtocolData.BookGiftInfo gift = gifts.get(position);
			
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_chapter_reward_present_type, null);
			}
			
			GiftItemHolder holder = null;
			if (convertView.getTag() instanceof GiftItemHolder) {
				holder = (GiftItemHolder) convertView.getTag();
			} else {
				holder = new GiftItemHolder();
				holder.bindViews(convertView);
			}
			
			holder.nameText.setText(gift.name);
			
			// A gift with free uses left is shown as free; otherwise its full coin price and the
			// currency text are shown.
			if (gift.leftCount <= 0) {
				holder.priceText.setText(gift.coin+context.getResources().getString(R.string.present_yuebi));
			} else {
				holder.priceText.setText(context.getString(R.string.free));
			}
			
			// Tags the image with its full-list index; startFlyAnimation finds the tapped image by
			// this Integer tag through findViewWithTag.
			holder.image.setTag(position + baseIndex);
			
			loadGiftImage(holder.image, gift.imgSrc);			
			
			// Only discounts from 1 to 9 count, read as tenths of the price; other values show no
			// discount badge and are charged at full price.
			if (gift.discount > 0 && gift.discount < 10) {
				holder.discountLayout.setVisibility(View.VISIBLE);
				holder.discountText.setText(gift.discount+context.getResources().getString(R.string.present_discount));
			} else {
				holder.discountLayout.setVisibility(View.GONE);
			}
			
			// Requests the large image with no target view; startFlyAnimation later looks it up
			// with getFile and skips the animation when no file is found.
			imagePuller.loadImage(gift.bigImgSrc, null);
			setBadge(holder.leftText, gift.leftCount);
			
			return convertView;
		}
		
	}
	
	/**
	 * Turns a grid position into a full-list index by adding the page's baseIndex before calling
	 * onGiftSelected.
	 */
	abstract class GiftItemClickListener implements AdapterView.OnItemClickListener {

		private int baseIndex;
		
		public GiftItemClickListener(int baseIndex) {
			super();
			this.baseIndex = baseIndex;
		}

		public int getBaseIndex() {
			return baseIndex;
		}

		public void setBaseIndex(int baseIndex) {
			this.baseIndex = baseIndex;
		}

		abstract void onGiftSelected(int pageIndex);
		
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onGiftSelected(baseIndex + position);
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
		
	}
	
	/**
	 * Splits the full gift list into pages of gridCount gifts, each shown as its own GridView
	 * built in instantiateItem.
	 */
	class GiftPagerAdapter extends PagerAdapter {
		
		private List<ProtocolData.BookGiftInfo> gifts = null;
		private Context context = null;
		private IDrawablePullover imagePuller = null;
		
		public GiftPagerAdapter(Context context, IDrawablePullover imagePuller) {
			this.context = context;
			this.imagePuller = imagePuller;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
		
		@Override
		public int getCount() {
			// Rounds up so a partly filled last page still counts: 10 gifts with gridCount 8 give
			// 2 pages.
			return gifts == null ? 0 : (int) Math.ceil((float)gifts.size() / gridCount);
		}
		
		/**
		 * Also resizes the page indicator, which is shown only when there is more than one page.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			int count = getCount();
			viewHolder.giftsIndicator.setCount(count);
			if (count > 1) {
				viewHolder.giftsIndicator.setVisibility(View.VISIBLE);
			} else {
				viewHolder.giftsIndicator.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Despite the parameter name, takes an index into the full gift list, not a page number.
		 */
		public ProtocolData.BookGiftInfo getGift(int pageIndex) {
			return gifts.get(pageIndex);
		}
		
		public void setGifts(List<ProtocolData.BookGiftInfo> gifts) {
			this.gifts = gifts;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page's slice of the list: page 1 with gridCount 8 and 10 gifts covers indices 8
			// to 10, end exclusive.
			int startIndex = position * gridCount;
			int endIndex = 0;
			if ((endIndex = (position + 1) * gridCount) > gifts.size()) {
				endIndex = gifts.size();
			}
			List<ProtocolData.BookGiftInfo> gifts = this.gifts.subList(startIndex, endIndex);
			
			View convertView = View.inflate(context, R.layout.item_chapter_reward_present_grid, null);
			GridView giftView = (GridView)convertView.findViewById(R.id.gv_gifts);
			GiftGridAdapter adapter = new GiftGridAdapter(context, imagePuller, startIndex);
			adapter.setGifts(gifts);
			// The grid is tagged with tagKey(position) so refreshGiftItem can find it; the large
			// negative offset keeps these tags apart from the non-negative image tags.
			giftView.setTag(tagKey(position));
			giftView.setAdapter(adapter);
			giftView.setOnItemClickListener(new GiftItemClickListener(startIndex) {
				
				@Override
				void onGiftSelected(int pageIndex) {
					
					// Once the user has confirmed charging in the alert, paid gifts are bought
					// with no further prompt.
					boolean chargeConfirmed = AppUtils.isChargeConfirmed();
					
					ProtocolData.BookGiftInfo gift = viewHolder.giftsAdapter.getGift(pageIndex);
					if (gift == null) {
						return;
					}
					
					// The alert view's tag carries the chosen gift's index to the alert's confirm
					// button and to startFlyAnimation, so it has to be set before sendBuyRequest
					// runs.
					viewHolder.alertView.setTag(pageIndex);
					
					// Discounted cost is discount tenths of the price, truncated: discount 8 on
					// 100 coins gives 80.
					int cost = (gift.discount > 0 && gift.discount < 10) ? (int) (gift.discount * 0.1f * gift.coin) : gift.coin;
					
					if (chargeConfirmed) {
						sendBuyRequest(dataRequester, bookId, gift.id, cost, gift.msg, pageIndex, gift.leftCount);
					// 免费
					} else if (gift.leftCount > 0){
						sendBuyRequest(dataRequester, bookId, gift.id, cost, gift.msg, pageIndex, gift.leftCount);
					// 非免费
					} else {
						// A paid gift without confirmation only fills in the alert text with its
						// (discounted) price and shows the alert; the purchase waits for the
						// alert's confirm button.
						String text = context.getString(R.string.chapter_reward_hint_txt, gift.coin);
						if (gift.discount > 0 && gift.discount < 10) {
							text = context.getString(R.string.chapter_reward_hint_txt, (int)(gift.discount * 0.1f * gift.coin));
						}
						viewHolder.rewardText.setText(text);
						showAlertView();
					}
				
				}
			});
			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	private Context context;
	private RewardViewHolder viewHolder;
	public String bookId;
	private NetDataManager dataRequester;
	private AnimateView.Animate animation;
	private float scaleFactor;
	IDrawablePullover imagePuller; 
	/**
	 * Gifts per page, read from resources in the constructor; page counts, slicing and
	 * refreshGiftItem all divide by it.
	 */
	private final int gridCount;
	/**
	 * Index of the GIFT_ID gift in the loaded list, set when the gift list arrives;
	 * applyGiftResult adds returned tickets to that gift.
	 */
	private int selectedIndex = -1;
	/**
	 * Added to a page number to build the GridView tag used by tagKey.
	 */
	private final int tagOffset = -55849489;
	private final boolean enabled = true;
	/**
	 * Sent as the "type" parameter of every purchase request.
	 */
	private int rewardType = 0;
	
	public ChapterRewardDialog(Context context, String bookId, int rewardType) {
		this(context, bookId);
		this.rewardType = rewardType;
	}
	
	public ChapterRewardDialog(Context context, String bookId) {
		super(context);
		this.bookId = bookId;
		this.context = context;
		this.dataRequester = new NetDataManager();
		imagePuller = DrawablePulloverHolder.getPuller();
		
		gridCount = context.getResources().getInteger(R.integer.chapterreward_grid_count);
		viewHolder = this.getViewHolder();
		// The main panel gets a listener too, so taps inside it are consumed by the default case
		// of onClick and only taps outside reach root and dismiss the popup.
		viewHolder.rootView.setOnClickListener(this);
		viewHolder.mainView.setOnClickListener(this);
		viewHolder.giftsAdapter = new GiftPagerAdapter(this.context, imagePuller);
		viewHolder.giftsPager.setAdapter(viewHolder.giftsAdapter);
		
		viewHolder.rootView.setOnClickListener(this);
		viewHolder.mainView.setOnClickListener(this);
		viewHolder.alertView.setOnClickListener(this);
		viewHolder.rechargeComfirmView.setOnClickListener(this);
		viewHolder.comfirmFlag.setOnClickListener(this);
		viewHolder.rechargeView.setOnClickListener(this);
		viewHolder.cancelView.setOnClickListener(this);
		viewHolder.confirmView.setOnClickListener(this);
		viewHolder.chargeText.setOnClickListener(this);
		// The "don't ask again" flag starts checked, so confirming the alert once keeps later paid
		// gifts from prompting unless the user clears it.
		viewHolder.comfirmFlag.setSelected(true);
		
		viewHolder.alertView.findViewById(R.id.comfirm_flag_t).setOnClickListener(this);
		viewHolder.balanceText.setOnClickListener(this);
		viewHolder.chargeText.setOnClickListener(this);
		
		// The adapter and gridCount must be set before this request, since its response fills the
		// adapter.
		loadRewardInfo(viewHolder, dataRequester);
		
	}
	
	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.read_reward_layout, null);
	}

	@Override
	protected RewardViewHolder createViewHolder() {
		return new RewardViewHolder();
	}

	private void loadRewardInfo(final RewardViewHolder viewHolder, NetDataManager dataRequester) {
		viewHolder.loadingView.setVisibility(View.VISIBLE);

		DataListener<ProtocolData.Response_40018> listener = new DataListener<ProtocolData.Response_40018>() {
			
			@Override
			public void onPulled(int reportId, ProtocolData.Response_40018 response, DataResult result) {
				// A resultState other than 10000 counts as a failure.
				String error = "";
				// Any state other than 10000 is a failure. The error text is toasted and the
				// loading view hidden.
				if (10000 != response.resultState ) {
					error = response.errMsg;
				} else {
					ArrayList<ProtocolData.BookGiftInfo> gifts;
					gifts = response.gifts;
					// Records where the gift with GIFT_ID sits; if none matches, selectedIndex
					// keeps its previous value.
					for (int i = 0; i < gifts.size(); i++) {
						if (gifts.get(i).id == GIFT_ID) {
							selectedIndex = i;
							break;
						}
					}
					viewHolder.giftsAdapter.setGifts(gifts);
					// Triggers the pager rebuild and the indicator update in
					// GiftPagerAdapter.notifyDataSetChanged.
					viewHolder.giftsAdapter.notifyDataSetChanged();
					viewHolder.setBalance(response.coin);
					viewHolder.loadingView.setVisibility(View.GONE);
					return;
				}
				ToastHelper.queueShortText(error);
				viewHolder.loadingView.setVisibility(View.GONE);
			}
			
			@Override
			public void onError(int requestId, int resultCode, DataResult result) {
				ToastHelper.queueShortRes(R.string.network_request_error);
				viewHolder.loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onException(int requestId, int resultCode, DataResult result, Throwable t) {
				DataListenerHelper.notifyException(this, requestId, resultCode, result, t);
			}
		};
		String url = MetaDetailHelper.getUrl(40018, null);

		// The final true and the null arguments are passed through to NetDataManager unchanged;
		// the listener handles success, HTTP error and exception.
		dataRequester.submitPullIfExpired(DataSourceType.ACT, 40018, url, ProtocolData.Response_40018.class, null, null, listener, true);
	}

	/**
	 * Builds and sends one purchase of a single gift. The animation overlay is shown and made
	 * unclickable while the request is pending. The fly animation starts only when the gift is
	 * free or the known balance covers the cost.
	 */
	private void sendBuyRequest(NetDataManager dataRequester, String bookId, int id, final int cost, String msg, final int pageIndex, final int leftCount) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        netWriter.append("GiftId", id);
        netWriter.append("Num", 1);
        netWriter.append("Msg", msg);
        netWriter.append("type", rewardType);
        String url = netWriter.url(40019);
        showAnimateView();
        viewHolder.animateView.setOnClickListener(null);
        viewHolder.animateView.setClickable(false);
        if (viewHolder.balance >= cost || leftCount > 0) {
        	startFlyAnimation();
        }
        try {
			dataRequester.submitPullIfExpired(DataSourceType.ACT, 40019, url, ProtocolData.Response_40006.class, null, null, new DataListener<ProtocolData.Response_40006>() {

				@Override
				public void onPulled(int requestId, ProtocolData.Response_40006 response, DataResult result) {
					int resultState = response.resultState;
					if (resultState == 10000) {
						if (leftCount <= 0) {
							// Only paid purchases lower the local balance; free uses leave it as
							// is.
							viewHolder.balance -= cost;
							viewHolder.balanceText.setText(viewHolder.balance+"");
						}
						
						applyGiftResult(pageIndex, response.ticket);
					} else if (resultState == 10011) {
						CustomDialog dialog = 
								new CustomDialog(context, "",
										response.errMsg, 
										context.getString(R.string.cancel), 
										context.getString(R.string.usergrade_recharge));
						
						dialog.setListener(new CustomDialog.ButtonCallback() {

							@Override
							public void doButton1() {
								dialog.dismiss();
							}
							
							@Override
							public void doButton2() {
								viewHolder.confirmView.performClick();
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						ToastHelper.queueShortText(response.errMsg);
						// Only the generic failure path hides the overlay here; after success it
						// is hidden by tapping it once its animations finish.
						hideAnimateView();
					}
				}
				
				@Override
				public void onError(int requestId, int resultCode, DataResult result) {
					ToastHelper.queueShortRes(R.string.network_request_error);
					hideAnimateView();
				}
				
				@Override
				public void onException(int requestId, int resultCode, DataResult result, Throwable t) {
					DataListenerHelper.notifyException(this, requestId, resultCode, result, t);
				}
			}, true);
			
		} catch (Exception e) {
			// Any exception while submitting also removes the overlay so the popup is not left
			// blocked.
			hideAnimateView();
		}
	}
	
	public void showAnimateView() {
		viewHolder.animateView.setVisibility(View.VISIBLE);
	}
	
	public void showAlertView() {
		viewHolder.alertView.setVisibility(View.VISIBLE);
	}
	
	public void hideAlertView() {
		viewHolder.alertView.setVisibility(View.GONE);
	}
	
	public void hideRechargeView() {
		viewHolder.rechargeView.setVisibility(View.GONE);
	}
	
	public void showRechargeView() {
		viewHolder.rechargeView.setVisibility(View.VISIBLE);
	}
	
	public void hideAnimateView() {
		viewHolder.animateView.setVisibility(View.GONE);
		viewHolder.animateView.clearAnimates();
	}
	
	/**
	 * Queues two animations on the overlay. First the tapped gift's small image flies from its
	 * window position to the point from computeCenterPoint, then the cached large image plays as a
	 * GIF. The flight's end listener starts the GIF.
	 */
	public void startFlyAnimation() {
		int pageIndex = (Integer) viewHolder.alertView.getTag();
		ProtocolData.BookGiftInfo gift = viewHolder.giftsAdapter.getGift(pageIndex);
		ImageView begin = (ImageView) viewHolder.giftsPager.findViewWithTag(pageIndex);
		AnimateView animateView = viewHolder.animateView;
		animateView.clearAnimates();
		
		Drawable drawable = begin.getDrawable();
		String imgUrl = gift.bigImgSrc;
		File file = this.imagePuller.getFile(imgUrl);
		// Without both the small drawable and the downloaded large image there is nothing to
		// animate, so the overlay is hidden instead.
		if (drawable == null || file == null) {
			this.hideAnimateView();
			return;
		}
		int[] position = new int[2];
		begin.getLocationInWindow(position);
		final int top = position[1];
		final int left = position[0];
		int picHeight = drawable.getIntrinsicHeight(); 
		int picWidth = drawable.getIntrinsicWidth();
		DisplayMetrics aMetrics = this.context.getResources().getDisplayMetrics();
        final int screenWidth = aMetrics.widthPixels;  
        final int screenHeight = aMetrics.heightPixels;  
		PointF scaledCenterPoint = computeCenterPoint(screenWidth, screenHeight, picWidth, picHeight);

		final int toYPcenter = (int) scaledCenterPoint.y;
		final int dx = (int) scaledCenterPoint.x;
		Animation flyAnimation = new TranslateAnimation(left, dx, top, toYPcenter);
		// With durationFactor 0.4, moving from (100, 1500) to (440, 540) is 340 + 960 = 1300
		// pixels, so the flight lasts 520 ms.
		flyAnimation.setDuration((long) (durationFactor * (Math.abs(toYPcenter - top) + Math.abs(dx - left))));
		flyAnimation.setRepeatCount(0);
        flyAnimation.initialize(10, 10, 10, 10);
        flyAnimation.setFillAfter(true);//设置动画执行后的状态不会恢复
        flyAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains to the next queued animation, the GIF added below.
				if (viewHolder.animateView.hasNext()) {
					viewHolder.animateView.playNext();
				} 
			}
		});
        
        animateView.addAnimate(new AnimateDrawable(drawable, flyAnimation));
        
        FileInputStream iStream = null;
		try {
			iStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			this.hideAnimateView();
			return;
		}
		
        
        // API level 14 and above decode the GIF with GifAnimate; older levels fall back to
        // MovieAnimate.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
        	animation = new GifAnimate(animateView, iStream);
        } else {
        	animation = new MovieAnimate(animateView, iStream);
        }
       
        animateView.addAnimate(animation);
		animateView.startAnimate();
	}

	/**
	 * Returns a boxed Integer so findViewWithTag matches it by equals against the tag set in
	 * instantiateItem.
	 */
	public Object tagKey(int index) {
		return tagOffset + index;
	}
	
	/**
	 * Finds the grid page that holds a full-list index: index 10 with gridCount 8 is on page 1. If
	 * the pager has not built that page, nothing is refreshed.
	 */
	public void refreshGiftItem(int index) {
		int pageIndex = index / gridCount;
		GridView pagerItem = (GridView) viewHolder.giftsPager.findViewWithTag(tagKey(pageIndex));
		refreshGridItem(pagerItem, index);
	}
	
	// 查找缓存视图，然后刷新
	public void refreshGridItem(GridView pagerItem, int index) {
		if (pagerItem != null) {
			GiftGridAdapter adapter = (GiftGridAdapter) pagerItem.getAdapter();
			adapter.refreshVisibleItem(index, pagerItem);
		}
	}
	
	/**
	 * Takes the full-list index of the bought gift and the ticket count from a successful
	 * purchase. One free use is taken off the bought gift when it had any. Tickets are added to
	 * the free count of the gift at selectedIndex, e.g. 3 left plus 2 tickets gives 5. Each
	 * changed cell is redrawn.
	 */
	public void applyGiftResult(int pageIndex, int ticket) {
		ProtocolData.BookGiftInfo pageIndexGift = viewHolder.giftsAdapter.getGift(pageIndex);
		int leftCount = pageIndexGift.leftCount;
		if (leftCount > 0) {
			leftCount -= 1;
			pageIndexGift.leftCount = leftCount;
			refreshGiftItem(pageIndex);
		}
		if (ticket > 0) {
			int count = viewHolder.giftsAdapter.getGift(selectedIndex).leftCount;
			viewHolder.giftsAdapter.getGift(selectedIndex).leftCount = count + ticket;
			refreshGiftItem(selectedIndex);
		}
	}
	
	/**
	 * 动画目标位置：图片中心位于屏幕水平居中、垂直三分之一处时，图片左上角的坐标
	 */
	public static PointF computeCenterPoint(int screenWidth, int screenHeight, int picWidth, int picHeight) {
		PointF scaledCenterPoint = scaledPoint(screenWidth, screenHeight, picWidth, picHeight);
		return offsetToCenter(scaledCenterPoint, picWidth, picHeight);
		
	}


	/**
	 * Shifts a centre point to the top-left corner of a picture of the given size.
	 */
	public static PointF offsetToCenter(PointF scaledCenterPoint,
			int picWidth, int picHeight) {
		float toYCenter = scaledCenterPoint.y;
		float toXCenter = scaledCenterPoint.x;
		return new PointF(toXCenter - picWidth / 2.0f, toYCenter - picHeight / 2.0f);
	}
	
	/**
	 * Picture size is not used; the point depends only on the screen: 1080 by 1920 gives (540,
	 * about 640).
	 */
	public static PointF scaledPoint(int screenWidth, int screenHeight, int picWidth, int picHeight) {
		float toYCenter = screenHeight *  HEIGHT_RATIO;  
		float toXCenter = screenWidth *  WIDTH_RATIO;
		return new PointF(toXCenter, toYCenter);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// When AppUtils.isFrameEnabled returns false, the click is only tracked and otherwise
		// ignored; every other path also ends with the tracking call.
		if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}
		View tmp = null;
		switch (v.getId()) {

		case R.id.root:
			dismiss();
			break;
		case R.id.alert:
			hideAlertView();
			break;
		// Both the charge text and the recharge confirm button close the popup and start payment,
		// but only when the context resolves to an Activity.
		case R.id.charge_text:
		case R.id.comfirm:
			dismiss();
			Activity activity = ActivityUtils.getActivity(context);
			if (activity != null) {
				NdActionDispatcher.create(activity).payIfLoggedIn();
			}
			break;
		case R.id.cancel:
			hideRechargeView();
			break;
		// The checkbox and its label toggle the same flag.
		case R.id.comfirm_flag:
		case R.id.comfirm_flag_t:
			tmp = viewHolder.comfirmFlag;
			tmp.setSelected(!tmp.isSelected());
			break;
		case R.id.recharge:
			hideRechargeView();
			break;
		case R.id.recharge_comfirm:
			
			// Saves the "don't ask again" choice before buying; onGiftSelected reads it for later
			// paid gifts.
			AppUtils.setChargeConfirmed(viewHolder.comfirmFlag.isSelected());
			
			int pageIndex = (Integer) viewHolder.alertView.getTag();
			
			ProtocolData.BookGiftInfo pageIndexGift = viewHolder.giftsAdapter.getGift(pageIndex);
			if (pageIndexGift == null) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			
			// Same discount rule as in onGiftSelected: discount 8 on 100 coins costs 80.
			int cost = (pageIndexGift.discount > 0 && pageIndexGift.discount < 10) ? (int) (pageIndexGift.coin * (pageIndexGift.discount * 0.1f)) : pageIndexGift.coin;

			sendBuyRequest(dataRequester, bookId, pageIndexGift.id, cost, pageIndexGift.msg, pageIndex, pageIndexGift.leftCount);
			hideAlertView();
			
			break;
		case R.id.animate:
			// The overlay can be dismissed only after its queued animations finish, which also
			// keeps a tap from cutting the GIF short.
			if (viewHolder.animateView.isFinished()) {
				hideAnimateView();
			}
			break;
				
        default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	
}
