/*
 * Hosts the bookshop's navigation graph in the topFragment container and routes the top-bar
 * buttons to the search, downloads and shelf destinations. As BookFinder it looks books up in the
 * catalogue model held in its own store. As BookCallback it handles shelf taps and the shelf's add
 * tile for BookShelfFragment, which picks up these roles when attached. Views are found through a
 * lazily filled id cache.
 */
package com.miretix.android.bookshop;

import com.miretix.reader.R;

import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import app.book.format.BookFormat;
import app.reader.source.ReaderLauncher;

import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.BookshelfItem;
import com.miretix.android.bookshop.detail.BookInfoViewModel;
import com.miretix.app.base.AppViewModelFactory;

import java.io.File;


import com.miretix.app.base.BaseRateLeadActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BookShopActivity extends BaseRateLeadActivity implements BookFinder, BookCallback {

    private HashMap viewCache;


    public BookShopActivity() {
        super(com.miretix.reader.R.layout.activity_book_shop);
    }

    /**
     * Lets the layout extend under the status bar with stable insets, then passes a transparent
     * and a dark color resource to setBarColorResources.
     */
    @Override
    protected void applyStatusBarTheme() {
        Window window = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.setBarColorResources(com.miretix.reader.R.color.transparent, com.miretix.reader.R.color.color_dark);
    }

    @Override
    protected void initListeners() {
        ((ImageView)this.getCachedView(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
            // The destination depends on the current screen; see searchAction.
            public final void onClick(View v) {
              Navigation
                    .findNavController(BookShopActivity.this, com.miretix.reader.R.id.topFragment)
                    .navigate(searchAction());
            }
        });
        ((ImageView)this.getCachedView(R.id.btnDownloads)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
              Navigation.findNavController(BookShopActivity.this, com.miretix.reader.R.id.topFragment)
                    .navigate(com.miretix.reader.R.id.action_global_to_downloadFragment);
            }
        });
    }

    /**
     * The search button searches the shelf while the shelf is open, else the catalogue.
     */
    private int searchAction() {
        // With no current destination the id falls back to 0, which matches neither shelf id, so
        // the catalogue search is chosen.
        NavDestination current = Navigation.findNavController(this, R.id.topFragment).getCurrentDestination();
        int id = current != null ? current.getId() : 0;
        // A shelf search already on screen also counts as the shelf, so the button opens another
        // shelf search there.
        return id == R.id.bookShelfFragment || id == R.id.shelfSearchFragment
                ? R.id.action_global_to_shelfSearchFragment : R.id.action_global_to_bookSearchFragment;
    }

    @Override
    protected void initData() {
        ((ImageView) this.getCachedView(R.id.btnShelf)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Navigation.findNavController(BookShopActivity.this, R.id.topFragment)
                        .navigate(R.id.action_global_to_bookShelfFragment);
            }
        });
    }

    /**
     * The shelf's shop books, looked up in the catalogue the shop has loaded.
     */
    @Override
    public BookInfo findBook(String id) {
        // Builds a provider on each call; the activity's store hands back the same model for this
        // key every time, so repeated lookups share one catalogue.
        return new ViewModelProvider(this, AppViewModelFactory.INSTANCE)
                .get("MODEL_BOOK_INFO", BookInfoViewModel.class).findBook(id);
    }

    /**
     * A shop book opens its detail screen; a local file opens in the reader.
     */
    @Override
    public void onBookSelected(BookshelfItem book) {
        // A store item whose id findBook does not resolve gives null, and the tap is ignored. Any
        // other item is opened from its file path, with the format chosen from that file.
        if (book instanceof BookshelfItem.StoreItem) {
            BookInfo info = findBook(((BookshelfItem.StoreItem) book).getBookId());
            if (info != null) {
                BookDetailActivity.Companion.start(this, info);
            }
        } else {
            ReaderLauncher.instance.openPath(this, book.getFile(), BookFormat.Companion.fromFile(new File(book.getFile())), 0);
        }
    }

    /**
     * The shelf's add tile: back to the catalogue, where a book is picked and added.
     */
    @Override
    public void reset() {
        // inclusive false keeps the placeholder and pops everything above it; if the placeholder
        // is not on the back stack, nothing is popped.
        Navigation.findNavController(this, R.id.topFragment).popBackStack(R.id.shopPlaceHolderFragment, false);
    }

    /**
     * Caches findViewById results by id with no root check; a null result is stored but looked up
     * again on the next call, since the second map read then returns null as well.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        if ((View)this.viewCache.get(id) == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return (View)this.viewCache.get(id);
    }

    
}
