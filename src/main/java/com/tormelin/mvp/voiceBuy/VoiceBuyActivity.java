/*
 * Shows a purchase sheet for a book's voice content that slides up from the bottom and acts as the
 * view for VoiceBuyPresenter. start passes the book id, chapter index and source id as extras;
 * onCreate reads them and hands them to the presenter's init. initView builds five fixed item
 * slots, the slide animations and the click handlers that forward confirm, refresh and content
 * taps to the presenter. The presenter then fills the page through showItems, showRemain,
 * setPriceText and the other view methods. Every close goes through finish, which plays the
 * slide-out animation first and calls the real finish only when that animation ends.
 */
package com.tormelin.mvp.voiceBuy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.LeanTextView;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class VoiceBuyActivity extends BaseMvpActivity<VoiceBuyContract.VoiceBuyPresenter>
		implements VoiceBuyContract.VoiceBuyView {
	/**
	 * Read once per activity instance; showRemain fills each one with an integer amount through
	 * String.format.
	 */
	private String remainFormat = ResourceUtil.getString(R.string.voice_buy_remain);
    private String remainFreeCoinFormat = ResourceUtil.getString(R.string.voice_buy_remain_free_coin);

    /**
     * Five slots created in initView; slot i shows entry i of the list given to showItems.
     */
    private BuyItemHolder[] buyItemViews;
    private TextView remainPriceView;
    private TextView remainFreeCoinView;
    private TextView priceContentView;
    private TextView confirmView;
    private TextView contentView;
    private TextView explainView ;
    private View mainContentView;
    private View freeContentView;
    private TextView cannotTipView;
    public static String EXTRA_BOOK_ID = "bookId";
    public static String EXTRA_CHAPTER = "chapter";
    public static String EXTRA_FROM_ID = "from_id";

    /**
     * Started for a result, so the caller receives the code that closeWithResult sets.
     */
    public static void start(Activity context, int requestCode, String bookId, int chapterIndex,String fromId) {
        Intent intent = new Intent(context, VoiceBuyActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_CHAPTER, chapterIndex);
        intent.putExtra(EXTRA_FROM_ID, fromId);
        context.startActivityForResult(intent, requestCode);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Every title is deselected first, so toggling the clicked view always leaves exactly
            // that one selected. Its tag holds the item that BuyItemHolder.bind stored, and that
            // item is passed to the presenter.
            if (buyItemViews != null) {
                for (VoiceBuyActivity.BuyItemHolder titleView : buyItemViews) {
                    titleView.titleView.setSelected(false);
                }
                v.setSelected(!v.isSelected());
                VoiceBuyActivity.this.getPresenter().selectItem((ProtocolData.Response_112_MulityWMLInfo)v.getTag());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void setPriceText(CharSequence priceText) {
        // A null price text is ignored, so the previous text stays.
        if (priceContentView != null&&priceText!=null) {
            priceContentView.setText(priceText);
        }
    }

    @Override
    public void showRemain(int rechargeMoney, int rechargeCoin,boolean canUseGiftMoney) {
        // The first amount goes into the remain line and the second into the free-coin line, which
        // is hidden unless canUseGiftMoney is true.
        String remain = String.format(remainFormat, rechargeMoney);
        remainPriceView.setText(remain);

        remain = String.format(remainFreeCoinFormat, rechargeCoin);
        remainFreeCoinView.setText(remain);
        remainFreeCoinView.setVisibility(canUseGiftMoney ? View.VISIBLE : View.GONE);
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void showExplain(String extraExplain,String color,String link) {
        if(explainView!=null){
            explainView.setText(extraExplain);
            // The color string must be a form that Color.parseColor accepts, such as "#FF8800".
            int textColor = Color.parseColor(color);
            explainView.setTextColor(textColor);
            // The link is kept as the view's tag and run through executeNdAction on click; no
            // listener is attached when the link is empty.
            if(!TextUtils.isEmpty(link)) {
				explainView.setTag(link);
				explainView.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						executeNdAction((String) v.getTag());
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			}
        }
    }

    @Override
    public void setConfirmText(String payTitle) {
        confirmView.setText(payTitle);
    }

    @Override
    public void performAction(String action) {
        executeNdAction(action);
    }

    @Override
    protected void enterAnimation() {
        // Both window transitions hold still, because the sheet's own TranslateAnimations do the
        // sliding.
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    @Override
    public void closeWithResult(int resultCode) {
        // The result is set before finish so that it is already in place when the slide-out ends
        // and the activity closes.
        setResult(resultCode);
        finish();
    }

    private TranslateAnimation slideOutAnimation;
    /**
     * Set to true when the slide-out starts and back to false when it ends; finish uses it to
     * ignore repeat calls while sliding.
     */
    private boolean animating;
	@Override
    public void finish() {
        // Once initView has created the slide-out, finish only starts the animation, and
        // super.finish runs from onAnimationEnd. Before that, the activity closes at once.
        if (slideOutAnimation != null) {
            if (!animating) {
                View mainLayout = findViewById(R.id.main_layout);
                mainLayout.startAnimation(slideOutAnimation);
            }
        } else {
            super.finish();
        }
    }

    @Override
    public void showCannotBuyTip(String tip) {
        // Replaces the purchase content with the free-content panel that holds the tip.
        mainContentView.setVisibility(View.GONE);
        freeContentView.setVisibility(View.VISIBLE);
        cannotTipView.setText(tip);
    }

    @Override
    public void initView() {
        setContentView(R.layout.voicebuy_layout);
        // Tapping the dimmed area around the sheet closes the page.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        buyItemViews = new VoiceBuyActivity.BuyItemHolder[5];
        buyItemViews[0] = new BuyItemHolder(findViewById(R.id.one));
        buyItemViews[1] = new BuyItemHolder(findViewById(R.id.two));
        buyItemViews[2] = new BuyItemHolder(findViewById(R.id.three));
        buyItemViews[3] = new BuyItemHolder(findViewById(R.id.four));
        buyItemViews[4] = new BuyItemHolder(findViewById(R.id.five));

        bindItemClicks(buyItemViews);

        // Moves from one full own height below its position to its resting place, so the sheet
        // slides up over 300 ms.
        TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(300);
        findViewById(R.id.main_layout).setAnimation(in);
        // consumes clicks so they do not reach the container, which closes the page
        findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        in.start();
        // The reverse move, from rest down by one own height; fillAfter keeps the sheet off screen
        // until the activity is gone, so it does not jump back.
        TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        out.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // Calls the Activity's finish directly, because this class's finish would only
                // start the animation again.
                VoiceBuyActivity.super.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }
        });
        slideOutAnimation = out;
        out.setFillAfter(true);
        out.setDuration(300);

        explainView = (TextView)findViewById(R.id.explain);
        remainPriceView = (TextView) findViewById(R.id.remain_price);
        remainFreeCoinView = (TextView) findViewById(R.id.remain_free_coin);
        priceContentView = (TextView) findViewById(R.id.price_content);
        confirmView = (TextView) findViewById(R.id.comfirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                getPresenter().confirmPurchase();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                getPresenter().refresh();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentView = (TextView)findViewById(R.id.tv_content);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                getPresenter().onContentClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // These three views are used by showCannotBuyTip to swap the purchase content for the tip
        // panel.
        freeContentView = findViewById(R.id.free_content);
        cannotTipView = (TextView) findViewById(R.id.cannot_tip);
        mainContentView = findViewById(R.id.main_content);
    }

    @Override
    public void setAnimationDuration(long timeMills) {
        if (slideOutAnimation != null) {
            slideOutAnimation.setDuration(timeMills);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        int chapter = getIntent().getIntExtra(EXTRA_CHAPTER, -1);
        // The page closes only when both the book id is empty and the chapter is missing (default
        // -1); either one alone keeps it open.
        if (TextUtils.isEmpty(bookId) && chapter == -1) {
            finish();
        }
        getPresenter().init(bookId, chapter,getIntent().getStringExtra(EXTRA_FROM_ID));
    }

    @Override
    protected VoiceBuyContract.VoiceBuyPresenter createPresenter() {
        return new VoiceBuyPresenter(this);
    }

    public void bindItemClicks(VoiceBuyActivity.BuyItemHolder[] titleViews) {
        // All slots share itemClickListener, so selecting any one clears the others.
        for (int i = 0; i < titleViews.length; i++) {
            titleViews[i].titleView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public void showItems(ArrayList<ProtocolData.Response_112_MulityWMLInfo> MulityWMLInfo) {
        // Each holder shows one list entry. Holders without an entry are hidden.
        if (buyItemViews == null||MulityWMLInfo==null) {
            return;
        }
        // A list longer than five leaves the extra entries unshown; empty slots hide their
        // discount badge as well as their title.
        for (int i = 0;i<buyItemViews.length;i++) {
            if (i < MulityWMLInfo.size()) {
                buyItemViews[i].titleView.setVisibility(View.VISIBLE);
                buyItemViews[i].bind(MulityWMLInfo.get(i));
            } else {
                buyItemViews[i].titleView.setVisibility(View.GONE);
                buyItemViews[i].discountView.setVisibility(View.GONE);
            }
        }
        // Clicks the second item (or the only one) through itemClickListener so it starts selected
        // and the presenter is told.
        int selected = Math.min(1, MulityWMLInfo.size() - 1);
        if (selected >= 0) {
            buyItemViews[selected].titleView.performClick();
        }
    }

    /**
     * Holds one item slot: a title that also acts as the clickable selector and a discount badge
     * beside it.
     */
    static class BuyItemHolder {
        TextView titleView;
        LeanTextView discountView ;

        public BuyItemHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.content);
            this.discountView = (LeanTextView) view.findViewById(R.id.discount);
        }

        public void bind(ProtocolData.Response_112_MulityWMLInfo mulityWMLInfo) {
            setTitle(mulityWMLInfo.Name);
            setDiscount(mulityWMLInfo.DisCountStr);
            // The tag is what itemClickListener reads back and passes to the presenter.
            titleView.setTag(mulityWMLInfo);
        }

        public void setTitle(String priceText) {
            this.titleView.setText(priceText);
        }

        public void setDiscount(String discountText) {
            this.discountView.setText(discountText);
            // A null or empty discount hides the badge, so items without a discount show only the
            // title.
            if (TextUtils.isEmpty(discountText)) {
                this.discountView.setVisibility(View.GONE);
            } else {
                this.discountView.setVisibility(View.VISIBLE);
            }
        }
    }

}
