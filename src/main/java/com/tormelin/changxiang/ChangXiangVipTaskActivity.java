/*
 * Shows the VIP task screen: a grid of books that can be received and a list of rule lines, both
 * filled from the 33002 response that the presenter loads. Android calls onContentChanged during
 * setContentView, so bookList and rulesLayout are found before initView sets up the adapter.
 * Clicking a book whose canReceive is not 0 opens a confirm dialog, and confirming passes the book
 * to the presenter's receiveBook. Clicking a tag runs its link as an action. Later showTaskData
 * calls refresh the books but leave the rules as they were first shown.
 */
package com.tormelin.changxiang;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changxiang.vip.VipTaskBookAdapter;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.zone.style.view.ExpandableHeightGridView;

public class ChangXiangVipTaskActivity extends BaseMvpActivity<TaskPresenter> implements TaskView {

    ExpandableHeightGridView bookList;
    LinearLayout rulesLayout;
    private VipTaskBookAdapter adapter;

    private void initView() {
        adapter = new VipTaskBookAdapter(this);
        bookList.setExpanded(true);
        bookList.setTouchable(true);
        bookList.setAdapter(adapter);
        adapter.setListener(new VipTaskBookAdapter.OnBookActionListener() {
            @Override
            public void onBookClicked(ProtocolData.Response_33002_Book book) {
                // A canReceive of 0 marks a book that cannot be received, so the click opens no
                // dialog.
                if (book.canReceive == 0) {
                    return;
                }
                CustomDialog dialog = new CustomDialog(ChangXiangVipTaskActivity.this, 0,
                        R.string.received_tip, R.string.cancel, R.string.common_btn_confirm);
                dialog.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton1() {

                    }

                    // Only the second button sends the receive request; the first does nothing.
                    @Override
                    public void doButton2() {
                        getPresenter().receiveBook(book);
                    }
                });
                dialog.show();
            }

            @Override
            public void onTagClicked(String link) {
                try {
                    // Any exception thrown while running the link is caught and ignored.
                    executeNdAction(link);
                } catch (Exception e) {
                }
            }
        });
    }

    private TextView createRuleView(String txt) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin and line spacing are converted from dp through AppUtils.getFrameDpInt. Text
        // size 12 is in sp, the TextView default unit.
        layoutParams.topMargin = AppUtils.getFrameDpInt(15.0F);
        textView.setLayoutParams(layoutParams);
        textView.setLineSpacing(AppUtils.getFrameDpInt(6.0F), 1);
        textView.setTextColor(getResources().getColor(R.color.uniform_text_1));
        textView.setTextSize(12);
        textView.setText(txt);
        return textView;
    }

    private void showRules(String[] rules) {
        // Rules are added only once. showTaskData runs again after each received book, and without
        // this check the lines would be appended again each time.
        if (rulesLayout.getChildCount() > 0) {
            return;
        }

        for (int i = 0; i < rules.length; i++) {
            rulesLayout.addView(createRuleView(rules[i]));
        }
    }

    @Override
    public void showTaskData(ProtocolData.Response_33002 data) {
        if (data == null) {
            return;
        }
        adapter.setDataArray(data.books);
        // Splits the rule text on newline characters, giving one TextView per line; split drops
        // trailing empty pieces.
        showRules(data.rule.split("\\n"));
    }

    @Override
    protected TaskPresenter createPresenter() {
        // The presenter starts loading the task data as soon as it is constructed.
        return new TaskPresenterImpl(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs during setContentView in onCreate, so these views exist before initView uses them.
        bookList = (ExpandableHeightGridView) find(R.id.book_list);
        rulesLayout = (LinearLayout) find(R.id.rules);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chang_xiang_vip_task);
        this.initView();
    }
}
