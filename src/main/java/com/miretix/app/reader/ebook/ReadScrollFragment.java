/*
 * Shows a book as a continuously scrolling list: a RecyclerView built in code, placed inside the
 * readContent container and driven by a ScrollLayoutManager and a ReadingViewAdapter. Reading data
 * and theme changes from the view models refill or restyle the adapter, and the current-page state
 * scrolls the list and updates the page-number and section labels. The adapter's PageEventListener
 * turns pages, toggles scrolling or calls the hosting ReaderController, while a scroll listener
 * reports each new position back to the state model. Views are found through a per-view cache that
 * is cleared when the view is destroyed.
 */
package com.miretix.app.reader.ebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;


import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.ebook.adapter.ReadingViewAdapter;
import com.miretix.app.reader.ebook.data.ReadingContext;
import com.miretix.app.reader.ebook.pageinfo.PageInfoViewModel;
import com.miretix.app.reader.read.ReaderController;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.utils.ScrollLayoutManager;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import kotlin.Lazy;

import java.util.HashMap;

public final class ReadScrollFragment extends BaseFragment {
    /**
     * Assigned only at the end of onInitData; scrollToPage dereferences it, so scrolling needs
     * onInitData to have run.
     */
    private RecyclerView recyclerView;
    /**
     * Stays null when the attaching context is not a ReaderController, and then translation and
     * menu requests are dropped.
     */
    private ReaderController host;
    private HashMap<Integer, View> viewCache;
    private final Lazy bookStateModel = lazyViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final Lazy readSettingModel = lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    private final Lazy pageDataModel = lazyViewModel("TAG_PAGE_DATA_MODEL", PageInfoViewModel.class);
    private final Lazy layoutManager;
    private final Lazy pageAdapter;

    public ReadScrollFragment() {
        super(R.layout.layout_reading_item);
        // Both lazies are built from the host activity on first use and throw if the fragment is
        // not attached yet.
        layoutManager = lazyValue(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            return new ScrollLayoutManager(activity);
        });
        pageAdapter = lazyValue(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            return new ReadingViewAdapter(activity);
        });
    }

    private ReadStateViewModel getBookStateModel() {
        return (ReadStateViewModel) bookStateModel.getValue();
    }

    private ScrollLayoutManager getScrollLayoutManager() {
        return (ScrollLayoutManager) layoutManager.getValue();
    }

    private ReadingViewAdapter getPageAdapter() {
        return (ReadingViewAdapter) pageAdapter.getValue();
    }

    private PageInfoViewModel getPageDataModel() {
        return (PageInfoViewModel) pageDataModel.getValue();
    }

    private ReadSettingsViewModel getReadSettingModel() {
        return (ReadSettingsViewModel) readSettingModel.getValue();
    }

    private void scrollToPage(int position, boolean smooth) {
        // Positions outside the adapter's item range are ignored; inside it, the labels are
        // updated even when the list already sits on that position.
        if (position >= 0 && position < getPageAdapter().getItemCount()) {
            showPageInfo(position);
            // Scrolls only when the layout manager reports a different current position, animating
            // for page-turn taps and jumping for state updates.
            if (getScrollLayoutManager().getCurrentPosition() != position) {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(position);
                } else {
                    recyclerView.scrollToPosition(position);
                }
            }
        }
    }

    private void applyPageData(ReadingContext readingContext) {
        ReadTheme theme = getReadSettingModel().getThemeValue();
        getPageAdapter().setBook(readingContext);
        getPageAdapter().setTheme(theme);
        getPageAdapter().notifyDataSetChanged();
    }

    private void applyTheme(ReadTheme theme) {
        ((FrameLayout) findCachedViewById(R.id.readingBgLayout)).setBackgroundColor(theme.getBackgroundColor());
        if (getPageAdapter().getTheme() != theme) {
            getPageAdapter().setTheme(theme);
            getPageAdapter().notifyDataSetChanged();
        }
    }

    private void showPageInfo(int position) {
        // Reads the current reading data directly; when none has arrived yet, the labels are left
        // as they are.
        ReadingContext readingContext = (ReadingContext) getPageDataModel().getPageData().getValue();
        if (readingContext != null) {
            PageInfo pageInfo = (PageInfo) readingContext.getPageInfos().get(position);
            TextView textPageNumber = (TextView) findCachedViewById(R.id.textPageNumber);
            // Shows a one-based counter over the adapter's item count, so position 4 with 120
            // items gives 5/120.
            textPageNumber.setText(position + 1 + "/" + getPageAdapter().getItemCount());
            // The page's section index selects its name; a null name is shown as an empty string.
            String sectionName = (String) readingContext.getSectionNames().get(pageInfo.getSectionIndex());
            String section = sectionName == null ? "" : sectionName;
            TextView textSection = (TextView) findCachedViewById(R.id.textSection);
            textSection.setText(section);
        }
    }

    /**
     * Needs the fragment attached and its view created, since it reads the activity and looks up
     * readContent through the view cache.
     */
    @Override
    protected void onInitData() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        RecyclerView rcView = new RecyclerView(activity);
        rcView.setLayoutManager(getScrollLayoutManager());
        rcView.setAdapter(getPageAdapter());
        getPageAdapter().setActionListener(new PageEventListener() {
            @Override
            public void onTextSelected(String selectionText) {
                if (host != null) {
                    host.translate(selectionText);
                }
            }

            // 1: previous page, 2: next page, 3: reading menu
            @Override
            public void onPageTurn(int type) {
                // Turns are counted from the layout manager's current position, so on the first
                // page a previous request computes -1 and scrollToPage ignores it.
                int currentPos = getScrollLayoutManager().getCurrentPosition();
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
                getScrollLayoutManager().setScrollEnabled(false);
            }

            @Override
            public void enableUserInput() {
                getScrollLayoutManager().setScrollEnabled(true);
            }
        });
        rcView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at 0, so the first move away from page 0 is reported but staying on page 0 is
            // not.
            private int lastPosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // onScrolled fires many times during a scroll; comparing with lastPosition calls
                // setPage once per position change, for example once when a drag moves from page 3
                // to 4.
                int currentPosition = getScrollLayoutManager().getCurrentPosition();
                if (currentPosition != lastPosition) {
                    getBookStateModel().setPage(currentPosition);
                    lastPosition = currentPosition;
                }
            }
        });
        ((FrameLayout) findCachedViewById(R.id.readContent)).addView(rcView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.recyclerView = rcView;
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
     * it returns null without caching, and a stored null result is retried on the next call.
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
        // Observers skip null values; the current-page observer scrolls without animation, which
        // also refreshes the page-number and section labels.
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
