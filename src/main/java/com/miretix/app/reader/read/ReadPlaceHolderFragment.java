/*
 * Takes over the back button for the reader while showing an empty layout. onInitData registers a
 * back callback tied to this fragment's lifecycle. On back, if the ReaderController host reports
 * open source 1 or 2, the main screen is opened through ReaderLauncher before the activity
 * finishes; otherwise the activity only finishes.
 */
package com.miretix.app.reader.read;

import android.app.Activity;
import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import app.reader.source.ReaderLauncher;

import com.miretix.app.base.BaseFragment;
import com.miretix.reader.R;

import java.util.HashMap;

/**
 * A place hold fragment
 */
public final class ReadPlaceHolderFragment extends BaseFragment {
    private ReaderController readHost;
    private HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onAttach(final Context context) {
        // Without a ReaderController context, readHost stays null and back simply finishes the
        // activity.
        if (context instanceof ReaderController) {
            this.readHost = (ReaderController) context;
        }
        super.onAttach(context);
    }

    @Override
    protected void onInitData() {
        final ComponentActivity componentActivity = this.requireActivity();
        // Enabled from the start (true), so it replaces the default back handling while the
        // fragment is at least started.
        componentActivity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ReaderController host = readHost;
                Integer openMode;
                if (host != null) {
                    openMode = host.getOpenSource();
                } else {
                    openMode = null;
                }
                // A null open source, whether from a missing host or from the host itself, counts
                // as neither 1 nor 2.
                if (openMode != null && openMode.intValue() == 1 || openMode != null && openMode.intValue() == 2) {
                    FragmentActivity fragmentActivity = ReadPlaceHolderFragment.this.getActivity();
                    if (fragmentActivity != null) {
                        ReaderLauncher launcher = ReaderLauncher.instance;
                        launcher.openMain(fragmentActivity);
                    }
                }
                Activity currentActivity = ReadPlaceHolderFragment.this.getActivity();
                if (currentActivity != null) {
                    currentActivity.finish();
                }
            }
        });
    }

    @Override
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public ReadPlaceHolderFragment() {
        super(R.layout.layout_empty);
    }
}
