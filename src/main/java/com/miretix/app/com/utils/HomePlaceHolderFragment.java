package com.miretix.app.com.utils;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.miretix.app.base.BaseActivity;
import com.miretix.app.base.KtFragment;
import com.miretix.reader.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Fragment showing only the empty layout that takes over the back button while its lifecycle is
 * active.
 */
public final class HomePlaceHolderFragment extends KtFragment {
    private HashMap viewCache;

    @Override
    protected void onInitData() {
        final ComponentActivity activity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // With this fragment as lifecycle owner, the callback is removed when the fragment is
        // destroyed; until then a back press sends the app home instead of the default back
        // handling.
        activity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ((BaseActivity) activity).goHome();
            }
        });
    }

    public HomePlaceHolderFragment() {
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
        if(cache != null) {
            cache.clear();
        }
    }
}
