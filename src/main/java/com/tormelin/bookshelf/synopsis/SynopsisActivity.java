/*
 * Shows one book's synopsis from a BookInfo passed in the intent, with cover, name, author, type
 * label and introduction, and lets the user confirm, cancel or follow the book's ndaction link. A
 * non-empty EXTRA_BOOK_PATH selects the local mode, in which the cover comes from the shelf cover
 * cache and choices are returned to the caller as results. Otherwise the cover is loaded from the
 * book's image URL and the read action is launched from this screen. One click listener routes all
 * taps, and finish releases the cover loader.
 */
package com.tormelin.bookshelf.synopsis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.BookInfo;
import com.tormelin.bookread.text.BitmapLoader;
import com.tormelin.bookread.text.TextPageHelper;
import com.tormelin.bookshelf.BookshelfCoverCache;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.BitmapUtils;
import com.tormelin.guide.GuideManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.StyleActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SynopsisActivity extends BaseActivity {
	public final static String EXTRA_BOOK_PATH = "internal_bookpath";// 文件路径
	public final static String EXTRA_READ_URL = "read_url";
	public final static String EXTRA_NDL_FILE = "ndlfile";
	public final static int REQUEST_CODE = 100858687;

	private View rootView;

	private View panelContain;
	private TextView nameView;
	private TextView authorView;
	private TextView typeView;
	private ImageView coverView;
	private TextView urlView;
	private View lineTopView;
	private View panelContentView;
	private TextView contentView;

	private TextView okButton;
	private TextView cancelButton;


	/**
	 * Set from EXTRA_BOOK_PATH; whether it is empty selects the local mode in initData, initView,
	 * the url click and confirmSynopsis.
	 */
	private String bookPath;
	private BookInfo book;
	private BitmapLoader coverLoader;

	CryptoHelper helper = new CryptoHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_synopsis);
		// initData has to run first because initView reads bookPath and book.
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		bookPath = intent.getStringExtra(EXTRA_BOOK_PATH);
        book = (BookInfo) intent.getSerializableExtra(SynopsisActivity.EXTRA_NDL_FILE);
        // In local mode the book's read URL is handed to NdActionDispatcher as soon as the screen
        // is created, before any view is set up.
        if(!TextUtils.isEmpty(bookPath)){
        	NdActionDispatcher.create(this).dispatchUrlAtIndex(book.getReadUrl(), 1, false);
        }
	}

	/**
	 * One listener serves the root view, the panel, the url text and both buttons, and ids without
	 * a case only get tracked.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_ok:
				GuideManager.onConfirmClick();
				confirmSynopsis();
				break;
			case R.id.root:
				finish();
				break;
			case R.id.url:
				Object tag = urlView.getTag();
				if (null != tag && tag instanceof String) {
					String url = (String) tag;
					if(TextUtils.isEmpty(bookPath)){
						AppUtils.startActivityForUrl(SynopsisActivity.this, url);
						// A Handler on the main thread's looper finishes this screen 300 ms after
						// the target activity is started, instead of finishing at once.
						new Handler() {
							public void handleMessage(Message msg) {
								finish();
							};
						}
								.sendEmptyMessageDelayed(0, 300);
					}else{
					
						// In local mode nothing is launched; the caller receives the url under the
						// "url" extra with RESULT_OK.
						Intent intent = new Intent();
						intent.putExtra("url", url);
						setResult(RESULT_OK,intent);
						finish();
					}
				}
				break;

			default:
				break;
			}

			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private void initView() {
		rootView = findViewById(R.id.root);
		rootView.setOnClickListener(clickListener);

		panelContain = findViewById(R.id.panel_contain);
		panelContain.setFocusable(true);
		panelContain.setOnClickListener(clickListener);
		// Returning true consumes every touch on the panel, so taps inside it never reach the root
		// view, whose click closes the screen.
		panelContain.setOnTouchListener(
		// 拦截透传点击事件
		new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		coverView = (ImageView) findViewById(R.id.cover);
		if(!TextUtils.isEmpty(bookPath)){
			BookshelfItem localBook = new BookshelfItem(bookPath);
			Bitmap bitmap = BookshelfCoverCache.getInstance().loadCachedCover(localBook,true);
			coverView.setImageBitmap(bitmap);
		}else{
			if (coverLoader == null)
				coverLoader = BitmapLoader.create();
	
			// The default cover is set first, then TextPageHelper loads getImgUrl through
			// coverLoader, sized to the shelf default cover resource.
			coverView.setImageResource(R.drawable.default_cover_guess);
			// 绘上封面
			TextPageHelper.loadImage(coverView, coverLoader, book.getImgUrl(),
					book.getBookName(), BitmapUtils.getResourceSize(R.drawable.shelf_default_cover));
		}

		nameView = (TextView) findViewById(R.id.name);
		nameView.setMaxLines(2);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setText(LocaleHelper.localizeText(book.getBookName()));

		authorView = (TextView) findViewById(R.id.author);
		authorView.setText(LocaleHelper.localizeText(book.getAuthor()));

		typeView = (TextView) findViewById(R.id.type);
		// Type falls back to 5 unless resType is a non-empty digit string; for example "8" gives
		// the book label, "11" the cartoon label, and "abc" keeps 5 and the novel label.
		int type = 5;
		if (!TextUtils.isEmpty(book.getResType()) && TextUtils.isDigitsOnly(book.getResType())) {
			type = Integer.parseInt(book.getResType());
		}
		typeView.setText(SynopsisHelper.getTypeLabel(type));

		urlView = (TextView) findViewById(R.id.url);
		urlView.setOnClickListener(clickListener);
		// The ndaction read link built from type and book id is kept as the url view's tag for the
		// click handler.
		String ndaction = AppUtils.buildNdactionRead(type, book.getBookId());
		urlView.setTag(ndaction);

		lineTopView = findViewById(R.id.line_top);
		// The divider and intro panel start hidden and are shown only when the book has a
		// non-empty introduction.
		lineTopView.setVisibility(View.GONE);
		panelContentView = findViewById(R.id.panel_content);
		panelContentView.setVisibility(View.GONE);

		contentView = (TextView) findViewById(R.id.content);
		contentView.setScrollContainer(true);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (!TextUtils.isEmpty(book.getIntroduction())) {
			contentView.setText(LocaleHelper.localizeText(book.getIntroduction()));
			lineTopView.setVisibility(View.VISIBLE);
			panelContentView.setVisibility(View.VISIBLE);
		}

		okButton = (TextView) findViewById(R.id.btn_ok);

		okButton.setText(R.string.btn_yes_download_end);
		okButton.setOnClickListener(clickListener);

		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		cancelButton.setText(R.string.synopsis_btn_cancel);
		cancelButton.setOnClickListener(clickListener);
	}
	
	private void confirmSynopsis(){
		if(!TextUtils.isEmpty(bookPath)){
			String key = SynopsisHelper.getBookKey(book);
			// Once this key is flagged, SynopsisHelper.shouldShowForFile returns false for the
			// book's file afterwards.
			SynopsisHelper.setFlag(key);//标识已处理
			Intent intent = new Intent();
			intent.putExtra(EXTRA_READ_URL, book.getReadUrl());
			// The result code is 1, not RESULT_OK, and the read URL travels under EXTRA_READ_URL.
			setResult(1, intent);
			
		}else{
			Analytics.logEventWithValue(this, "20023", "文本阅读_菜单_尾页推荐1（猜你喜欢）");
			// Searches the activity stack for a StyleActivity whose model code is 1; when one is
			// found it, rather than this screen, becomes the context passed to handleNdAction.
			BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
				@Override
				public boolean test(BaseActivity act) {
					boolean is = false;
					if (act != null && act instanceof StyleActivity && ((StyleActivity) act).getModelCode() == 1) {
						is = true;
					}
					return is;
				}
			});
			
			BaseActivity context = this;
			if(activity != null && activity instanceof StyleActivity && ((StyleActivity) activity).getModelCode() == 1)
				context = activity;
			AppUtils.handleNdAction(context, book.getReadUrl(), true);
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void finish(){
		super.finish();
		// The loader is released after super.finish and then nulled, so a second finish call does
		// not release it again.
		if(coverLoader != null){
			coverLoader.release();
			coverLoader = null;
		}
	}
}
