/*
 * Shows another user's profile page: name, avatar, VIP badge, level icons, up to six books they
 * read, and buttons to follow them or send them a message. onCreate fills the fields from the
 * launching Intent's extras in initData, then builds the views from those fields in initView.
 * Follow clicks send a network request, and only a successful reply flips the shared favorite and
 * changed flags. Every exit goes through finish, which returns changed to the caller under result
 * code 17; favorite, source and changed also survive a state save and restore.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.util.List;

/**
 * Profile screen for one user, driven by Intent extras. It keeps its follow state in favorite and
 * changed.
 */
public class UserMessageActivity extends BaseActivity {
	private UserHeadView headView;
	private TextView userName;
	private TextView moreLinksText;
	private ImageView moreLinksIcon;
	private TextView followText;
	private ImageView followIcon;
	private NavigationBar navigationBar;
	private LinearLayout readBooksLayout;
	private LinearLayout detailLayout;
	private LinearLayout sendSmsLayout;
	private LinearLayout interestLayout;
	private View officialView;
	private String nickname;
	private String headFrameUrl;

	private int avatarWidth;
	private int avatarHeight;
	private int expLevel;
	private int vipLevel;
	private int vip;
	private int sex;
	private String[] vipNames;
	private String expImage;
	private List<ProtocolData.BookPair> bookPairs;
	private String moreLink;
	private IDrawablePullover imagePuller;
	private boolean favorite;
	private String userId;
	private String avatarUrl;
	private int source = 0;
	/**
	 * Flipped on each successful follow or unfollow, so it ends true only when the follow state
	 * differs from the one the screen opened with. For example, follow then unfollow gives true
	 * then false.
	 */
	private boolean changed = false;
	/**
	 * Passed to the message screen as its message_user extra, built from the same extras as this
	 * profile.
	 */
	private MessageMetaData.Entry messageUser;
	public static final String ACTION_READ_USER_MESSAGE = "read_user_message";

	private ImageView vipBadge;// UER VIP 徽章
	private LinearLayout vipStarLayout;// 大v star layout
	private ImageView vipCrown1;// 皇冠1
	private ImageView vipCrown2;// 皇冠2
	private ImageView vipSun1;// 太阳1
	private ImageView vipSun2;// 太阳2
	private ImageView vipMonth1;// 月亮1
	private ImageView vipMonth2;// 月亮2
	private ImageView vipStar1;// 星星1
	private ImageView vipStar2;// 星星2
	/**
	 * Holds the eight level icons in the order showImages fills them: crowns, suns, moons, stars.
	 */
	private ImageView[] vipIcons;// vip 所有等级图标

	/**
	 * Tags the message-screen launch so onActivityResult reacts only to that screen's reply.
	 */
	private final int requestCode = 0x01111101;

	/**
	 * Splits an HTML fragment of img tags into their src values, keeping the tag split order. For
	 * "<img src='a'/><img src='b'/>" the split gives "", "a'/>", "b'/>", and stripping leaves "",
	 * "a", "b". An empty or null input returns null.
	 */
	private String[] parseImageUrls(String htlmStr) {
		String[] imageUrls = null;
		if (!TextUtils.isEmpty(htlmStr)) {
			imageUrls = htlmStr.split("<img src='");

			// Only the first eight pieces are cleaned, which matches the eight icon views.
			for (int i = 0; i < imageUrls.length && i < 8; i++) {
				if (!TextUtils.isEmpty(imageUrls[i])) {
					imageUrls[i] = imageUrls[i].replace("<img src='", "");
					imageUrls[i] = imageUrls[i].replace("'/>", "");
				}
			}

		}
		return imageUrls;
	}

	/**
	 * Removes the img tag markers so either a bare URL or a full tag string works. An empty result
	 * leaves the view untouched.
	 */
	private void loadImage(ImageView imageView, String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrl = imageUrl.replace("<img src='", "");
			imageUrl = imageUrl.replace("'/>", "");
		}

		if (imageView != null && !TextUtils.isEmpty(imageUrl)) {
			imagePuller.pullForImageView(imageUrl, imageView);
			// The view is made visible only after a load is started, so an empty URL keeps it
			// hidden.
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides every icon first, so slots without a URL stay hidden. Empty entries are skipped, so
	 * with the example above slot 0 stays hidden while slots 1 and 2 show "a" and "b".
	 */
	private void showImages(String[] imageUrl, ImageView[] imageViews) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setVisibility(View.GONE);
		}

		if (imageUrl != null && imageUrl.length > 0) {
			for (int i = 0; i < imageUrl.length && i < 8; i++) {
				if (!TextUtils.isEmpty(imageUrl[i]))
					loadImage(imageViews[i], imageUrl[i]);
			}
		}
	}

	/**
	 * Reads all display data from the Intent; initView depends on these fields being set first.
	 */
	private void initData() {
		imagePuller = DrawablePulloverHolder.getPuller();
		// Size of the bundled default avatar bitmap, kept as the avatar dimensions.
		Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.default_avatar)).getBitmap();
		avatarWidth = bmp.getWidth();
		avatarHeight = bmp.getHeight();

		userId = getIntent().getStringExtra("user_id");
		nickname = getIntent().getStringExtra("nickname");
		vip = getIntent().getIntExtra("isVip", 0);
		headFrameUrl = getIntent().getStringExtra("headframeurl");
		avatarUrl = getIntent().getStringExtra("avatar");
		moreLink = getIntent().getStringExtra("more_link");
		bookPairs = (List<ProtocolData.BookPair>) getIntent().getSerializableExtra(
				"book_pair");
		// Missing extras fall back to the field defaults: source 0 and favorite false.
		source = getIntent().getIntExtra("SOURCE", source);

		// The key is spelled "FAVOTITE", so callers must use that exact spelling.
		favorite = getIntent().getBooleanExtra("FAVOTITE", favorite);

		messageUser = new MessageMetaData.Entry();
		messageUser.uid = userId;
		messageUser.nickName = nickname;
		messageUser.headUrl = avatarUrl;

		messageUser.isVip = vip;
		messageUser.headFrameUrl = headFrameUrl;
		vipLevel = getIntent().getIntExtra("viplv", 0);
		expLevel = getIntent().getIntExtra("explv", 0);
		sex = getIntent().getIntExtra("sex", 0);
		expImage = getIntent().getStringExtra("expImg");

		// Indexed by vipLevel in initView; each entry goes through loadImage as an image URL or
		// img tag.
		vipNames = getResources().getStringArray(R.array.user_vip);
	}

	/**
	 * Binds the layout views and sets their state from the fields set in initData.
	 */
	private void initView() {
		readBooksLayout = (LinearLayout) findViewById(R.id.user_read_books);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		Drawable drawable = SkinManager.getInstance().getDrawable(
				"btn_topbar_back_layer_selector");
		navigationBar.setUpLeftBg(drawable);
		navigationBar.setBarOpaque(0.0F, true);
		detailLayout = (LinearLayout) findViewById(R.id.user_detial_linearlayout);
		interestLayout = (LinearLayout) findViewById(R.id.flow_interest);
		followText = (TextView) findViewById(R.id.follow);
		// The selected state on the layout and icon picks the followed or unfollowed look, and the
		// text shows the action the next tap will do.
		interestLayout.setSelected(favorite);
		followText
				.setText(getResources()
						.getString(
								favorite ? R.string.cancel_interest
										: R.string.add_interest));
		interestLayout.setOnClickListener(clickListener);

		officialView = findViewById(R.id.official);
		// This product-flag visibility is replaced by the user-id check a few lines below, which
		// has the final word.
		officialView.setVisibility(ResourceUtil
				.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE
				: View.VISIBLE);

		followIcon = (ImageView) findViewById(R.id.follow_icon);
		followIcon.setSelected(favorite);
		followIcon
				.setBackgroundResource(favorite ? R.drawable.user_detial_followed_icon_selector
						: R.drawable.user_detial_unfollow_icon_selector);
		sendSmsLayout = (LinearLayout) findViewById(R.id.send_sms);
		sendSmsLayout.setOnClickListener(clickListener);

		boolean msgjump = getIntent().getBooleanExtra("msg_jump", false);
		boolean showMsg = getResources().getBoolean(R.bool.show_message);
		// The message button is hidden when this screen was opened from a message, or when
		// messaging is turned off in resources.
		if (msgjump || !showMsg) {
			sendSmsLayout.setVisibility(View.GONE);
		}

		boolean isStore1 = "37535164".equals(userId);
		boolean isStore2 = "112056314".equals(userId);
		// Only the two listed user ids show the official marker. For them the follow button is
		// INVISIBLE, so it still keeps its space in the layout.
		if (!(isStore1 || isStore2)) {
			officialView.setVisibility(View.GONE);
		} else {
			interestLayout.setVisibility(View.INVISIBLE);
			officialView.setVisibility(View.VISIBLE);
		}

		userName = (TextView) findViewById(R.id.user_name);
		userName.setSingleLine(true);
		userName.setEllipsize(TextUtils.TruncateAt.END);
		userName.setText(nickname);
		headView = (UserHeadView) findViewById(R.id.head_avatar);
		headView.setHeadUrl(avatarUrl);
		headView.setOnClickListener(this.clickListener);
		// The avatar frame is drawn only when the isVip extra is exactly 1.
		headView.setVip(vip == 1,headFrameUrl);
		moreLinksText = (TextView) findViewById(R.id.more_links);
		moreLinksText.setTextColor(SkinManager.getInstance()
				.getColorStateList("uniform_red_gray_selector"));
		moreLinksIcon = (ImageView) findViewById(R.id.more_links1);
		moreLinksText.setVisibility(View.GONE);
		moreLinksIcon.setVisibility(View.GONE);

		// The book row and the more link only appear when at least one book pair was passed. A
		// more link with no books stays hidden.
		if (bookPairs == null || bookPairs.size() == 0) {
			readBooksLayout.setVisibility(View.GONE);
		} else {
			readBooksLayout.setVisibility(View.VISIBLE);
			readBooksLayout.addView(createReadBookItem(bookPairs));
			if (TextUtils.isEmpty(moreLink)) {
				moreLinksText.setVisibility(View.GONE);
				moreLinksIcon.setVisibility(View.GONE);
			} else {
				moreLinksText.setVisibility(View.VISIBLE);
				moreLinksIcon.setVisibility(View.VISIBLE);
				moreLinksText.setOnClickListener(clickListener);
				moreLinksIcon.setOnClickListener(clickListener);
			}
		}
		vipBadge = (ImageView)findViewById(R.id.user_vip);
		vipStarLayout = (LinearLayout)findViewById(R.id.layout_vip_star);
		vipCrown1 = (ImageView)findViewById(R.id.vip_crown1);
		vipCrown2 = (ImageView)findViewById(R.id.vip_crown2);
		vipSun1 = (ImageView)findViewById(R.id.vip_sun1);
		vipSun2 = (ImageView)findViewById(R.id.vip_sun2);
		vipMonth1 = (ImageView)findViewById(R.id.vip_month1);
		vipMonth2 = (ImageView)findViewById(R.id.vip_month2);
		vipStar1 = (ImageView)findViewById(R.id.vip_star1);
		vipStar2 = (ImageView)findViewById(R.id.vip_star2);
		
		vipIcons = new ImageView[]{vipCrown1,vipCrown2,vipSun1,vipSun2,vipMonth1,vipMonth2,vipStar1,vipStar2};
		
		// A level above zero shows the level icons parsed from expImg. Zero or a missing extra
		// hides the whole star row.
		if(expLevel>0){
			vipStarLayout.setVisibility(View.VISIBLE);
			showImages(parseImageUrls(expImage),vipIcons);
		}else{
			vipStarLayout.setVisibility(View.GONE);
		}
		if(vipLevel>0){
			loadImage(vipBadge, vipNames[vipLevel]);
		}else{
			vipBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates a fixed row of six book slots and fills one slot per list entry, in order. With
	 * four pairs, slots 1 to 4 show and slots 5 and 6 stay GONE. Pairs after the sixth are not
	 * shown.
	 */
	private View createReadBookItem(List<ProtocolData.BookPair> bookPairs) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.meta_message_user_read_item, null);
		LinearLayout bookItem1 = (LinearLayout) view
				.findViewById(R.id.user_read_book1);
		StyleBookCoverView bookCover1 = (StyleBookCoverView) view
				.findViewById(R.id.user_read_book_cover1);
		bookCover1.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
		TextView bookName1 = (TextView) view
				.findViewById(R.id.user_read_book_name1);
		bookName1.setLineSpacing(AppUtils.getFrameDpInt(2.0F), 1.0F);

		LinearLayout bookItem2 = (LinearLayout) view
				.findViewById(R.id.user_read_book2);
		StyleBookCoverView bookCover2 = (StyleBookCoverView) view
				.findViewById(R.id.user_read_book_cover2);
		bookCover2.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
		TextView bookName2 = (TextView) view
				.findViewById(R.id.user_read_book_name2);

		LinearLayout bookItem3 = (LinearLayout) view
				.findViewById(R.id.user_read_book3);
		StyleBookCoverView bookCover3 = (StyleBookCoverView) view
				.findViewById(R.id.user_read_book_cover3);
		bookCover3.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
		TextView bookName3 = (TextView) view
				.findViewById(R.id.user_read_book_name3);

		LinearLayout bookItem4 = (LinearLayout) view
				.findViewById(R.id.user_read_book4);
		StyleBookCoverView bookCover4 = (StyleBookCoverView) view
				.findViewById(R.id.user_read_book_cover4);
		bookCover4.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
		TextView bookName4 = (TextView) view
				.findViewById(R.id.user_read_book_name4);

		LinearLayout bookItem5 = (LinearLayout) view
				.findViewById(R.id.user_read_book5);
		StyleBookCoverView bookCover5 = (StyleBookCoverView) view
				.findViewById(R.id.user_read_book_cover5);
		bookCover5.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
		TextView bookName5 = (TextView) view
				.findViewById(R.id.user_read_book_name5);

		LinearLayout bookItem6 = (LinearLayout) view
				.findViewById(R.id.user_read_book6);
		StyleBookCoverView bookCover6 = (StyleBookCoverView) view
				.findViewById(R.id.user_read_book_cover6);
		bookCover6.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
		TextView bookName6 = (TextView) view
				.findViewById(R.id.user_read_book_name6);

		// All slots start hidden so that only the filled ones become visible.
		bookItem1.setVisibility(View.GONE);
		bookItem2.setVisibility(View.GONE);
		bookItem3.setVisibility(View.GONE);
		bookItem4.setVisibility(View.GONE);
		bookItem5.setVisibility(View.GONE);
		bookItem6.setVisibility(View.GONE);

		// Each slot gets the shared image puller before its URL is set, and a listener holding its
		// own pair.
		if (bookPairs != null && bookPairs.size() >= 1) {
			ProtocolData.BookPair bookPair = bookPairs.get(0);
			bookCover1.setDrawablePullover(imagePuller);
			bookCover1.setImageUrl(bookPair.imgUrl);
			bookItem1.setVisibility(View.VISIBLE);
			bookName1.setText(bookPair.bookName);
			bookItem1.setOnClickListener(new BookClickListener(bookPair));
		}
		if (bookPairs != null && bookPairs.size() >= 2) {
			ProtocolData.BookPair bookPair = bookPairs.get(1);
			bookItem2.setVisibility(View.VISIBLE);
			bookCover2.setDrawablePullover(imagePuller);
			bookCover2.setImageUrl(bookPair.imgUrl);
			bookName2.setText(bookPair.bookName);
			bookItem2.setOnClickListener(new BookClickListener(bookPair));
		}
		if (bookPairs != null && bookPairs.size() >= 3) {
			ProtocolData.BookPair bookPair = bookPairs.get(2);
			bookItem3.setVisibility(View.VISIBLE);
			bookCover3.setDrawablePullover(imagePuller);
			bookCover3.setImageUrl(bookPair.imgUrl);
			bookName3.setText(bookPair.bookName);
			bookItem3.setOnClickListener(new BookClickListener(bookPair));
		}
		if (bookPairs != null && bookPairs.size() >= 4) {
			ProtocolData.BookPair bookPair = bookPairs.get(3);
			bookItem4.setVisibility(View.VISIBLE);
			bookCover4.setDrawablePullover(imagePuller);
			bookCover4.setImageUrl(bookPair.imgUrl);
			bookName4.setText(bookPair.bookName);
			bookItem4.setOnClickListener(new BookClickListener(bookPair));
		}
		if (bookPairs != null && bookPairs.size() >= 5) {
			ProtocolData.BookPair bookPair = bookPairs.get(4);
			bookItem5.setVisibility(View.VISIBLE);
			bookCover5.setDrawablePullover(imagePuller);
			bookCover5.setImageUrl(bookPair.imgUrl);
			bookName5.setText(bookPair.bookName);
			bookItem5.setOnClickListener(new BookClickListener(bookPair));
		}
		if (bookPairs != null && bookPairs.size() >= 6) {
			ProtocolData.BookPair bookPair = bookPairs.get(5);
			bookItem6.setVisibility(View.VISIBLE);
			bookCover6.setDrawablePullover(imagePuller);
			bookCover6.setImageUrl(bookPair.imgUrl);
			bookName6.setText(bookPair.bookName);
			bookItem6.setOnClickListener(new BookClickListener(bookPair));
		}
		return view;
	}

	/**
	 * Shared click handler for the back, more-link, avatar, follow and message views, told apart
	 * by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The click is dropped when AppUtils.isFrameEnabled returns false for this view's hash
			// code with 1000.
			if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
				return;
			}

			switch (v.getId()) {
			case R.id.common_back:
				finish();
				break;
			case R.id.more_links:
			case R.id.more_links1:
				Bundle bundle = new Bundle();
				bundle.putString("code_visit_url", moreLink);
				// Opens the more link in the activity class AppUtils picks for that URL, passing
				// the URL as code_visit_url.
				AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(UserMessageActivity.this, AppUtils
						.getStyleActivityClass(moreLink), bundle,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case R.id.head_avatar:// 头像
				// With no avatar URL there is nothing to enlarge, so the tap does nothing.
				if(TextUtils.isEmpty(avatarUrl)){
					return;
				}
				Intent intent = new Intent(UserMessageActivity.this,
						UserHeadActivity.class);
				intent.putExtra("head_url", avatarUrl);
				startActivity(intent);
				break;
			case R.id.flow_interest:
				NetWriter netWriter = new NetWriter();
				// Op is 1 while already following, so it asks to unfollow, and 0 asks to follow.
				// favorite itself changes only in onPulled after success.
				netWriter.append("Op",
						favorite ? 1 : 0);
				netWriter.append(
						"UserId", userId);
				netWriter.append("Source",
						source);

				String url = netWriter
						.url(40024);
				// The request goes through NetDataManager under protocol id 40024. Replies come
				// back to the anonymous listener below.
				NetDataManager netDataManager = new NetDataManager();
				netDataManager
						.submitPullIfExpired(
								DataSourceType.ACT,
								40024,
								url,
								ProtocolData.BaseResponse.class,
								null,
								null,
								new DataListener<ProtocolData.BaseResponse>() {
									@Override
									public void onError(int id, int errorCode,
											DataResult errorMessage) {
										String error = "pullNdData 40024 error:" + errorCode;
										// On error only a generic network toast is shown, and the
										// follow state stays as it was.
										ToastHelper
												.queueShortRes(R.string.network_request_error);
									}

									@Override
									public void onException(int id,
											int exceptionCode,
											DataResult exceptionMessage,
											Throwable ex) {
										// Exceptions are passed on to DataListenerHelper with this
										// listener.
										DataListenerHelper
												.notifyException(
														this,
														id,
														exceptionCode,
														exceptionMessage,
														ex);
									}

									@Override
									public void onPulled(
											int id,
											ProtocolData.BaseResponse DataObject,
											DataResult getCacheResult) {

										// Replies are ignored if the views are not bound.
										if (DataObject != null
												&& followText != null
												&& interestLayout != null) {
											// A result state of 10000 is treated as success. Any
											// other state leaves favorite unchanged and shows the
											// server's errMsg.
											if (DataObject.resultState == 10000) {
												favorite = !favorite;
												interestLayout
														.setSelected(favorite);
												// Flipped together with favorite so finish can
												// report whether the net state changed.
												changed = !changed;
												followIcon
														.setBackgroundResource(favorite ? R.drawable.user_detial_followed_icon_selector
																: R.drawable.user_detial_unfollow_icon_selector);
												followText.setText(getResources()
														.getString(
																favorite ? R.string.cancel_interest
																		: R.string.add_interest));
												ToastHelper
														.queueShortText(getResources()
																.getString(
																		favorite ? R.string.cancel_interest_hint
																				: R.string.add_interest_hint));
											} else {
												ToastHelper
														.queueShortText(DataObject.errMsg);
											}

										}
									}
								}, true);
				break;
			case R.id.send_sms:
				Intent smsIntent = new Intent(UserMessageActivity.this,
						SamsDetailActivity.class);
				// The screen's source value is sent to the message screen in the noRead field.
				messageUser.noRead = source;
				smsIntent.putExtra("message_user", messageUser);
				// Started for a result so the message screen can ask this page to close by
				// returning the exit extra.
				startActivityForResult(smsIntent, requestCode);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens one book's reading page. Each slot gets its own instance bound to its pair.
	 */
	private class BookClickListener implements View.OnClickListener {

		private ProtocolData.BookPair bookPair;

		public BookClickListener(ProtocolData.BookPair bookPair) {
			this.bookPair = bookPair;
		}

		@Override
		public void onClick(View v) {
			if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
				return;
			}
			// Builds a read action URL from the book id and opens StyleActivity with it and model
			// code 1.
			String url = AppUtils.buildNdactionRead(0,
					String.valueOf(bookPair.bookId));
			Bundle bundle = new Bundle();
			bundle.putString("code_visit_url", url);
			bundle.putInt("PARAM_MODEL_CODE",
					1);
			Intent intent = new Intent(UserMessageActivity.this,
					StyleActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Every close passes through here, so the caller always gets result code 17 with the change
	 * flag, even when nothing changed.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("change", changed);
		UserMessageActivity.this.setResult(17, intent);
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies from the message screen are checked; its exit extra closes this profile
		// too.
		if(requestCode==this.requestCode){
			if(data!=null&&data.getBooleanExtra("exit", false)){//用于判断是否退出此页面
				finish();
			}
		}
	};

	/**
	 * The back key goes through finish so the change result is set before the default key handling
	 * runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The order matters: the layout must exist before initView looks up views, and initData must
	 * fill the fields initView reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meta_message_user);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * This runs after onCreate, so the restored values reach the next follow request and the saved
	 * state. The follow views already drawn in initView are redrawn here to match.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		favorite = savedInstanceState.getBoolean("userMessage_isFavorite",
				favorite);
		source = savedInstanceState.getInt("userMessage_source", 0);
		changed = savedInstanceState.getBoolean("userMessage_changed", changed);
		interestLayout.setSelected(favorite);
		followIcon.setSelected(favorite);
		followIcon
				.setBackgroundResource(favorite ? R.drawable.user_detial_followed_icon_selector
						: R.drawable.user_detial_unfollow_icon_selector);
		followText.setText(getResources().getString(
				favorite ? R.string.cancel_interest : R.string.add_interest));
	}

	/**
	 * Stores the three values that onRestoreInstanceState reads back under the same keys.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("userMessage_isFavorite", favorite);
		outState.putInt("userMessage_source", source);
		outState.putBoolean("userMessage_changed", changed);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Releases the image puller's cache and resources and clears the field, so nothing uses it
	 * after destroy.
	 */
	@Override
	protected void onDestroy() {
		if (imagePuller != null) {
			imagePuller.releaseHolderCache();
			imagePuller.releaseResource();
			imagePuller.destroy();
			imagePuller = null;
		}
		super.onDestroy();
	}

	protected void onStop() {
		super.onStop();
	}

}
