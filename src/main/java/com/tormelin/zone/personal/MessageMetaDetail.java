/*
 * Shows the signed-in user's chat conversation list inside a host screen, loading it from the
 * message database on a thread-pool task and opening a conversation's detail screen for a result.
 * onCreate builds the data and then the view, which starts the first load; each remuse reloads the
 * list, and onPostExecute pushes it into the adapter and then requests the blocked-user list to
 * update the database. The list field is the shared copy that clicks, deletions, returned results
 * and notifyDataChange edit before handing it back to the adapter and the empty view. A private
 * preferences flag tells notifyDataChange whether to reload, and it is cleared at creation, finish
 * and state save.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.personal.adapter.MessageAdapter;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class MessageMetaDetail extends MetaDetail {
    /**
     * The KEY_CODE_ strings are intent extra keys; this class itself writes only the user id,
     * nickname and avatar keys, while finish writes the literal "need_notify", which has the same
     * value as KEY_CODE_NEED_NOTIFY.
     */
    public static final String KEY_CODE_ACCOUNT = "account";
    public static final String KEY_CODE_VIPLV = "viplv";
    public static final String KEY_CODE_EXPLV = "explv";
    public static final String KEY_CODE_IS_VIP="isVip";
    public static final String KEY_CODE_USER_ID = "user_id";
    public static final String KEY_CODE_NICKNAME = "nickname";
    public static final String KEY_CODE_AVATAR_URL = "avatar";
    public static final String KEY_CODE_HEAD_FRAME_URL = "headframeurl";
    public static final String KEY_CODE_MORE_LINK = "more_link";
    public static final String KEY_CODE_SEX = "sex";
    public static final String KEY_CODE_EXPIMG = "expImg";
    public static final String KEY_CODE_BOOK_PAIR = "book_pair";
    public static final String KEY_CODE_MSG_JUMP = "msg_jump";
    public static final String KEY_CODE_NEED_NOTIFY = "need_notify";
    /**
     * Request code passed to startActivityForResult by both openers below; activityResult claims
     * only results that carry it.
     */
    public static final int KEY_CODE_DETAIL = 15905;

    /**
     * Opens the chat detail screen for an entry with the same extras as a list click. It reaches
     * getMainList only on the first load, because doInBackground sets the field to null afterwards
     * and later loads pass null.
     */
    private Callback call = new Callback() {
        @Override
        public void callback(MessageMetaData.Entry entry) {
            Intent intent = new Intent(activity,SamsDetailActivity.class);
            entry.noRead = -1;
            intent.putExtra("message_user", entry);
            // Concatenating with an empty string turns the numeric uid into text, so 123 becomes
            // "123".
            String userId = "" + UserSession.getUser().getUid();
            String nickName = UserSession.getUser().getNickName();
            String userHeadUrl = UserSession.getUser().getUserHeadImg();
            intent.putExtra(KEY_CODE_USER_ID, userId);
            intent.putExtra(KEY_CODE_NICKNAME, nickName);
            intent.putExtra(KEY_CODE_AVATAR_URL, userHeadUrl);
            activity.startActivityForResult(intent, KEY_CODE_DETAIL);
        }
    };

    private void getChatListAndShow(){
        // Runs the database read on the shared default executor instead of the UI thread;
        // onPostExecute then runs on the UI thread.
        new AsyncTask<Void, Void, List<MessageMetaData.Entry>>() {
            @Override
            protected List<MessageMetaData.Entry> doInBackground(Void... params) {
                // initData normally sets dbHelper already; this fallback takes the shared helper
                // from DatabaseManager.
                if (dbHelper == null) {
                    dbHelper = DatabaseManager.getMessageDbHelper();
                }
                // The result is handed to onPostExecute, which stores it in the field on the UI
                // thread.
                List<MessageMetaData.Entry> result = dbHelper.getMainList(call);
                call = null;
                return result;
            }

            @Override
            protected void onPostExecute(List<MessageMetaData.Entry> list) {
                // The field is replaced even by a null result, but a null result leaves the
                // adapter and the empty view as they were.
                MessageMetaDetail.this.list = list;
                if(list!=null) {
                    synchronized (adapter) {
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        showEmptyView();
                    }
                }

                //获取被拉黑的人
                final String url = new NetWriter().url(41004);
                final NetDataManager dataManager = new NetDataManager();
                dataManager.submitPullIfExpired(DataSourceType.ACT,
                        41004, url,
                        ProtocolData.GetBanUserListResponse.class, null, null,
                        new DataListener<ProtocolData.GetBanUserListResponse>() {
                            @Override
                            public void onPulled(int dataSourceType,
                                                 ProtocolData.GetBanUserListResponse data, DataResult dataResult) {
                                if (data != null) {
                                    // Only resultState 10000 passes the returned user list to
                                    // resetAllBlank; other result states, a null response and
                                    // onError leave the database as it is.
                                    if (data.resultState == 10000) {
                                        if (dbHelper == null) {
                                            dbHelper = DatabaseManager.getMessageDbHelper();
                                        }
                                        dbHelper.resetAllBlank(data.userList);

                                    } else {
                                        String msg = "pullNdData 41004 error:" + data.resultState;
                                    }
                                }
                            }

                            @Override
                            public void onError(int dataSourceType, int errorCode, DataResult dataResult) {
                                String msg = "pullNdData 41004 errorCode:" + errorCode;
                            }

                            @Override
                            public void onException(int dataSourceType, int errorCode,
                                                    DataResult dataResult, Throwable exception) {
                                // Exceptions are forwarded to the shared helper together with this
                                // listener.
                                DataListenerHelper.notifyException(this, dataSourceType, errorCode, dataResult,
                                        exception);
                            }
                        }, true);
            }
        }.executeOnExecutor(ThreadPools.DEFAULT_EXECUTOR);
    }

    /**
     * Used both as the preferences file name and as the boolean key read in notifyDataChange.
     */
    public static final String SP = "CHAT_REFRESH";
    private SharedPreferences sp;

    private View panelMetaDetail;
    private RefreshGroup refreshGroup;
    private ListView listView;
    private BaseNdData.Pagination pageInfo;
    private MessageAdapter adapter;
    /**
     * Last row holder seen by a long press; the delete dialog reads it only when a choice is made,
     * after the press handler has returned.
     */
    private MessageAdapter.MessageViewHolder holder;

    private List<MessageMetaData.Entry> list;

    private MessageMetaDBHelper dbHelper;
    private boolean isBackNeedNotify;
    private static final int MENU_CLEAR = 1000;

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // If the tag is not a message holder, holder keeps the value left by an earlier long
            // press.
            Object tag = view.getTag();
            if (tag != null && tag instanceof MessageAdapter.MessageViewHolder) {
                holder = (MessageAdapter.MessageViewHolder) tag;
            }
            if(holder!=null&&holder.entry!=null) {
                BaseDialog.ActionListDialog actionDialog = new BaseDialog.ActionListDialog(
                        activity, R.style.new_dialog, true);
                // Positions in R.array.sms_detail_menu map to the two constants below: position 0
                // deletes this conversation, position 1 deletes all of them.
                actionDialog.setItems(R.array.sms_detail_menu,
                        new DialogInterface.OnClickListener() {
                            private static final int WHH_DELETE_CURR_MESSAGE = 0;
                            private static final int WHH_DELETE_ALL_MESSAG = 1;

                            @SensorsDataInstrumented
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Checked again because the field is read when the choice is made,
                                // not when the dialog opened.
                                if(holder!=null&&holder.entry!=null) {
                                    if (which == WHH_DELETE_CURR_MESSAGE) {
                                        delMessage(holder.entry, WHH_DELETE_CURR_MESSAGE);
                                    } else if (which == WHH_DELETE_ALL_MESSAG) {
                                        delMessage(null, WHH_DELETE_ALL_MESSAG);
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                            }
                        });
                actionDialog.create().show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire; false, when there is no holder or entry, lets normal click handling go on.
                return true;
            }

            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ignore repeated clicks within the interval
            if (AppUtils.isFrameEnabled(view.hashCode(), 1000)) {
                MessageAdapter.MessageViewHolder holder = (MessageAdapter.MessageViewHolder) view.getTag();
                // Marks the conversation read in the database and hides the unread badge in place
                // instead of reloading the list.
                dbHelper.setReadState(holder.entry.uid);
                holder.num.setVisibility(View.GONE);
                Intent intent = new Intent(activity,SamsDetailActivity.class);
                MessageMetaData.Entry entry = holder.entry;
                // This is the object held by the row's holder, so setting noRead to -1 also
                // changes the holder's entry.
                entry.noRead = -1;
                intent.putExtra("message_user", entry);
                String userId = "" + UserSession.getUser().getUid();
                String nickName = UserSession.getUser().getNickName();
                String userHeadUrl = UserSession.getUser().getUserHeadImg();

                intent.putExtra(KEY_CODE_USER_ID, userId);
                intent.putExtra(KEY_CODE_NICKNAME, nickName);
                intent.putExtra(KEY_CODE_AVATAR_URL, userHeadUrl);
                // The detail screen's result comes back through activityResult with this request
                // code.
                activity.startActivityForResult(intent, KEY_CODE_DETAIL);
            }
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        }
    };

    @Override
    public boolean createOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = false;
        // Any result with this request code is claimed, cancelled ones included, so the base class
        // is asked only about other codes.
        if (requestCode == MessageMetaDetail.KEY_CODE_DETAIL) {// 发送消息
            ret = true;
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the detail screen hands back its last sent entry under
                // "lastSendEntry".
                MessageMetaData.Entry temp = (MessageMetaData.Entry) data.getSerializableExtra("lastSendEntry");
                if (temp != null) {
                    if(list!=null) {
                        // Moves that conversation to the top: the old entry with the same uid is
                        // removed and the returned one inserted at index 0, so [A, B, C] with a
                        // new B gives [B', A, C], and an unknown uid is just prepended. The break
                        // ends the for-each loop right after the removal, which would otherwise
                        // throw ConcurrentModificationException on the next step.
                        for (MessageMetaData.Entry t : list) {
                            if (t.uid.equals(temp.uid)) {
                                list.remove(t);
                                break;
                            }
                        }
                        list.add(0, temp);
                    }
                }
            }
            // The adapter is refreshed even when the result was cancelled or list is null.
            if(adapter!=null) {
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        }
        if (!ret) {
            ret = super.activityResult(requestCode, resultCode, data);
        }
        return ret;
    }

    @Override
    public void destroy() {
        // The network manager from onCreate and the drawable loader from initData are released
        // here; mDrawablePullover is set to null so a later base finish does not touch it again.
        super.destroy();
        if (mMetaDetailPullover != null) {
            mMetaDetailPullover.release();
            mMetaDetailPullover.destroy();
        }
        if (mDrawablePullover != null) {
            mDrawablePullover.releaseHolderCache();
            mDrawablePullover.releaseResource();
            mDrawablePullover.destroy();
            mDrawablePullover = null;
        }
    }

    @Override
    public void finish() {
        // The result carries the meta type and isBackNeedNotify, which this class only ever sets
        // to false, in initData.
        sp.edit().clear().commit();
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra("meta", getMeta());
            data.putExtra("need_notify", isBackNeedNotify);
            activity.setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public Meta getMeta() {
        return Meta.message;
    }

    @Override
    public View getView() {
        return panelMetaDetail;
    }

    @Override
    public void notifyDataChange() {
        // Reloads only when the flag is true, then clears it, so one set flag causes one reload.
        // Unlike getChatListAndShow, this read runs on the calling thread and does not update the
        // empty view.
        boolean needNotify = sp.getBoolean(SP, false);
        if (needNotify) {
            list = dbHelper.getMainList();
            adapter.setList(list);
            adapter.notifyDataSetChanged();
            sp.edit().clear().commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: super creates the network manager, initData creates the adapter and
        // dbHelper that initView attaches and loads, and sp is assigned last, so notifyDataChange,
        // finish and saveInstanceState must not run before onCreate completes.
        super.onCreate(savedInstanceState);
        initData();
        initView();
        sp = activity.getSharedPreferences(SP, Activity.MODE_PRIVATE);
        // Clearing here drops a refresh flag left in the file, so notifyDataChange reloads only
        // when the flag is set again later.
        sp.edit().clear().commit();
    }

    @Override
    public boolean optionsItemSelected(MenuItem item) {
        boolean optionResult = false;
        switch (item.getItemId()) {
            case MENU_CLEAR:// 清屏
                // Uses mode 1, the same delete-all path as the long-press dialog.
                delMessage(null, 1);
                optionResult = true;
                break;
        }
        if (!optionResult) {
            optionResult = super.optionsItemSelected(item);
        }
        return optionResult;
    }

    /**
     *
     * @param which
     *            0,删除单个list 1，删除所有list
     */
    public void delMessage(final MessageMetaData.Entry entry, int which) {
        // Only 1 means delete-all: the database is cleared with a null uid and the list reloaded
        // from it. Any other value deletes one entry; with a null entry nothing is deleted from
        // the database and list.remove(null) affects only a null element.
        if (which == 1) {
            dbHelper.deleteMsg(null);
            list = dbHelper.getMainList();
        } else {
            if(entry!=null) {
                dbHelper.deleteMsg(entry.uid);
            }
            if(list!=null) {
                // Removal goes by equals, so the entry has to be an element of list to disappear
                // from the screen.
                list.remove(entry);
            }
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        showEmptyView();
    }

    @Override
    public void pause() {
        super.pause();

    }

    @Override
    public boolean prepareOptionsMenu(Menu menu) {
        return super.prepareOptionsMenu(menu);
    }

    @Override
    public void remuse() {
        // Each resume reloads the list from the database before the base hook runs.
        getChatListAndShow();
        super.remuse();
    }

    @Override
    public void saveInstanceState(Bundle outState) {

        sp.edit().clear().commit();
        super.saveInstanceState(outState);
    }

    @Override
    public void skinChanged() {
        super.skinChanged();
    }

    /**
     * 初始化 data
     */
    private void initData() {
        // Shared drawable loader; destroy releases it.
        mDrawablePullover = DrawablePulloverHolder.getPuller();

        pageInfo = new BaseNdData.Pagination();
        pageInfo.pageIndex = 1;

        adapter = new MessageAdapter(activity);
        // The helper is keyed by the user id as text, "0" when no one is signed in.
        dbHelper = new MessageMetaDBHelper("" + getUid());

        holder = null;
        isBackNeedNotify = false;

    }

    /**
     * 初始化 view
     */
    private void initView() {

        panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2, null);
        refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
        refreshGroup.setMode(0);
        refreshGroup.hideErrorView();

        View title = panelMetaDetail.findViewById(R.id.tv_title);
        title.setVisibility(View.GONE);

        listView = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
        listView.setFastScrollEnabled(true);
        listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
        listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        listView.setFooterDividersEnabled(true);
        // The cast needs the list's parent in usergrade_type_2 to be a FrameLayout; the list is
        // pinned to the top with no margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
        params.gravity = Gravity.TOP;
        params.topMargin = 0;
        listView.setLayoutParams(params);

        // The adapter is attached before the first load so onPostExecute updates a list that is
        // already on screen.
        listView.setAdapter(adapter);
        if (dbHelper == null) {
            dbHelper = DatabaseManager.getMessageDbHelper();
        }
        getChatListAndShow();
    }

    private void showEmptyView() {
        // A null or empty list hides the list and shows the error view with the meta_message_none
        // text; otherwise the list is shown and the error view hidden, but only when listView
        // exists.
        if (list == null || list.isEmpty()) {
            // 空视图
            if(listView!=null) {
                listView.setVisibility(View.GONE);
            }

            if(refreshGroup!=null) {
                refreshGroup.setErrorMessage(activity.getString(R.string.meta_message_none));
                refreshGroup.showErrorView();
            }
        } else {
            if(listView!=null) {
                listView.setVisibility(View.VISIBLE);
                if(refreshGroup!=null) {
                    refreshGroup.hideErrorView();
                }
            }
        }

    }

    /**
     * Hook that getMainList receives for opening a conversation; the call field implements it.
     */
    interface Callback {
        void callback(MessageMetaData.Entry entry);
    }

}
