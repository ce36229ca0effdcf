/*
 * Shows three account rows, one per sign-in platform, lets the user link or unlink each one, and
 * keeps the rows in step with the session user. onCreate builds the rows in initView, hiding any
 * row whose platform the share API cannot authorize, then paints them with refreshBindState. A tap
 * on a row's operator icon goes to onBindSelected or onUnbindSelected, depending on whether the
 * row is selected. Binding first asks the platform for a uid and token; unbinding first asks the
 * user to confirm. Both then send a request, and on success they update the matching session field
 * and repaint the rows. One index order (twitter, facebook, line) ties together iconResIds,
 * platformIds, the switch cases and the ids array in refreshBindState.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.ChangduShareApi;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.style.view.IconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

public class BindAccountActivity extends BaseActivity {
    // keys for View#setTag on the operator icon
    private static int itemIndexTagKey = 963900400;
    /**
     * Holds the row view on the icon, so a click can pass the whole row along. Android's
     * View.setTag(int, Object) throws for keys not shaped like app resource ids, so a replacement
     * key must be such an id, and it must differ from itemIndexTagKey.
     */
    private static int viewTagKey = -1984437174;
    /**
     * One holder per row, indexed like platformIds; refreshBindState replaces the entries each
     * time it runs.
     */
    private ItemHolder[] itemHolders=new ItemHolder[3];

    /**
     * Row icons in index order: twitter, facebook, line.
     */
    private int[] iconResIds = {
            R.drawable.twitter_bind_selector,
            R.drawable.facebook_bind_selector,
            R.drawable.line_bind_selector,
    };

    /**
     * Platform ids handed to the share API for each row index. getPlatformIcon and the switches in
     * onBindSelected and onUnbindSelected repeat the same mapping, so all of them must change
     * together.
     */
    private int[] platformIds={
            903,
            901,
            902
    };

    /**
     * Row labels read by index in initView; the array needs at least three entries.
     */
    private String[] itemNames= ResourceUtil.getStringArray2(R.array.bind_account_item_name);

    /**
     * Launches the screen from another activity with no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BindAccountActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Wraps one row's views, found by id inside that row. It stores the row view, and later its
     * index, as tags on the operator icon so the shared click listener can recover both.
     */
    public static class ItemHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView operatorView;
        private IconView operatorIcon;
        private View itemView;

        /**
         * Entry 0 is shown for a bound account and entry 1 for an unbound one, as chosen in
         * setBindState.
         */
        private String[] operatorTexts = ResourceUtil.getStringArray2(R.array.bind_account_operator_item);

        public ItemHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.item_icon);
            nameView = (TextView) view.findViewById(R.id.item_name);
            operatorView = (TextView) view.findViewById(R.id.item_operator);
            operatorIcon = (IconView) view.findViewById(R.id.iconView);
            operatorIcon.setLabelColor(view.getContext().getResources().getColorStateList(R.color.bindaccount_operator_text_color_selector));
            operatorIcon.setIconCenterAlign(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

            // Keeps the row reachable from the icon alone, which is all onClick receives.
            operatorIcon.setTag(viewTagKey, view);

            itemView = view;
        }

        /**
         * A null or empty id means unbound. In Android, setSelected on a ViewGroup also marks its
         * child views, including the operator icon, so a bound row sends the next tap to unbind.
         */
        public void setBindState(String id) {
            boolean isBinded = !TextUtils.isEmpty(id);
            itemView.setSelected(isBinded);
            operatorIcon.setTextRight(operatorTexts[isBinded ? 0 : 1]);
            // The plain tag holds the id passed in; onClick reads only the keyed tags.
            operatorIcon.setTag(id);
            operatorIcon.setIcon(R.drawable.bind_account_item_operator_selector);
        }

        public void setIconRes(int iconRes) {
            iconView.setImageResource(iconRes);
        }

        public void setName(CharSequence name) {
            nameView.setText(name);
        }

        /**
         * The index is boxed to Integer here, and onClick casts it back.
         */
        public void bindClick(View.OnClickListener l, int index) {
            operatorIcon.setOnClickListener(l);
            operatorIcon.setTag(itemIndexTagKey, index);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // Selected means bound, so an unselected icon starts linking and a selected one starts
            // unlinking. Both keyed tags were set in the ItemHolder constructor and in bindClick,
            // before any click can arrive.
            if (!view.isSelected()) {
                onBindSelected((Integer) view.getTag(itemIndexTagKey), (View) view.getTag(viewTagKey));
            } else {
                onUnbindSelected((Integer) view.getTag(itemIndexTagKey), (View) view.getTag(viewTagKey));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Maps the row index to a platform id and a server type code. For example, index 0 gives 903
     * and type 7, which the success branch of requestUnbind turns into clearing user.twitter. Any
     * other index does nothing.
     */
    private void onUnbindSelected(int index, View view) {
        switch (index) {
            case 0:
                showUnbindConfirm(903,7,view);
                break;
            case 1:
                showUnbindConfirm(901,4,view);
                break;
            case 2:
                showUnbindConfirm(902,5,view);
                break;
        }
    }

    /**
     * Runs once from onCreate after setContentView, because findItemView looks up rows in the
     * inflated layout. A null share API hides every row, so authorizeAccount is never reached with
     * a null API.
     */
    private void initView() {
        ItemHolder holder;
        View view;
        ChangduShareApi shareApi = ShareApiProvider.getShareApi(this);
        for (int i = 0; i < itemHolders.length; i++) {
            view = findItemView(i);
            itemHolders[i] = holder = new ItemHolder(view);
            holder.setIconRes(iconResIds[i]);
            holder.setName(itemNames[i]);
            holder.bindClick(clickListener, i);

            // Hidden rows are still built and wired, so refreshBindState can set their state as
            // well.
            view.setVisibility(shareApi != null && shareApi.isSupportAuth(platformIds[i]) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reachable only from visible rows, and those exist only when getShareApi returned non-null.
     * After the platform returns a uid, request 612 links it under the given type, sending the
     * platform's access token with it as proof of the account. On resultState 10000 the matching
     * session field is set and the rows are redrawn. errMsg is shown whether or not the request
     * succeeded.
     */
    private void authorizeAccount(int platform, final int type, final View view) {
        // Platform flows that report back through an activity result reach this API via
        // onActivityResult below.
        ShareApiProvider.getShareApi(this).getPlatformInfo(this, platform, new AuthCallback() {
            @Override
            public void onComplete(int action, int platformId, Map<String, String> res) {
                String name = res.get("name");
                final String uid = res.get("uid");
                // The token may arrive under either key. accessToken wins when it is non-empty;
                // otherwise access_token is used, which may be null.
                String accessToken = StringUtil.isEmpty(res.get("accessToken"))?res.get("access_token"):res.get("accessToken");

                NetWriter netWriter = new NetWriter();
                netWriter.append("type", type);
                netWriter.append("OpenId", uid);
                netWriter.append("AccessToken", accessToken);
                netWriter.append("Login", 0);
                String url = netWriter.url(612);
                NetDataManager manager = new NetDataManager();
                // When write logging is on, the pull is also given a path under app storage;
                // otherwise the path is null.
                String path = TestConfig.getInstance().isWriteLog() ? StorageUtils.getAbsolutePath("changduft") : null;
                manager.submitPullIfExpired(DataSourceType.ACT, 612, url,
                        ProtocolData.BaseResponse.class, null, path, new DataListener<ProtocolData.BaseResponse>() {
                            @Override
                            public void onPulled(int nDataKey, ProtocolData.BaseResponse pt, DataResult cache) {
                                hideWaiting();
                                if (pt == null) {
                                    return;
                                }
                                if (pt.resultState == 10000) {
                                    if (UserSession.getUser() != null) {
                                        UserSession2 user = UserSession.getUser();
                                        // Type 6 (google) has no row on this screen, so
                                        // onBindSelected only ever sends 4, 5 or 7.
                                        switch (type) {
                                            case 4:
                                                user.facebook = uid;
                                                break;
                                            case 5:
                                                user.line = uid;
                                                break;
                                            case 6:
                                                user.google = uid;
                                                break;
                                            case 7:
                                                user.twitter = uid;
                                                break;
                                        }
                                    }
                                    // Repaints the rows from the updated session, then posts a
                                    // user-info refresh with 0L.
                                    refreshBindState();
                                    UserInfoManager.postRefresh(0L);
                                }
                                ToastHelper.queueShortText(pt.errMsg);
                            }

                            @Override
                            public void onError(int nDataKey, int errorCode, DataResult cache) {
                                ToastHelper.queueShortText("errorCode:" + errorCode);
                            }

                            @Override
                            public void onException(int nDataKey, int errorCode, DataResult cache, Throwable exception) {
                                // Exceptions go to the shared helper rather than to a toast.
                                DataListenerHelper.notifyException(this, nDataKey, errorCode, cache, exception);
                            }
                        },true);
            }

            @Override
            public void onError(int action, int platformId, Throwable error) {
                // A null error gives the text "error:" with nothing after it.
                ToastHelper.queueShortText("error:" + (error == null ? "" : error.getMessage()));
            }

            @Override
            public void onCancel(int action, int platformId) {
                ToastHelper.queueShortRes(R.string.grant_cancel);
            }
        });
    }

    /**
     * Indexes 0, 1 and 2 map to platform 903 with type 7, 901 with type 4, and 902 with type 5,
     * matching platformIds and the unbind mapping.
     */
    private void onBindSelected(int index, View view) {
        switch (index) {
            case 0:
                authorizeAccount(903, 7, view);
                break;
            case 1:
                authorizeAccount(901, 4, view);
                break;
            case 2:
                authorizeAccount(902, 5, view);
                break;
        }
    }

    /**
     * Does nothing when there is no session user, which leaves the rows without a selected state
     * or operator text.
     */
    private void refreshBindState() {
        UserSession2 user = UserSession.getUser();
        if (user == null) {
            return;
        }

        // Order must match platformIds: twitter, facebook, line.
        String[] ids = {user.twitter, user.facebook, user.line};
        for (int i = 0; i < itemHolders.length; i++) {
            // A fresh holder is made for each row. The icon's click listener and index tag live on
            // the view itself, so they survive, and the constructor sets the row tag again.
            itemHolders[i] = new ItemHolder(findItemView(i));
            itemHolders[i].setBindState(ids[i]);
        }
    }

    /**
     * Shows the platform's icon in a confirm dialog; only the first button sends the unbind
     * request, and the second does nothing here.
     */
    private void showUnbindConfirm(final int platFormId, final int type, final View view) {
        View contentView = View.inflate(this, R.layout.unbind_account_dialog_view, null);
        ImageView iconView = (ImageView) contentView.findViewById(R.id.icon);
        // getPlatformIcon returns 0 for an unknown id, but only 903, 901 and 902 are passed in.
        iconView.setImageResource(getPlatformIcon(platFormId));
        ViewDialog dialog = new ViewDialog(this, 0, contentView, R.string.dialog_yes, R.string.cancel);
        dialog.setListener(new ViewDialog.ResultListener() {
            @Override
            public void onButton1(int id) {
                requestUnbind(platFormId, type, view);
            }

            @Override
            public void onButton2(int id) {
            }
        });
        dialog.show();
    }

    private View findItemView(int index) {
        // Rows are looked up by resource name, so index 0 resolves item_1 and index 2 resolves
        // item_3; the layout must declare item_1 to item_3.
        return findViewById(getResources().getIdentifier("item_" + (index + 1), "id", getPackageName()));
    }

    /**
     * The request carries only the type and the Login flag, with no uid or token.
     */
    private void requestUnbind(int platformId, final int type, final View view) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("type", type);
        netWriter.append("Login", 0);
        String url = netWriter.url(613);
        NetDataManager manager = new NetDataManager();
        manager.submitPullIfExpired(DataSourceType.ACT, 613, url,
                ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int nDataKey, ProtocolData.BaseResponse pt, DataResult cache) {
                        hideWaiting();
                        if (pt == null) {
                            return;
                        }
                        if (pt.resultState == 10000) {
                            if (UserSession.getUser() != null) {
                                UserSession2 user = UserSession.getUser();
                                switch (type) {
                                    case 4:
                                        // Set to an empty string rather than null; setBindState
                                        // treats both as unbound.
                                        user.facebook = "";
                                        break;
                                    case 5:
                                        user.line = "";
                                        break;
                                    case 6:
                                        user.google = "";
                                        break;
                                    case 7:
                                        user.twitter = "";
                                        break;
                                }
                            }
                            refreshBindState();
                            UserInfoManager.postRefresh(0L);
                        }
                        ToastHelper.queueShortText(pt.errMsg);
                    }

                    @Override
                    public void onError(int nDataKey, int errorCode, DataResult cache) {
                        ToastHelper.queueShortText("errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(int nDataKey, int errorCode, DataResult cache, Throwable exception) {
                        DataListenerHelper.notifyException(this, nDataKey, errorCode, cache, exception);
                    }
                },true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the share API so platform sign-in flows started from this screen can
        // deliver their result; skipped when no API is available.
        super.onActivityResult(requestCode, resultCode, data);
        if (ShareApiProvider.getShareApi(this) != null) {
            ShareApiProvider.getShareApi(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        // initView sets icons, names and click wiring, then refreshBindState sets the selected
        // state and operator text from the session.
        initView();
        refreshBindState();
    }

    /**
     * Icon for the unbind dialog; returns 0 for any id outside the three rows.
     */
    private int getPlatformIcon(int id) {
        switch (id) {
            case 903:
                return R.drawable.fenxiang_twitter;
            case 901:
                return R.drawable.fenxiang_facebook;
            case 902:
                return R.drawable.fenxiang_line;
            default:
                return 0;
        }
    }
}
