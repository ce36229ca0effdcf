/*
 * Builds its layout in code: a vertical root holding, for target 0 and then target 1, a title and
 * a row of swatches. Each swatch listener captures its own colour and target, answers through
 * setResult and closes the activity, so a single tap ends the picker.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.setting.SettingAll;
import com.tormelin.mainutil.AppUtils;

/**
 * Picks a text or background colour among SettingAll's presets. The result code tells which one
 * changed (0 text, 1 background); the data carries "change", "font" and "bg", starting from the
 * colours handed in.
 */
public class ColorPickerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		addRow(root, R.string.picker_text_color, 0);
		addRow(root, R.string.picker_background_color, 1);
		setContentView(root);
	}

	private void addRow(LinearLayout root, int titleRes, final int target) {
		TextView title = new TextView(this);
		title.setText(titleRes);
		root.addView(title);
		LinearLayout row = new LinearLayout(this);
		// Swatches are square, 28 dp converted to pixels once per row.
		int size = AppUtils.dpToPxInt(28);
		for (final int color : SettingAll.PRESET_COLORS) {
			View swatch = new View(this);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("change", true);
					// The untouched colour comes from the launching Intent; if that extra is
					// missing, the tapped colour fills both, so picking a text colour without a
					// "bg" extra returns it as bg too.
					data.putExtra("font", target == 0 ? color : getIntent().getIntExtra("font", color));
					data.putExtra("bg", target == 1 ? color : getIntent().getIntExtra("bg", color));
					setResult(target, data);
					finish();
				}
			});
			row.addView(swatch, new LinearLayout.LayoutParams(size, size));
		}
		root.addView(row);
	}
}
