/*
 * Drives BookNoteEditListActivity over notes saved in the shelf database: it lists the notes whose
 * ids come in the intent, edits one through a dialog, deletes one or all through a long-press
 * menu, keeps an apostrophe intact when editing, and closes on its back control. Dialogs are
 * reached through ShadowDialog's latest dialog, and the list is fetched again after each change
 * once the main looper has been idled.
 */
package com.tormelin.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivityTest;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.LocalBookFavorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookNoteEditListActivityTest {

    /**
     * Depth-first search that returns the view itself when it matches, else the first match among
     * the children in order, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static ListView notes(BookNoteEditListActivity activity) {
        // Idling first lets pending list updates run before the list inside the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.frame).findViewById(R.id.listView);
    }

    @Test
    public void listsEditsAndDeletesTheNotesOfABook() throws Exception {
        File book = BookShelfActivityTest.book(new File(StorageUtils.ensureSdcardAppDir()), "Tide.txt");
        ReadingDatabase db = DatabaseManager.getShelfDatabase();
        for (int i = 0; i < 2; i++) {
            LocalBookFavorite note = new LocalBookFavorite();
            note.setFilePath(book.getAbsolutePath());
            note.setZipName("Chapter " + (i + 1));
            // Each note gets different size, time and remark values, and the create time is offset
            // by i so the two are told apart.
            note.setFileSize(10 * i);
            note.setLastReadTime(10 * i + 5);
            note.setRemark("note " + (i + 1));
            note.setCreateTime(System.currentTimeMillis() + i);
            db.saveNote(note);
        }
        StringBuilder ids = new StringBuilder();
        Cursor c = db.queryNotes(book.getAbsolutePath(), null, null);
        // Column 0 of each row is the note id; the ids are joined by commas, for example "3,4",
        // the form the activity's extra takes.
        while (c.moveToNext())
            ids.append(ids.length() == 0 ? "" : ",").append(c.getInt(0));
        c.close();

        BookNoteEditListActivity activity = Robolectric.buildActivity(BookNoteEditListActivity.class,
                new Intent().putExtra(BookNoteEditListActivity.EXTRA_BOOK_NOTE_IDS, ids.toString())).setup().get();
        ListView list = notes(activity);
        assertEquals(2, list.getAdapter().getCount());

        // tapping a note edits its text
        View first = list.getAdapter().getView(0, null, list);
        // The first row's original text is kept because the test does not fix which note the list
        // shows first.
        String edited = ((TextView) first.findViewById(R.id.content)).getText().toString();
        list.performItemClick(first, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The first EditText in the dialog's window gets the new text, and button1 confirms it.
        find(edit.getWindow().getDecorView(), EditText.class).setText("better note");
        edit.findViewById(android.R.id.button1).performClick();
        list = notes(activity);
        assertEquals("better note", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());

        // a long press offers to delete it; confirming removes it
        View row = list.getAdapter().getView(0, null, list);
        // The long-click listener is called directly with the row, and item 0 of the menu it opens
        // is the delete entry.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // button2 of the question dialog confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        list = notes(activity);
        assertEquals(1, list.getAdapter().getCount());
        // Row 0, the edited note, was deleted, so the survivor is the note whose original text
        // differs from edited.
        assertEquals(edited.equals("note 1") ? "note 2" : "note 1",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());

        // "Delete all" of the same menu asks, then deletes every note listed
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Item 1 of the menu deletes all notes; the check asks the database directly with the
        // original id list.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        c = db.queryNotesByIds(ids.toString());
        assertEquals(0, c.getCount());
        c.close();
    }

    /** A note with an apostrophe is offered and kept as written, edited by a tap on it or on its picture. */
    @Test
    public void aNoteWithAnApostropheKeepsItWhenEdited() throws Exception {
        File book = BookShelfActivityTest.book(new File(StorageUtils.ensureSdcardAppDir()), "Keeper.txt");
        ReadingDatabase db = DatabaseManager.getShelfDatabase();
        LocalBookFavorite note = new LocalBookFavorite();
        note.setFilePath(book.getAbsolutePath());
        note.setZipName("Chapter 1");
        note.setRemark("the keeper's lamp");
        note.setCreateTime(System.currentTimeMillis());
        db.saveNote(note);
        Cursor c = db.queryNotes(book.getAbsolutePath(), null, null);
        // The book has only this one note, so the first row gives its id.
        c.moveToFirst();
        String id = String.valueOf(c.getInt(0));
        c.close();

        BookNoteEditListActivity activity = Robolectric.buildActivity(BookNoteEditListActivity.class,
                new Intent().putExtra(BookNoteEditListActivity.EXTRA_BOOK_NOTE_IDS, id)).setup().get();
        ListView list = notes(activity);
        // A tap on the row opens the editor with the remark unchanged, and confirming it stores
        // the same text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("the keeper's lamp", find(edit.getWindow().getDecorView(), EditText.class).getText().toString());
        edit.findViewById(android.R.id.button1).performClick();
        list = notes(activity);
        assertEquals("the keeper's lamp", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());

        // A tap on the row's image opens the same editor, and its text must also survive.
        list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
        edit = ShadowDialog.getLatestDialog();
        assertEquals("the keeper's lamp", find(edit.getWindow().getDecorView(), EditText.class).getText().toString());
        edit.findViewById(android.R.id.button1).performClick();
        list = notes(activity);
        assertEquals("the keeper's lamp", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());
    }

    /** The list's back control shows and a tap on it closes the list. */
    @Test
    public void backControlShowsAndClosesTheList() {
        BookNoteEditListActivity activity = Robolectric.buildActivity(BookNoteEditListActivity.class,
                new Intent().putExtra(BookNoteEditListActivity.EXTRA_BOOK_NOTE_IDS, "")).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View back = activity.findViewById(R.id.common_back);
        assertTrue(back.getWidth() > 0 && back.getHeight() > 0);
        // Clicking back must finish the activity.
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
