/*
 * Applies the parent's spans to fixed character ranges instead of parsed tag offsets: each closing
 * fontc tag takes the next range, in the order given to the constructor.
 */
package com.tormelin.html;

import android.text.Editable;

import java.util.ArrayDeque;

public class RangeFontTagHandler extends FontTagHandler {

    // 每个<fontc>标签对应一个区间
    // 比如: <fontc></fontc><fontc></fontc>&nbsp;<fontc><fontc>
    // 应该有3个区间, 一共会有3对(6个)标签.编号可以这么定:
    // <fontc1></fontc1><fontc2></fontc2>&nbsp;<fontc3><fontc3>
    // fontc1, fontc2, fontc3各自对应一个区间
    // 这样, xml叶子节点的顺序, 跟上面说的区间列表顺序是一致的.
    // 所以, 可以用队列结构来实现.

    ArrayDeque<int[]> pendingRanges = new ArrayDeque<>();

    public RangeFontTagHandler(int[]... ranges) {
        for (int[] range : ranges) {
            pendingRanges.add(range);
        }
    }

    @Override
    public void applySpans(Editable output) {
        // Throws NoSuchElementException when more fontc tags close than ranges were given;
        // range[0] is the start and range[1] is the end.
        int[] range = pendingRanges.pop();
        spanStart = range[0];
        spanEnd = range[1];
        super.applySpans(output);
    }
}
