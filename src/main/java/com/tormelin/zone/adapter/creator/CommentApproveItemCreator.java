/*
 * Renders a like row for a PortalItem_Style16: a horizontal RecyclerView of user avatars and a
 * label showing the like count. bindData records the item it last bound in the shared itemData
 * field. As a PortalFormListener, onPortalForm then changes that same item's count and liker list
 * when the signed-in user likes (ext 30002) or unlikes (ext 30003), and notifies the item's
 * listener. onPortalForm therefore needs bindData to have run first, or itemData is still null.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.chat.ChatPatterns;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.html.HtmlPreprocessor;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.view.portal.PortalFormNotifier.PortalFormListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 评论点赞
 */
public class CommentApproveItemCreator extends LayoutItemCreator<CommentApproveItemCreator.ApproveViewHolder, FormChildItem> implements
        PortalFormListener {
    public final static String CLASS_NAME = "com.tormelin.zone.adapter.creator.CommentApproveItemCreator";

    /**
     * Overwritten by every bindData, so it always points at the most recently bound row, the one
     * onPortalForm edits.
     */
    FormChildItem itemData;

    public CommentApproveItemCreator() {
        super(R.layout.style16_item_layout);
    }

    @Override
    public void onPortalForm(int itemStyle, ProtocolData.PortalForm form, String ext) {
        if (itemStyle == 1) {
            // The cast is unconditional, so a first child that is not a Style16 item throws here.
            ProtocolData.PortalItem_Style16 addStyle = (ProtocolData.PortalItem_Style16) itemData.children.get(0);
            ArrayList<ProtocolData.PortalItem_Style16_Child> childList = addStyle.childList;
            if (UserSession.getUser() != null) {
                // Likers are identified by head-image URL stored in title, which is why the
                // current user's head image serves as the key.
                String uid = UserSession.getUser().getUserHeadImg();
                // A like puts the current user first in the list and raises the count by one.
                if (ext.equalsIgnoreCase("30002")) {
                    addStyle.recordCount++;
                    ProtocolData.PortalItem_Style16_Child child = new ProtocolData.PortalItem_Style16_Child();
                    child.title = uid;
                    child.headFrameUrl = UserSession.getUser().headFrameUrl;
                    childList.add(0, child);
                } else if (ext.equalsIgnoreCase("30003")) {
                    // The loop removes only the first entry whose title matches; break is needed
                    // because removing during a for-each and then iterating on would throw
                    // ConcurrentModificationException.
                    for (ProtocolData.PortalItem_Style16_Child child : childList) {
                        if (child.title.equals(uid)) {
                            addStyle.recordCount--;
                            childList.remove(child);
                            break;
                        }
                    }
                }

                // The listener is notified after either change, but only while a user is signed
                // in.
                itemData.itemListener.group();
            }
        }
    }

    @Override
    protected ApproveViewHolder createHolder(Context context, View convertView) {
        ApproveViewHolder holder = new ApproveViewHolder();

        holder.childrenView = (RecyclerView) convertView.findViewById(R.id.children);
        holder.likeIcon = (ImageView) convertView.findViewById(R.id.like);
        holder.likeText = (TextView) convertView.findViewById(R.id.like_text);

        holder.adapter = new UserHeadAdapter(context);
        holder.childrenView.setAdapter(holder.adapter);
        holder.childrenView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.childrenView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every avatar, the first included, gets a 3dp left gap.
                outRect.set(AppUtils.getFrameDpInt(3), 0, 0, 0);
            }
        });
        return holder;
    }

    @Override
    protected void bindData(ApproveViewHolder holder, FormChildItem data, IDrawablePullover pullover, Context context) {
        itemData = data;
        Object object = data.children.get(0);
        if (object instanceof ProtocolData.PortalItem_Style16) {
            ProtocolData.PortalItem_Style16 style16_item = (ProtocolData.PortalItem_Style16) object;
            holder.adapter.setDataArray(style16_item.childList);
            // A positive count fills zan_format, e.g. 5 is formatted into that string; zero or
            // less shows the give_zan text.
            String likeText = style16_item.recordCount > 0 ?
                    context.getResources().getString(R.string.zan_format, style16_item.recordCount) : context.getResources().getString(R.string.give_zan);
            // The text passes through HtmlPreprocessor and then Html.fromHtml, so markup in the
            // string resources is rendered.
            holder.likeText.setText(Html.fromHtml(HtmlPreprocessor.process(likeText, "")));
        }
    }

    public class UserHeadAdapter extends AbsRecycleViewAdapter<ProtocolData.PortalItem_Style16_Child, ChildViewHolder> {

        public UserHeadAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent, the layout_ attributes on the root of style16_child_item are not
            // applied when inflating.
            return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.style16_child_item, null));
        }
    }

    public static class ChildViewHolder extends AbsRecycleViewHolder<ProtocolData.PortalItem_Style16_Child> {

        UserHeadView avatarView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            avatarView = (UserHeadView) itemView.findViewById(R.id.avatar);
        }

        @Override
        public void bindData(ProtocolData.PortalItem_Style16_Child data, int position) {
            // When a URL can be pulled from title, it replaces title on the shared data object, so
            // later matches in onPortalForm compare against that URL.
            String headUrl = ChatPatterns.extractUrl(data.title);
            if (headUrl != null) {
                data.title = headUrl;
            }
            avatarView.setHeadUrl(data.title);
            avatarView.setVip(false, data.headFrameUrl);
        }
    }

    public class ApproveViewHolder implements ViewHolder {
        public RecyclerView childrenView;
        public ImageView likeIcon;
        public TextView likeText;
        public UserHeadAdapter adapter;
    }

    /**
     * Holds its TextView only weakly, so a pending task does not keep the view alive, and
     * getTextView may return null once it has been collected.
     */
    abstract class AsyncTextLoader<T, F, C> extends AsyncTask<T, F, C> {

        private Reference<TextView> viewRef;
        private int index;
        private IDrawablePullover pullover;

        public AsyncTextLoader(TextView textView, int index, IDrawablePullover puller) {
            viewRef = new WeakReference<TextView>(textView);
            this.index = index;
            this.pullover = puller;

        }

        public IDrawablePullover getPullover() {
            return pullover;
        }

        public int getIndex() {
            return index;
        }

        public TextView getTextView() {
            return viewRef.get();
        }
    }

}
