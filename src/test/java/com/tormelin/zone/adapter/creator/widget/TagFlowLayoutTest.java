/*
 * Checks that TagFlowLayout builds one child view per adapter entry through the adapter's getView.
 * It also checks that a tapped child is reported with its position and entry, and that replacing
 * the adapter's data rebuilds the children.
 */
package com.tormelin.zone.adapter.creator.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    @Test
    public void buildsOneTagPerEntryAndReportsTheTappedOne() {
        TagFlowLayout layout = new TagFlowLayout(RuntimeEnvironment.getApplication());
        TagAdapter<String> adapter = new TagAdapter<String>(new ArrayList<String>(Arrays.asList("a", "b"))) {
            @Override
            public View getView(FlowLayout parent, int position, String item) {
                TextView view = new TextView(parent.getContext());
                view.setText(item);
                return view;
            }
        };
        final List<String> clicked = new ArrayList<String>();
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener<String>() {
            @Override
            public boolean onTagClick(View view, int position, String element, FlowLayout parent) {
                // Position and entry are joined into one string, so tapping the second tag records
                // "1b".
                clicked.add(position + element);
                return true;
            }
        });
        layout.setAdapter(adapter);
        assertEquals(2, layout.getChildCount());
        layout.getChildAt(1).performClick();
        assertEquals(Arrays.asList("1b"), clicked);

        // new data (the search history changing) rebuilds the tags
        adapter.setData(Arrays.asList("x", "y", "z"));
        assertEquals(3, layout.getChildCount());
        assertEquals("z", ((TextView) layout.getChildAt(2)).getText().toString());
    }
}
