/*
 * Shows a settings page where the user picks one of the supported languages and confirms it with a
 * done button. onInitData fills a LangAdapter with one unselected item per supported language and
 * highlights the language currently held by ReadSettingsViewModel. Row taps go to applyLanguage,
 * which only moves the highlight. The choice is written back to the view model only by
 * saveAndGoBack, so leaving through the top bar's back arrow discards it. Theme changes from the
 * same view model recolour the page and the list, and views are found through a per-view cache
 * that onDestroyView empties.
 */
package com.miretix.android.translate.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.android.translate.page.adapter.LangAdapter;
import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.lang.Language;

import java.util.ArrayList;
import java.util.HashMap;

public final class LangSettingFragment extends BaseFragment {

    /**
     * Maps a view id to the view found under getView(). findCachedViewById fills it lazily, and
     * onDestroyView empties it so it does not keep views from a destroyed layout.
     */
    private HashMap<Integer, View> viewCache;
    private final Lazy readSettingModel = lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    private final Lazy adapter;

    public LangSettingFragment() {
        super(R.layout.fragment_lang_setting);
        // The adapter is built on the first getAdapter call because it needs the host activity as
        // its context. If the fragment is not attached at that moment, getActivity is null and
        // throwNpe raises a NullPointerException.
        adapter = lazyValue(new Function0<LangAdapter>() {
            @Override
            public LangAdapter invoke() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                return new LangAdapter(activity);
            }
        });
    }

    private LangAdapter getAdapter() {
        return (LangAdapter) adapter.getValue();
    }

    private ReadSettingsViewModel getReadSettingModel() {
        return (ReadSettingsViewModel) readSettingModel.getValue();
    }

    @Override
    protected void onInitData() {
        // Consume clicks on the background so they do not reach the views below
        ((LinearLayout) findCachedViewById(R.id.mainLayout)).setOnClickListener(NoOpClickListener.INSTANCE);

        ((Topbar) findCachedViewById(R.id.topbar)).setBackListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Navigation.findNavController((LinearLayout) findCachedViewById(R.id.mainLayout)).navigateUp();
                return Unit.INSTANCE;
            }
        });
        ((LinearLayout) findCachedViewById(R.id.btnDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndGoBack();
            }
        });

        LangAdapter langAdapter = getAdapter();
        Iterable<Language> languages = Language.lookup.supported();
        // Pre-sizes the list to the number of languages when supported() returns a Collection, and
        // to 10 otherwise.
        ArrayList<LangAdapter.LangItem> langItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(languages, 10));
        for (Language language : languages) {
            // Every item starts unselected; applyLanguage sets the highlight at the end of this
            // method.
            langItems.add(new LangAdapter.LangItem(language, false));
        }
        langAdapter.setItems(langItems);
        // Tapping a row only moves the highlight; nothing is stored until the done button runs
        // saveAndGoBack.
        getAdapter().setOnItemClickListener(new Function1<LangAdapter.LangItem, Unit>() {
            @Override
            public Unit invoke(LangAdapter.LangItem it) {
                applyLanguage(it.getLang());
                return Unit.INSTANCE;
            }
        });

        RecyclerView recycleView = (RecyclerView) findCachedViewById(R.id.recycleView);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        recycleView.setLayoutManager(new LinearLayoutManager(activity));
        recycleView.setAdapter(getAdapter());

        // Runs after the adapter is attached, so the saved language is highlighted and
        // notifyDataSetChanged redraws the list with it.
        applyLanguage(getReadSettingModel().getLanguageValue());
    }

    @Override
    protected void onInitEvent() {
        // The fragment is the lifecycle owner, so updates stop when it is destroyed. A null theme
        // is ignored.
        getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public void onChanged(ReadTheme theme) {
                if (theme != null) {
                    applyTheme(theme);
                }
            }
        });
    }

    /**
     * Saves the highlighted language only when a row is highlighted and its language is a
     * different object from the stored value, so an unchanged choice does not call setLanguage. It
     * navigates up in every case.
     */
    private void saveAndGoBack() {
        LangAdapter.LangItem selectedItem = getAdapter().getSelectedItem();
        if (selectedItem != null) {
            Language selectedLang = selectedItem.getLang();
            if (selectedLang != getReadSettingModel().getLanguageValue()) {
                getReadSettingModel().setLanguage(selectedLang);
            }
        }

        Navigation.findNavController((LinearLayout) findCachedViewById(R.id.mainLayout)).navigateUp();
    }

    /**
     * selectLanguage does not notify the RecyclerView itself, so this full refresh is what redraws
     * the highlight.
     */
    private void applyLanguage(Language language) {
        getAdapter().selectLanguage(language);
        getAdapter().notifyDataSetChanged();
    }

    private void applyTheme(ReadTheme theme) {
        ((LinearLayout) findCachedViewById(R.id.mainLayout)).setBackgroundColor(theme.getBackgroundColor());
        ((Topbar) findCachedViewById(R.id.topbar)).setColors(theme.getIconBackgroundColor(), theme.getIconFontColor(), theme.getIconColor());
        ((ImageView) findCachedViewById(R.id.imgDone)).setColorFilter(theme.getIconColor());
        // The page chrome is recoloured directly above, but the rows only pick up the new theme on
        // the notifyDataSetChanged that follows.
        getAdapter().setTheme(theme);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view. Clearing the cache here stops findCachedViewById from
        // returning views of the old layout after the view is recreated.
        clearFindViewByIdCache();
    }

    /**
     * Looks the id up in viewCache first and falls back to getView().findViewById, caching the
     * result. It returns null without caching when there is no view yet or it was destroyed. A
     * null from findViewById is stored, so the next call looks the id up again.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
