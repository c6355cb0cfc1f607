/*
 * Shows a book one page per item in a ViewPager2, filled by a PageNumberAdapter and animated by a
 * PageTransformer. Three view models drive it: new reading data and theme changes refill or
 * refresh the adapter, the turn style sets the transformer mode, and the current-page state moves
 * the pager. The adapter reports taps and selections back through a PageEventListener, which turns
 * pages, toggles swiping or calls the hosting ReaderController, and pager selections are written
 * back to the state model. Views are looked up through a per-view cache that is cleared when the
 * view is destroyed.
 */
package com.miretix.app.reader.ebook;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;


import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.ebook.adapter.PageNumberAdapter;
import com.miretix.app.reader.ebook.cover.PageTransformer;
import com.miretix.app.reader.ebook.data.ReadingContext;
import com.miretix.app.reader.ebook.pageinfo.PageInfoViewModel;
import com.miretix.app.reader.read.ReaderController;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.TurnStyle;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import kotlin.Lazy;

import java.util.HashMap;

public final class ReadPageFragment extends BaseFragment {
    /**
     * Set only when the attaching context implements ReaderController; otherwise it stays null and
     * translation and menu requests are dropped.
     */
    private ReaderController host;
    private HashMap<Integer, View> viewCache;
    private final Lazy bookStateModel = lazyViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final Lazy readSettingModel = lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    private final Lazy pageDataModel = lazyViewModel("TAG_PAGE_DATA_MODEL", PageInfoViewModel.class);
    private final Lazy pageAdapter;
    private final PageTransformer pageTransformer;

    public ReadPageFragment() {
        super(R.layout.fragment_read_page);
        // Built on first use from the host activity, so touching the adapter before the fragment
        // is attached throws here.
        pageAdapter = lazyValue(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            return new PageNumberAdapter(activity);
        });
        pageTransformer = new PageTransformer();
    }

    private ReadStateViewModel getBookStateModel() {
        return (ReadStateViewModel) bookStateModel.getValue();
    }

    private PageNumberAdapter getPageAdapter() {
        return (PageNumberAdapter) pageAdapter.getValue();
    }

    private PageInfoViewModel getPageDataModel() {
        return (PageInfoViewModel) pageDataModel.getValue();
    }

    private ReadSettingsViewModel getReadSettingModel() {
        return (ReadSettingsViewModel) readSettingModel.getValue();
    }

    private void scrollToPage(int position, boolean smooth) {
        // Out-of-range positions are ignored, so a request for the page before index 0 or past the
        // last item does nothing.
        if (position >= 0 && position < getPageAdapter().getItemCount()) {
            ViewPager2 pager = (ViewPager2) findCachedViewById(R.id.viewPager);
            // Skips setCurrentItem when the pager already shows the requested page, so a page
            // update matching the pager's position causes no extra scroll or callback.
            if (pager.getCurrentItem() != position) {
                ((ViewPager2) findCachedViewById(R.id.viewPager)).setCurrentItem(position, smooth);
            }
        }
    }

    private void applyPageData(ReadingContext readingContext) {
        // The theme is read at this moment so the book and the theme both reach the adapter before
        // one full refresh.
        ReadTheme theme = getReadSettingModel().getThemeValue();
        getPageAdapter().setBook(readingContext);
        getPageAdapter().setTheme(theme);
        getPageAdapter().notifyDataSetChanged();
    }

    private void applyPageTurn(TurnStyle turnStyle) {
        // Vertical returns before the transformer is touched, so the transformer keeps whatever
        // mode it had.
        if (turnStyle == TurnStyle.Vertical) {
            return;
        }
        // Transformer mode: 2 for Alpha, 1 for TurnOver, 0 otherwise
        int mode = 1;
        PageTransformer transformer;
        switch (turnStyle) {
            // Alpha sets mode 2 and then falls through into TurnOver, which only picks the
            // transformer, so the 2 is kept; TurnOver on its own keeps the initial 1.
            case Alpha:
                mode = 2;
            case TurnOver:
                transformer = this.pageTransformer;
                break;
            default:
                transformer = this.pageTransformer;
                mode = 0;
                break;
        }
        transformer.setMode(mode);
    }

    private void applyTheme(ReadTheme theme) {
        // Compared by reference, so the adapter is refreshed only when a different theme object
        // arrives.
        if (getPageAdapter().getTheme() != theme) {
            getPageAdapter().setTheme(theme);
            getPageAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Every view access here goes through findCachedViewById, so this needs the fragment's view to
     * exist already.
     */
    @Override
    protected void onInitData() {
        getPageAdapter().setActionListener(new PageEventListener() {
            @Override
            public void onTextSelected(String text) {
                if (host != null) {
                    host.translate(text);
                }
            }

            // 1: previous page, 2: next page, 3: reading menu
            @Override
            public void onPageTurn(int type) {
                ViewPager2 pager = (ViewPager2) findCachedViewById(R.id.viewPager);
                int currentPos = pager.getCurrentItem();
                // Previous and next go through scrollToPage, so on the first page a previous
                // request computes -1 and is ignored, and likewise one past the last item.
                switch (type) {
                    case 1:
                        scrollToPage(currentPos - 1, true);
                        break;
                    case 2:
                        scrollToPage(currentPos + 1, true);
                        break;
                    case 3:
                        if (host != null) {
                            host.showReadMenu();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void disableUserInput() {
                ViewPager2 pager = (ViewPager2) findCachedViewById(R.id.viewPager);
                pager.setUserInputEnabled(false);
            }

            @Override
            public void enableUserInput() {
                ViewPager2 pager = (ViewPager2) findCachedViewById(R.id.viewPager);
                pager.setUserInputEnabled(true);
            }
        });
        ((ViewPager2) findCachedViewById(R.id.viewPager)).registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        // Reports each newly selected page to the reading-state model, whether it
                        // was reached by swipe, by tap or by setCurrentItem.
                        getBookStateModel().setPage(position);
                    }
                });
        ViewPager2 pager = (ViewPager2) findCachedViewById(R.id.viewPager);
        pager.setAdapter(getPageAdapter());
        ((ViewPager2) findCachedViewById(R.id.viewPager)).setPageTransformer(pageTransformer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache keeps a recreated view from being handed views of the destroyed
        // hierarchy.
        clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof ReaderController) {
            host = (ReaderController) context;
        }
        super.onAttach(context);
    }

    /**
     * Returns the cached view for an id, or finds it under getView() and stores it; with no view
     * it returns null without caching. A lookup that finds nothing stores null, which the next
     * call treats as a miss and retries.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        HashMap<Integer, View> cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    protected void onInitEvent() {
        // Each observer ignores null values; the current-page observer moves the pager without
        // animation.
        getPageDataModel().getPageData().observe(this, new Observer<ReadingContext>() {
            @Override
            public void onChanged(ReadingContext readingContext) {
                if (readingContext != null) {
                    applyPageData(readingContext);
                }
            }
        });
        getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public void onChanged(ReadTheme theme) {
                if (theme != null) {
                    applyTheme(theme);
                }
            }
        });
        getBookStateModel().getStyleLiveData().observe(this, new Observer<TurnStyle>() {
            @Override
            public void onChanged(TurnStyle turnStyle) {
                if (turnStyle != null) {
                    applyPageTurn(turnStyle);
                }
            }
        });
        getBookStateModel().getCurrentPageLiveData().observe(this, new Observer<PageInfo>() {
            @Override
            public void onChanged(PageInfo pageInfo) {
                if (pageInfo != null) {
                    scrollToPage(pageInfo.getPageIndex(), false);
                }
            }
        });
    }
}
