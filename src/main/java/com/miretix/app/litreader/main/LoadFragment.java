/*
 * Shows the load-main layout and gives its root a click listener that does nothing, so taps on
 * empty space stop at this fragment. Found views are cached by id, and the cache is cleared when
 * the view is destroyed.
 */
package com.miretix.app.litreader.main;

import android.view.View;
import android.widget.FrameLayout;


import com.miretix.app.base.BaseFragment;
import com.miretix.reader.R;

import java.util.HashMap;

public final class LoadFragment extends BaseFragment {

    private HashMap viewCache;

    public LoadFragment() {
        super(R.layout.fragment_load_main);
    }

    @Override
    protected void onInitData() {
        // Expects mainLayout in the inflated view; a null result here would throw on the next
        // call.
        FrameLayout layout = (FrameLayout) this.findCachedView(R.id.mainLayout);
        layout.setOnClickListener(LoadNoOpClickListener.INSTANCE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Same id lookup as elsewhere: check the cache, then the root view, and return null while
     * there is no view.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }
}
