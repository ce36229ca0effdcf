package com.tormelin.favorite;

import com.tormelin.dialog.CustomDialog;
import com.tormelin.netprotocol.ProtocolData;

/**
 * Handles the two buttons of FootMarkFragment's single-item delete confirmation. The first button
 * only dismisses the dialog. The second dismisses it and calls the fragment's FavoriteRequester
 * with flag false for this item, passing a FootMarkDeleteCallback that removes the row on success.
 */
final class FootMarkDeleteListener implements CustomDialog.ButtonCallback {
    final FootMarkFragment fragmentLink;
    final CustomDialog dialogLink;
    final ProtocolData.Response_130_BookItem itemLink;

    FootMarkDeleteListener(FootMarkFragment fragment, CustomDialog dialog,
                           ProtocolData.Response_130_BookItem item) {
        fragmentLink = fragment;
        dialogLink = dialog;
        itemLink = item;
    }

    @Override
    public void doButton1() {
        dialogLink.dismiss();
    }

    @Override
    public void doButton2() {
        dialogLink.dismiss();
        fragmentLink.dataManager.updateBookFavorite(false, itemLink, new FootMarkDeleteCallback(this));
    }
}
