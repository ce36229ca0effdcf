/*
 * Shows banner images as ViewPager pages with a carousel-style look. createPage inflates the page
 * layout and stores a BannerViewHolder as the view's tag, and bindPage and transformPage read that
 * tag back. Binding loads the image and stores the Banner as the image's tag. onClick reads the
 * Banner from that tag and passes it to pageListener. transformPage shrinks, shifts and fades
 * pages in proportion to their distance from the centre.
 */
package com.tormelin.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AbsPagerAdapter;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BannerPageViewAdapter extends AbsPagerAdapter<ProtocolData.Banner> implements View.OnClickListener, ViewPager.PageTransformer {

    /**
     * Sizes the banner image once, when it is created, and then rebinds it to new data as the page
     * is reused.
     */
    public static class BannerViewHolder {
        RoundedImageView imageView;
        public int position;

        public BannerViewHolder(View view) {
            this.imageView = view.findViewById(R.id.image);
            Context mContext = imageView.getContext();
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();

            int padding = AppUtils.getFrameDpInt(20);
            // 屏幕宽度
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // Width is the screen width minus 20 dp on each side, and height keeps a 966:260 ratio
            // using integer division. For example, with a 1080 px screen and 60 px of padding, the
            // width is 960 and the height is 249600 / 966 = 258.
            int coverWidth = screenWidth - padding * 2;
            int coverHeight = coverWidth * 260 / 966;

            lp.width = coverWidth;
            lp.height = coverHeight;
            imageView.setLayoutParams(lp);

            int radius = AppUtils.getFrameDpInt(6);
            imageView.setCornerRadius(radius);
        }

        public void bind(List<ProtocolData.Banner> data, int position, View.OnClickListener listener) {
            this.position = position;
            // Only the first element of the given list is shown; position is recorded but does not
            // choose the banner.
            ProtocolData.Banner banner = data.get(0);
            DrawablePulloverHolder.getPuller().pullForImageView(banner.imgUrl, imageView);
            imageView.setOnClickListener(listener);
            // The Banner is stored as the tag so that onClick can get it back from the clicked
            // view.
            imageView.setTag(banner);
        }
    }

    @Override
    protected void bindPage(View view, List<ProtocolData.Banner> data, int position) {
        BannerViewHolder holder = (BannerViewHolder) view.getTag();
        holder.bind(data, position, this);
    }

    @Override
    protected View createPage(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item_banner, null);
        // The holder must be set as the tag here, because bindPage and transformPage cast the tag
        // without checking it.
        view.setTag(new BannerViewHolder((view)));

        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        ProtocolData.Banner banner = (ProtocolData.Banner) v.getTag();

        if (null != pageListener) {
            // The click is passed to pageListener only when one is set, and it is then reported to
            // SensorsData in every case.
            pageListener.onPageBound(v, banner);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        BannerViewHolder viewHolder = (BannerViewHolder) view.getTag();

        float scale_step = 0.15F;
        float alpha_step = 0.35F;
        float absolutePosition = Math.abs(position);

        try {
            // At offset 0 the page keeps full size and opacity. At ±1 scaleY is 0.85 and alpha is
            // 0.65, and at ±2 they are 0.7 and 0.3. Math.min caps both values at 1.
            float scaleY = 1.0F - absolutePosition * scale_step;
            // Pages are pulled toward the centre by 5/3 of 20 dp per unit of offset, in the
            // opposite direction to the offset.
            float translation = -position * (AppUtils.getFrameDpInt(20) * 5F / 3);
            view.setScaleY(Math.min(1, scaleY));
            view.setTranslationX(translation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        float alpha = 1 - absolutePosition * alpha_step;
        view.setAlpha(Math.min(1, alpha));
    }
}
