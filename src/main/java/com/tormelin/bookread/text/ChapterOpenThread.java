/*
 * Opens one chapter on a background thread, either from a record already in the shelf database or
 * by asking the activity to load it, and reports the outcome to the activity's chapterHandler as a
 * message whose what code depends on the resulting state. Paid chapters branch to a purchase flow:
 * BuyDialogRunnable for the full book, or a zone-config request answered by MulityWmlPullCallback.
 * Each of these can end in activity.loadChapter with this thread's paid, price and downloaded
 * values. Messages with what 1 and 8 carry round as arg1.
 */
package com.tormelin.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.database.DatabaseManager;
import com.tormelin.chapterbuy.ChapterState;
import com.tormelin.zone.style.ZoneConfig;

import java.io.File;

class ChapterOpenThread extends Thread {

    final TextViewerActivity activity;
    final int chapterIndex;

    /**
     * paid, price and downloaded are copied into every ChapterState this thread builds, and the
     * purchase callbacks reuse them when they reload.
     */
    final boolean paid;
    final int price;
    final boolean downloaded;

    /**
     * flagE and flagF go unchanged to loadChapterAt; the loadChapterOffset retry passes true in
     * place of flagF.
     */
    final boolean flagE;
    final boolean flagF;
    /** The look-ahead round asked in: a neighbour from a round before the batch's ready is dropped. */
    final int round;

    ChapterOpenThread(TextViewerActivity activity, int index, boolean paid, int price, boolean downloaded, boolean e, boolean f) {
        this.activity = activity;
        chapterIndex = index;

        this.paid = paid;
        this.price = price;
        this.downloaded = downloaded;

        this.flagE = e;
        this.flagF = f;
        round = activity.lookAheadRound;
    }

    /**
     * flagA decides whether the load parameters and the chapter handler are passed to the loader.
     * run() always passes false.
     */
    private void openChapter(int chapterIndex, boolean flagA) {
        // cs is the imported chapterbuy ChapterState that the loader returns, while the messages
        // carry this package's ChapterState, which is why those are written with fully qualified
        // names.
        ChapterState cs = null;
        if (flagA) {
            com.tormelin.bookread.text.ChapterState params = new com.tormelin.bookread.text.ChapterState();
            params.markBought();

            params.setPaid(paid);
            params.setPrice(price);
            params.setDownloaded(downloaded);
            params.setChapterIndex(chapterIndex);
            cs = activity.loadChapterAt(chapterIndex, 0, true, flagE, false,
                    activity.isDrawReady(), flagF, activity.chapterHandler, params);
        } else {
            cs = activity.loadChapterAt(chapterIndex, 0, true, flagE, false,
                    activity.isDrawReady(), flagF, null, null);
            // Only the branch that passes no handler hides the waiting indicator here.
            activity.hideWaiting();
        }
        if (activity.messageHandler != null) {
            // Cancels the delayed what-4 message that run() may have scheduled, so that message
            // has effect only when loading outlasts its 500 ms delay.
            activity.messageHandler.removeMessages(4);
        }

        if (activity.novelZone != null) {
            try {
                // For an index past the last known chapter, the block of 100 containing it is
                // requested, and the bounds test is repeated afterwards; for example, chapterIndex
                // 250 gives pageIndex 250 / 100 + 1 = 3.
                if (chapterIndex > activity.novelZone.getTotalCount() - 1) {
                    int pageIndex = chapterIndex / 100 + 1;
                    activity.novelZone.startLoad(pageIndex, 1);
                    // If the index is still out of range after the request, the page state is
                    // reset, the chapter key updated and what 5 sent, with no further load.
                    if (chapterIndex > activity.novelZone.getTotalCount() - 1) {
                        if (activity.textDraw != null) {
                            activity.textDraw.resetPageState();
                        }
                        activity.updateChapterKey();
                        activity.chapterHandler.sendEmptyMessage(5);
                        return;
                    }
                    if (flagA) {
                        com.tormelin.bookread.text.ChapterState params = new com.tormelin.bookread.text.ChapterState();
                        params.markBought();
                        params.setPaid(paid);
                        params.setPrice(price);
                        params.setDownloaded(downloaded);
                        params.setChapterIndex(chapterIndex);
                        // Otherwise the load is redone through loadChapterOffset, and its result
                        // replaces cs for the state switch below.
                        cs = activity.loadChapterOffset(0, true, flagE, false,
                                activity.isDrawReady(), true, activity.chapterHandler, params);
                    } else {
                        cs = activity.loadChapterOffset(0, true, flagE, false,
                                activity.isDrawReady(), true, null, null);
                    }
                }
            } catch (NullPointerException e) {
                // A NullPointerException from the zone is printed and ends the open after updating
                // the chapter key, without sending any chapterHandler message.
                e.printStackTrace();
                activity.updateChapterKey();
                return;
            }
        }
        // Every branch below, and the null case, calls updateChapterKey, except case 6, which only
        // sends a message.
        if (cs != null) {
            switch (cs.getState()) {
                // These states pass the loader's own state object as obj of what 2.
                case 2:
                case 3:
                case 4:
                case 15:
                    activity.updateChapterKey();
                    activity.chapterHandler.sendMessage(
                            activity.chapterHandler.obtainMessage(2, cs));
                    break;
                case 6:
                    // The chapter's url becomes the activity's primevalUrl before either message
                    // is sent.
                    activity.primevalUrl = cs.getUrl();

                    // A price of 0 or below sends what 1 with the file path as title and the
                    // chapter index set; a positive price sends what 8 without them.
                    if (cs.getPrice() <= 0) {
                        com.tormelin.bookread.text.ChapterState tempCS = new com.tormelin.bookread.text.ChapterState();
                        tempCS.markBought();
                        tempCS.setTitle(cs.getFilePath());
                        tempCS.setChapterIndex(chapterIndex);
                        tempCS.setPaid(paid);
                        tempCS.setPrice(price);
                        tempCS.setDownloaded(downloaded);
                        tempCS.setChapterInfo(cs);

                        activity.chapterHandler.sendMessage(
                                activity.chapterHandler.obtainMessage(1, round, 0, tempCS));
                    } else {
                        com.tormelin.bookread.text.ChapterState tempCS = new com.tormelin.bookread.text.ChapterState();
                        tempCS.markBought();
                        tempCS.setChapterInfo(cs);
                        tempCS.setPaid(paid);
                        tempCS.setPrice(price);
                        tempCS.setDownloaded(downloaded);

                        activity.chapterHandler.sendMessage(
                                activity.chapterHandler.obtainMessage(8, round, 0, tempCS));
                    }

                    break;
                // Unlike case 6, no round is attached, so the what-4 message has no arg1.
                case 13: {
                    if (cs.getState() == 13) {
                        activity.updateChapterKey();
                    }
                    com.tormelin.bookread.text.ChapterState tempCS = new com.tormelin.bookread.text.ChapterState();
                    tempCS.markBought();
                    tempCS.setPaid(paid);
                    tempCS.setPrice(price);
                    tempCS.setDownloaded(downloaded);
                    tempCS.setChapterTitle("1");
                    tempCS.setChapterInfo(cs);
                    activity.chapterHandler.sendMessage(
                            activity.chapterHandler.obtainMessage(4, tempCS));
                    break;
                }
                case 1:
                    // A null reader info falls through to the zone-config path; priority 3 opens
                    // the full-book dialog, which has to be shown on the UI thread.
                    if (cs.getReaderInfo() != null && cs.getReaderInfo().getPriority() == 3) {
                        activity.runOnUiThread(new BuyDialogRunnable(this, cs));
                    } else {
                        ZoneConfig.requestZoneConfig(activity.dataLoader, false, new MulityWmlPullCallback(this, cs));
                    }

                    activity.updateChapterKey();
                    break;
                case 14:
                    activity.updateChapterKey();
                    activity.chapterHandler.sendEmptyMessage(6);
                    break;
                default:
                    activity.updateChapterKey();
                    activity.chapterHandler.sendEmptyMessage(3);
                    break;
            }
        } else {
            activity.updateChapterKey();
            activity.chapterHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void run() {
        try {
            // A stored record whose file still exists short-circuits the open: columns 10, 12 and
            // 14 fill the activity's book name, type and primevalUrl, and what 1 with round is
            // sent instead of calling openChapter.
            Cursor cursor = DatabaseManager.getShelfDatabase().queryChapterRecord(activity.bookId, chapterIndex);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String fullPath = cursor.getString(0);
                File chapterFile = new File(fullPath);
                if (chapterFile.exists()) {
                    activity.bookName = cursor.getString(10);
                    activity.bookType = cursor.getInt(12);
                    activity.primevalUrl = cursor.getString(14);
                    com.tormelin.bookread.text.ChapterState tempCS = new com.tormelin.bookread.text.ChapterState();
                    tempCS.markBought();
                    tempCS.setTitle(fullPath);
                    tempCS.setPaid(paid);
                    tempCS.setPrice(price);
                    tempCS.setDownloaded(downloaded);
                    tempCS.setChapterIndex(chapterIndex);
                    activity.chapterHandler.sendMessage(activity.chapterHandler.obtainMessage(1, round, 0, tempCS));
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (activity.textDraw != null) {
                int state = activity.textDraw.getPageState();
                // While the page is not settled, what 4 with obj 1 is scheduled after 500 ms;
                // openChapter removes it once loading returns.
                if (state != TextDraw.STATE_SETTLED) {
                    activity.messageHandler.sendMessageDelayed(Message.obtain(activity.messageHandler, 4, Integer.valueOf(1)), 500);
                }
            }
        } catch (Exception e) {
            // An exception here is only printed, and the chapter is still opened through the
            // loader.
            e.printStackTrace();
        }
        openChapter(chapterIndex, false);
    }
}
