/*
 * KtFragment subclass with its own view cache field, cleared through the overridden clearViewCache
 * when the view is destroyed.
 */
package com.miretix.app.base;

import java.util.HashMap;

public abstract class BaseFragment extends KtFragment {

    public BaseFragment(int layoutId) {
        super(layoutId);
    }

    private HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
