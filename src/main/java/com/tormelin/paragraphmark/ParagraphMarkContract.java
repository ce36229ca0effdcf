/*
 * Groups the empty view, model and presenter interfaces that ParagraphMarkActivity and
 * ParagraphMarkPresenterImpl build on.
 */
package com.tormelin.paragraphmark;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.mvp.Model;

public class ParagraphMarkContract {
    interface ParagraphMarkView extends MvpView {
    }

    interface ParagraphMarkCallback extends Model {
    }

    interface ParagraphMarkPresenter extends Presenter {
    }
}
