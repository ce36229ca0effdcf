/*
 * Presenter for the paragraph comment screen: it hands the view to BasePresenter and builds a new
 * ParagraphMarkModelImpl each time createModel runs.
 */
package com.tormelin.paragraphmark;

import com.tormelin.mvp.BasePresenter;

public class ParagraphMarkPresenterImpl extends BasePresenter<ParagraphMarkContract.ParagraphMarkView, ParagraphMarkContract.ParagraphMarkCallback> implements ParagraphMarkContract.ParagraphMarkPresenter {
    public ParagraphMarkPresenterImpl(ParagraphMarkContract.ParagraphMarkView view) {
        super(view);
    }

    @Override
    public ParagraphMarkContract.ParagraphMarkCallback createModel() {
        return new ParagraphMarkModelImpl();
    }
}
