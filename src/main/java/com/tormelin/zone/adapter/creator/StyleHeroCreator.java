/*
 * Binds the hero area at the top of a style detail page: either a login prompt when there is no
 * user data, or a StyleHeroView filled with avatar, account, stats and VIP frame. A right-hand
 * link text is set in both cases. bindData reads the first child of the section as a
 * PortalItem_Style10 and skips all work when the holder already shows that same section.
 * bindStatInfo splits the item's statInfo string into a title, an image url and a rank, and
 * rewrites statInfo in place before handing the parts to the hero view.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.util.ActivityUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.personal.SimpleUrlSpan;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.view.StyleHeroView;

public class StyleHeroCreator extends LayoutItemCreator<StyleHeroCreator.StyleHeroHolder, FormChildItem> {

    /**
     * The last bound section.
     */
    private FormChildItem section;

    public StyleHeroCreator() {
        super(R.layout.style_detail_hero_area);
    }

    @Override
    protected StyleHeroHolder createHolder(Context context, View itemView) {
        StyleHeroHolder holder = new StyleHeroHolder();
        holder.heroView = (StyleHeroView) itemView.findViewById(R.id.hero);
        holder.loginView = (TextView) itemView.findViewById(R.id.login);
        holder.rightInfoView = (TextView) itemView.findViewById(R.id.html_right);
        return holder;
    }

    /**
     * boundItem remembers the section last bound into this holder, so that bindData can skip a
     * repeated bind.
     */
    public class StyleHeroHolder implements ViewHolder {
        public StyleHeroView heroView;
        public TextView loginView;
        public TextView rightInfoView;
        public FormChildItem boundItem;
    }

    // statInfo is ';'-separated: the second part is a title followed by an image url, the third a rank
    public void bindStatInfo(ProtocolData.PortalItem_Style10 item1Style10, StyleHeroView heroView) {
        String[] strArray = item1Style10.statInfo.split(";");
        if (strArray.length > 2) {
            String s = strArray[1];
            int index = s.indexOf("http");

            String title = "";
            String titleImageUrl = "";

            // When the second part has no "http", title and image url stay empty, and the whole
            // part is still removed from statInfo below.
            if (index != -1) {
                titleImageUrl = s.substring(index);
                title = s.substring(0, index);
            }

            // The rank is the whole third part, including anything after an '&' in it, and that
            // same string is what setRank receives.
            String rank = strArray[2];

            // Mutates the item's statInfo in place. For example, "a;Thttpimg;5&b" gives title "T",
            // url "httpimg" and rank "5", and statInfo becomes "a". Only the rank part itself is
            // removed, and statInfo is cut at the first remaining '&' when there is one.
            int rankStart = strArray[0].length() + s.length() + 2;
            item1Style10.statInfo = item1Style10.statInfo.substring(0, rankStart) + item1Style10.statInfo.substring(rankStart + rank.length());
            item1Style10.statInfo = item1Style10.statInfo.replace(s, "");
            int ampIndex = item1Style10.statInfo.indexOf("&");
            if (ampIndex != -1) {
                item1Style10.statInfo = item1Style10.statInfo.substring(0, ampIndex);
            }
            // Removing every ';' joins whatever is left; with exactly three parts, only the first
            // part remains.
            item1Style10.statInfo = item1Style10.statInfo.replace(";", "");
            heroView.setStatInfo(item1Style10.statInfo, titleImageUrl, title);
            heroView.setRank(strArray[2]);
        }
    }

    @Override
    protected void bindData(StyleHeroHolder holder, FormChildItem section, IDrawablePullover puller, Context context) {
        // The same section bound into the same holder returns at once.
        if (holder.boundItem == section) {
            return;
        }
        holder.boundItem = section;
        this.section = section;

        ProtocolData.PortalItem_Style10 item1Style10 = null;
        try {
            // A missing or differently typed first child is swallowed here, which leaves
            // item1Style10 null so that the login prompt is shown.
            item1Style10 = (ProtocolData.PortalItem_Style10) section.children.get(0);
        } catch (Throwable t) {
        }

        boolean noUserInfo = (item1Style10 == null || (TextUtils.isEmpty(item1Style10.userAccount) && TextUtils.isEmpty(item1Style10.statInfo)));

        // Exactly one of the login text and the hero view is visible.
        holder.loginView.setVisibility(noUserInfo ? View.VISIBLE : View.GONE);
        holder.heroView.setVisibility(noUserInfo ? View.GONE : View.VISIBLE);
        if (noUserInfo) {
            // The anchor tags are passed as format arguments, so the login string renders a link
            // with the ndaction:login href.
            String value = context.getResources().getString(R.string.format_login, "<a href='ndaction:login'>", "</a>");

            ViewHelper.setLinkText(context, holder.loginView, value, new SimpleUrlSpan.OnUrlClickListener() {

                @Override
                public void onClick(String url, View view) {
                    // The listener ignores the url. It resolves the hosting Activity from the
                    // context and, when there is one, starts the login screen for a result with
                    // the request code below.
                    Activity activity = ActivityUtils.getActivity(context);
                    if (activity != null)
                        activity.startActivityForResult(new Intent(context, UserLoginActivity.class),
                                59768);
                }
            });
        } else {
            holder.heroView.setDrawablePullover(DrawablePulloverHolder.getPuller());

            holder.heroView.setStyle(StyleHeroView.HintStyle.NONE);
            holder.heroView.setHint(0);
            holder.heroView.setAvatarUrl(item1Style10.img);

            // Without a userNameHref the listener is cleared, so a reused hero view does not keep
            // the click of an earlier section.
            if (!TextUtils.isEmpty(item1Style10.userNameHref))
                StyleClickBinder.bindItemClick(holder.heroView, section, item1Style10);
            else
                holder.heroView.setOnClickListener(null);

            holder.heroView.setUserAccount(item1Style10.userAccount);

            holder.heroView.setFormatHello(View.GONE);
            bindStatInfo(item1Style10, holder.heroView);
            holder.heroView.setNeed(item1Style10.extInfo, true);

            holder.heroView.setVipShowIcon(item1Style10.isVip, item1Style10.headFrameUrl);
        }

        // The right-hand text is set in both branches; with no item it is built from an empty
        // string.
        SpannableStringBuilder linkText = ViewHelper.buildLinkTextFull(context, item1Style10 == null ? "" : item1Style10.rightInfo, null, 0, false);
        ViewHelper.setSpannableLinkText(context, holder.rightInfoView, linkText);
    }
}
