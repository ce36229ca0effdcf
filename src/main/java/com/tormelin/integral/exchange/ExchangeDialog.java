/*
 * Presents points-shop items for exchange in dialogs. showExchangeDialog routes physical items to
 * the detail screen and shows virtual ones in a two-button dialog, whose content comes from
 * ExchangeContentHolder. ExchangeDialogClickListener handles its buttons: it calls the shared
 * repository and reports through resultListener. The address and view holder are kept so
 * setAddress can refresh an open dialog. showNotEnoughDialog sends the user toward earning points.
 */
package com.tormelin.integral.exchange;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.integral.address.AddressInfo;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sign.NewSignActivity;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.ui.util.ResourceUtil;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class ExchangeDialog {
    /**
     * Shared with ExchangeDialogClickListener, which sends the exchange request through it.
     */
    ExchangeRepository repository = new ExchangeRepository();
    /**
     * Package-visible so the click listener and result callback can dismiss it; replaced on each
     * showExchangeDialog call.
     */
    ViewDialog exchangeDialog;
    private ViewDialog noEnoughDialog;
    private ExchangeContentHolder viewHolder;
    /**
     * Starts as an empty AddressInfo so the first bind has an object. setAddress may set null,
     * which AddressViewHolder.bindAddress ignores.
     */
    private AddressInfo address = new AddressInfo();
    /**
     * Read by ExchangeResultCallback after each exchange attempt; may stay null.
     */
    ExchangeRepository.ExchangeResultListener resultListener;

    public void setAddress(AddressInfo address) {
        this.address = address;
        // Rebinds only when a dialog's holder exists; otherwise the address is applied on the next
        // showExchangeDialog.
        if(viewHolder != null){
            viewHolder.bindAddress(address);
        }
    }

    public void setResultListener(ExchangeRepository.ExchangeResultListener listener){
        this.resultListener = listener;
    }

    public void showExchangeDialog(final Activity owner, final ProtocolData.JiFenShopItem item) {
        // Closes an earlier dialog so at most one exchange dialog from this object is open.
        if (exchangeDialog != null) {
            exchangeDialog.dismiss();
            exchangeDialog = null;
        }

        boolean virtual = item.isVirtual();
        if(!virtual){// 实体商品
            // The owner's onActivityResult receives REQUEST_CODE_DETAIL for this.
            ExchangeDetailActivity.start(owner, item.id, REQUEST_CODE_DETAIL);
            return;
        }

        // 虚拟商品
        View dialogLayout = View.inflate(owner, R.layout.exchange_dialog_layout, null);
        exchangeDialog = new ViewDialog(owner, 0, dialogLayout, R.string.cancel, R.string.exchange);
        // Auto-dismiss is off so the dialog stays open while the exchange request runs; the click
        // listener and result callback close it.
        exchangeDialog.setAutoDismiss(false);
        exchangeDialog.setListener(new ExchangeDialogClickListener(this, virtual, owner, item));
        viewHolder = new ExchangeContentHolder(dialogLayout);
        viewHolder.bind(item);
        viewHolder.bindAddress(address);
        exchangeDialog.show();
        exchangeDialog.setExitVisible(!virtual);
    }

    /**
     * Request code passed when opening the detail screen, so the caller's onActivityResult can
     * match it.
     */
    public static final int REQUEST_CODE_DETAIL = 332;

    /**
     * Holds both the virtual-item section and the physical-item address section of the dialog
     * layout. Each sub-holder shows or hides its own root by item.isVirtual(), so only one section
     * is visible.
     */
    public static class ExchangeContentHolder {

        private View virtualView;
        private View reallyView;
        private VirtualItemViewHolder virtualHolder;
        private AddressViewHolder reallyHolder;

        public ExchangeContentHolder(View view){
            virtualView = view.findViewById(R.id.virtual_view);
            reallyView = view.findViewById(R.id.really_view);
            virtualHolder = new VirtualItemViewHolder(virtualView);
            reallyHolder = new AddressViewHolder(reallyView);
        }

        public void bindAddress(AddressInfo address){
            if(reallyHolder != null){
                reallyHolder.bindAddress(address);
            }
        }

        public void bind(ProtocolData.JiFenShopItem item){
            virtualHolder.bind(item);
            reallyHolder.bindItem(item);
        }
    }

    public static class VirtualItemViewHolder{
        private RoundedImageView headerImage;
        private TextView needView;
        private TextView descView;
        private TextView titleView;
        private IDrawablePullover puller = DrawablePulloverHolder.getPuller();
        private View root;

        public VirtualItemViewHolder(View view){
            headerImage = view.findViewById(R.id.header_img);
            needView = view.findViewById(R.id.need);
            descView = view.findViewById(R.id.desc);
            titleView = view.findViewById(R.id.title);
            root = view;
        }

        public void bind(ProtocolData.JiFenShopItem item) {
            boolean virtual = item.isVirtual();
            root.setVisibility(virtual ? View.VISIBLE : View.GONE);

            puller.pullForImageView(item.imgUrl, headerImage);
            titleView.setText(item.name);
            // With no description, the text is formatted from exchange_really_title with the
            // needed points, then the name. Otherwise the description is rendered as HTML.
            if (StringUtil.isEmpty(item.description))
                descView.setText(String.format(ResourceUtil.getString(R.string.exchange_really_title), item.needJiFen, item.name));
            else
                descView.setText(Html.fromHtml(item.description));
            // The points value is appended to the label by string concatenation.
            needView.setText(ResourceUtil.getString(R.string.title_need_credit) + item.needJiFen);
        }
    }

    public static class AddressViewHolder{
        private TextView phoneView;
        private TextView nameView;
        private TextView titleView;
        private TextView addressView;
        private RoundedImageView headerImage;
        private IDrawablePullover puller;
        private Context context;
        private View root;

        public AddressViewHolder(View root){
            puller = DrawablePulloverHolder.getPuller();
            headerImage = root.findViewById(R.id.really_header_img);
            titleView = root.findViewById(R.id.really_title);
            addressView = root.findViewById(R.id.address);
            nameView = root.findViewById(R.id.add_name);
            phoneView = root.findViewById(R.id.add_phone);
            this.root = root;
            context = root.getContext();
        }

        public void bindAddress(AddressInfo address){
            // A null address leaves the previous texts in place.
            if(address == null){
                return;
            }

            // Each empty field is replaced by the paragraph_distance1 string before going into its
            // HTML template, so the label still shows.
            addressView.setText(Html.fromHtml(context.getString(R.string.exchange_address, TextUtils.isEmpty(address.address) ? context.getString(R.string.paragraph_distance1) : address.address)));
            nameView.setText(Html.fromHtml(context.getString(R.string.exchange_name,TextUtils.isEmpty(address.name) ? context.getString(R.string.paragraph_distance1) : address.name )));
            phoneView.setText(Html.fromHtml(context.getString(R.string.exchange_phone,TextUtils.isEmpty(address.phone) ? context.getString(R.string.paragraph_distance1) : address.phone )));
        }

        public void bindItem(ProtocolData.JiFenShopItem item) {
            // Mirror of the virtual holder's check: this section shows only for non-virtual items.
            root.setVisibility(item.isVirtual() ? View.GONE : View.VISIBLE);

            puller.pullForImageView(item.imgUrl, headerImage);
            if (StringUtil.isEmpty(item.description))
                titleView.setText(String.format(context.getString(R.string.exchange_really_title),item.needJiFen, item.name));
            else
                titleView.setText(Html.fromHtml(item.description));
        }
    }

    public void showNotEnoughDialog(final Activity owner) {
        // A new layout and dialog are built on every call; an earlier one from this object is
        // dismissed first.
        View layout = View.inflate(owner, R.layout.jifen_no_ebough_dialog_layout, null);
        TextView titleView = layout.findViewById(R.id.title);
        titleView.setText(Html.fromHtml(owner.getString(R.string.jifen_no_enough)));
        if (noEnoughDialog != null) {
            noEnoughDialog.dismiss();
            noEnoughDialog = null;
        }
        // Button 1 gets text id 0 and an empty handler, so only the gain-points button acts.
        noEnoughDialog = new ViewDialog(owner, 0, layout, 0, R.string.gain_jifen);
        noEnoughDialog.show();
        noEnoughDialog.setCanceledOnTouchOutside(true);
        noEnoughDialog.setListener(new ViewDialog.ResultListener() {
            @Override
            public void onButton1(int which) {

            }

            @Override
            public void onButton2(int which) {
                // Acts only when AppUtils.isFrameEnabled allows it for this button.
                if (AppUtils.isFrameEnabled(which, 1000)) {
                    // When the owner is already a NewSignActivity, it scrolls that screen to its
                    // tasks instead of launching another one.
                    if (owner instanceof NewSignActivity) {
                        ((NewSignActivity) owner).scrollToTasks();
                    } else {
                        NewSignActivity.launch(owner, 0, true, true, 0L);
                    }
                }
            }
        });
    }
}
