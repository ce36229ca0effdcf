/*
 * Popup that lists the rule texts for the chapter reward screen, one row per RuleCommon entry, on
 * a white card with 16dp rounded corners. The constructor takes the holder from getViewHolder(),
 * whose views bind() has already looked up from dialog_add_more_tip, fills the rule adapter and
 * makes the exit button dismiss the popup. canAutoDismiss returns false.
 */
package com.tormelin.zone.personal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.popup.AnimatedPopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.ViewHolderAdapter;

import java.util.ArrayList;

public class ChapterAddMoreDialog extends AnimatedPopup<ChapterAddMoreDialog.ViewHolder> {

    AddMoreRuleAdapter adapter;

    /**
     * data goes straight into the adapter; ChapterAddMoreActivity only builds this dialog when the
     * list is non-null and non-empty.
     */
    public ChapterAddMoreDialog(Context context,ArrayList<ProtocolData.RuleCommon> data) {
        super(context);
        ViewHolder viewHolder = getViewHolder();
        adapter = new AddMoreRuleAdapter(context);
        adapter.setDataArray(data);
        viewHolder.rules.setAdapter(adapter);
        viewHolder.btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_add_more_tip, null);
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected boolean canAutoDismiss() {
        return false;
    }

    public static class ViewHolder implements com.tormelin.frame.popup.BasePopup.ViewHolder {

        ListView rules;
        private View btn_exit;
        private View bg;

        @Override
        public void bind(View view) {
            rules = view.findViewById(R.id.rules);
            btn_exit = view.findViewById(R.id.btn_exit);
            bg =view.findViewById(R.id.bg);
            // The rounded background is built in code from the dp value, so its corners scale with
            // the device density.
            ViewUtils.setBackground(bg, DrawableFactory.createRoundRect(view.getContext(), Color.WHITE,  AppUtils.getFrameDpInt(16)));
        }
    }

    public class AddMoreRuleAdapter extends ViewHolderAdapter<ProtocolData.RuleCommon,AddMoreRuleAdapter.ViewHolder> {
        public AddMoreRuleAdapter(Context context) {
            super(context);
        }

        @Override
        protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflate(R.layout.add_more_ruleitem));
        }
        public class ViewHolder extends ViewHolderAdapter.ViewHolder<ProtocolData.RuleCommon>{
            TextView tv_content;
            public ViewHolder(View convertView) {
                super(convertView);
                tv_content = convertView.findViewById(R.id.tv_content);
            }

            @Override
            protected void bindData(ProtocolData.RuleCommon data) {
                // Each row shows only the rule's ruleStr text.
                tv_content.setText(data.ruleStr);
            }
        }
    }
}
