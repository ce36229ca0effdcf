/*
 * Lays out one chapter on a TextPanel2. It reads every paragraph from the chapter and measures the
 * title, but places paragraphs only when the last one is a PayPanelItem. In that case the pay
 * panel's top offset bounds the text: paragraphs are measured and added from the title's end until
 * they reach it, and then the panel itself is added. Any error, including a failed cast, is
 * reported through PageManager rather than thrown.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Paint;

import com.tormelin.bookread.text.listener.PageManager;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.readfile.PayPanelItem;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.readfile.RubyTextLine;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.setting.ReadSettings;

import java.util.ArrayList;
import java.util.List;

public class PageLoader {
    /**
     * 布局整个章节内容
     *
     * @param context  上下文环境
     * @param panel    渲染布局的页面控件
     * @param chapter  用于提供章节数据的输入流
     * @param tf       用于文字排版布局
     * @param paint    渲染画笔
     * @param paddingY Y轴上面的空隙
     */
	public static void layoutChapter(Context context, final TextPanel2 panel, final ChapterItem chapter, final AbstractTextTypesetter tf, Paint paint, float paddingY) {
        try {
            float y;

            // 指示下面的操作都是以第一页开始
            chapter.seek(0, true);
            panel.setFirstPosition(0);

            List<ReadPage> paragraphs = new ArrayList<ReadPage>();

            ReadPage titleParagraph = ReadPage.createPlainPage(new StringBuffer(panel.pageData.chapterName), tf);
            // measureParagraph returns the y where the next paragraph starts, so y begins just
            // below the title.
            y = panel.measureParagraph(titleParagraph, paddingY, paint);
            // Reads paragraphs until createPage returns null; those holding only whitespace are
            // dropped.
            while (true) {
                ReadPage paragraph = (ReadPage.createPage(chapter, tf, ReadSettings.getInstance(),
                        chapter.getBookInfo().getChapterId(), "", 0, -1L, context));
                if (paragraph == null) {
                    break;
                }

                if (!StringUtil.isEmpty(paragraph.getChapterData().toString().trim())) {
                    paragraphs.add(paragraph);
                }
            }

            int count = paragraphs.size();
            // An empty chapter shows only its title.
            if (count == 0) {
                panel.addParagraph(titleParagraph);
                return;
            }

            ReadPage last = paragraphs.get(count - 1);

            // 只在最后一段是 PayPanelItem 时排版
            if (last instanceof PayPanelItem) {
                ViewPage payParagrah = ((PayPanelItem) last);
                // Measured from the title's end; the panel's top offset then serves as the height
                // limit for the text above it.
                panel.measureParagraph(payParagrah, y, paint);

                int maxHeight = (int) payParagrah.getTopOffset();
                int oldMaxWidth = panel.getMaxWidth();
                panel.setMaxWidth(maxHeight);
                panel.setPaddingTop(paddingY);
                // The title only where it ends above the panel: a panel reaching up into it leaves
                // it out.
                if (((RubyTextLine) titleParagraph).getUnderlineY() <= maxHeight) {
                    panel.addParagraph(titleParagraph);
                }
                if (maxHeight > 0) {
                    // Example: the title ends at y 120 and the panel top is 800. Paragraphs from
                    // index 0 are added, each measured from the previous end, and the one that
                    // crosses 800 is still added before the loop stops. The pay panel, the last
                    // entry, is never part of this loop.
                    for (int i = 0; i < count - 1 && y < maxHeight; i++) {
                        ReadPage paragraph = paragraphs.get(i);
                        y = panel.measureParagraph(paragraph, y, paint);
                        panel.addParagraph(paragraph);

                        if (y >= maxHeight) {
                            break;
                        }
                    }
                }

                // The saved limit is passed on before the pay panel is added, and restored
                // afterwards.
                panel.setRemainingSpace(oldMaxWidth);
                panel.addParagraph(payParagrah);
                panel.setMaxWidth(oldMaxWidth);
            } else {
                // Without a pay panel only the title is added; the collected paragraphs are not
                // placed by this method.
                panel.addParagraph(titleParagraph);
            }

        } catch (Throwable e) {
            PageManager.reportChapterError(e, panel.getPageData());
        }
    }

}
