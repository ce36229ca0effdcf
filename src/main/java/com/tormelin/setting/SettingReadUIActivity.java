/*
 * A settings screen for reader layout options: full screen, chapter name, reading detail, right
 * side panel and right side gestures. Each tap flips a checkbox view's selected state and saves
 * the new value in the ReadSettings singleton. Where the option has a preview element, its
 * visibility is then updated from that saved value. Most toggles finish by calling
 * BookReadReceiver.sendRequestLayout so the reader lays out again. initView first copies the saved
 * settings onto the previews and checkboxes, and sets the preview widths once the first layout has
 * run.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.ReadPanelPainter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SettingReadUIActivity extends BaseActivity {
    /**
     * One listener serves every option; each row ID and its checkbox ID share a case, so tapping
     * the row or the box itself flips the same checkbox.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.screen_control:
                case R.id.screen_checkbox: {
                    View checkBox = findViewById(R.id.screen_checkbox);
                    if (checkBox != null) {
                        // The new value is the inverse of the checkbox's current selected state,
                        // not a value read from ReadSettings; e.g. false becomes true, is saved,
                        // and the preview is then updated by reading the saved setting back.
                        boolean selected = !checkBox.isSelected();
                        checkBox.setSelected(selected);
                        ReadSettings.getInstance().setFullScreen(selected);
                        View stateBarView = findViewById(R.id.state_bar);
                        if (stateBarView != null) {
                            // The logic is inverted here: the state bar preview is hidden when
                            // full screen is on.
                            stateBarView.setVisibility(ReadSettings.getInstance().isFullScreen() ? View.GONE : View.VISIBLE);
                        }
                        // Called after the setting is saved, so the relayout it requests comes
                        // after the new value is stored.
                        BookReadReceiver.sendRequestLayout();
                    }
                }
                break;

                case R.id.chapter_name_control:
                case R.id.chapter_name_checkbox: {
                    View checkBox = findViewById(R.id.chapter_name_checkbox);
                    if (checkBox != null) {
                        boolean selected = !checkBox.isSelected();
                        checkBox.setSelected(selected);
                        ReadSettings.getInstance().setShowChapterName(selected);
                        View rightSideView = findViewById(R.id.chapter_name);
                        if (rightSideView != null) {
                            rightSideView.setVisibility(ReadSettings.getInstance().isShowChapterName() ? View.VISIBLE : View.GONE);
                        }
                        BookReadReceiver.sendRequestLayout();
                    }
                }
                break;

                case R.id.read_detail_control:
                case R.id.read_detail_checkbox: {
                    View checkBox = findViewById(R.id.read_detail_checkbox);
                    if (checkBox != null) {
                        boolean selected = !checkBox.isSelected();
                        checkBox.setSelected(selected);
                        ReadSettings.getInstance().setShowReadDetail(selected);
                        View rightSideView = findViewById(R.id.read_detail);
                        if (rightSideView != null) {
                            rightSideView.setVisibility(ReadSettings.getInstance().isShowReadDetail() ? View.VISIBLE : View.GONE);
                        }
                        BookReadReceiver.sendRequestLayout();
                    }

                    // 统计信息栏高度
                    TextDraw.lineHeight = ReadPanelPainter.getFooterHeight();
                }
                break;

                case R.id.read_right_side_control:
                case R.id.right_side_checkbox: {
                    View checkBox = findViewById(R.id.right_side_checkbox);
                    if (checkBox != null) {
                        boolean selected = !checkBox.isSelected();
                        checkBox.setSelected(selected);
                        ReadSettings.getInstance().setShowRightSide(selected);
                        View rightSideView = findViewById(R.id.right_side);
                        if (rightSideView != null) {
                            rightSideView.setVisibility(ReadSettings.getInstance().isShowRightSide() ? View.VISIBLE : View.GONE);
                        }
                        // Only the right side toggle calls cancelLoading on PageBackground, and it
                        // does so before the relayout request.
                        PageBackground.getInstance().cancelLoading();
                        BookReadReceiver.sendRequestLayout();
                    }
                }
                break;

                case R.id.read_gesture_control:
                case R.id.right_gesture_checkbox: {
                    View checkBox = findViewById(R.id.right_gesture_checkbox);
                    if (checkBox != null) {
                        boolean selected = !checkBox.isSelected();
                        checkBox.setSelected(selected);
                        // This toggle only saves the setting; it has no preview to update and
                        // sends no relayout request.
                        ReadSettings.getInstance().setRightGestureEnabled(selected);
                    }
                }
                break;
            }
            // Click tracking runs after the switch, for every click, including IDs that match no
            // case.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void initView() {
        final View container = findViewById(R.id.container);
        // The widths are set inside a global layout callback because getWidth returns 0 until the
        // container has been laid out. The listener removes itself on its first call, so the
        // resize happens once.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (container != null) {
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // The inner width is the full width minus the horizontal padding; e.g. a width
                    // of 1080 with 48 padding on each side gives 984.
                    int viewWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                    setViewWidth(container.findViewById(R.id.state_bar), viewWidth);
                    setViewWidth(container.findViewById(R.id.chapter_name), viewWidth);
                    setViewWidth(container.findViewById(R.id.read_detail), viewWidth);
                }
            }
        });

        // 状态栏
        container.findViewById(R.id.state_bar).setVisibility(ReadSettings.getInstance().isFullScreen() ? View.GONE : View.VISIBLE);
        // 章名
        container.findViewById(R.id.chapter_name).setVisibility(ReadSettings.getInstance().isShowChapterName() ? View.VISIBLE : View.GONE);
        // 阅读详情
        container.findViewById(R.id.read_detail).setVisibility(ReadSettings.getInstance().isShowReadDetail() ? View.VISIBLE : View.GONE);
        // 右侧栏
        container.findViewById(R.id.right_side).setVisibility(ReadSettings.getInstance().isShowRightSide() ? View.VISIBLE : View.GONE);

        // 全屏阅读
        findViewById(R.id.screen_control).setOnClickListener(optionClickListener);
        findViewById(R.id.screen_checkbox).setOnClickListener(optionClickListener);
        // Each checkbox starts with the saved value selected, so its first tap flips from the
        // stored setting.
        findViewById(R.id.screen_checkbox).setSelected(ReadSettings.getInstance().isFullScreen());
        // 章名
        findViewById(R.id.chapter_name_control).setOnClickListener(optionClickListener);
        findViewById(R.id.chapter_name_checkbox).setOnClickListener(optionClickListener);
        findViewById(R.id.chapter_name_checkbox).setSelected(ReadSettings.getInstance().isShowChapterName());
        //阅读信息
        findViewById(R.id.read_detail_control).setOnClickListener(optionClickListener);
        findViewById(R.id.read_detail_checkbox).setOnClickListener(optionClickListener);
        findViewById(R.id.read_detail_checkbox).setSelected(ReadSettings.getInstance().isShowReadDetail());
        // 右侧栏
        findViewById(R.id.read_right_side_control).setOnClickListener(optionClickListener);
        findViewById(R.id.right_side_checkbox).setOnClickListener(optionClickListener);
        findViewById(R.id.right_side_checkbox).setSelected(ReadSettings.getInstance().isShowRightSide());
        // 右侧手势操作
        findViewById(R.id.read_gesture_control).setOnClickListener(optionClickListener);
        findViewById(R.id.right_gesture_checkbox).setOnClickListener(optionClickListener);
        findViewById(R.id.right_gesture_checkbox).setSelected(ReadSettings.getInstance().isRightGestureEnabled());
    }

    /**
     * Does nothing if the view or its layout params are null. Setting the params again makes the
     * new width take effect.
     */
    private void setViewWidth(View view, int width) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because initView looks up views with
        // findViewById.
        setContentView(R.layout.layout_read_ui);
        initData();
        initView();
    }

    private void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
