/*
 * Shows the reader's loading screen: a top bar and a main layout tinted from the read-settings
 * theme, with the book title taken from the hosting ReaderController. Views are looked up through
 * findView, which caches each lookup by id until onDestroyView clears the cache. onAttach records
 * the host only when the context implements ReaderController, and onInitEvent reads that field, so
 * the title is observed only when a host was found. A tap on the loading area switches the top bar
 * between shown and hidden.
 */
package com.miretix.app.reader.read;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;


import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.reader.R;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LoadingFragment extends BaseFragment {
    /**
     * Holds the lazily created settings model. It is read only through getReadSettingModel, and
     * the model is built on that first read.
     */
    private final Lazy readSettingModelDelegate;
    static final KProperty[] delegatedProperties;
    private ReaderController readHost;
    private HashMap viewCache;

    static {
        // One entry per lazy property. Index 0 is the read-settings model read by
        // getReadSettingModel.
        final KProperty[] array = new KProperty[1];
        final PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LoadingFragment.class), "_readSettingModel", "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(property);

        array[0] = property;
        delegatedProperties = array;
    }

    {
        this.readSettingModelDelegate = this.lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    }

    private final ReadSettingsViewModel getReadSettingModel() {
        Lazy delegate = this.readSettingModelDelegate;
        final KProperty property = LoadingFragment.delegatedProperties[0];
        return (ReadSettingsViewModel) delegate.getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so the cache is emptied and findView
        // looks them up again in the next view.
        clearViewCache();
    }

    @Override
    public void onAttach(final Context context) {
        // readHost stays null when the context is not a ReaderController, and onInitEvent checks
        // for that.
        if (context instanceof ReaderController) {
            this.readHost = (ReaderController) context;
        }
        super.onAttach(context);
    }

    /**
     * Returns null while the fragment has no view. Otherwise the found view, or a null from
     * findViewById, is stored under its id. A stored null is looked up again on the next call,
     * because get also returns null for it.
     */
    public View findView(final int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View value;
        if ((value = (View) this.viewCache.get(id)) == null) {
            final View root;
            if ((root = this.getView()) == null) {
                return null;
            }
            value = root.findViewById(id);
            this.viewCache.put(id, value);
        }
        return value;
    }

    @Override
    protected void onInitData() {
        ((FrameLayout) this.findView(R.id.mainLayout)).setOnClickListener(view -> {
        });
        ((FrameLayout) this.findView(R.id.layoutLoading)).setOnClickListener(new View.OnClickListener() {
            // Visibility 0 is View.VISIBLE and 8 is View.GONE. A visible top bar is therefore
            // hidden, and a gone or invisible one is shown.
            @Override
            public final void onClick(View view) {
                FrameLayout topbar = (Topbar) LoadingFragment.this.findView(R.id.topbar);
                FrameLayout target;
                int visibility;
                if (topbar.getVisibility() == 0) {
                    target = (Topbar) LoadingFragment.this.findView(R.id.topbar);
                    visibility = 8;
                } else {
                    target = (Topbar) LoadingFragment.this.findView(R.id.topbar);
                    visibility = 0;
                }
                target.setVisibility(visibility);
            }
        });
    }

    @Override
    protected void onInitEvent() {
        this.getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public final void onChanged(ReadTheme theme) {
                if (theme != null) {
                    ((Topbar) LoadingFragment.this.findView(R.id.topbar)).setColors(theme.getIconBackgroundColor(), theme.getIconFontColor(), theme.getIconColor());
                    ((FrameLayout) LoadingFragment.this.findView(R.id.mainLayout)).setBackgroundColor(theme.getBackgroundColor());
                }
            }
        });
        final ReaderController readHost = this.readHost;
        if (readHost != null) {
            // The host may return no LiveData, in which case the title is never set.
            final LiveData titleData = readHost.getBookTitle();
            if (titleData != null) {
                titleData.observe(this, new Observer<String>() {
                    @Override
                    public final void onChanged(String title) {
                        if (title != null) {
                            ((Topbar) LoadingFragment.this.findView(R.id.topbar)).setTitle(title);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public LoadingFragment() {
        super(R.layout.fragment_loading_read);
    }

}
