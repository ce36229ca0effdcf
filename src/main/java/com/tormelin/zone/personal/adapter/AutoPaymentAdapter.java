/*
 * Builds list rows for auto-purchase items, each showing name, indented intro, cover, a star
 * rating, stat text and a close control. getView reuses a row whose tag is an
 * AutoPaymentViewHolder or inflates a new one, then binds the entry. The score goes to setContent,
 * which tags the stat view with a new ContentTask and runs it on the shared thread pool. The task
 * calls getContent off the main thread to build star and HTML spans, and onPostExecute writes them
 * only if the view's book_stat tag is still that task.
 */
package com.tormelin.zone.personal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.RaisedImageSpan;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.SelectableDataAdapter;

/**
 * 自动订阅适配器
 */
public class AutoPaymentAdapter extends SelectableDataAdapter<ProtocolData.AutoBuyItem> {
    private LayoutInflater mInflater;
    /**
     * Read in getView when a row is bound, so a listener set later reaches only rows bound after
     * the change.
     */
    private View.OnClickListener onCloseClickListener;
    /**
     * May be null. setCover then loads nothing, and it is also passed to buildHtmlSpannable for
     * images inside content.
     */
    private IDrawablePullover mDrawablePullover;

    public AutoPaymentAdapter(Context context, IDrawablePullover pullover) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mDrawablePullover = pullover;
    }

    /**
     * <PRE>
     * 使用SpannableStringBuilder来完成对内容的添加工作
     * </PRE>
     */
    private SpannableStringBuilder getContent(int score, String content) {
        // Runs on a background thread from ContentTask.doInBackground, reading drawables through
        // the inherited context.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // 首先处理评分星星的问题
        if (score > 0) {
            // Full stars are capped at five. A score of 3 gives three full stars, and the loop
            // below adds two empty ones.
            for (int i = 0; i < score && i < 5; i++) {
                SpannableString s = new SpannableString("star_full");
                // Each star gets its own drawable; setBounds gives it its intrinsic size, since a
                // drawable's bounds start empty.
                Drawable d = context.getResources().getDrawable(R.drawable.rating_star_full_s);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                // The span covers all 9 characters of "star_full", so the image stands in for the
                // whole placeholder word.
                s.setSpan(new RaisedImageSpan(d, 1), 0, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(s);
            }

            // Empty stars fill up to five. A score of 7 makes 5 - score negative, so no empty
            // stars are added and the row shows exactly five full ones.
            for (int i = 0; i < 5 - score; i++) {
                SpannableString s = new SpannableString("star_empty");
                Drawable d = context.getResources().getDrawable(R.drawable.rating_star_empty_s);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                // The span length is 10 here, to match the longer "star_empty" placeholder.
                s.setSpan(new RaisedImageSpan(d, 1), 0, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(s);
            }
            // Spacing from two &nbsp; entities, added only when stars were drawn, separates them
            // from any following content.
            spannableStringBuilder.append(ContentFormatter.format("&nbsp;&nbsp;"));
        }

        if (!TextUtils.isEmpty(content)) {
            spannableStringBuilder.append(ViewHelper.buildHtmlSpannable(this.context, content, mDrawablePullover));
        }
        return spannableStringBuilder;
    }

    /**
     * 通过异步加载的方式处理评分和微格内容
     */
    private TextView setContent(TextView itemView, String content, int maxLines, int score) {
        // A null view, or empty content with a score of 0 or less, starts no task. A non-null view
        // has its text cleared.
        if (itemView == null || (TextUtils.isEmpty(content) && score <= 0)) {
            if (itemView != null) {
                // Clearing the tag makes any task still running for this view fail its check in
                // onPostExecute and drop its result.
                itemView.setTag(R.id.book_stat, null);
                itemView.setText("");
            }
            return itemView;
        }

        // 进行最大长度的限制
        if (maxLines > 0) {
            itemView.setMaxLines(maxLines);
            itemView.setEllipsize(TextUtils.TruncateAt.END);
        }

        ContentTask task = new ContentTask(itemView, score, content);
        // The tag is set before the task starts. A newer call replaces it, so an older task's
        // result is discarded, though that task is not cancelled.
        itemView.setTag(R.id.book_stat, task);
        // The thread pool runs tasks in parallel, so results may finish out of order; the tag
        // check keeps only the latest.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return itemView;
    }

    /**
     * 设置封面(curl为null则显示默认的封面)
     */
    private void setCover(ImageView itemView, String url) {
        if (itemView == null) {
            return;
        }

        if (mDrawablePullover != null) {
            mDrawablePullover.pullForImageView(url, R.drawable.default_cover, 89, 119, 0, itemView);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProtocolData.AutoBuyItem entry = getItem(position);
        AutoPaymentViewHolder viewHolder = new AutoPaymentViewHolder();
        // A holder is built on every call but thrown away when the convert view already carries
        // one. A view tagged with any other type is replaced by a fresh inflate.
        if (convertView == null || (convertView !=null && !(convertView.getTag() instanceof AutoPaymentViewHolder))){
        	convertView = mInflater.inflate(R.layout.layout_auto_payment, null);
        	viewHolder.init(convertView);
        	convertView.setTag(viewHolder);
        }
		if(convertView.getTag() instanceof AutoPaymentViewHolder){
			viewHolder = (AutoPaymentViewHolder) convertView.getTag();
		}
        viewHolder.book_name.setText(entry.bookName);
        viewHolder.book_intro.setText(ContentFormatter.format("　　" + entry.introduce));// 加了缩进
        setCover(viewHolder.book_img, entry.bookImg);// 书的封面
        // Only stars are shown, since content is empty. The (int) cast drops any fraction, and a
        // score of 0 or less clears the stat text.
        setContent(viewHolder.book_stat, "", 0, (int) entry.score);
        viewHolder.book_right.setText(entry.statInfo);
        viewHolder.book_auto_close.setOnClickListener(onCloseClickListener);
        // The entry rides on the close view's tag so the shared listener can tell which item was
        // clicked.
        viewHolder.book_auto_close.setTag(entry);
        return convertView;
    }

    /**
     * Filled once by init for a freshly inflated row and stored as that row's tag.
     */
    public class AutoPaymentViewHolder {
        TextView book_name;
        TextView book_intro;
        TextView book_stat;
        TextView book_right;
        TextView book_auto_close;
        ImageView book_img;
        void init(View convertView){
        	book_name = (TextView) convertView.findViewById(R.id.book_name);
            book_intro = (TextView) convertView.findViewById(R.id.book_intro);
            book_stat = (TextView) convertView.findViewById(R.id.book_stat);
            book_right = (TextView) convertView.findViewById(R.id.book_right);
            book_img = (ImageView) convertView.findViewById(R.id.book_img);
            book_auto_close = (TextView) convertView.findViewById(R.id.book_auto_close);
		}
    }

    /**
     * 用于异步加载微格的内容
     */
    class ContentTask extends AsyncTask<Void, Void, CharSequence> {

        private TextView tv;

        private int score;

        private String content;

        public ContentTask(TextView tv, int score, String content) {
            this.tv = tv;
            this.score = score;
            this.content = content;
        }

        @Override
        protected CharSequence doInBackground(Void... params) {
            // Runs on the executor thread, not the main thread.
            return getContent(score, content);
        }

        @Override
        protected void onPostExecute(CharSequence result) {
            // Stale check: setContent was called again, or cleared this view, after the task
            // started.
            if (tv.getTag(R.id.book_stat) != this) {
                return;
            }
            tv.setText(result);
            // The view is made visible only here; the clearing path in setContent does not hide
            // it.
            tv.setVisibility(View.VISIBLE);
        }

    }

    public void setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }
}
