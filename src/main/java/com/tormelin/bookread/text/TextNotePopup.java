/*
 * Shows note labels in a horizontal RecyclerView inside a popup and reports the string resource id
 * of a tapped label to a NoteSelectListener. The popup height is fixed at construction from the
 * measured height of a drawable. setNotes supplies both the labels and the listener.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class TextNotePopup extends PopupWindow {
	/**
	 * -1 means not yet computed; computeHeight fills it on its first call.
	 */
	private int cachedHeight = -1;
	TextNoteAdapter adapter;
	private NoteSelectListener listener;

	public interface NoteSelectListener {
		void onNoteClick(@StringRes int labelId);
	}

	public TextNotePopup(final Activity activity) {
		super();

		View root = View.inflate(activity, R.layout.text_note, null);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(computeHeight(activity));

		RecyclerView noteRecycleView = (RecyclerView) root.findViewById(R.id.notes);
		LinearLayoutManager manager = new LinearLayoutManager(activity);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		noteRecycleView.setLayoutManager(manager);
		adapter = new TextNoteAdapter(activity);
		// The listener is read at click time, so a click before setNotes only reaches the
		// analytics tracking call.
		adapter.setItemClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				if (listener != null) {
					// Each item view carries its label's resource id in this tag.
					Integer labelId = (Integer) view.getTag(R.id.style_click_wrap_data);
					listener.onNoteClick(labelId);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		noteRecycleView.setAdapter(adapter);
	}

	private int computeHeight(Context activity) {
		if (cachedHeight == -1) {
			// inJustDecodeBounds reads only the image size without allocating pixels; the height
			// is then scaled by display density, e.g. an outHeight of 40 at density 2.0 gives 80
			// pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(activity.getResources(), R.drawable.note_btn_leftup, options);
			float factor = activity.getResources().getDisplayMetrics().density;
			cachedHeight = Float.valueOf(options.outHeight * factor).intValue();
		}
		return cachedHeight;
	}

	/**
	 * Replaces both the listener and the adapter's labels.
	 */
	public void setNotes(List<Integer> nodeResList, NoteSelectListener listener) {
		this.listener = listener;
		adapter.setDataArray(nodeResList);
	}
}
