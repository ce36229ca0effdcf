/*
 * Lays out and draws the author's note panel shown at a chapter's end: a title, an optional author
 * line with avatar, shortened content and tag text, and an optional button. The constructor
 * typesets every text block once, against a single TextPanel that shares the typesetter's paint.
 * It changes that paint's text size while doing so and then restores it. measureHeight must run
 * before draw and hit testing, because it stacks the blocks downward from a start Y, sizes the
 * background rectangle and records the top and bottom offsets that the getters and isHitAt return.
 * Only the button takes taps; a long press sends a jump to the author's link, and press start and
 * end ask for a redraw so the button can show its pressed state.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.textline.AvatarTextLine;
import com.tormelin.bookread.text.textline.BaseTextLine;
import com.tormelin.bookread.text.textline.ClickableTextLine;
import com.tormelin.bookread.text.textline.OffsetTextLine;
import com.tormelin.bookread.text.textline.TitleTextLine;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.changdulib.chapter.ChapterData;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.setting.ReadSettings;

public class AuthorWordParagraph extends BaseReadItem implements PageDrawable, TouchHandler {

    /**
     * Read once from an integer resource when the class loads; truncateText cuts text longer than
     * this.
     */
    public static final int MAX_COMMENT_LENGTH = ApplicationInit.appContext.getResources().getInteger(R.integer.max_comment_word_lenght);//最大长度
    private static boolean DEBUG_LOG = AppConfig.debugLog;
    /**
     * Scales the header spacing for the summary and tag lines, so a spacing of 6 becomes 7.2.
     */
    public static final float SECTION_SPACING_RATIO = 1.2f;
    /**
     * Multiplying the panel text size by 1 leaves the size unchanged.
     */
    public static final float UNIT_SCALE = 1f;

    private ChapterData.AuthorInfo authorInfo = null;
    /**
     * Decoded per instance, including copies; draw builds its nine-patch from this bitmap's chunk.
     */
    private Bitmap backgroundBitmap = BitmapFactory.decodeResource(ApplicationInit.appContext.getResources(), R.drawable.author_word_bg);

    private float contentTextSize = AppUtils.spToPxLegacy(ApplicationInit.appContext, 16);
    private float titleTextSize = AppUtils.spToPxLegacy(ApplicationInit.appContext, 14);
    private BaseTextLine extraBlock;
    private BaseTextLine contentBlock;

    private BaseTextLine summaryBlock;
    private BaseTextLine tagBlock;
    private BaseTextLine footerBlock;

    StringBuffer text;
    float contentWidth;

    private TextPanel textPanelLayout;

    private int topPadding = 6;
    private float topOffset;
    private float bottomOffset;
    private float extraHeight = 0;
    private ChapterData payload = null;

    private RectF bounds = new RectF();

    /**
     * 作者的话的头像的宽和高
     */
    public static int HEAD_WIDTH = (int) ApplicationInit.appContext.getResources().getDimension(R.dimen.user_head_width);
    public static int HEAD_SIZE = HEAD_WIDTH;
    /**
     * The avatar column width: the head width plus 5 frame dp. Together with BLOCK_GAP it pushes
     * every text block's left margin past the avatar.
     */
    public static int HEAD_BLOCK_WIDTH = HEAD_WIDTH + AppUtils.getFrameDpInt(5);

    public static int BLOCK_GAP = AppUtils.getFrameDpInt(10);

    /**
     * Typesets at once, so data must be non-null; its title, author, content, tag and button
     * fields are read straight away.
     */
    public AuthorWordParagraph(StringBuffer text, ChapterData.AuthorInfo data, AbstractTextTypesetter typesetter, ReadSettings readSettings, int id) {
        super(text);
        this.authorInfo = data;
        new StringBuffer(data.toString());
        typesetLayouts(typesetter);
    }
    
    /**
     * Every block is built on one shared TextPanel whose paint is the typesetter's paint, so the
     * size set just before each block's construction is the size that block is laid out with. The
     * original size is restored at the end, leaving the caller's paint as it found it.
     */
    private void typesetLayouts(AbstractTextTypesetter typesetter) {
        float orignTextSize = typesetter.getPaint().getTextSize();
        typesetter.getPaint().setTextSize(titleTextSize);

        this.contentWidth = typesetter.getWidth();
        if (contentWidth <= 0 && AppConfig.debugLog) {
            Logger.d("typeset width not set！！！！！！！！" + contentWidth);
        }

        if (AppConfig.debugLog) {
            Logger.d("typeset width  " + contentWidth);
        }

        TextPanel.LayoutParams pLayoutParams = new TextPanel.LayoutParams();
        pLayoutParams.width = contentWidth;
        // For example, with left padding p the text starts at p + 10dp + head width + 5dp, which
        // clears the avatar column.
        pLayoutParams.leftMargin = getLeftPadding() + BLOCK_GAP + HEAD_BLOCK_WIDTH;
        pLayoutParams.rightMargin = getRightPadding() + BLOCK_GAP;

        pLayoutParams.topPadding = topPadding;
        pLayoutParams.indent = 0;

        float headerItemSpacing = topPadding;

        // A second typeset reuses the panel through reset instead of allocating a new one.
        if (textPanelLayout == null) {
            textPanelLayout = new TextPanel(typesetter.getPaint(), pLayoutParams);
        } else {
            textPanelLayout.reset(typesetter.getPaint(), pLayoutParams);
        }

        contentBlock = new TitleTextLine(textPanelLayout, authorInfo.title, headerItemSpacing);
        if(!StringUtil.isEmpty(this.authorInfo.authorName)) {
            // The author line is built at content size; the size is then switched back to title
            // size for the blocks that follow.
            textPanelLayout.getPaint().setTextSize(contentTextSize);
            AvatarTextLine avatarLine = new AvatarTextLine(textPanelLayout, authorInfo.authorName, authorInfo.avatar, headerItemSpacing);
            avatarLine.setAvatarInfo(this);
            extraBlock = avatarLine;
            textPanelLayout.getPaint().setTextSize(titleTextSize);
        }

        float panelTextSize = textPanelLayout.getPaint().getTextSize();

        textPanelLayout.getPaint().setTextSize(panelTextSize * UNIT_SCALE);

        // Content is cut at MAX_COMMENT_LENGTH, while the tag (compact) is cut at 70% of it. An
        // empty result means the block is not created.
        String summaryStr = truncateText(authorInfo.content, false);

        if (!StringUtil.isEmpty(summaryStr))
            summaryBlock = new OffsetTextLine(textPanelLayout, summaryStr, headerItemSpacing * SECTION_SPACING_RATIO);

        String tagStr = truncateText(authorInfo.tag, true);
        if (!StringUtil.isEmpty(tagStr)) {
            tagBlock = new OffsetTextLine(textPanelLayout, tagStr, SECTION_SPACING_RATIO * headerItemSpacing);
        }
        textPanelLayout.getPaint().setTextSize(panelTextSize);

        if (!StringUtil.isEmpty(authorInfo.buttonText)) {
            // CR-LF pairs are removed so the button label stays on one line.
            footerBlock = new ClickableTextLine(textPanelLayout, authorInfo.buttonText.replace("\r\n", ""), headerItemSpacing);
        }

        typesetter.getPaint().setTextSize(orignTextSize);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The panel is drawn only when isHidden() returns true.
        if (!isHidden())
            return;

        int alpha = paint.getAlpha();
        // The background and all blocks are drawn at alpha 180; the caller's alpha is restored at
        // the end.
        paint.setAlpha(180);
        try {
            // A new nine-patch is built from the bitmap's chunk on every draw, stretched over the
            // bounds that measureHeight set. Any failure is printed and the text blocks are still
            // drawn.
            NinePatch np = new NinePatch(backgroundBitmap, backgroundBitmap.getNinePatchChunk(), null);
            np.draw(canvas, new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));

        } catch (Throwable e) {
            e.printStackTrace();
        }


        if (contentBlock != null) contentBlock.draw(canvas, paint);
        if (extraBlock != null) extraBlock.draw(canvas, paint);
        if (summaryBlock != null) summaryBlock.draw(canvas, paint);
        if (tagBlock != null) tagBlock.draw(canvas, paint);

        // The button gets the current pressed state just before each draw, so its look follows
        // onPressStart and onPressEnd.
        if (footerBlock != null) {
            ((ClickableTextLine) footerBlock).setPressed(isPressed());
            footerBlock.draw(canvas, paint);
        }
        paint.setAlpha(alpha);
    }

    @Override
    public float getTopOffset() {
        return topOffset;
    }

    @Override
    public float getContentHeight() {
        // Set by measureHeight as bottomOffset minus topOffset; it is 0 before the first measure.
        return extraHeight;
    }

    @Override
    public float measureHeight(float xOffset, float startY, int viewHeight) {
        // A 10dp gap is added before topOffset is recorded, so the gap lies outside the range that
        // isHitAt covers.
        startY += AppUtils.getFrameDpInt(10);//面板上边距离上容器内容区上边

        topOffset = startY;
        // The background rectangle starts at the title's bottom, so the title sits above the panel
        // rather than on it.
        float titleBottom = contentBlock.measureHeight(xOffset, startY, viewHeight);

        // measure the blocks below the title and the button
        float marginL = getLeftPadding();
        float spacing = ApplicationInit.appContext.getResources().getDimension(R.dimen.layoutGap);
        float marginR = contentWidth - getRightPadding();

        float yOffset = titleBottom;
        if (extraBlock != null) {
            yOffset = extraBlock.measureHeight(xOffset, titleBottom, viewHeight);
        }

        if (summaryBlock != null) {
            // The gaps taken from the layoutGap dimension are: one before the summary; three
            // before the tag when a summary exists, otherwise one; and two before the button.
            yOffset += spacing;
            yOffset = summaryBlock.measureHeight(xOffset, yOffset, viewHeight);
        }

        if (tagBlock != null) {
            if (summaryBlock != null) {
                yOffset += spacing * 2;
            }
            yOffset += spacing;
            yOffset = tagBlock.measureHeight(xOffset, yOffset, viewHeight);
        }

        if (footerBlock != null) {
            yOffset += spacing * 2;
            yOffset = footerBlock.measureHeight(xOffset, yOffset, viewHeight);
        }

        // add up to three more gaps as long as they stay inside the view height
        int count = 0;
        float extraOffset = spacing;
        // Up to three more gaps pad the panel's bottom, but only while the result stays below
        // viewHeight. For example, with spacing 8, yOffset 980 and viewHeight 1000 it adds 8 twice
        // to reach 996, then stops because 1004 is not below 1000.
        while (count < 3 && yOffset + extraOffset < viewHeight) {
            count++;
            yOffset += extraOffset;
        }
        bounds.set(marginL, titleBottom, marginR, yOffset);

        if (DEBUG_LOG) {
            Logger.info("作者的话，yOffset:" + yOffset);
            Logger.d("yOffset:" + yOffset + ",drawHeight:" + viewHeight);
        }
        bottomOffset = yOffset;
        // The content height runs from topOffset (after the 10dp gap) to the padded bottom.
        extraHeight = bottomOffset - topOffset;
        return bottomOffset;
    }

    @Override
    protected boolean isTouchInside(float x, float y) {
        // Only the button counts as a touch target; with no button, no touch lands inside.
        if(null == footerBlock) {
        	return false;
        } else {
        	return ((ClickableTextLine)footerBlock).isTouched(x, y);
        }
    }

    @Override
    public boolean isHitAt(int requestOffset, float currentYOffset) {
        // Both ends are inclusive, and requestOffset is not consulted.
        return currentYOffset >= topOffset && currentYOffset <= bottomOffset;
    }

    @Override
    protected void onLongPress(int x, int y) {
        // The jump goes out only when AppUtils.isFrameEnabled returns true for the fixed arguments
        // shown.
        if (!AppUtils.isFrameEnabled(123123, 1500))
            return;
        BookReadReceiver.sendJump(authorInfo.link);
    }

    @Override
    protected void onPressStart() {
        // Triggers a redraw so draw can pass the new pressed state to the button.
        notifyChanged();
    }

    @Override
    protected void onPressEnd() {
        notifyChanged();
    }

    static {
        // This static block runs before the declaration below in text order. Because that
        // declaration has no initializer, the value assigned here is kept.
        LAYOUT_HELPER = new CryptoHelper();
    }

    private static CryptoHelper LAYOUT_HELPER;


    /**
     * Null or empty input returns "". CR-LF pairs are removed first, and only then is the length
     * checked against MAX_COMMENT_LENGTH. With a limit of 100, a 150-character tag (compact)
     * becomes its first 70 characters plus "...", and 150-character content becomes its first 100
     * plus "...". A 90-character text is returned whole in either mode. If 70% rounds down to 0,
     * compact text is returned unchanged.
     */
    public String truncateText(String text, boolean compact) {
        if (TextUtils.isEmpty(text)) return "";

        text = text.replace("\r\n", "");
        int maxLength = text.length();
        if (maxLength > MAX_COMMENT_LENGTH) {
            if (compact) {
                maxLength = MAX_COMMENT_LENGTH * 7 / 10;
                if (maxLength > 0) {
                    text = text.substring(0, maxLength) + "...";
                }
            } else {
                text = text.substring(0, MAX_COMMENT_LENGTH) + "...";
            }
        }
        return text;
    }
    
    /**
     * The copy shares the source's block objects and its bounds RectF, so measuring either object
     * moves the other's background rectangle. The author line is re-pointed at this copy. The
     * TextPanel is not carried over.
     */
    public AuthorWordParagraph(AuthorWordParagraph source) {
    	super(source);
    	this.authorInfo = source.authorInfo;
    	this.text = source.text;
    	this.contentBlock = source.contentBlock;
    	this.extraBlock = source.extraBlock;
    	if(null != this.extraBlock) {
    		((AvatarTextLine) extraBlock).setAvatarInfo(this);
    	}
    	this.summaryBlock = source.summaryBlock;
    	this.tagBlock = source.tagBlock;
    	this.footerBlock = source.footerBlock;
    	this.bounds = source.bounds;
    	this.contentWidth = source.contentWidth;
    	this.payload = source.payload;
    	this.extraHeight = source.extraHeight;
    	this.topOffset = source.topOffset;
    	this.bottomOffset = source.bottomOffset;
    }
    
}
