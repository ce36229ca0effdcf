/*
 * Shows the bookshelf's bottom menu: BottomPopup gets the holder and the inflated layout from the
 * two factory methods, and the holder wires the clicks. A click on the root outside the entries
 * closes the popup. The bookstore, file browser and lazy book-search entries each dismiss it and
 * launch their target, but only when AppUtils.isFrameEnabled, keyed by the clicked view's hash
 * code with 2000, allows the click.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.Analytics;
import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.UrlUtils;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.home.Changdu;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ShowInfoBrowserActivity;

public class BookShelfMenu extends BottomPopup<BookShelfMenu.MenuHolder> {

    public BookShelfMenu(Context context) {
        super(context);
    }

    @Override
    protected MenuHolder createViewHolder() {
        return new MenuHolder();
    }

    @Override
    protected View createContentView(Context context) {
        // Inflated without a parent, so layout attributes on the layout's root element are not
        // applied here.
        return LayoutInflater.from(context).inflate(R.layout.common_menu_bookshelf, null);
    }

    public class MenuHolder implements BottomPopupHolder {
        @Override
        public void bind(View root) {
            // Any click that reaches the root rather than being taken by an entry closes the
            // popup.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ViewGroup menu = root.findViewById(R.id.common_main);

            menu.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the click check, so the popup closes even when the check
                    // rejects the click; the other two entries dismiss only after the check
                    // passes.
                    dismiss();

                    if (!AppUtils.isFrameEnabled(v.hashCode(), 2000)) {
                        return;
                    }

                    // Resolves the popup's context to its activity; when there is none, nothing
                    // opens.
                    Activity act = ActivityUtils.getActivity(mContext);

                    if (act == null) {
                        return;
                    }

                    // The bookstore opens only through the parent activity, and only when that
                    // parent is the home class cast to here; otherwise the tap just closes the
                    // menu.
                    Activity parent = act.getParent();
                    if (parent != null && parent instanceof Changdu) {
                        ((Changdu) parent).openBookStoreAfterGuide();
                    }
                }
            });

            menu.findViewById(R.id.bottom_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isFrameEnabled(v.hashCode(), 2000)) {
                        return;
                    }

                    dismiss();

                    Intent intent = new Intent(mContext, FileBrowser.class);
                    mContext.startActivity(intent);
                }
            });

            View lazy = menu.findViewById(R.id.lazy_book);

            // Whether the entry appears at all comes from a boolean resource, while its red badge
            // follows AppUtils.isLazySearchEnabled.
            lazy.setVisibility(ResourceUtil.getBoolean2(R.bool.show_lazy_search_book) ? View.VISIBLE : View.GONE);

            lazy.findViewById(R.id.red_layer).setVisibility(AppUtils.isLazySearchEnabled() ? View.VISIBLE : View.GONE);

            lazy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AppUtils.isFrameEnabled(v.hashCode(), 2000)) {
                        return;
                    }

                    dismiss();

                    Intent intent = new Intent(mContext, ShowInfoBrowserActivity.class);
                    intent.putExtra("slide_to_exit", false);
                    intent.putExtra("layout_to_refresh_enable", false);
                    intent.putExtra("code_visit_url",
                            UrlUtils.signUrl(AppConfig2.lazyBookUrl));
                    Analytics.logEventWithValue(mContext, "10045", "书架_懒人找书");

                    mContext.startActivity(intent);

                    // Clears the lazy-book flag before the shelf refresh and before the badge
                    // visibility is read again, so both run after the change.
                    AppUtils.setLazyBook(false);

                    // Only a BookShelfActivity context can be refreshed; other hosts skip this
                    // step.
                    if (mContext instanceof BookShelfActivity) {
                        ((BookShelfActivity) mContext).refreshShelf(true);
                    }

                    v.findViewById(R.id.red_layer).setVisibility(AppUtils.isLazySearchEnabled() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
