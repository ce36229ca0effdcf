package com.tormelin.bookread.ndb.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormelin.changdulib.parser.ndb.Callback;

/**
 * Lets the reader pick a chapter of a comic from a list.
 */
public class ChapterListHelper {

    /**
     * Shows the chapter names with the current one checked; the chosen index goes to callback.
     */
    public static void show(Activity activity, String[] chapterNames, int selected, final Callback<Integer> callback) {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(chapterNames, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onSuccess(which);
                    }
                })
                .show();
    }
}
