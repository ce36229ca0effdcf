/*
 * Opens the personal-data detail screen for the favorite meta entry and passes the action
 * parameters through. Both dispatch paths end in onDispatchWithoutView and return 0, and neither
 * calls the base dispatch methods.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;

public class FavoriteNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView webView, ActionData params, ActionHandler handler) {
		return onDispatchWithoutView(params, handler, false);
	}

	@Override
	protected int onDispatchWithoutView(ActionData params, ActionHandler handler, boolean isApi) {
		MetaDetailHelper.Entry entry = MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.favorite);
		MetaDetailHelper.toMetaDeatil(getActivity(), entry, null, params);
		return 0;
	}

	@Override
	public String getActionName() {
		return "favorite";
	}

}
