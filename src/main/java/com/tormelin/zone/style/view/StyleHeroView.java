/*
 * A header view for a user's style profile that binds an avatar, account name, greeting, stat
 * text, a level image and a numeric hint badge into one of two inflated layouts. The constructor's
 * isNew flag picks the layout: the new one has author and VIP images, and the level one has a
 * level tip, a rank and a need line. The constructor sets the default GRAY hint style, then
 * inflates the layout and wraps it in the matching holder; both holders bind the shared widgets
 * through CommonViewHolder. The setters then write into those widgets, and the level-only setters
 * do nothing in the new layout.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.netprotocol.ProtocolData;

public class StyleHeroView extends FrameLayout
{
    /**
     * Points at the shared holder of whichever layout was inflated, so the setters for avatar,
     * hint, level and stat text work the same in both layouts.
     */
    public CommonViewHolder views;

    /**
     * After construction exactly one of these two holders is non-null, chosen by isNew; every
     * level-only method checks levelHolder for null and does nothing in the new layout.
     */
    NewViewHolder newHolder;
    LevelViewHolder levelHolder;

    public StyleHeroView(Context context)
    {
        this(context, null);
    }

    public StyleHeroView(Context context, boolean isNew)
    {
        this(context, null, 0, isNew);
    }

    public StyleHeroView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StyleHeroView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, false);
    }

    public StyleHeroView(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, boolean isNew)
    {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // resetStyle must run before inflateView, because CommonViewHolder.bindViews reads
        // hintStyle to colour the hint; with the order swapped hintStyle would still be null and
        // the switch in HintStyle.hintColor would throw a NullPointerException.
        resetStyle();
        inflateView(isNew);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The constructor has already added the inflated layout as the only child, so any child
        // declared inside this view in XML pushes the count above one and makes inflation fail.
        checkChildCount();
    }

    private void inflateView(boolean isNew)
    {
        View view = null;
        if (isNew)
        {
            // With a null root the XML root's layout params are dropped, which is why addView
            // below supplies explicit WRAP_CONTENT params.
            view = View.inflate(getContext(), R.layout.style_hero_view_new, null);
            newHolder = new NewViewHolder(view);
        }
        else
        {
            view = View.inflate(getContext(), R.layout.style_hero_view, null);
            levelHolder = new LevelViewHolder(view);
        }
        if (newHolder != null)
        {
            views = newHolder.views;
        }
        else
        {
            views = levelHolder.views;
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void checkChildCount()
    {
        final int count = getChildCount();
        if (count > 1)
            throw new IllegalArgumentException(getClass().getSimpleName() + " Usage Error!");
    }

    private void resetStyle()
    {
        hintStyle = HintStyle.GRAY;
    }

    /**
     * Used only by setLevel, with no null check, so it must be set before setLevel or any
     * setStatInfo call that carries a level image.
     */
    private IDrawablePullover pullover;

    public void setDrawablePullover(IDrawablePullover pullover)
    {
        this.pullover = pullover;
    }

    public void setFormatHello(int visibility)
    {
        views.formatHello.setVisibility(visibility);
    }

    public void setAvatarUrl(String url)
    {
        views.avatar.setHeadUrl(url);
    }

    /**
     * Has exactly the same effect as setAvatarUrl.
     */
    public void setAvatarUrl2(String url)
    {
        views.avatar.setHeadUrl(url);
    }

    /**
     * Only the value 1 passes true to setVip; 0, 2 or any other value passes false.
     */
    public void setVipShowIcon(int isshow, String url)
    {
        views.avatar.setVip(isshow == 1, url);
    }

    /**
     * Only the text changes here; the badge's background, colour and visibility come from
     * setStyle.
     */
    public void setHint(int value)
    {
        views.hint.setText(String.valueOf(value));
    }

    public void setLevel(ProtocolData.PortalItem_Style10 item, int left)
    {
        setLevel(item.heroLevelImg, left);
    }

    /**
     * In the level layout this makes the tip, rank and need lines visible even if their texts were
     * never set.
     */
    public void setStatInfo(ProtocolData.PortalItem_Style10 item)
    {
        setStatInfo(item.statInfo);
        if (levelHolder != null)
            levelHolder.show();
    }

    public void setStatInfo(String data)
    {
        // Passes no level image, so only the stat text is updated.
        setStatInfo(data, null, "");
    }

    public void setStatInfo(String data, String heroLevelImg, String levelTip)
    {
        // A null or empty data string returns before anything else, so a level image or tip passed
        // with it is ignored as well.
        if (TextUtils.isEmpty(data))
            return;
        // The level image and tip are applied here only in the level layout; in the new layout
        // heroLevelImg is skipped even though setLevel itself works there.
        if (!TextUtils.isEmpty(heroLevelImg) && levelHolder != null)
        {
            setLevel(heroLevelImg, 0);
            if (!TextUtils.isEmpty(levelTip))
            {
                levelHolder.setLevelTip(levelTip);
            }
        }
        // The raw text is first turned into link spans and then highlighted; LinkMovementMethod is
        // required so that the link spans receive taps.
        SpannableStringBuilder spannable = ViewHelper.buildLinkText(getContext(), data);
        SpannableString text = ViewHelper.getHighlightedText(getContext(), spannable);
        views.statInfo.setText(text);
        views.statInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setUserAccount(String value)
    {
        views.userAccount.setText(value);
    }

    public void setNeed(String value)
    {
        setNeed(value, false);
    }

    /**
     * Does nothing in the new layout; otherwise the text goes through the same link building as
     * the stat info, but with number highlighting, and the line is made visible.
     */
    public void setNeed(String value, boolean isAll)
    {
        if (levelHolder != null)
        {
            SpannableStringBuilder spannable = ViewHelper.buildLinkText(getContext(), value);
            SpannableString text = ViewHelper.highlightNumbers(getContext(), spannable, isAll);
            levelHolder.needFen.setText(text);
            levelHolder.needFen.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing in the new layout; otherwise it styles the text like the stat info and shows
     * the rank line.
     */
    public void setRank(String value)
    {
        if (levelHolder != null)
        {
            SpannableStringBuilder spannable = ViewHelper.buildLinkText(getContext(), value);
            SpannableString text = ViewHelper.getHighlightedText(getContext(), spannable);
            levelHolder.rank.setText(text);
            levelHolder.rank.setVisibility(VISIBLE);
        }
    }

    /**
     * An empty url hides the image with GONE but is still handed to the pullover; a non-empty url,
     * for example in the level layout, also reveals the level tip.
     */
    public void setLevel(String url, int left)
    {
        views.level.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        pullover.pullForImageView(url, views.level);
        if (levelHolder != null && !TextUtils.isEmpty(url))
        {
            levelHolder.levelTip.setVisibility(VISIBLE);
        }
    }

    /**
     * Each constant's value round-trips through fromValue, for example fromValue(GREEN.value)
     * returns GREEN.
     */
    public enum HintStyle
    {
        NONE(-1), GRAY(0), ORANGE(1), BLUE(2), GREEN(3);
        public final int value;

        private HintStyle(int value)
        {
            this.value = value;
        }

        /**
         * NONE shares the gray drawable; setStyle hides the badge for NONE anyway.
         */
        public static int hintDrawable(HintStyle style)
        {
            switch (style)
            {
                case NONE:
                case GRAY:
                default:
                    return R.drawable.hero_hint_gray;
                case ORANGE:
                    return R.drawable.hero_hint_orange;
                case BLUE:
                    return R.drawable.hero_hint_blue;
                case GREEN:
                    return R.drawable.hero_hint_green;
            }
        }

        /**
         * Unlike hintDrawable, NONE and GRAY differ here: NONE maps to hero_hint_gray_color, GRAY
         * to no_other.
         */
        public static int hintColor(HintStyle style)
        {
            switch (style)
            {
                case NONE:
                default:
                    return R.color.hero_hint_gray_color;
                case GRAY:
                    return R.color.no_other;
                case ORANGE:
                    return R.color.no_1;
                case BLUE:
                    return R.color.no_2;
                case GREEN:
                    return R.color.no_3;
            }
        }

        /**
         * Any value outside -1..3, for example 7 or -2, falls back to GRAY.
         */
        public static HintStyle fromValue(int val)
        {
            switch (val)
            {
                case -1:
                    return NONE;
                case 1:
                    return ORANGE;
                case 2:
                    return BLUE;
                case 3:
                    return GREEN;
                case 0:
                default:
                    return GRAY;

            }
        }
    }

    /**
     * Starts as GRAY from resetStyle, is read when the holders bind their views, and is replaced
     * by setStyle.
     */
    private HintStyle hintStyle;

    public void setStyle(HintStyle style)
    {
        this.hintStyle = style;
        views.hint.setBackgroundResource(HintStyle.hintDrawable(style));
        views.hint.setTextColor(getResources().getColor(HintStyle.hintColor(style)));
        // NONE uses INVISIBLE rather than GONE, so the badge keeps its space in the layout.
        views.hint.setVisibility(style != HintStyle.NONE ? VISIBLE : View.INVISIBLE);
    }

    /**
     * Holds the widgets that only the new layout has; hide and show switch the author and VIP
     * images together.
     */
    class NewViewHolder
    {
        CommonViewHolder views;
        public ImageView author;
        public ImageView vip;

        public NewViewHolder(View view)
        {
            views = new CommonViewHolder(view);
            bindViews(view);
        }

        public void bindViews(View view)
        {
            vip = (ImageView) view.findViewById(R.id.vip_v);
            author = view.findViewById(R.id.author);
        }

        public void hide()
        {
            author.setVisibility(View.GONE);
            vip.setVisibility(View.GONE);
        }

        public void show()
        {
            author.setVisibility(View.VISIBLE);
            vip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the widgets that only the level layout has; hide and show switch the tip, rank and
     * need lines together.
     */
    class LevelViewHolder
    {
        CommonViewHolder views;
        public TextView levelTip;
        public TextView rank;
        public TextView needFen;

        public LevelViewHolder(View view)
        {
            views = new CommonViewHolder(view);
            bindViews(view);
        }

        public void bindViews(View view)
        {
            levelTip = (TextView) view.findViewById(R.id.my_level_tip);
            rank = (TextView) view.findViewById(R.id.id_rank);
            needFen = (TextView) view.findViewById(R.id.need_fen);
        }

        public void setLevelTip(String value)
        {
            levelTip.setText(value);
        }

        public void hide()
        {
            levelTip.setVisibility(View.GONE);
            rank.setVisibility(View.GONE);
            needFen.setVisibility(View.GONE);
        }

        public void show()
        {
            levelTip.setVisibility(View.VISIBLE);
            rank.setVisibility(View.VISIBLE);
            needFen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Being an inner class, it can read the outer hintStyle and resources while binding, and the
     * outer view reads its private fields directly.
     */
    class CommonViewHolder
    {
        public UserHeadView avatar;
        private TextView userAccount;
        private TextView formatHello;
        private TextView statInfo;
        private TextView hint;
        private ImageView level;

        public CommonViewHolder(View view)
        {
            bindViews(view);
        }

        public void bindViews(View view)
        {
            hint = (TextView) view.findViewById(R.id.hint);
            // The colour and visibility come from the style current at bind time, but the
            // background drawable does not; only setStyle sets it.
            hint.setTextColor(getResources().getColor(HintStyle.hintColor(hintStyle)));
            hint.setVisibility(hintStyle != HintStyle.NONE ? VISIBLE : View.INVISIBLE);
            avatar = (UserHeadView) view.findViewById(R.id.avatar);
            userAccount = (TextView) view.findViewById(R.id.userAccount);
            formatHello = (TextView) view.findViewById(R.id.formatHello);
            statInfo = (TextView) view.findViewById(R.id.statInfo);
            level = (ImageView) view.findViewById(R.id.level);
        }
    }
}
