/*
 * Shows one book's reward list, loaded page by page from request 400061, with a header giving a
 * count against a limit, a total amount and an optional remark. start() opens the screen for a
 * result with the book id. onCreate reads the id and calls setContentView, which runs
 * onContentChanged to look up the views; onCreate then wires the refresh and load-more listeners
 * and requests page 1. readAddMoreList's callback replaces the list for page 1 or appends later
 * pages, and caches the rules that the right navigation button shows in ChapterAddMoreDialog. A
 * successful return from the reward screen reloads page 1 and passes RESULT_OK back to this
 * screen's caller.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.bookread.text.DeatilRewardActivity;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class ChapterAddMoreActivity extends BaseActivity {
    /**
     * Rules from the latest successful response; null until one arrives, so the right button does
     * nothing before the first load.
     */
    ArrayList<ProtocolData.RuleCommon> mRule;
    public static String sBOOKID_KEY = "bookid";
    /**
     * Stays empty when the intent lacks the key, and onCreate then stops before building any UI.
     */
    private String mBbookId="";
    AddMoreAdapter adapter;
    NetDataManager mDataPullover;
    RecyclerView lv_add_more_List;
    TextView send_add;
    private ImageView none_data;
    /**
     * Most recent response whose resultState was 10000; failed responses leave it unchanged.
     */
    ProtocolData.Response_400061 currentNdData;

    private TextView tv_more_info;

    private TextView tv_more_rule;

    private TextView tv_total_num;
    private final int DEFAUTPI = 1;
    private final int PAGESIZE = 20;
    /**
     * Holds the page index the server reported, not the one requested, so load-more always asks
     * for the page after the last one actually received.
     */
    private int listPi = DEFAUTPI;
    /**
     * Used both by start() and for launching DeatilRewardActivity, so onActivityResult here reacts
     * to the reward screen's result under the same code.
     */
    public static final int REQUEST_CODE = 333;
    private SmartRefreshLayout refreshGroup;
    NavigationBar navigationBar;
    /**
     * Builds the 400061 URL from bookId, page index pi and a fixed page size of 20, then hands it
     * to mDataPullover with a listener that updates the list, header and empty-state image.
     */
    private void readAddMoreList(int pi) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("bookId", mBbookId);
        netWriter.append("pi", pi);
        netWriter.append("ps", PAGESIZE);
        String url = netWriter.url(400061);
        mDataPullover.submitPullIfExpired(DataSourceType.ACT, 400061, url, ProtocolData.Response_400061.class, null, null,
                new DataListener<ProtocolData.Response_400061>() {
                    @Override
                    public void onPulled(int requestCode, ProtocolData.Response_400061 ndData, DataResult result) {
                        if (ndData.resultState == 10000) {
                            // The page is decided by the response: a request for page 3 answered
                            // with pageIndex 1 is handled as a fresh first page.
                            listPi = ndData.pagination.pageIndex;
                            currentNdData = ndData;
                            // allow loading more only while pages remain
                            refreshGroup.I(currentNdData.pagination.pageIndex < currentNdData.pagination.pageNum);
                            // Pages after the first append to the adapter; page 1, from the first
                            // load, a pull-to-refresh or a reload after a reward, replaces the
                            // whole list and rewrites the header.
                            if (listPi != DEFAUTPI) {
                                adapter.addDataArray(ndData.bookUserRewardInfo);
                            } else {
                                adapter.setDataArray(ndData.bookUserRewardInfo);
                                // The first value is addUpdateCount and is colored, the second is
                                // addUpdateLimit and stays plain; for example a count of 2 and a
                                // limit of 5 both go into the template, and only "2" is
                                // highlighted.
                                setNumHightLight2(tv_more_rule,String.valueOf(ndData.addUpdateCount),getString(R.string.bonusChap_count_info1),String.valueOf(ndData.addUpdateLimit));
                                tv_total_num.setText(String.valueOf(ndData.rewardMoney));
                                // The remark line is hidden when the server sends no remark, so
                                // old text is never left showing.
                                boolean visible = !StringUtil.isEmpty(ndData.remark);
                                tv_more_info.setVisibility(visible ? View.VISIBLE : View.GONE);
                                if(visible){
                                    tv_more_info.setText(ndData.remark);
                                }
                            }
                            if (listPi > 1) {
                                refreshGroup.O();
                            } else {
                                refreshGroup.p();
                            }
                            // Overwritten on every successful page, so the dialog always shows the
                            // rules from the newest response.
                            mRule = ndData.rule;
                            hideWaiting();
                            // Checked after the merge, so the empty image depends on the whole
                            // list, not on whether this page had rows.
                            if(adapter.getItemCount()<1){
                                none_data.setVisibility(View.VISIBLE);
                            }else{
                                none_data.setVisibility(View.GONE);
                            }
                        } else {
                            // For a non-success state both layout calls run whatever the page, and
                            // the list, header and rules keep their previous contents.
                            refreshGroup.O();
                            refreshGroup.p();
                            hideWaiting();
                        }
                    }
                    @Override
                    public void onError(int requestCode, int resultCode, DataResult result) {
                        // refreshGroup is checked for null only on this path; the success path
                        // uses it directly.
                        if (refreshGroup != null) {
                            refreshGroup.O();
                            refreshGroup.p();
                        }
                        hideWaiting();
                    }

                    @Override
                    public void onException(int requestCode, int pullType, DataResult result, Throwable throwable) {
                        // Exceptions go to the shared helper instead of being handled on this
                        // screen.
                        DataListenerHelper.notifyException(this, requestCode, pullType, result, throwable);
                    }
                }, true
        );

    }

    /**
     * Opened for a result with REQUEST_CODE, so the caller can tell when a reward was made from
     * here by checking for RESULT_OK.
     */
    public static void start(Activity activity, String bid) {
        Intent intent = new Intent(activity, ChapterAddMoreActivity.class);
        intent.putExtra(sBOOKID_KEY,bid);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result under REQUEST_CODE triggers the reload; setting RESULT_OK here lets
        // the screen that opened this one refresh too.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE){
            readAddMoreList(DEFAUTPI);
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected boolean isUseDarkStatueBarForDefault() {
        return false;
    }

    /**
     * Runs inside setContentView, so every view field is set before onCreate goes on to configure
     * refreshGroup and the list; using those fields before setContentView would hit nulls.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitleColorRes(R.color.white);
        navigationBar.setBackgroundResource(R.color.add_more_chapter_headbg);
        navigationBar.setUpLeftBg(R.drawable.btn_topbar_back_selector_light);
        navigationBar.setRightVisible(true);
        navigationBar.setRightText(getString(R.string.title_explain));
        navigationBar.setRightEnable(true);
        navigationBar.setUpRightViewTextColor(getResources().getColor(R.color.white));
        navigationBar.setUpRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only once a successful response has supplied at least one rule.
                if (mRule != null && mRule.size() > 0) {
                    ChapterAddMoreDialog dialog = new ChapterAddMoreDialog(ChapterAddMoreActivity.this, mRule);
                    dialog.show();
                }
            }
        });
        lv_add_more_List = findViewById(R.id.lv_add_more_List);
        send_add = (TextView) findViewById(R.id.send_add);
        none_data= findViewById(R.id.none_data);
        refreshGroup = findViewById(R.id.refresh_group);
        tv_total_num = findViewById(R.id.tv_total_num);
        tv_more_rule = findViewById(R.id.tv_more_rule);
        tv_more_info = findViewById(R.id.tv_more_info);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle= getIntent().getExtras();
        if(bundle!=null&&bundle.containsKey(sBOOKID_KEY)){
            mBbookId = bundle.getString(sBOOKID_KEY);
        }
        // With no book id the method returns before setContentView, so no views are looked up, no
        // listeners are set and no request is sent.
        if(TextUtils.isEmpty(mBbookId)){
            return;
        }
        setContentView(R.layout.activity_chapter_add_more);
        refreshGroup.Z(true);
        refreshGroup.I(true);
        refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                readAddMoreList(DEFAUTPI);
            }
        });
        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the last one the server confirmed, not after the last
                // one requested.
                readAddMoreList(listPi + 1);
            }
        });
        // Children get full width and wrap their height by default.
        LinearLayoutManager rvLM = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        lv_add_more_List.setLayoutManager(rvLM);
        lv_add_more_List.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets 7dp below and 13dp at the sides, but only position 0 gets 7dp
                // above, so items are 7dp apart rather than 14dp.
                outRect.bottom = AppUtils.getFrameDpInt(7);
                outRect.left =  AppUtils.getFrameDpInt(13);
                outRect.right = AppUtils.getFrameDpInt(13);

                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.top = 0;
                } else {
                    outRect.top =  AppUtils.getFrameDpInt(7);
                }
            }
        });
        // The data manager and adapter must exist before the first request, because the callback
        // writes into the adapter.
        mDataPullover = new NetDataManager();
        adapter = new AddMoreAdapter(this);
        lv_add_more_List.setAdapter(adapter);
        readAddMoreList(DEFAUTPI);
        send_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeatilRewardActivity.start(ChapterAddMoreActivity.this, mBbookId, REQUEST_CODE);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Formats fm with original and colors the first place original appears; the text is shown
     * uncolored when original is not found or is "0". For example, with fm "+%s" and original
     * "25", s is "+25", index is 1 and the span covers 1 to 3.
     */
    public void setNumHightLight(TextView tv, String original,String fm) {
        String s = String.format(fm,
                original);
        // Despite its name this is the length of the highlighted run, added to index to get the
        // span's end.
        int start = original.length();
        int index = s.indexOf(original);
        if (index == -1 || original.trim().equals("0")) {
            tv.setText(s);
        } else {
            SpannableString sp = new SpannableString(s);
            ForegroundColorSpan fgSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(
                            R.color.add_more_chapter_num));
            sp.setSpan(fgSpan, index, index + start,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(sp);
        }
    }
    /**
     * Formats fm with two values and colors only the first; unlike setNumHightLight, a "0" is
     * still colored, and a different color resource is used.
     */
    public void setNumHightLight2(TextView tv, String original,String fm, String value2) {
        String s = String.format(fm,
                original, value2);
        int start = original.length();
        int index = s.indexOf(original);
        if (index != -1) {
            SpannableString sp = new SpannableString(s);
            ForegroundColorSpan fgSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(
                            R.color.add_more_detail_num));
            sp.setSpan(fgSpan, index, index + start,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(sp);
        } else {
            tv.setText(s);
        }
    }
    /**
     * Rows of users who rewarded the book, filled by setDataArray for page 1 and addDataArray for
     * later pages.
     */
    public class AddMoreAdapter extends AbsRecycleViewAdapter<ProtocolData.BookUserReward, AddMoreAdapter.ViewHolder> {

        public AddMoreAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflate(R.layout.item_add_more));
        }

        public class ViewHolder extends AbsRecycleViewHolder<ProtocolData.BookUserReward> {
            private UserHeadView userHead;
            private TextView tv_userName;
            private ImageView iv_giftImg;
            private TextView tv_add_num;
            private TextView tv_time;

            public ViewHolder(View view) {
                super(view);
                userHead = view.findViewById(R.id.user_head);
                tv_userName = view.findViewById(R.id.tv_userName);
                iv_giftImg = view.findViewById(R.id.iv_giftImg);
                tv_add_num = view.findViewById(R.id.tv_add_num);
                tv_time = view.findViewById(R.id.tv_time);
            }

            @Override
            public void bindData(ProtocolData.BookUserReward item, int position) {
                userHead.setHeadUrl(item.headImg);
                userHead.setVip(item.isVip,item.headFrame);
                iv_giftImg.setVisibility(View.GONE);
                ChapterAddMoreActivity.this.setNumHightLight(tv_add_num,String.valueOf(item.money),AddMoreAdapter.this.context.getResources().getString(R.string.bonusChap_count_info2));
                tv_userName.setText(item.nick);
                // rewardTime is shown as HH:mm; if formatting throws, the raw string is shown
                // instead.
                try {
                    tv_time.setText(AppUtils.formatDateStringWithPattern(item.rewardTime, "HH:mm"));
                } catch (Exception ex) {
                    tv_time.setText(item.rewardTime);
                }
            }
        }
    }



}
