/*
 * Puts comment text into a TextView in two steps: the raw text at once, then a richer version from
 * a background ContentTask on ThreadPools.executor. The task runs CommentContentResolver.turn with
 * the target name, builds HTML spans with images from the shared pullover, then adds smileys. The
 * view's plain tag holds the current task, so a new setContent cancels the previous task.
 * onPostExecute writes only while the tag is still its task, then clears it.
 */
package com.tormelin.zone.personal.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.netprotocol.client.CommentContentResolver;
import com.tormelin.thread.ThreadPools;

/**
 * 帮助显示微格内容
 */
public class MyCommentContentHelper {
    /**
     * <PRE>
     * 使用SpannableStringBuilder来完成对内容的添加工作
     * </PRE>
     */
    private static SpannableStringBuilder getContent(Context context, String content,
                                                     String toname) {
        // Runs on the executor thread via doInBackground.
        SpannableStringBuilder spannableStringBuilder = ViewHelper.buildHtmlSpannable(
                context,
                CommentContentResolver.turn(content, "", toname),
                DrawablePulloverHolder.getPuller());

        spannableStringBuilder = Smileyhelper.getInstance().spanSmileys(
                spannableStringBuilder);
        return spannableStringBuilder;
    }

    /**
     * 通过异步加载的方式处理微格内容
     *
     * @param maxLines 最大行数
     */
    public static void setContent(TextView itemView, String content, String toName, int maxLines) {
        if (itemView == null) {
            return;
        }

        Object tag = itemView.getTag();
        // Any earlier task for this view is cancelled, and errors from cancel are ignored. A
        // cancelled AsyncTask does not call onPostExecute, so its result never reaches the view.
        if (tag != null && tag instanceof AsyncTask) {
            try {
                ((AsyncTask<Void, Void, CharSequence>) tag).cancel(true);
            } catch (Throwable e) {
            }
        }
        // Cleared before the empty check, so empty content leaves the view blank.
        itemView.setText("");

        if (TextUtils.isEmpty(content)) {
            return;
        }

        // 进行最大长度的限制
        if (maxLines > 0) {
            itemView.setMaxLines(maxLines);
            itemView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The raw text shows until the task delivers the formatted version.
        itemView.setText(content);
        ContentTask task = new ContentTask(itemView, content, toName);
        task.executeOnExecutor(ThreadPools.executor);
        // onPostExecute is posted to the main thread, so when this method runs there the tag is
        // set before the task can check it.
        itemView.setTag(task);
    }

    public static void setContent(TextView itemView, String content, String toName) {
        // maxLines 0 leaves the view's line limit unchanged.
        setContent(itemView, content, toName, 0);
    }

    public static void setContent(TextView itemView, String content) {
        // An empty target name is passed to CommentContentResolver.turn.
        setContent(itemView, content, "");
    }

    /**
     * 用于异步加载微格的内容
     */
    public static class ContentTask extends AsyncTask<Void, Void, CharSequence> {
        private TextView tv;
        private String content;
        private String toName;

        public ContentTask(TextView tv, String content, String toName) {
            this.tv = tv;
            this.content = content;
            this.toName = toName;
        }

        @Override
        protected CharSequence doInBackground(Void... params) {
            return getContent(tv.getContext(), content, toName);
        }

        @Override
        protected void onPostExecute(CharSequence result) {
            // Skips a view that has since been given another task or another tag.
            if (tv == null || tv.getTag() != this) {
                return;
            }

            tv.setText(result);
            // Clearing the tag stops the next setContent from trying to cancel a task that has
            // already finished.
            tv.setTag(null);
            tv.setVisibility(View.VISIBLE);
        }
    }
}
