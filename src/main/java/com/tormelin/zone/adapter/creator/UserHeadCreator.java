/*
 * Binds a user header row with avatar, nickname, description and a jump button from a
 * PortalItem_Style55 taken as the first child of a FormChildItem. bindData stores the item on the
 * creator before the holder binds, because the holder's click binding reads that field.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style55;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

/**
 * 头像组件
 *
 */
public class UserHeadCreator extends LayoutItemCreator<UserHeadCreator.UserHolder, FormChildItem> {

    /**
     * This is the last item bound. UserHolder.bindData passes it to StyleClickBinder, so it must
     * be set first.
     */
    private FormChildItem adapter;

    public class UserHolder implements ViewHolder {
        private UserHeadView avatar;
        private TextView name;
        private TextView label;
        private TextView jump;

        public void findViews(View view){
            avatar = (UserHeadView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            label = (TextView) view.findViewById(R.id.label);
            jump = (TextView) view.findViewById(R.id.jump);
        }

        /**
         * The avatar's VIP state and frame are applied after the texts and the click binding.
         */
        public void bindData(PortalItem_Style55 style55){
            avatar.setHeadUrl(style55.headImgUrl);//头像
            name.setText(style55.userName);//昵称
            label.setText(style55.subTitle);//描述
            jump.setText(style55.btnText);//跳转文本
            // The click target is the jump text, bound with the item, the model and btnLink.
            StyleClickBinder.bindItemClickWithLabel(jump, adapter, style55, style55.btnLink);//跳转
            avatar.setVip(style55.isVip, style55.headFrameUrl);
        }
    }

    public UserHeadCreator() {
        super(R.layout.style_form_55);//头像的布局
    }

    @Override
    protected UserHolder createHolder(Context context, View view) {
        UserHolder holder = new UserHolder();
        holder.findViews(view);

        return holder;
    }

    @Override
    protected void bindData(UserHolder holder, FormChildItem adapter, IDrawablePullover idp, Context context) {
        // The assignment must come before holder.bindData, or the click binding would use the
        // previously bound item.
        this.adapter = adapter;
        PortalItem_Style55 style55 = (PortalItem_Style55) adapter.children.get(0);
        holder.bindData(style55);

    }
}
