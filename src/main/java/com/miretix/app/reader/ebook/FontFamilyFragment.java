/*
 * Lets the reader choose a font from all ReaderFont values. onInitData fills a FontAdapter with
 * one item per font, wires the back, Done and item clicks, and preselects the font stored in
 * ReadSettingsViewModel. onInitEvent restyles the views each time the theme live data changes.
 * Tapping an item only moves the adapter's selection. Done compares the selection with the stored
 * font id and, when they differ, loads the typeface on a background handler through
 * FontLoadCallback, whose posted actions finish the change. View lookups go through a cache that
 * onDestroyView clears.
 */
package com.miretix.app.reader.ebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.thread.BackgroundThread;
import app.font.ReaderFont;

import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.ebook.adapter.FontAdapter;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.reader.R;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;

public final class FontFamilyFragment extends BaseFragment {
    static final KProperty[] delegatedProperties;
    /**
     * Built on first getAdapter call from the current activity, so it can only be first reached
     * while the fragment is attached.
     */
    private final Lazy adapter;
    /**
     * Resolved lazily through lazyViewModel under the key TAG_READ_SETTING_MODEL; it holds the
     * stored font id and the theme.
     */
    private final Lazy readSettingModel;
    private HashMap viewCache;

    static {
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl settingModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FontFamilyFragment.class), "_readSettingModel",
                "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(settingModelProperty);
        properties[0] = settingModelProperty;
        PropertyReference1Impl adapterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FontFamilyFragment.class), "_adapter",
                "get_adapter()Lcom/miretix/app/reader/ebook/adapter/FontFamilyAdapter;");
        Reflection.property1(adapterProperty);
        properties[1] = adapterProperty;
        delegatedProperties = properties;
    }

    public FontFamilyFragment() {
        super(R.layout.fragment_font_family);
        this.readSettingModel = lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
        final class AdapterFactory extends Lambda<FontAdapter> implements Function0<FontAdapter> {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final FontAdapter invoke() {
                // With no activity, the factory throws instead of building an adapter.
                FragmentActivity activity = FontFamilyFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                return new FontAdapter(activity);
            }
        }
        this.adapter = lazyValue(new AdapterFactory());
    }

    private final FontAdapter getAdapter() {
        return (FontAdapter) this.adapter.getValue();
    }

    /**
     * Package-visible so that FontLoadSuccessAction can store the new font id.
     */
    final ReadSettingsViewModel getReadSettingModel() {
        return (ReadSettingsViewModel) this.readSettingModel.getValue();
    }

    /**
     * The nav controller is found from mainLayout, so this needs the fragment's view to exist.
     */
    final void navigateUp() {
        Navigation.findNavController((LinearLayout) findCachedViewById(R.id.mainLayout)).navigateUp();
    }

    /**
     * Leaves the screen at once when nothing is selected or the selection is already the stored
     * font. Otherwise it starts a load and leaves the screen only later, from the success action.
     */
    private final void applyFontChange() {
        FontAdapter.FontItem selectedItem = getAdapter().getSelectedItem();
        if (selectedItem == null) {
            navigateUp();
            return;
        }
        ReaderFont fontType = selectedItem.getFontType();
        // For example, with font id 3 stored, picking the font with id 3 just navigates up, while
        // any other id starts a load.
        if (fontType.getId() != getReadSettingModel().getFontIdValue()) {
            notifyHostReady();
            // The load runs on the BackgroundThread handler. FontLoadCallback posts the outcome
            // back to this fragment, and both outcome actions call dismissLoading after
            // notifyHostReady has run here.
            fontType.loadTypeface(new FontLoadCallback(this, fontType), BackgroundThread.INSTANCE.getHandler());
            return;
        }
        navigateUp();
    }

    /**
     * Moves the selection, then refreshes every row so that the old and new selections both
     * redraw.
     */
    private final void applyReaderFont(ReaderFont readerFont) {
        getAdapter().selectFontType(readerFont);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Colours the background, top bar and Done icon from the theme, then gives the theme to the
     * adapter and redraws all rows.
     */
    private final void applyTheme(ReadTheme readTheme) {
        ((LinearLayout) findCachedViewById(R.id.mainLayout)).setBackgroundColor(readTheme.getBackgroundColor());
        ((Topbar) findCachedViewById(R.id.topbar)).setColors(readTheme.getIconBackgroundColor(), readTheme.getIconFontColor(), readTheme.getIconColor());
        ((ImageView) findCachedViewById(R.id.imgDone)).setColorFilter(readTheme.getIconColor());
        getAdapter().setTheme(readTheme);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets up clicks on the background, back, Done and items. The no-op listener on mainLayout
     * makes that layout clickable, so taps on empty space are handled there instead of passing to
     * views behind it.
     */
    @Override
    protected void onInitData() {
        ((LinearLayout) findCachedViewById(R.id.mainLayout)).setOnClickListener(NoOpClickListener.INSTANCE);
        final class BackAction extends Lambda implements Function1 {
            BackAction() {
                super(1);
            }

            @Override
            public Object invoke(Object view) {
                invoke((View) view);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                navigateUp();
            }
        }
        ((Topbar) findCachedViewById(R.id.topbar)).setBackListener(new BackAction());
        ((LinearLayout) findCachedViewById(R.id.btnDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                applyFontChange();
            }
        });
        FontAdapter adapter = getAdapter();
        // Every ReaderFont becomes an unselected item, in enum order; the stored font is selected
        // further down.
        ReaderFont[] readerFonts = ReaderFont.values();
        ArrayList arrayList = new ArrayList(readerFonts.length);
        for (ReaderFont readerFont : readerFonts) {
            arrayList.add(new FontAdapter.FontItem(readerFont, false));
        }
        adapter.setItems(arrayList);
        final class ItemClickAction extends Lambda implements Function1 {
            ItemClickAction() {
                super(1);
            }

            @Override
            public Object invoke(Object item) {
                invoke((FontAdapter.FontItem) item);
                return Unit.INSTANCE;
            }

            public final void invoke(FontAdapter.FontItem it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                applyReaderFont(it.getFontType());
            }
        }
        // An item click only changes the highlighted font; nothing is saved until Done.
        getAdapter().setItemClickListener(new ItemClickAction());
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycleView");
        // The layout manager and adapter need the activity; without one, this method throws after
        // the adapter has its items.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(R.id.recycleView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "recycleView");
            recyclerView2.setAdapter(getAdapter());
            // The stored value goes through findById; an unknown id gives SystemDefault.
            applyReaderFont(ReaderFont.companion.findById(getReadSettingModel().getFontIdValue()));
            // Logged once per onInitData, after the list is shown with the stored font selected.
            trackEvent("font_list_show", new Pair[0]);
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed view, so they are dropped, and the next view is
        // looked up fresh.
        clearViewCache();
    }

    @Override
    protected void onInitEvent() {
        // Observing with the fragment as lifecycle owner; a null theme is ignored.
        getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public final void onChanged(ReadTheme readTheme) {
                if (readTheme != null) {
                    applyTheme(readTheme);
                }
            }
        });
    }

    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        // Before the view exists this returns null without caching anything, so a later call after
        // the view is created still finds the real view.
        View root = getView();
        if (root == null) {
            return null;
        }
        View findViewById = root.findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), findViewById);
        return findViewById;
    }

    /**
     * Called from onDestroyView; an absent cache is left as it is.
     */
    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
