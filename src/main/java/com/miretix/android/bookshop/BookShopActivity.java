package com.miretix.android.bookshop;

import com.miretix.reader.R;

import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.navigation.Navigation;


import com.miretix.app.base.BaseRateLeadActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Hosts the book shop navigation graph and sets a full-screen window with a transparent status
 * bar.
 */
public final class BookShopActivity extends BaseRateLeadActivity {

    private HashMap viewCache;


    public BookShopActivity() {
        super(com.miretix.reader.R.layout.activity_book_shop);
    }

    @Override
    protected void applyStatusBarTheme() {
        Window window = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
        // SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.setSystemUiVisibility(1280);
        // Transparent top bar over the laid-out-behind content; the second colour is dark.
        this.setBarColorResources(com.miretix.reader.R.color.transparent, com.miretix.reader.R.color.color_dark);
    }

    @Override
    protected void initListeners() {
        ((ImageView)this.getCachedView(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
              // Both buttons navigate through the controller of the host with id topFragment,
              // using actions from the navigation graph.
              Navigation
                    .findNavController(BookShopActivity.this, com.miretix.reader.R.id.topFragment)
                    .navigate(com.miretix.reader.R.id.action_global_to_bookSearchFragment);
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
     * Unlike the fragments, there is no root check. A missing id stores null and is looked up
     * again on the next call.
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
