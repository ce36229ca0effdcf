/*
 * Turns message entries into chat-style rows, picking a row layout and holder from each entry's
 * message type. A message type's position in messageTypes is its view-type index. createViewHolder
 * inflates a shared root with a type-specific content layout inside it, except for type 104, which
 * gets a standalone comment layout. Listeners, the selected entry and the entry callback are read
 * only when a holder is built, so their setters must run before the list first creates views. All
 * holders share the timestamp logic; ContentMessageHolder adds avatars, the bubble background, the
 * resend button and the title, and its subclasses bind text, images or book details on top.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

import java.io.File;

public class MessageListAdapter extends ViewHolderAdapter<MessageMetaData.Entry, MessageListAdapter.MessageViewHolder> {
    /**
     * A message type's position in this array is its view-type index, e.g. type 1 maps to index 2
     * and type 104 to index 8.
     */
    public static final int[] messageTypes = new int[]{0, 3, 1, 2,
            100, 101, 102, 103, 104, 105
    };
    /**
     * Equals the length of messageTypes, so every index getItemViewType returns is a valid view
     * type.
     */
    public static final int viewTypeCount = messageTypes.length;
    private Activity activity;
    private View.OnFocusChangeListener focusChangeListener;
    private View.OnClickListener clickListener;
    private View.OnClickListener resendClickListener;
    private View.OnClickListener holderClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener contentClickListener;
    private View.OnClickListener avatarClickListener;
    /**
     * Given to each content holder when it is built and used there only for the user's own avatar;
     * holders built before setSelectedEntry keep the value that was set at that time.
     */
    private MessageMetaData.Entry selectedEntry;
    /**
     * Reaches only the type-104 comment holder.
     */
    private EntryCallback entryCallback;

    public MessageListAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    // Items are shown in reverse order of the underlying list.
    @Override
    public MessageMetaData.Entry getItem(int position) {
        // Position 0 reads the last element: with 5 items, position 0 reads index 4 and position 4
        // reads index 0. getItemViewType also goes through this override, so view types follow the
        // reversed order.
        return super.getItem(getCount() - 1 - position);
    }

    @Override
    public int getItemViewType(int position) {
        MessageMetaData.Entry entry = getItem(position);
        // An entry without msgTrans always gets index 0, the type-0 layout.
        if (entry.msgTrans != null) {
            int positionItem = 0;
            int length = messageTypes.length;
            // Linear search for the entry's type. A type not in the array leaves positionItem at
            // 0, so unknown types also render as type 0.
            for (int i = 0; i < length; ++i) {
                if (messageTypes[i] == entry.msgTrans.messageType) {
                    positionItem = i;
                    break;
                }
            }
            return positionItem;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    protected MessageViewHolder createViewHolder(ViewGroup parent, int position) {
        // The holder class is chosen from the entry's type index at creation time, not at bind
        // time.
        int typeItem = getItemViewType(position);
        // This local shadows the static array; it holds the concrete message type, e.g. index 8
        // gives 104.
        int messageTypes = MessageListAdapter.messageTypes[typeItem];
        if (messageTypes != 104) {
            // Every row except type 104 shares this root, with the type-specific layout inflated
            // into its msg_content container; clicks on the root go to clickListener.
            View rootView = View.inflate(activity, R.layout.list_item_msg_root, null);
            rootView.setOnClickListener(clickListener);
            ViewGroup content = (ViewGroup) rootView.findViewById(R.id.msg_content);
            switch (messageTypes) {
                case 100:
                case 101:
                case 102:
                case 103:
                case 105: {
                    // A failure to inflate the 100-series layout is only logged, and the holder is
                    // still built over the root.
                    try {
                        inflate(R.layout.sms_detail_msg_type_100, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return new MessageReplyHolder(rootView, this.selectedEntry, avatarClickListener, clickListener, longClickListener, resendClickListener, contentClickListener);
                }
                case 0:
                case 3: {
                    inflate(R.layout.sms_detail_original_type, content);
                    return new OriginalMessageHolder(rootView, this.selectedEntry, avatarClickListener, clickListener, longClickListener, resendClickListener, contentClickListener);
                }
                case 1: {
                    inflate(R.layout.sms_detail_img_type, content);
                    return new ImageMessageHolder(rootView, this.selectedEntry, avatarClickListener, clickListener, longClickListener, resendClickListener, contentClickListener);
                }
                case 2: {
                    inflate(R.layout.sms_detail_book_type, content);
                    // Book rows receive no content click listener.
                    return new BookMessageHolder(rootView, this.selectedEntry, avatarClickListener, clickListener, longClickListener, resendClickListener);
                }
            }
            //对于给系统暂不支持的消息类型兼容
            View systemNoteView = View.inflate(activity, R.layout.list_item_msg_system_note, null);
            return new SystemNoteHolder(systemNoteView);
        }
        // Type 104 skips the shared root and is wired with holderClickListener, the focus listener
        // and the entry callback instead of the row listeners.
        View commentsView = inflate(R.layout.sms_detail_msg_type_104, null);
        return new CommentViewHolder(commentsView, holderClickListener, this.focusChangeListener, entryCallback);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setResendClickListener(View.OnClickListener resendClickListener) {
        this.resendClickListener = resendClickListener;
    }

    public void setHolderClickListener(View.OnClickListener holderClickListener) {
        this.holderClickListener = holderClickListener;
    }

    public void setSelectedEntry(MessageMetaData.Entry selectedEntry) {
        this.selectedEntry = selectedEntry;
    }

    public void setContentClickListener(View.OnClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setEntryCallback(EntryCallback entryCallback) {
        this.entryCallback = entryCallback;
    }

    interface EntryCallback {
        void onEntrySelected(MessageMetaData.Entry entry);
    }

    public void setAvatarClickListener(View.OnClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public static abstract class MessageViewHolder extends ViewHolderAdapter.ViewHolder<MessageMetaData.Entry> {
        /**
         * Shows the timestamp only when entry.showTime is set (MessageListManager sets it from
         * time gaps). A boolean resource chooses relative or pretty formatting of entry.ts, and
         * hidden times use GONE so they take no space.
         */
        public void bindTime(MessageMetaData.Entry entry, TextView timeView) {
            if (entry.showTime) {
                if (ResourceUtil.getBoolean2(R.bool.is_use_utc_time_zone)) {
                    timeView.setText(AppUtils.formatRelativeDate(entry.ts));
                } else {
                    timeView.setText(AppUtils.formatPrettyDate(entry.ts));
                }
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }

        public MessageViewHolder(View view) {
            super(view);
        }

        /**
         * No-op default; subclasses do the binding.
         */
        @Override
        protected void bindData(MessageMetaData.Entry entry) {
        }
    }

    /**
     * Chat-bubble row base: every row has both avatars, and bindData shows one of them depending
     * on whether the entry is the user's reply.
     */
    public static abstract class ContentMessageHolder extends MessageViewHolder {
        public int viewTypeFlag;
        public MessageMetaData.Entry currentEntry;
        public TextView timeView;
        public UserHeadView otherAvatar;
        public LinearLayout msgContentPanel;
        public TextView titleView;
        public View msgBackground;
        public View msgContent;
        public View sendButton;
        public UserHeadView mineAvatar;
        /**
         * The adapter's selectedEntry at construction time. It feeds only the user's own avatar,
         * not the per-row data.
         */
        private MessageMetaData.Entry holderEntry;
        private final View panelChats;

        public ContentMessageHolder(View itemView, MessageMetaData.Entry holderEntry, View.OnClickListener avatarClickListener,
                                    View.OnClickListener onClickListener, View.OnLongClickListener lonClickListener,
                                    View.OnClickListener resendClickListener) {
            super(itemView);
            panelChats = itemView.findViewById(R.id.panel_chats);
            msgContentPanel = (LinearLayout) itemView.findViewById(R.id.panel_msg_content);
            msgBackground = itemView.findViewById(R.id.msg_background);
            msgContent = (View) itemView.findViewById(R.id.msg_content);
            titleView = (TextView) itemView.findViewById(R.id.msg_title);
            otherAvatar = (UserHeadView) itemView.findViewById(R.id.other_avatar);
            this.holderEntry = holderEntry;
            otherAvatar.setOnClickListener(avatarClickListener);
            msgBackground.setOnClickListener(onClickListener);
            msgBackground.setOnLongClickListener(lonClickListener);
            mineAvatar = (UserHeadView) itemView.findViewById(R.id.mine_avatar);
            mineAvatar.setOnClickListener(avatarClickListener);
            timeView = (TextView) itemView.findViewById(R.id.inv_time);
            sendButton = itemView.findViewById(R.id.btn_send);
            sendButton.setOnClickListener(resendClickListener);
            // Both bubble shapes use one shared radius. They differ only in color and in which of
            // the first two corner pairs is zeroed.
            float radius = AppUtils.getFrameDpInt(7f);
            GradientDrawable mineDraw = DrawableFactory.createCornerRadiiDrawable(getContext(), Color.parseColor("#3399ff"), 0, 0,
                    new float[]{radius, radius, 0.f, 0.f, radius, radius, radius, radius}
            );
            GradientDrawable selfDraw = DrawableFactory.createCornerRadiiDrawable(getContext(), Color.parseColor("#ffffff"), 0, 0,
                    new float[]{0f, 0f, radius, radius, radius, radius, radius, radius}
            );
            // The selector switches between the two shapes by selected state, which bindData sets
            // from entry.isReply.
            ViewCompat.setBackground(msgBackground, DrawableFactory.createSelectedSelector(
                    selfDraw, mineDraw
            ));
        }

        @Override
        protected void bindData(MessageMetaData.Entry entry) {
            bindTime(entry, this.timeView);

            // Reply rows show the user's avatar and hide the other one. INVISIBLE rather than GONE
            // keeps the space of the hidden avatar.
            this.mineAvatar.setVisibility(entry.isReply ? View.VISIBLE : View.INVISIBLE);

            this.otherAvatar.setVisibility(!entry.isReply ? View.VISIBLE : View.INVISIBLE);
            // The user's own avatar comes from holderEntry and the current session, not from the
            // bound entry. UserSession.getUser() is used without a null check, so a session user
            // must exist.
            this.mineAvatar.setHeadUrl(holderEntry.headUrl);
            UserSession2 userSession2 = UserSession.getUser();
            this.mineAvatar.setVip(userSession2.isVip, userSession2.headFrameUrl);
            this.mineAvatar.setTag(R.id.style_click_wrap_data, holderEntry);
            // Clears any rotation left from an earlier bind of this view before the button state
            // is decided.
            this.sendButton.clearAnimation();
            // sendSuccess 1 hides the resend button. Any other value shows it, tagged with the
            // entry for resendClickListener, and -1 also starts an endless rotation (a repeat
            // count of -1 is Animation.INFINITE).
            if (entry.sendSuccess == 1) {
                this.sendButton.setVisibility(View.GONE);
            } else {
                this.sendButton.setVisibility(View.VISIBLE);
                this.sendButton.setTag(R.id.style_click_wrap_data, entry);
                if (entry.sendSuccess == -1) {
                    Animation rotate = AnimationUtils.loadAnimation(this.sendButton.getContext(),
                            R.anim.full_rotate);
                    rotate.setRepeatCount(-1);
                    this.sendButton.startAnimation(rotate);
                }
            }
            this.otherAvatar.setHeadUrl(entry.headUrl);
            this.otherAvatar.setVip(entry.isVip == 1, entry.headFrameUrl);
            this.otherAvatar.setTag(R.id.style_click_wrap_data, entry);
            this.msgBackground.setTag(entry);
            // Drives the selector background set in the constructor; the gravity below places
            // replies on the right.
            this.msgBackground.setSelected(entry.isReply);
            this.msgContentPanel.setGravity(entry.isReply ? Gravity.RIGHT : Gravity.LEFT);

            boolean titleVisible = entry.msgTrans != null && !StringUtil.isEmpty(entry.msgTrans.title);
            this.titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
            if (titleVisible) {
                this.titleView.setText(LocaleHelper.localizeText(entry.msgTrans.title));
            }

            // The chat panel is visible for types 0 and 3 whatever their content. Other typed
            // entries need at least one non-empty field among picture, content, replyLinkUrl,
            // bookName or linkUrl. Untyped entries need a non-empty msg.
            if (entry.msgTrans != null && (entry.msgTrans.messageType == 0 || entry.msgTrans.messageType == 3 ||
                    !StringUtil.isEmpty(entry.msgTrans.picture)
                    || !StringUtil.isEmpty(entry.msgTrans.content) || !StringUtil.isEmpty(entry.msgTrans.replyLinkUrl)
                    || !StringUtil.isEmpty(entry.msgTrans.bookName) || !StringUtil.isEmpty(entry.msgTrans.linkUrl)
            )
                    || (entry.msgTrans == null && !StringUtil.isEmpty(entry.msg))
            ) {
                panelChats.setVisibility(View.VISIBLE);
            } else {
                panelChats.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Book-share rows, message type 2.
     */
    public static class BookMessageHolder extends ContentMessageHolder {
        TextView contentView;
        RoundedImageView bookImageView;
        TextView bookNameView;
        TextView bookAuthorView;

        public BookMessageHolder(View itemView, MessageMetaData.Entry holderEntry, View.OnClickListener clickListener,
                                 View.OnClickListener rootClickListener, View.OnLongClickListener onLongClickListener,
                                 View.OnClickListener resendClickListener) {
            super(itemView, holderEntry, clickListener, rootClickListener, onLongClickListener, resendClickListener);
            contentView = itemView.findViewById(R.id.other_content);
            bookImageView = itemView.findViewById(R.id.img);
            bookNameView = (TextView) itemView.findViewById(R.id.book_name);
            bookAuthorView = (TextView) itemView.findViewById(R.id.book_author);
            bookImageView = (RoundedImageView) itemView.findViewById(R.id.book_img);
        }

        @Override
        protected void bindData(MessageMetaData.Entry entry) {
            super.bindData(entry);

            // msgTrans is used without a check. This holder only receives entries of type 2, and
            // an entry with a null msgTrans maps to view type 0.
            ViewHelper.setBlueLinkText(getContext(), contentView, LocaleHelper.localizeText(entry.msgTrans.content), null, 0);
            bookNameView.setText(LocaleHelper.localizeText(entry.msgTrans.bookName));
            bookAuthorView.setText(LocaleHelper.localizeText(entry.msgTrans.authorName));

            // Sets a 36 by 52 cover box through getFrameDpInt, then loads bookPic with
            // default_cover as the placeholder.
            ViewGroup.LayoutParams layoutParams = bookImageView.getLayoutParams();
            layoutParams.width = AppUtils.getFrameDpInt(36f);
            layoutParams.height = AppUtils.getFrameDpInt(52f);
            DrawablePulloverHolder.getPuller().pullForImageView(entry.msgTrans.bookPic, R.drawable.default_cover, bookImageView);
        }
    }

    /**
     * Picture rows, message type 1, which always carry a non-null msgTrans.
     */
    public static class ImageMessageHolder extends ContentMessageHolder {
        TextView contentView;
        ImageView imageView;

        public ImageMessageHolder(View itemView, MessageMetaData.Entry holderEntry, View.OnClickListener clickListener,
                                  View.OnClickListener rootClickListener, View.OnLongClickListener onLongClickListener,
                                  View.OnClickListener resendClickListener, View.OnClickListener contentClickListener) {
            super(itemView, holderEntry, clickListener, rootClickListener, onLongClickListener, resendClickListener);
            contentView = (TextView) itemView.findViewById(R.id.other_content);
            imageView = itemView.findViewById(R.id.img);
            // imageView gets a click listener only if one was set on the adapter before this
            // holder was created.
            if (contentClickListener != null)
                imageView.setOnClickListener(contentClickListener);
        }

        @Override
        protected void bindData(MessageMetaData.Entry entry) {
            super.bindData(entry);
            ViewHelper.setBlueLinkText(getContext(), contentView, LocaleHelper.localizeText(entry.msgTrans.content), null, 1);
            DrawablePulloverHolder.getPuller().pullForImageView(entry.msgTrans.picture, R.drawable.sms_img_defualt, imageView);
            // The entry is tagged only when a picture URL exists; otherwise the tag is set to
            // null, which also clears a value left by an earlier bind.
            imageView.setTag(R.id.style_click_wrap_data, StringUtil.isEmpty(entry.msgTrans.picture) ? null : entry);
        }
    }

    /**
     * Rows for types 0 and 3 and for any unlisted type. msg is shown as link text, or as an image
     * when it names an existing file under the app's external cache directory.
     */
    public static class OriginalMessageHolder extends ContentMessageHolder {
        TextView contentView;
        View originalView;
        ImageView imageContentView;

        public OriginalMessageHolder(View itemView, MessageMetaData.Entry holderEntry, View.OnClickListener clickListener,
                                     View.OnClickListener rootClickListener, View.OnLongClickListener onLongClickListener,
                                     View.OnClickListener resendClickListener, View.OnClickListener contentClickListener) {
            super(itemView, holderEntry, clickListener, rootClickListener, onLongClickListener, resendClickListener);
            contentView = itemView.findViewById(R.id.other_content);
            imageContentView = itemView.findViewById(R.id.image_content);
            imageContentView.setOnClickListener(contentClickListener);
            originalView = itemView.findViewById(R.id.sms_detail_original);
        }

        @Override
        protected void bindData(MessageMetaData.Entry entry) {
            super.bindData(entry);

            boolean isImageVisible = false;
            // Any exception here, such as a null msg or a null external cache directory
            // (getExternalCacheDir can return null), leaves isImageVisible false, so the row shows
            // text.
            try {
                File cacheDir = getContext().getExternalCacheDir();
                if (entry.msg.startsWith(cacheDir.getAbsolutePath())) {
                    File file = new File(entry.msg);
                    isImageVisible = file.exists();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            contentView.setVisibility(isImageVisible ? View.GONE : View.VISIBLE);
            imageContentView.setVisibility(isImageVisible ? View.VISIBLE : View.GONE);

            // An image sits flush with the bubble; text gets 12 units of padding through
            // getFrameDpInt.
            int padding = isImageVisible ? 0 : AppUtils.getFrameDpInt(12f);
            originalView.setPadding(padding, padding, padding, padding);
            if (isImageVisible) {
                ViewGroup.LayoutParams layoutParams = imageContentView.getLayoutParams();
                // Height is rescaled only for a fixed positive layout width (not MATCH_PARENT or
                // WRAP_CONTENT). Bounds-only decoding reads the image size without loading pixels.
                // Example: a width of 600 and a 1200x800 image give a height of 800 * 600 / 1200 =
                // 400.
                if (layoutParams.width > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(entry.msg, options);
                    int width = options.outWidth;
                    int height = options.outHeight;

                    if (width > 0 && height > 0)
                        layoutParams.height = height * View.MeasureSpec.getSize(layoutParams.width) / width;
                }

                DrawablePulloverHolder.getPuller().pullForImageView(entry.msg, imageContentView);
                imageContentView.setTag(R.id.style_click_wrap_data, entry);
            } else {
                // Replies show msg as-is with white links; other messages are localized first and
                // get blue links.
                ViewHelper.setLinkTextWithColor(getContext(), contentView, entry.isReply ? entry.msg : LocaleHelper.localizeText(entry.msg), null, 1,
                        entry.isReply ? Color.WHITE : Color.parseColor("#3399ff"));
            }
            contentView.setTextColor(entry.isReply ? Color.WHITE : ResourceUtil.getColor(R.color.uniform_text_1));

        }
    }

    /**
     * Grey rounded note showing only msgTrans.title. For an entry without msgTrans, bindData
     * returns at once and the view keeps whatever an earlier bind set.
     */
    public static class SystemNoteHolder extends MessageViewHolder {
        TextView noteView;
        public int noteFlag;

        public SystemNoteHolder(View itemView) {
            super(itemView);
            noteView = (TextView) itemView.findViewById(R.id.content);
            ViewCompat.setBackground(noteView, DrawableFactory.createRoundRect(itemView.getContext(), Color.parseColor("#e2e2e2"), AppUtils.getFrameDpInt(3f)));
        }

        @Override
        protected void bindData(MessageMetaData.Entry entry) {
            if (entry.msgTrans == null) {
                return;
            }

            boolean titleVisible = !StringUtil.isEmpty(entry.msgTrans.title);
            this.noteView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
            if (titleVisible) {
                this.noteView.setText(LocaleHelper.localizeText(entry.msgTrans.title));
            }
        }
    }
}
