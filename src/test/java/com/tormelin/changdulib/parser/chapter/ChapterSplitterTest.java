/*
 * Splits a small UTF-8 novel on chapter titles and checks which lines count as titles, the byte
 * offset of each and the progress the splitter reports to a handler on the main looper.
 */
package com.tormelin.changdulib.parser.chapter;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormelin.changdulib.io.RandomFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChapterSplitterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsChapterTitlesWithTheirOffsets() throws Exception {
        // The two titles use a Chinese and an Arabic numeral; the line with 第三章 in its middle and
        // the line with 卷, not one of the given characters, are not titles.
        String text = "序\n第一章 出发\n天亮了。\n这不是第三章的标题\n第2回 归来\n第三卷开始\n";
        File f = tmp.newFile("novel.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        final List<Integer> progress = new ArrayList<>();
        ChapterSplitter splitter = new ChapterSplitter(new RandomFile(f.getPath(), "r"), 0, new char[] {'章', '回'});
        splitter.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add(msg.what);
            }
        });

        ArrayList<ChapterSplitter.ChapterInfo> chapters = splitter.split();
        // Progress messages are posted to the main looper, so they reach the list only once it is
        // idled after split returns.
        ShadowLooper.idleMainLooper();

        assertEquals(2, chapters.size());
        assertEquals("第一章 出发", chapters.get(0).title);
        // The first title starts after "序\n", 3 + 1 = 4 bytes in UTF-8.
        assertEquals("序\n".getBytes("UTF-8").length, chapters.get(0).offset);
        assertEquals("第2回 归来", chapters.get(1).title);
        assertEquals(78, (int) progress.get(progress.size() - 1));

        // Only the characters code selects count: bit 1 is '回'.
        assertEquals(1, new ChapterSplitter(new RandomFile(f.getPath(), "r"), 2, new char[] {'章', '回'}).split().size());
    }
}
