/*
 * Supplies three page layers; ScrollPager draws them as current, previous and next page.
 */
package com.tormelin.reader.layer;

import com.tormelin.pageswitch.PageLayer;

public interface PageLayers extends Repaintable {

    PageLayer getHeaderLayer();
    PageLayer getContentLayer();
    PageLayer getFooterLayer();

    @Override
    void invalidate();
}
