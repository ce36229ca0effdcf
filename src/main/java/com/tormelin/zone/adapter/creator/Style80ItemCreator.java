/*
 * Shows a form item's children as swipeable pages in a ViewPager with a circle indicator; each
 * page is an image that may carry ad data. createHolder wires the pager, its Style80AdAdapter and
 * the indicator. bindData posts the children to the adapter and installs a page-change listener
 * that may request an ad into the selected page's container. The creator itself is the click
 * listener of every page image: onClick runs the item's href action, requests an ad whose reward
 * is reported to the server, or only tracks the tap. Each page's ViewHolder chooses among these
 * paths by whether it tags the image with its item.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.advertise.AdFullEventListener;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdUnitConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style80;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.widgets.AdapterHeightViewPager;
import com.tormelin.widgets.page.CirclePageIndicator;
import com.tormelin.zone.adapter.AbsPagerAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.tormelin.zone.adapter.FormChildItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class Style80ItemCreator extends LayoutItemCreator<Style80ItemCreator.PagerHolder, FormChildItem> implements View.OnClickListener {
	public final static String CLASS_NAME = Style80ItemCreator.class.getName();

	public Style80ItemCreator() {
		super(R.layout.item_form_style_80);
	}

    /**
     * Returns true at the first unit of type BANNER or NORMAL_BANNER; an empty list gives false.
     */
    public static boolean hasBannerAd(List<AdvertiseRequester.AdUnit> adUnits){
        for (AdvertiseRequester.AdUnit adUnit : adUnits) {
            if (adUnit.adType == AdType.BANNER
                    || adUnit.adType == AdType.NORMAL_BANNER) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否含有非激励视频广告
     */
    private static boolean hasNonRewardedAd(List<AdvertiseRequester.AdUnit> adUnits) {
        // True as soon as one unit is anything but REWARDED_VIDEO. An empty list, or one holding
        // only rewarded videos, gives false. Both page selection and ViewHolder.bindData use this
        // to separate display ads from reward ads.
        for (AdvertiseRequester.AdUnit adUnit : adUnits) {
            if (adUnit.adType != AdType.REWARDED_VIDEO) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void bindData(final Style80ItemCreator.PagerHolder holder, FormChildItem data, IDrawablePullover drawablePuller, Context context) {
        final  List children = data.children;
        // Posted to the pager's queue, so the adapter changes on a later UI-thread pass rather
        // than during this bind.
        holder.pager.post(new Runnable() {
            @Override
            public void run() {
                holder.adapter.setItems(children);
            }
        });

        // The holder can be bound many times. Removing the previous listener first keeps a single
        // listener on the pager, so one page change does not fire one ad request per earlier bind.
        if (holder.pageChangeListener != null) {
            holder.pager.removeOnPageChangeListener(holder.pageChangeListener);
        }
        holder.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int c = position;

                // bindPage tags each page view with its position, so the selected page is found by
                // that boxed integer. The page's ViewHolder sits under a separate tag id.
                View v = holder.pager.findViewWithTag(c);
                ViewHolder vHolder = (ViewHolder) v.getTag(R.id.style_view_holder); //根据标志位，找是哪个holder，拿到holder对象
                if (vHolder != null) {
                    List<PortalItem_Style80> items = holder.adapter.getPageItems(c);
                    PortalItem_Style80 info = null;
                    // Only the first item of the page is used, matching bindPage, which binds
                    // items.get(0). An empty page returns without a request.
                    if (items.size() > 0) {
                        info = items.get(0);
                    }
                    if (info == null) {
                        return;
                    }


                    //获取广告数据源并请求广告
                    List<AdvertiseRequester.AdUnit> adUnits = AdUnitConverter.toAdUnits(info.adInfos);

                    // An ad is requested on selection only when the page has a non-rewarded unit
                    // and AppUtils.isBlockedDevice() returns true. It loads into the page's advert
                    // container with no listener.
                    if (hasNonRewardedAd(adUnits)) {
                        if (AppUtils.isBlockedDevice()) {
                            AdvertiseRequester.requestAdvertise(vHolder.advertContainer, adUnits, null, 0, null);
                        }
                    }


                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        holder.pager.addOnPageChangeListener(holder.pageChangeListener);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // When AppUtils.isFrameEnabled rejects this view's hash with 1000, the tap is tracked and
        // otherwise ignored. Every return path of this method calls trackViewOnClick.
        if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        int id = v.getId();
        if (id == R.id.image) {
            PortalItem_Style80 item = (PortalItem_Style80) v.getTag(R.id.style_click_wrap_data);
            // ViewHolder.bindData stores null instead of the item when the page has a non-rewarded
            // ad unit, so a null here marks a tap on such a page, which is only tracked.
            if (item == null) {
                //点击广告
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Items with non-rewarded units are never tagged, so a tagged item's units hold no
            // non-rewarded type. With no ad infos and no href there is nothing to do.
            boolean noAds = item.adInfos == null || item.adInfos.size() == 0;
            if (StringUtil.isEmpty(item.href) && noAds) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Without ads, the href runs as an action of the hosting activity, and only when that
            // activity is a BaseActivity.
            if (noAds) {
                Activity activity = ActivityUtils.getActivity(v);
                if(activity instanceof BaseActivity) {
                    ((BaseActivity) activity).executeNdAction(item.href);
                }
            } else if (AppUtils.isBlockedDevice()) {
                ToastHelper.queueLongRes(R.string.hint_loading);
                List<AdvertiseRequester.AdUnit> adUnits = AdUnitConverter.toAdUnits(item.adInfos);
                // A loading toast is queued and the ad loads into the image's parent view. The
                // success, show, skip and click callbacks do nothing here.
                ViewGroup container = (ViewGroup) v.getParent();
                AdvertiseRequester.requestAdvertise(container, adUnits, null, 0, new AdFullEventListener() {
                    @Override
                    public void onSuccess(AdSdkType adSdkType, AdType adType, String s, String s1) {
                    }

                    @Override
                    public void onError(AdvertiseError advertiseError) {

                        if (advertiseError != null) {
                            ToastHelper.queueLongText(advertiseError.errorMessage);
                        } else {
                            ToastHelper.queueLongText("unknown error");
                        }
                    }

                    @Override
                    public void onAdShow(AdSdkType adSdkType, AdType adType, String s, String s1) {
                    }

                    @Override
                    public void onAdSkip(AdSdkType sdkType, AdType adType, String unitId, String extra) {
                    }

                    @Override
                    public void onAdClick(AdSdkType adSdkType, AdType adType, String s, String s1) {
                    }

                    @Override
                    public void onAdReward(AdSdkType adSdkType, AdType adType, String s, final String s1) {

                        // A non-empty last reward argument is sent as AdmobID in a request for
                        // action 1025, and the response's errMsg is shown as a toast. An empty
                        // value sends nothing.
                        if (!TextUtils.isEmpty(s1)) {
                            NetWriter netWriter = new NetWriter();
                            netWriter.append("AdmobID", s1);
                            String url = netWriter.url(1025);
                            NetDataManager netDataManager = new NetDataManager();
                            netDataManager.submitPullIfExpired(DataSourceType.ACT, 1025, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                                @Override
                                public void onPulled(int act, ProtocolData.BaseResponse result, DataResult dataResult) {
                                    ToastHelper.queueShortText(result.errMsg);
                                }

                                @Override
                                public void onException(int i, int i1, DataResult dataResult, Throwable throwable) {
                                    // Exceptions are passed to DataListenerHelper. onError below
                                    // is empty, so a failed report shows no message.
                                    DataListenerHelper.notifyException(this,i,i1,dataResult,throwable);
                                }

                                @Override
                                public void onError(int i, int i1, DataResult dataResult) {

                                }
                            }, true);
                        }
                    }
                });
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

	@Override
	protected PagerHolder createHolder(Context context, View item) {
		PagerHolder holder = new PagerHolder();

		holder.indicator = item.findViewById(R.id.indicator);

		holder.pager = item.findViewById(R.id.viewpager);
		// Keeps one page on each side of the current one created and bound.
		holder.pager.setOffscreenPageLimit(1);

		holder.adapter = new Style80AdAdapter(context, this);
		holder.pager.setAdapter(holder.adapter);
		holder.indicator.setViewPager(holder.pager);

		return holder;
	}

    public static class ViewHolder extends AbsRecycleViewHolder<PortalItem_Style80> {
        public ImageView image;
        public ViewGroup advertContainer;
        private View.OnClickListener clickListener;

        public ViewHolder(View itemView,View.OnClickListener clickListener) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            advertContainer = (ViewGroup) itemView.findViewById(R.id.advert_container);
            this.clickListener = clickListener;
        }

        @Override
        public void bindData(PortalItem_Style80 data, int position) {
            DrawablePulloverHolder.getPuller().pullForImageView(data.img, image);

			List<AdvertiseRequester.AdUnit> adUnits = AdUnitConverter.toAdUnits(data.adInfos);

			// The image is tagged with its item only when the item has no non-rewarded ad unit.
			// onClick relies on this null tag to tell ad pages from link pages.
			boolean hasAds = hasNonRewardedAd(adUnits);

            image.setTag(R.id.style_click_wrap_data, hasAds ? null : data);
            image.setOnClickListener(clickListener);
        }
    }

    public class PagerHolder implements com.tormelin.zone.adapter.creator.ViewHolder {
		AdapterHeightViewPager pager;
		CirclePageIndicator indicator;
		Style80AdAdapter adapter;
		ViewPager.OnPageChangeListener pageChangeListener;

	}


	public class Style80AdAdapter extends AbsPagerAdapter<PortalItem_Style80> {
		/**
		 * The creator itself, which each ViewHolder sets on its page image.
		 */
		private View.OnClickListener clickListener;  //用于设置widget的点击事件

		public Style80AdAdapter(Context context, View.OnClickListener clickListener) {
			super();
			this.clickListener = clickListener;
		}

		@Override
		protected View createPage(Context context) {
			// Inflated with no parent. The page's ViewHolder is stored under style_view_holder so
			// bindPage and onPageSelected can fetch it without new lookups.
			View view = LayoutInflater.from(context).inflate(R.layout.style_80_ad_item, null);
			view.setTag(R.id.style_view_holder, new ViewHolder(view,clickListener));
			return view;
		}

		@Override
		protected void bindPage(View view, List<PortalItem_Style80> items, int position) {
			// The plain tag is overwritten with the position on every bind; onPageSelected's
			// findViewWithTag matches on this value.
			view.setTag(position);
			((ViewHolder) view.getTag(R.id.style_view_holder)).bindData(items.get(0), position);
		}
	}

}
