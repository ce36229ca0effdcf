/*
 * Opens PersonalEditActivity for result with request code 0, but only when action data is present
 * and UserSession has a user. Otherwise it returns -1 and starts nothing.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.PersonalEditActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

/**
 * 点击个人资料
 *
 */
public class ToAccountInfoAction extends NdAction {
    @Override
    protected int onDispatchWithView(WebView linkView, ActionData linkTarget, ActionHandler handler) {
        super.onDispatchWithView(linkView, linkTarget, handler);
        if (linkTarget == null) {
            return -1;
        }
        UserSession2 user2 = UserSession.getUser();

        // Only a null user is rejected here; the uid is not checked, unlike the pay actions.
        if (user2 == null) {
            return -1;
        }

        Intent i = newIntent(linkTarget, PersonalEditActivity.class);
        getActivity().startActivityForResult(i, 0);

        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity) {
        // The no-view path reuses the view path with a null WebView, so both apply the same
        // checks.
        return onDispatchWithView(null, linkTarget, handler);
    }

    @Override
    public String getActionName() {
        return "toaccountinfo";
    }
}
