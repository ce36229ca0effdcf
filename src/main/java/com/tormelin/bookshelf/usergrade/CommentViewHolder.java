/*
 * Binds a rating-and-comment list item to a message entry and writes each user choice straight
 * back into that entry. bindData either shows a vote note or fills the comment panel: the top grid
 * lists the entry's evaluate tags, the second grid lists the selected tag's "TagStr" strings, and
 * the edit box holds free text. Each widget carries the bound entry as a view tag under
 * R.id.style_click_wrap_data. The listeners read that entry back and store the choice through
 * MsgTransform.addOrUpdateTag and the matching msgTrans field; tag and text changes also notify
 * the optional EntryCallback.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.bookshelf.JsonTagAdapter;
import com.tormelin.bookshelf.TagAdapter;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.personal.MsgTransform;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “点评”视图控制器
 */
public class CommentViewHolder extends MessageListAdapter.MessageViewHolder {
    /**
     * Rounded white container for the tag grids, text box and commit button; bindData hides it
     * when the entry has no evaluate tags or when its vote is 1.
     */
    private final View commentPanel;

    public TextView titleView;

    public TextView contentView;
    public EditText commentEdit;

    public ExpandableHeightGridView tagsGrid;
    public JsonTagAdapter tagAdapter;

    public ExpandableHeightGridView tagStrsGrid;
    public TagAdapter tagStrAdapter;

    public TextView hintView;
    private final View commitButton;
    /**
     * May be null; both the tag listener and the text watcher check it before calling
     * onEntrySelected.
     */
    private final MessageListAdapter.EntryCallback callback;

    public CommentViewHolder(View itemView,
                             View.OnClickListener clickListener,
                             View.OnFocusChangeListener focusChangeListener,
                             MessageListAdapter.EntryCallback callback) {
        super(itemView);
        commentPanel = itemView.findViewById(R.id.panel_comment);
        this.callback = callback;

        ViewCompat.setBackground(commentPanel, DrawableFactory.createRoundRect(getContext(), Color.WHITE, AppUtils.getFrameDpInt(8.0F)));

        titleView = (TextView) itemView.findViewById(R.id.title);
        contentView = (TextView) itemView.findViewById(R.id.content);

        commentEdit = (EditText) itemView.findViewById(R.id.comment);
        ViewCompat.setBackground(commentEdit, DrawableFactory.createRoundRect(getContext(), Color.parseColor("#f5f5f5"), AppUtils.getFrameDpInt(8.0F)));

        tagsGrid = (ExpandableHeightGridView) itemView.findViewById(R.id.tags);
        tagsGrid.setExpanded(true);
        tagsGrid.setTouchable(true);

        tagAdapter = new JsonTagAdapter(getContext());
        tagsGrid.setAdapter(tagAdapter);
        tagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject tagJson = (JSONObject) parent.getItemAtPosition(position);

                // The clicked tag is highlighted before the entry check, so the grid reacts even
                // when no entry has been bound yet.
                tagAdapter.setSelectItem(tagJson);
                MessageMetaData.Entry entry = (MessageMetaData.Entry) tagsGrid.getTag(R.id.style_click_wrap_data);
                if (entry == null) {
                    // Before any bind the grid has no entry tag, so the click is only passed to
                    // the tracking helper and nothing is stored.
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }

                // Picking a tag stores its position and wipes the detailed strings, since those
                // belong to the previous tag; bindTagStrs then reloads the second grid from the
                // new tag with no string selected.
                MsgTransform.addOrUpdateTag(entry, "comment_tag", position);
                entry.msgTrans.comment_tag = position;

                MsgTransform.addOrUpdateTag(entry, "comment_str", "");
                entry.msgTrans.comment_str = "";

                if (CommentViewHolder.this.callback != null) {
                    CommentViewHolder.this.callback.onEntrySelected(entry);
                }

                bindTagStrs(entry, tagJson);

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        commentEdit.setOnFocusChangeListener(focusChangeListener);

        tagStrsGrid = (ExpandableHeightGridView) itemView.findViewById(R.id.tagstrs);
        tagStrsGrid.setExpanded(true);
        tagStrsGrid.setTouchable(true);

        tagStrAdapter = new TagAdapter(getContext());
        tagStrsGrid.setAdapter(tagStrAdapter);
        tagStrsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tagString = (String) parent.getItemAtPosition(position);
                // The string is toggled in the adapter's multi-selection; the stored value is then
                // rebuilt from the whole selection, not only from this click.
                tagStrAdapter.multiSelectItem(tagString);
                MessageMetaData.Entry entry = (MessageMetaData.Entry) tagStrsGrid.getTag(R.id.style_click_wrap_data);
                if (entry == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }

                // Each selected string is followed by a comma, so selecting "fast" and "clear"
                // stores "fast,clear,"; bindTagStrs splits on commas and skips empty pieces when
                // reading it back.
                String compoundString = "";
                for (String selectString : tagStrAdapter.getSelectItems()) {
                    compoundString += selectString + ",";
                }

                MsgTransform.addOrUpdateTag(entry, "comment_str", compoundString);
                entry.msgTrans.comment_str = compoundString;

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        hintView = (TextView) itemView.findViewById(R.id.hint);

        commitButton = itemView.findViewById(R.id.commit);
        ViewCompat.setBackground(commitButton, DrawableFactory.createRoundRect(getContext(), Color.parseColor("#3399ff"), AppUtils.getFrameDpInt(8.0F)));

        commitButton.setOnClickListener(clickListener);
    }

    /**
     * Shows the string grid only for a non-null tag and dims the commit button to half opacity
     * otherwise. The entry is attached to the grid before the null return, so the grid's click
     * listener sees the latest entry. The selection is cleared before the data is replaced and
     * again afterwards, then rebuilt from entry.msgTrans.comment_str.
     */
    private void bindTagStrs(MessageMetaData.Entry entry, JSONObject tagJson) {

        tagStrsGrid.setVisibility(tagJson != null ? View.VISIBLE : View.GONE);
        tagStrsGrid.setTag(R.id.style_click_wrap_data, entry);

        commitButton.setAlpha(tagJson != null ? 1f : 0.5f);

        if (tagJson == null) return;

        tagStrAdapter.clearSelectItem();

        // A tag without a "TagStr" array leaves the adapter holding its previous strings.
        JSONArray tagStrsJson = tagJson.optJSONArray("TagStr");
        if (tagStrsJson != null) {
            List<String> tagStrings = new ArrayList<>();
            for (int i = 0, len = tagStrsJson.length(); i < len; i++) {
                tagStrings.add(tagStrsJson.optString(i));
            }
            tagStrAdapter.setDataArray(tagStrings);
        }

        tagStrAdapter.clearSelectItem();
        // Example: "fast,clear," splits into "fast" and "clear"; the empty test also skips blank
        // pieces such as the one in "fast,,clear".
        if (!StringUtil.isEmpty(entry.msgTrans.comment_str)) {
            String[] selectItems = entry.msgTrans.comment_str.split(",");
            for (String tagstr : selectItems) {
                if (!StringUtil.isEmpty(tagstr)) {
                    tagStrAdapter.addSelectItem(tagstr);
                }
            }
        }
    }

    @Override
    protected void bindData(MessageMetaData.Entry entry) {
        // Without msgTrans nothing in the row is rebound.
        MsgTransform msgTrans = entry.msgTrans;
        if (msgTrans == null) return;

        boolean hasInfo = !StringUtil.isEmpty(msgTrans.title);
        titleView.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
        if (hasInfo) {
            titleView.setText(LocaleHelper.localizeText(entry.msgTrans.title));
        }

        hasInfo = !StringUtil.isEmpty(entry.msgTrans.content);
        contentView.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
        if (hasInfo) {
            contentView.setText(LocaleHelper.localizeText(entry.msgTrans.content));
        }

        List<JSONObject> evaluateTags = entry.msgTrans.evaluateTags;
        // With no evaluate tags both the panel and the hint are hidden and the rest of the bind is
        // skipped.
        hasInfo = evaluateTags != null && evaluateTags.size() > 0;
        commentPanel.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
        hintView.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
        if (!hasInfo) return;

        // A vote of 1 swaps the editable panel for the hint showing voteNote; any other vote shows
        // the panel.
        hasInfo = entry.msgTrans.vote == 1;

        hintView.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
        commentPanel.setVisibility(hasInfo ? View.GONE : View.VISIBLE);

        if (!hasInfo) {
            tagAdapter.setDataArray(entry.msgTrans.evaluateTags);
            tagsGrid.setTag(R.id.style_click_wrap_data, entry);
            if (tagAdapter.getCount() > 0) {
                // A stored comment_tag is restored only when it is a valid index above 0;
                // otherwise the first tag is selected, which also covers a stored 0. Example: with
                // 3 tags, 2 is restored and 5 falls back to 0.
                if (entry.msgTrans.comment_tag > 0 && entry.msgTrans.comment_tag < tagAdapter.getCount()) {
                    tagAdapter.setSelectPosition(entry.msgTrans.comment_tag);
                } else {
                    tagAdapter.setSelectPosition(0);
                }
            }

            int selectPos = tagAdapter.getSelectedPosition();
            // A negative position means no tag is selected, and bindTagStrs then hides the string
            // grid.
            bindTagStrs(entry, selectPos < 0 ? null : tagAdapter.getItem(selectPos));

            // The watcher is detached while the stored text is written, so filling the box does
            // not write back into the entry or fire the callback; it is re-attached right after.
            commentEdit.removeTextChangedListener(commentWatcher);

            if (!StringUtil.isEmpty(entry.msgTrans.comment_content)) {
                // Stored text is shown with smiley codes turned into spans.
                commentEdit.setText(Smileyhelper.getInstance().toSmileySpannable(entry.msgTrans.comment_content));
            } else {
                commentEdit.setText("");
            }

            commentEdit.addTextChangedListener(commentWatcher);
            commentEdit.setTag(R.id.style_click_wrap_data, entry);

            // The commit button gets the entry as its tag so the click listener passed to the
            // constructor can read which entry it belongs to.
            commitButton.setTag(R.id.style_click_wrap_data, entry);
        } else {
            hintView.setText(LocaleHelper.localizeText(entry.msgTrans.voteNote));
        }
    }

    /**
     * Mirrors each edit of the comment box into the entry's comment_content and notifies the
     * callback; it is attached only while bindData is not writing the box itself.
     */
    TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No entry tag means the box was never bound for a comment entry, so edits are not
            // stored.
            MessageMetaData.Entry entry = (MessageMetaData.Entry) commentEdit.getTag(R.id.style_click_wrap_data);
            if (entry == null) return;

            // Stored text is trimmed: "  good  " is saved as "good" while the box keeps the
            // spaces.
            s = s.toString().trim();
            MsgTransform.addOrUpdateTag(entry, "comment_content", s.toString());
            entry.msgTrans.comment_content = s.toString();

            if (callback != null) {
                callback.onEntrySelected(entry);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
