/*
 * Shows a book cover image with a title below it, and optionally a read-percentage label below the
 * title, all in one RelativeLayout. The two-argument constructor centres children horizontally,
 * then calls initDefaults and initViews. initDefaults must run first because the cover builder
 * reads coverStyle. initCoverImage must run before initBookNameView because the title takes its
 * width from coverWidth and is placed below the cover's id. Style changes swap the placeholder
 * drawable and resize both cover and title. Touch dispatch and setPressed copy the pressed state
 * onto the cover image.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;

import java.util.regex.Pattern;

public class BookCoverLayout extends RelativeLayout {

	/**
	 * Ids given to the cover and title so later children can be placed with BELOW rules against
	 * them.
	 */
	private static final int COVER_IMAGE_ID = 268433810;
	private static final int BOOK_NAME_ID = 268433811;

	/**
	 * Padding added on every side of the cover, so the cover view is the drawable size plus twice
	 * this value.
	 */
	public static final int coverPadding = AppUtils.dpToPxInt(2F);
	private BookCoverImageView coverImage;
	private TextView bookNameView;
	private TextView readPercentView;
	/**
	 * Set from the placeholder's intrinsic size; initCoverImage and reloadCoverDrawable store it
	 * without padding, while setCoverStyle and setCoverStyleWithoutShadow store it with padding
	 * added.
	 */
	private int coverWidth;
	private int coverHeight;
	private DisplayMetrics displayMetrics;
	/**
	 * Read only when the title view is built during construction, so setLines after that does not
	 * change the existing title.
	 */
	private int bookNameLines = 2;
	/**
	 * Matches either an ASCII colon or a full-width colon.
	 */
	public static Pattern colonPattern = Pattern.compile(":|：");
	private CoverStyle coverStyle;
	/**
	 * Zero or less makes setBookMaskCover use half of coverWidth instead.
	 */
	private int maskWidth = 0;

	public enum CoverStyle {
		DEFAULT(0), LARGE(1), SMALL(2), LARGER(3);

		public final int value;

		private CoverStyle(int value) {
			this.value = value;
		}

		/**
		 * Any value other than 1 or 3 yields DEFAULT.
		 */
		public static CoverStyle fromInt(int value) {
			CoverStyle style;
			switch (value) {
			case 0:
				style = CoverStyle.DEFAULT;
				break;

			case 1:
				style = CoverStyle.LARGE;
				break;
			case 3:
				style = CoverStyle.LARGER;
				break;
			default:
				style = CoverStyle.DEFAULT;
				break;
			}
			return style;
		}

		/**
		 * Starts from bookcover_0 so a style value outside the cases still gets a drawable.
		 */
		public static int getCoverResId(CoverStyle style) {
			int id = R.drawable.bookcover_0;
			switch (style.value) {
			case 0:
				id = R.drawable.bookcover_0;
				break;
			case 1:
				id = R.drawable.bookcover_1;
				break;
			case 2:
				id = R.drawable.bookcover_2;
				break;
			case 3:
				id = R.drawable.bookcover_3;
				break;
			}

			return id;
		}

		/**
		 * Every style gets the same background.
		 */
		public static int getBackgroundResId(CoverStyle style) {
			return R.drawable.bookcover_bg;
		}
	}

	public BookCoverLayout(Context context) {
		this(context, null);
	}

	/**
	 * The constructor already adds the cover and title, so after inflation at most one extra child
	 * is accepted before this throws.
	 */
	private void validateChildCount() {
		int count = getChildCount();
		if (count > 3)
			throw new IllegalArgumentException(getClass().getSimpleName()
					+ " Usage Error!");
	}

	/**
	 * The placeholder drawable for the current style sets the base cover size. For example, a
	 * 100px-wide drawable with 4px padding gives a 108px-wide view pinned to the top.
	 */
	private void initCoverImage() {
		coverImage = new BookCoverImageView(getContext());
		coverImage.setCornerRadius(ResourceUtil
				.getDimenPixels(R.dimen.book_cover_corner_default));

		int id = CoverStyle.getCoverResId(coverStyle);
		Drawable drawable = getResources().getDrawable(id);

		coverWidth = drawable.getIntrinsicWidth();
		coverHeight = drawable.getIntrinsicHeight();
		coverImage.setImageDrawable(drawable);
		LayoutParams params = new LayoutParams(coverWidth + coverPadding * 2,
				coverHeight + coverPadding * 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coverImage.setPadding(coverPadding, coverPadding, coverPadding,
				coverPadding);
		addView(coverImage, params);
		coverImage.setSelectorMask(getResources().getDrawable(
				R.drawable.bookcover_selector));

		// The id is set after addView, but RelativeLayout resolves BELOW rules at layout time, so
		// the title's rule still finds it.
		coverImage.setId(COVER_IMAGE_ID);
		coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * The title stays GONE until setBookName gives it text. It keeps a fixed line count, ends with
	 * an ellipsis and matches the padded cover width.
	 */
	private void initBookNameView() {
		{
			bookNameView = new TextView(getContext());

			bookNameView.setGravity(Gravity.LEFT | Gravity.TOP);
			bookNameView.setLines(bookNameLines);
			bookNameView.setMaxLines(bookNameLines);
			bookNameView.setEllipsize(TruncateAt.END);

			bookNameView.setTextColor(getResources().getColor(
					R.color.uniform_text_1));
			bookNameView.setVisibility(View.GONE);
			// Adds 2dp of extra spacing between lines and keeps the multiplier at 1.
			bookNameView.setLineSpacing(
					AppUtils.dpToPxWithContext(getContext(), 2F), 1);

			LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = AppUtils.dpToPxWithContext(getContext(), 6F);
			params.width = coverWidth + coverPadding * 2;
			params.addRule(RelativeLayout.BELOW, COVER_IMAGE_ID);

			addView(bookNameView, params);
		}
		// Horizontal padding equal to coverPadding lines the text up with the image edge inside
		// the cover's padding.
		setBookNamePadding(coverPadding, 0, coverPadding, 0);

		bookNameView.setId(BOOK_NAME_ID);
	}

	/**
	 * coverStyle must be set before initViews, since getCoverResId reads style.value.
	 */
	private void initDefaults() {
		displayMetrics = this.getResources().getDisplayMetrics();
		coverStyle = CoverStyle.DEFAULT;
	}

	private void initViews() {
		initCoverImage();
		initBookNameView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so multi-touch down and up actions still match the
		// constants.
		int actionType = event.getAction() & MotionEvent.ACTION_MASK;

		if (actionType == MotionEvent.ACTION_DOWN) {
            if (coverImage != null)
                coverImage.setPressed(true);
		} else if (actionType == MotionEvent.ACTION_UP
				|| actionType == MotionEvent.ACTION_CANCEL) {
			if (coverImage != null)
                coverImage.setPressed(false);
		}

		// The event still goes to the children as usual after the cover's pressed state is
		// updated.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Resets the cover to its placeholder and refreshes the size fields without padding. Layout
	 * params are left untouched.
	 */
	public void reloadCoverDrawable() {
		int id = CoverStyle.getCoverResId(coverStyle);
		Drawable drawable = getResources().getDrawable(id);

		coverWidth = drawable.getIntrinsicWidth();
		coverHeight = drawable.getIntrinsicHeight();
		coverImage.setImageDrawable(drawable);
	}

	/**
	 * The title was added with RelativeLayout.LayoutParams, so the cast holds. requestLayout
	 * applies the new margin, and returning this allows chained calls.
	 */
	public BookCoverLayout setBookNameBottomMargin(int bottom) {
		if (bookNameView != null) {
			ViewGroup.LayoutParams params = bookNameView.getLayoutParams();
			if (params != null && params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).bottomMargin = bottom;
				requestLayout();
			}
		}
		return this;
	}

	public BookCoverLayout setBookNameLeftMargin(int left) {
		if (bookNameView != null) {
			ViewGroup.LayoutParams params = bookNameView.getLayoutParams();
			if (params != null && params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).leftMargin = left;
				requestLayout();
			}
		}
		return this;
	}

	/**
	 * Negative values keep the current padding on that side.
	 */
	public BookCoverLayout setBookNamePadding(int left, int top, int right, int bottom) {
		if(bookNameView != null) {
			// Each negative argument is replaced with the title's current padding on that side.
			left = left < 0 ? bookNameView.getPaddingLeft() : left;
			top = top < 0 ? bookNameView.getPaddingTop() : top;
			right = right < 0 ? bookNameView.getPaddingRight() : right;
			bottom = bottom < 0 ? bookNameView.getPaddingBottom() : bottom;
			bookNameView.setPadding(left, top, right, bottom); 
		}
		return this;
	}

	public BookCoverLayout setBookNameRightMargin(int right) {
		if (bookNameView != null) {
			ViewGroup.LayoutParams params = bookNameView.getLayoutParams();
			if (params != null && params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).rightMargin = right;
				requestLayout();
			}
		}
		return this;
	}

	public BookCoverLayout setBookNameTopMargin(int topMargin) {
		if (bookNameView != null) {
			ViewGroup.LayoutParams params = bookNameView.getLayoutParams();
			if (params != null && params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).topMargin = topMargin;
				requestLayout();
			}
		}
		return this;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Checks happen only after inflation, once any XML children have been added.
		validateChildCount();
	}

	/**
	 * Only a BitmapDrawable is handled, so null or any other drawable type leaves the cover
	 * unchanged. The style's placeholder goes along with the bitmap to AppUtils.setBitmapSafely.
	 */
	public void setBookCover(Drawable drawable) {

		if (drawable instanceof BitmapDrawable)

			AppUtils.setBitmapSafely(
					coverImage,
					getResources().getDrawable(
							CoverStyle.getCoverResId(coverStyle)),
					((BitmapDrawable) drawable).getBitmap());

	}

	/**
	 * A null drawable clears the corner mask. Otherwise the mask is scaled to a target width and
	 * its height keeps the aspect ratio: with coverWidth 100 and no maskWidth, width is 50, and an
	 * 80x40 drawable gives prec 1.6 and height 25.
	 */
	public void setBookMaskCover(Drawable drawable) {
		
		if (drawable == null) {
			coverImage.setLeftTopCornerMask(null, 0, 0);
		} else {
			int width = maskWidth > 0 ? maskWidth : coverWidth/2;
			float prec = ((float)drawable.getIntrinsicWidth())/width;

			int height = (int) (drawable.getIntrinsicHeight() / prec);
			
			coverImage.setLeftTopCornerMask(drawable, width, height);
		}
	}

	public void setBookName(String bookName) {
		setBookName(bookName, true);
		
	}

	/**
	 * On null or empty text the old text is kept but hidden. GONE frees the title's space, while
	 * INVISIBLE keeps it.
	 */
	public void setBookName(String bookName, boolean clearIfEmpty){
		if (!TextUtils.isEmpty(bookName)) {
			bookNameView.setText(bookName);
			bookNameView.setVisibility(View.VISIBLE);
		} else{
			bookNameView.setVisibility(clearIfEmpty?GONE:INVISIBLE);
		}
	}

	public void setBookNameEllipsize(TruncateAt value) {
		if (bookNameView != null)
			bookNameView.setEllipsize(value);
	}

	public void setBookNameMinLines(int minlines) {
		if (bookNameView != null)
			bookNameView.setMinLines(minlines);
	}

	public void setBookNameSingleLine(boolean value) {
		if (bookNameView != null)
			bookNameView.setSingleLine(value);
	}

	public void setBookNameTextColor(int value) {
		if (bookNameView != null)
			bookNameView.setTextColor(value);
	}

	public void setBookNameTextSize(int value) {
		if (bookNameView != null)
			bookNameView.setTextSize(value);
	}

	/**
	 * Each call builds and adds a new 11sp label centred below the title, and labels from earlier
	 * calls stay in place.
	 */
	public void setBookReadPrecent(String precent) {
		readPercentView = new TextView(getContext());
		readPercentView.setGravity(Gravity.CENTER_HORIZONTAL);
		readPercentView.setTextSize(11);
		readPercentView.setTextColor(this.getResources().getColor(
				R.color.uniform_text_3));
		readPercentView.setText(precent);
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, BOOK_NAME_ID);
		addView(readPercentView, params);
	}

	public void setBookSameAuto(Drawable drawable) {
		coverImage.setRightTopDrawable(drawable, 30, 85);
	}

	/**
	 * Sets the style first, so if anything later throws and is only logged, the style is changed
	 * but sizes may not be. Here the sizes include padding: a 100x140 placeholder with 4px padding
	 * makes both cover and title 108px wide and the cover 148px tall.
	 */
	public void setCoverStyle(CoverStyle coverStyle) {
		try {
			this.coverStyle = coverStyle;
			int id = CoverStyle.getCoverResId(coverStyle);
			Drawable drawable = getResources().getDrawable(id);
			coverWidth = drawable.getIntrinsicWidth() + coverPadding * 2;
			coverHeight = drawable.getIntrinsicHeight() + coverPadding * 2;
			coverImage.setImageDrawable(drawable);
			id = CoverStyle.getBackgroundResId(coverStyle);
			// Only a non-zero background id is applied; getBackgroundResId currently returns the
			// same drawable for every style.
			if (id != 0) {
				coverImage.setBackgroundResource(id);
			}

			ViewGroup.LayoutParams coverlp = coverImage.getLayoutParams();
			if (coverlp != null) {
				coverlp.width = coverWidth;
				coverlp.height = coverHeight;
				coverImage.setLayoutParams(coverlp);
			}

			ViewGroup.LayoutParams namelp = bookNameView.getLayoutParams();
			if (namelp != null) {
				namelp.width = coverWidth;
				bookNameView.setLayoutParams(namelp);
			}
		} catch (Throwable e) {
			Logger.d(e);
		}
	}

	/**
	 * Does the same as setCoverStyle but leaves the cover's background alone.
	 */
	public void setCoverStyleWithoutShadow(CoverStyle coverStyle) {
		try {
			this.coverStyle = coverStyle;
			int id = CoverStyle.getCoverResId(coverStyle);
			Drawable drawable = getResources().getDrawable(id);
			coverWidth = drawable.getIntrinsicWidth() + coverPadding * 2;
			coverHeight = drawable.getIntrinsicHeight() + coverPadding * 2;
			coverImage.setImageDrawable(drawable);

			ViewGroup.LayoutParams coverlp = coverImage.getLayoutParams();
			if (coverlp != null) {
				coverlp.width = coverWidth;
				coverlp.height = coverHeight;
				coverImage.setLayoutParams(coverlp);
			}

			ViewGroup.LayoutParams namelp = bookNameView.getLayoutParams();
			if (namelp != null) {
				namelp.width = coverWidth;
				bookNameView.setLayoutParams(namelp);
			}
		} catch (Throwable e) {
			Logger.d(e);
		}
	}

	/**
	 * set shadow bg resource
	 * @param resId
	 */
	public void setDefaultShadowResource(int resId){
		coverImage.setBackgroundResource(resId);
	}
	
	/**
	 * The constructor sets CENTER_HORIZONTAL through super.setGravity, so this override is not
	 * involved in construction.
	 */
	@Override
	@Deprecated
	public void setGravity(int gravity) {
		super.setGravity(gravity);
	}

	/**
	 * Without the selector mask, the cover shows no pressed overlay.
	 */
	public void setIsNeedImageSelector(boolean need) {
		coverImage.setSelectorMask(need ? getResources().getDrawable(
				R.drawable.bookcover_selector) : null);
	}

	/**
	 * @param lines
	 *            the lines to set
	 */
	public void setLines(int lines) {
		bookNameLines = lines;
	}
	
	/**
	 * @param width
	 *            the mask width to set
	 */
	public void setMaskWidth(int width) {
		maskWidth = width;
	}

	/**
	 * The cover's pressed state is updated before the layout's own.
	 */
	@Override
	public void setPressed(boolean pressed) {
		if (coverImage != null)
			coverImage.setPressed(pressed);

		super.setPressed(pressed);
	}

	/**
	 * Runs the same setup whether the view is built in code or inflated from XML.
	 */
	public BookCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		super.setGravity(Gravity.CENTER_HORIZONTAL);

		initDefaults();
		initViews();
	}

	/**
	 * Loading is handed to coverLoader along with the fallback id and the cover view, so
	 * coverLoader must not be null.
	 */
	public void setBookCover(String url, int fallowId,
			IDrawablePullover coverLoader) {
		coverLoader.pullForImageView(url, fallowId, coverImage);
	}
}
