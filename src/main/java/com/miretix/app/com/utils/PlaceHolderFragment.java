/*
 * Shows the empty layout as a fragment with no behaviour of its own; onDestroyView clears the view
 * cache map if one was ever created.
 */
package com.miretix.app.com.utils;

import com.miretix.app.base.KtFragment;
import com.miretix.reader.R;

import java.util.HashMap;

public final class PlaceHolderFragment extends KtFragment {
    private HashMap viewCache;

    public PlaceHolderFragment() {
        super(R.layout.layout_empty);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
