/*
 * Binds a list of locally saved book notes to rows showing the book's display name, the note text,
 * a formatted time and a percentage, and lets the user tick rows or edit a note. The caller
 * supplies the list through setNotes and switches checkMode; neither setter refreshes the list, so
 * the caller must notify the adapter afterwards. Each bound row gets a new check listener and edit
 * listener that hold its position and read from the same shared list, so the list should keep its
 * size while rows are shown. Saving an edited note writes it to the shelf database and then tells
 * the registered NoteChangeListener so the caller can reload.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.favorite.model.LocalBookFavorite;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class BookNoteAdapter extends BaseAdapter {

    /**
     * Shared with the caller by reference; the check listener writes selection flags straight into
     * these items, so the caller can read them back to find the ticked notes. Until setNotes is
     * called this is null and getCount reports zero rows.
     */
    private ArrayList<LocalBookFavorite> notes = null;
    private Context context = null;
    /**
     * When true, every row shows its check area; when false the area is hidden, but each note's
     * selected flag is kept.
     */
    private boolean checkMode = false;
    private NoteChangeListener listener;

    public BookNoteAdapter(Context c) {
        context = c;
    }

    public void setNotes(ArrayList<LocalBookFavorite> notes){
        this.notes = notes;
    }

    public void setCheckMode(boolean checkMode){
        this.checkMode = checkMode;
    }

    public void setListener(NoteChangeListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return notes != null?notes.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the note; the note can be read from the row view's tag,
        // which getView sets at the end.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full below, listeners included, so nothing from the
        // previous note is left behind.
        if(convertView == null)
            convertView = View.inflate(context, R.layout.item_booknote, null);

        LocalBookFavorite fav = notes.get(position);

        String remark = "";
        // Text and gif files take the title from the zip name, and all others from the last
        // segment of the file path, for example "/sd/books/story.epub" gives "story.epub". When
        // the download state is 0, the zip name first goes through trimLeadingSpace4.
        if(fav.getZipName() != null && (fav.getFilePath().endsWith(".txt") || fav.getFilePath().endsWith(".gif"))) {
            remark = fav.getDownloadState() == 0 ? AppUtils.trimLeadingSpace4(fav.getZipName()) : fav.getZipName();
        } else {
            remark = fav.getFilePath();
            remark = remark.substring(remark.lastIndexOf("/") + 1);
        }
        remark = BookshelfUtils.getShowName(remark);

        ImageView noteImage = (ImageView) convertView.findViewById(R.id.image);
        // A new listener on each bind keeps the position correct for recycled rows.
        noteImage.setOnClickListener(new NoteEditClickListener(position));

        TextView tv = (TextView) convertView.findViewById(R.id.name);
        tv.setText(remark);

        tv = (TextView) convertView.findViewById(R.id.content);
        tv.setText(fav.getRemark());

        tv = (TextView) convertView.findViewById(R.id.time);
        tv.setText(AppUtils.formatPrettyDate(fav.getTag()));

        tv = (TextView) convertView.findViewById(R.id.percent);
        // Shows the chapter id value as a percentage, for example 42 gives "[42%]".
        tv.setText("["+fav.getChapterId()+"%]");

        View checkLayout = convertView.findViewById(R.id.layout_check);
        checkLayout.setOnClickListener(new CheckClickListener(position));
        View checkButton = checkLayout.findViewById(R.id.check);
        // The tick is rebound from the model, so a recycled row shows the state of the note it now
        // holds rather than the previous one.
        checkButton.setSelected(fav.isSelected());

        if(checkMode){
            convertView.findViewById(R.id.layout_check).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.layout_check).setVisibility(View.GONE);
        }

        // The themed background, text colours and edit icon are applied only inside the reading
        // screen, only when it was not opened from the bookstore and only when night mode is off;
        // in every other case the layout's own styling stays.
        if (context instanceof ContentActivity) {
            boolean isNight = ReadSettings.getInstance().isNightMode();
            if(!((ContentActivity)context).isFromBookstore){
                if (!isNight) {
                    convertView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "list_selector", R.drawable.list_selector, isNight));
                    tv = (TextView) convertView.findViewById(R.id.name);
                    tv.setTextColor(context.getResources()
                            .getColor(R.color.dn_night_content_title_color_unsel));
                    tv = (TextView) convertView.findViewById(R.id.content);
                    tv.setTextColor(context.getResources()
                            .getColor(R.color.dn_night_content_list_item_color_second));
                    tv = (TextView) convertView.findViewById(R.id.time);
                    tv.setTextColor(context.getResources()
                            .getColor(R.color.dn_night_content_list_item_color_second));
                    tv = (TextView) convertView.findViewById(R.id.percent);
                    tv.setTextColor(context.getResources()
                            .getColor(R.color.dn_night_content_list_item_color_second));
                    noteImage = (ImageView) convertView.findViewById(R.id.image);
                    noteImage.setImageResource(ThemeResources.getThemeResourceId("drawable", "booknote_detail", R.drawable.booknote_detail, isNight));
                }
            }
        }

        // The note is stored as the row's tag for code that handles row clicks.
        convertView.setTag(fav);
        return convertView;
    }

    /**
     * Toggles the tick of one row; it is attached to the check area, so it looks for the check
     * view inside the clicked view.
     */
    private class CheckClickListener implements View.OnClickListener{

        private int position;

        public CheckClickListener(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            View image = v.findViewById(R.id.check);
            if(image != null){
                // Flips the view and copies the new state into the note, so the next bind and the
                // caller both see it. Nothing happens if the check view is not found.
                boolean c = !image.isSelected();
                image.setSelected(c);
                notes.get(position).setSelected(c);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Opens a dialog to edit one note's text and saves it to the shelf database on confirm.
     */
    private class NoteEditClickListener implements View.OnClickListener{
        private int position;

        public NoteEditClickListener(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(AppUtils.dpToPxInt(5), AppUtils.dpToPxInt(10),
                    AppUtils.dpToPxInt(5), AppUtils.dpToPxInt(10));

            final EditText editText = new EditText(context);
            editText.setBackgroundResource(R.drawable.search_word);
            editText.setLines(3);
            editText.setGravity(Gravity.TOP);
            // The text is prefilled with the note's remark, trimmed.
            editText.setText(notes.get(position).getRemark() == null ? "" : notes.get(position).getRemark().trim());
            editText.setTextColor(context.getResources().getColor(
                    R.color.common_red));
            editText.setTextSize(18);
            layout.addView(editText);

            // The dialog wraps the layout holding the edit field; cancel and back both just
            // dismiss it without saving.
            new BaseDialog.ActionListDialog(context)
                    .setTitle(R.string.book_note)
                    .setView(layout)
                    .setPositiveButton(context.getResources().getString(
                            R.string.common_btn_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The note is identified by its sort index, passed as the chapter
                                // index of a ChapterRange, with the field's text as the new label.
                                // A database failure is logged and swallowed, and the listener
                                // below is still notified.
                                try {
                                    ReadingDatabase db = DatabaseManager
                                            .getShelfDatabase();
                                    ChapterRange f = new ChapterRange();
                                    f.setChapterIndex(notes
                                            .get(position)
                                            .getSortIndex());
                                    f.setLabel(editText.getText()
                                            .toString());
                                    db.updateNoteContent(f);
                                } catch (Exception e) {
                                    Logger.d(e);
                                }

                                // Lets the owner reload the notes; the adapter does not change the
                                // remark in its own list.
                                if (listener != null)
                                    listener.onNotesChanged();

                                SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                            }
                        }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {
                                arg0.dismiss();
                            }
                        }).create().show();

            // Runs after show so the cursor sits at the end of the prefilled text.
            Selection.setSelection(editText.getText(), editText
                    .getText().length());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Implemented by the owner of the list to react after a note's text was saved.
     */
    public interface NoteChangeListener {
        public void onNotesChanged();
    }
}
