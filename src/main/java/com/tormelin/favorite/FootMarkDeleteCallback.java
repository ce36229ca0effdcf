package com.tormelin.favorite;

import com.tormelin.favorite.ndview.FavoriteRequester;

/**
 * Runs after the server confirms a single-item delete and removes that item from
 * FootMarkFragment's list through the listener that created it. Errors are ignored and the row
 * stays.
 */
final class FootMarkDeleteCallback implements FavoriteRequester.DeleteCallback {
    final FootMarkDeleteListener listenerLink;

    FootMarkDeleteCallback(FootMarkDeleteListener listener) {
        listenerLink = listener;
    }

    @Override
    public void onSuccess() {
        listenerLink.fragmentLink.removeItem(listenerLink.itemLink);
    }

    @Override
    public void onError(String toast) {
    }
}
