/*
 * Shows a bottom popup where the reader reports a translation error for one paragraph, or for the
 * whole page when no paragraph is given. It shows that text, a list of error types and a comment
 * box. The holder builds and colors the views for day or night mode. Choosing a type marks it in
 * the adapter and makes the submit button look active. Submit sends command 8101, with the book,
 * chapter, type and paragraph position in the URL and the encoded original text and comment as the
 * request body. A success reply closes the popup. The keyboard is hidden on cancel, on a
 * successful submit and whenever the popup is dismissed.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.net.URLEncoder;
import java.util.List;

/**
 * 翻译错误反馈弹窗
 */
public class TranslateErrorDialog extends BottomPopup<TranslateErrorDialog.TranslateErrorViewHolder> {
    NetDataManager requestManager;

    /**
     * The adapter, text view and click listeners all come from the holder, so the holder must
     * already be bound when getViewHolder returns it.
     */
    public TranslateErrorDialog(BaseActivity activity, final ReadPage page, List<ProtocolData.ErrorType> errorTypeList, final String paragraph) {
        super(activity);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        requestManager = new NetDataManager();
        getViewHolder().errorTypeAdapter.setDataArray(errorTypeList);
        // The same text is shown in the popup and sent as OriginText, so the user reports on
        // exactly what they see.
        final String originText =StringUtil.isEmpty(paragraph)?   page.getBuffer().toString():paragraph;
        getViewHolder().contentText.setText(originText);

        getViewHolder().cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hideInput();
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        getViewHolder().submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // The comment is trimmed and may be empty; an empty comment is still sent.
                String feedBack = getViewHolder().commentEdit.getText().toString().trim();

                // Only the first selected type is sent. With nothing selected, the click is
                // tracked and no request is made, even though the submit button is drawn but still
                // clickable.
                List<ProtocolData.ErrorType> errorTypes = getViewHolder().errorTypeAdapter.getSelectItems();
                ProtocolData.ErrorType errorType = null;

                if (errorTypes.size() > 0) {
                    errorType =errorTypes.get(0);
                }

                if (errorType == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The waiting indicator is hidden again in onPulled and in onError.
                activity.showWaiting(0);
                NetWriter netWriter = new NetWriter();
                netWriter.append("BookId", page.getChapterInfo().bookId);
                netWriter.append("ChapterId", page.getChapterInfo().getChapterId());
                // The chapter index is sent increased by one.
                netWriter.append("ChapterIndex", page.getChapterInfo().chapterIndex + 1);
                netWriter.append("ErrorTypeId", errorType.id);
                netWriter.append("ParagraphIndex", page.position);

                byte[] params = null;
                try {
                    // Both text values are URL-encoded before the query body is built. If building
                    // the body throws, params stays null and the request is still submitted
                    // without the text values.
                    params = UrlHelper.buildQuery(new UrlHelper.UrlParam("OriginText", URLEncoder.encode(originText)), new UrlHelper.UrlParam("FeedBack",URLEncoder.encode(feedBack)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String url = netWriter.url(8101);
                requestManager.submitPullWithBytes(DataSourceType.ACT, 8101, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int cmdId, ProtocolData.BaseResponse response, DataResult asyncResult) {
                        activity.hideWaiting();
                        // A null response only removes the waiting indicator; the popup stays open
                        // and nothing is shown to the user.
                        if (response == null)
                            return;

                        // Only resultState 10000 counts as success. Any other value shows the
                        // server message and leaves the popup open so the user can try again.
                        if (10000 == response.resultState) {
                            hideInput();
                            if (StringUtil.isEmpty(response.errMsg)) {
                                ToastHelper.showShortText(ResourceUtil.getString(R.string.book_report_1));
                            } else {
                                ToastHelper.showShortText(response.errMsg);
                            }
                            dismiss();
                        } else {
                            ToastHelper.showShortText(response.errMsg);
                        }
                    }

                    @Override
                    public void onError(int cmdId, int errorCode, DataResult asyncResult) {
                        activity.hideWaiting();
                        // Shows the raw error code in a toast; the popup stays open.
                        ToastHelper.showShortText("errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(int cmdId, int errorCode, DataResult asyncResult, Throwable t) {
                        DataListenerHelper.notifyException(this, cmdId, errorCode, asyncResult, t);
                    }
                }, params);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    /**
     * Any error from hiding the keyboard is caught, so cancel, submit and dismiss continue
     * regardless.
     */
    private void hideInput() {
        try {
            AppUtils.hideKeyboard(getViewHolder().commentEdit);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.translate_error_report, null);
    }

    @Override
    protected TranslateErrorViewHolder createViewHolder() {
        return new TranslateErrorViewHolder();
    }

    /**
     * The keyboard is hidden before the base dismissal, so it does not stay open after the popup
     * is closed.
     */
    @Override
    protected void onDismiss() {
        hideInput();
        super.onDismiss();
    }


    /**
     * Day or night mode is read once, when the views are bound, so the colors stay the same while
     * the popup is open.
     */
    public static class TranslateErrorViewHolder implements BottomPopup.BottomPopupHolder {
        private View background;
        private TextView contentText;
        private EditText commentEdit;
        private TextView cancelText;
        private View submitView;
        public RecyclerView errorTypesView;
        public TranslateErrorTypeAdapter errorTypeAdapter;

        @Override
        public void bind(View root) {
            background = root.findViewById(R.id.bg);
            float radius = AppUtils.getFrameDpInt(21);
            Context context = root.getContext();

            boolean day = ReadSettings.getInstance().isDayMode();

            ViewCompat.setBackground(background, DrawableFactory.createCornerRadiiDrawable(context, Color.parseColor(day?"#ffffff":"#1a1a1a"), 0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));
            contentText = (TextView)root.findViewById(R.id.text);
            ViewCompat.setBackground(contentText, DrawableFactory.createRoundRect(context, Color.parseColor(day?"#f5f5f5":"#242424"), AppUtils.getFrameDpInt(11)));
            // Lets a long original text scroll inside its fixed area.
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
            contentText.setTextColor(Color.parseColor(day?"#66333333":"#cc999999"));

            TextView errorTitle =root.findViewById(R.id.error_title);
            errorTitle.setTextColor(Color.parseColor(day?"#99333333":"#595959"));
            errorTitle.setBackgroundColor(Color.parseColor(day?"#f5f5f5":"#242424"));

            commentEdit =root.findViewById(R.id.comment);

            // Returning true consumes the long press, so the field's default long-press behavior
            // does not start.
            commentEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            ViewCompat.setBackground(commentEdit, DrawableFactory.createRoundRect(context, Color.parseColor(day?"#f5f5f5":"#99242424"), AppUtils.getFrameDpInt(11)));
            commentEdit.setTextColor(Color.parseColor(day?"#333333":"#999999"));
            commentEdit.setHintTextColor(Color.parseColor(day?"#aa333333":"#aa999999"));

            View line1= root.findViewById(R.id.line1);
            View line2= root.findViewById(R.id.line2);

            if(day){
                line1.setBackgroundColor(Color.parseColor("#e6e6e6"));
                line2.setBackgroundColor(Color.parseColor("#e6e6e6"));
            }else{
                line1.setBackgroundColor(Color.parseColor("#242424"));
                line2.setBackgroundColor(Color.parseColor("#242424"));
            }

            cancelText =root.findViewById(R.id.cancel);

            if(!day){
                ViewCompat.setBackground(cancelText, DrawableFactory.createRoundRect(context, Color.parseColor("#5c5c5c"), AppUtils.getFrameDpInt(7)));
                cancelText.setTextColor(Color.parseColor("#64ffffff"));
            }

            submitView =root.findViewById(R.id.submit);
            ViewCompat.setBackground(submitView, DrawableFactory.createRoundRect(context, Color.parseColor("#3399ff"), AppUtils.getFrameDpInt(7)));
            // Half transparent until the user picks an error type; nothing sets it back
            // afterwards.
            submitView.setAlpha(0.5f);

            errorTypesView = (RecyclerView) root.findViewById(R.id.error_types);
            errorTypeAdapter = new TranslateErrorTypeAdapter(context);
            // Items that have no layout params of their own fill the list's width and wrap their
            // height.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            };
            errorTypesView.setLayoutManager(linearLayoutManager);
            errorTypesView.setAdapter(errorTypeAdapter);

            errorTypeAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The adapter puts each item's ErrorType in this tag. After the selection
                    // changes, the whole list is redrawn so the selected state updates.
                    ProtocolData.ErrorType errorType = (ProtocolData.ErrorType) v.getTag(R.id.style_click_wrap_data);
                    errorTypeAdapter.setSelectItem(errorType);
                    errorTypeAdapter.notifyDataSetChanged();
                    submitView.setAlpha(1);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
