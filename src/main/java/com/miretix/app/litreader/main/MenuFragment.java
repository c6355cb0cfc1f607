/*
 * Runs the side menu. The four source buttons switch the file source on a shared
 * CoverSettingsViewModel, and the other buttons open other screens or the store listing. Each
 * click that changes something tells the FileListView host captured in onAttach, either at once or
 * after a delay. The highlighted source button is never set by a click. It follows the model's
 * source LiveData, which onInitEvent observes. View lookups go through a per-id cache that
 * onDestroyView empties.
 */
package com.miretix.app.litreader.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.reader.source.model.ShelfTab;
import app.cover.viewmodel.CoverSettingsViewModel;
import app.reader.store.AppSettings;

import com.miretix.android.bookshop.BookShopActivity;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.com.reside.AboutActivity;
import com.miretix.app.com.reside.FeedbackActivity;
import com.miretix.app.com.reside.MarketHelper;
import com.miretix.reader.R;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;

import java.util.HashMap;

public final class MenuFragment extends BaseFragment {
    /**
     * Set in onAttach only when the context implements FileListView. While it is null, every host
     * notification below is skipped.
     */
    private FileListView hostListener;
    /**
     * Maps a view id (boxed Integer) to its view. It is created on the first lookup and emptied by
     * clearViewCache.
     */
    private HashMap viewCache;
    /**
     * Resolved on the first getSourceModel call. RecentFragement requests the same class under the
     * same tag string.
     */
    private final Lazy sourceModelDelegate = lazyViewModel("TAG_FILE_SOURCE_MODEL", CoverSettingsViewModel.class);

    public MenuFragment() {
        super(R.layout.fragment_menu);
    }

    /**
     * Defers notifyHostRefresh by passing 500L to runDelayed. The host is told after the click has
     * started the new screen, not inside the click itself.
     */
    private void scheduleRefresh() {
        runDelayed(500L, () -> {
            notifyHostRefresh();
            return Unit.INSTANCE;
        });
    }

    private CoverSettingsViewModel getSourceModel() {
        return (CoverSettingsViewModel) sourceModelDelegate.getValue();
    }

    private void notifyHostRefresh() {
        final FileListView host = hostListener;
        if (host != null) host.onSelectionStart();
    }

    /**
     * Clears the selected state of all four source buttons, then selects the one that matches
     * source. For example, Recents leaves only btnRecent selected. Any other ShelfTab value
     * reaches default and returns with no button selected.
     */
    private void updateSourceSelection(final ShelfTab source) {
        FrameLayout selectedView;
        ((FrameLayout) findCachedView(R.id.btnAllFile)).setSelected(false);
        ((FrameLayout) findCachedView(R.id.btnRecent)).setSelected(false);
        ((FrameLayout) findCachedView(R.id.btnFavorite)).setSelected(false);
        ((FrameLayout) findCachedView(R.id.btnFolder)).setSelected(false);
        switch (source) {
            case AllFile:
                selectedView = (FrameLayout) findCachedView(R.id.btnAllFile);
                break;
            case Recents:
                selectedView = (FrameLayout) findCachedView(R.id.btnRecent);
                break;
            case Favorite:
                selectedView = (FrameLayout) findCachedView(R.id.btnFavorite);
                break;
            case Folder:
                selectedView = (FrameLayout) findCachedView(R.id.btnFolder);
                break;
            default:
                return;
        }
        selectedView.setSelected(true);
    }

    /**
     * Each source button logs an event, sets the source on the model and notifies the host. The
     * highlight comes later, from the observer registered in onInitEvent.
     */
    @Override
    protected void onInitData() {
        ((LinearLayout) findCachedView(R.id.mainLayout)).setOnClickListener(NoOpClickListener.INSTANCE);
        ((FrameLayout) findCachedView(R.id.btnAllFile)).setOnClickListener((v) -> {
            trackEvent("menu_source_scan", new Pair[0]);
            getSourceModel().setSource(ShelfTab.AllFile);
            notifyHostRefresh();
        });
        ((FrameLayout) findCachedView(R.id.btnRecent)).setOnClickListener((v) -> {
            trackEvent("menu_source_recent", new Pair[0]);
            getSourceModel().setSource(ShelfTab.Recents);
            notifyHostRefresh();
        });
        ((FrameLayout) findCachedView(R.id.btnFavorite)).setOnClickListener((v) -> {
            trackEvent("menu_source_favorite", new Pair[0]);
            getSourceModel().setSource(ShelfTab.Favorite);
            notifyHostRefresh();
        });
        ((FrameLayout) findCachedView(R.id.btnFolder)).setOnClickListener((v) -> {
            trackEvent("menu_source_folder", new Pair[0]);
            // For Folder, the source switch and the host notification run only inside the callback
            // given to requestStoragePermission, not when the button is clicked.
            requestStoragePermission(() -> {
                getSourceModel().setSource(ShelfTab.Folder);
                notifyHostRefresh();
                return Unit.INSTANCE;
            });
        });

        ((FrameLayout) findCachedView(R.id.btnBookShop)).setOnClickListener((v) -> {
            trackEvent("menu_bookshop", new Pair[0]);
            final FragmentActivity activity = getActivity();
            // getActivity is null when the fragment is not attached. This listener and the three
            // launch listeners below then throw instead of starting a screen.
            if (activity == null) {
                throw new NullPointerException();
            }
            startActivity(new Intent(activity, BookShopActivity.class));
            scheduleRefresh();
            // Records that the shop was opened and hides the red dot right away. The visibility
            // check at the end of onInitData then keeps the dot hidden when the menu is built
            // again.
            AppSettings.INSTANCE.setHasBookStoreShow(true);
            findCachedView(R.id.redPointStoreView).setVisibility(View.GONE);
        });
        ((FrameLayout) findCachedView(R.id.btnRate)).setOnClickListener((v) -> {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            // Opens the store listing for the package id, which is passed as a literal string.
            MarketHelper.openGooglePlay(activity, "com.miretix.reader");
            scheduleRefresh();
        });
        ((FrameLayout) findCachedView(R.id.btnAbout)).setOnClickListener((v) -> {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            startActivity(new Intent(activity, AboutActivity.class));
            scheduleRefresh();
        });
        ((FrameLayout) findCachedView(R.id.btnFeedback)).setOnClickListener((v) -> {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            startActivity(new Intent(activity, FeedbackActivity.class));
            scheduleRefresh();
        });
        ((FrameLayout) findCachedView(R.id.btnSetting)).setOnClickListener((v) -> {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            startActivity(new Intent(activity, SettingActivity.class));
            scheduleRefresh();
        });
        // The red dot shows until the book shop has been opened once.
        findCachedView(R.id.redPointStoreView).setVisibility(AppSettings.INSTANCE.getHasBookStoreShow() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so that views from the destroyed hierarchy are not returned after a
        // new view is created.
        clearViewCache();
    }

    @Override
    public void onAttach(final Context context) {
        // The host is taken from the attaching context itself. A context that does not implement
        // FileListView leaves the field unchanged.
        if (context instanceof FileListView) {
            hostListener = (FileListView) context;
        }
        super.onAttach(context);
    }

    // Caches view lookups by id; returns null while the fragment has no view.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A missing entry, or a stored null, leads to a fresh findViewById from the root.
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before the view is created or after it is destroyed there is no root, so null is
            // returned and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null result from findViewById is stored as well. The get-null check above makes
            // the next call look it up again.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    protected void onInitEvent() {
        // The observer is tied to the fragment's lifecycle, so LiveData removes it when the
        // fragment is destroyed. Null sources are ignored.
        getSourceModel().getSourceLiveData().observe(this, new Observer<ShelfTab>() {
            @Override
            public void onChanged(ShelfTab source) {
                if (source != null) {
                    updateSourceSelection(source);
                }
            }
        });
    }

}
