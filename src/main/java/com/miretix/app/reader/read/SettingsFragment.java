/*
 * Reader settings screen that shows the current page-turn style and language, lets the user pick a
 * style from a bottom-sheet list, and navigates up or to the language screen. Two lazily created
 * view models supply state. Observers registered in onInitEvent repaint the theme and refresh both
 * labels whenever their LiveData change, so picking a style only writes to the state model and the
 * label follows through its observer. The available styles come from the reading host captured in
 * onAttach, and views are found once per view lifetime through an id-keyed cache.
 */
package com.miretix.app.reader.read;

import com.miretix.reader.R;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.read.model.BookType;
import com.miretix.app.reader.read.model.TurnStyle;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

import app.lang.Language;
import app.common.base.widget.dialog.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SettingsFragment extends BaseFragment {

    /**
     * Filled in the static block; the getters read index 0 for the book-state model and index 1
     * for the settings model, so the array order must match those indexes.
     */
    static final KProperty[] delegates;
    /**
     * Stays null when the attaching context is not a ReaderController, in which case the style
     * picker does nothing.
     */
    private ReaderController readerHost;
    /**
     * Both models are created on first access through lazyViewModel; the same tag strings are also
     * used by TocFragment and SideBarFragment.
     */
    private final kotlin.Lazy bookStateModel = lazyViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final kotlin.Lazy readSettingModel = lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    /**
     * Maps view ids to found views; created on first lookup and emptied when the view is
     * destroyed, since its entries belong to one view hierarchy.
     */
    private HashMap viewCache;

    private ReadStateViewModel getBookStateModel() {
        kotlin.Lazy lazy = this.bookStateModel;
        KProperty property = delegates[0];
        return (ReadStateViewModel) lazy.getValue();
    }

    private ReadSettingsViewModel getReadSettingModel() {
        kotlin.Lazy lazy = this.readSettingModel;
        KProperty property = delegates[1];
        return (ReadSettingsViewModel) lazy.getValue();
    }

    /**
     * Returns silently if the host, its book type or the style list is null. Labels are built in
     * the same order as styles, so a dialog index maps straight back to styles.get(index).
     */
    private final void showStylePicker() {
        ReaderController host = this.readerHost;
        if (host != null) {
            BookType options = host.getBookType();
            if (options != null) {
                final List styles = options.getStyles();
                if (styles != null) {
                    // The capacity hint is the style list's size because styles is a collection;
                    // the 10 only applies to iterables of unknown size.
                    ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(styles, 10));
                    Iterator iterator = styles.iterator();

                    while (iterator.hasNext()) {
                        TurnStyle style = (TurnStyle) iterator.next();
                        int labelId = style.getLabelRes();
                        labels.add(getString(labelId));
                    }

                    final class StyleSelectAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3 {
                        StyleSelectAction() {
                            super(3);
                        }

                        @Override
                        public Object invoke(Object dialog, Object index, Object label) {
                            this.onStyleSelected((BottomSheetDialog) dialog, ((Number) index).intValue(), (String) label);
                            return kotlin.Unit.INSTANCE;
                        }

                        public final void onStyleSelected(BottomSheetDialog dialog, int index, String label) {
                            Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                            Intrinsics.checkParameterIsNotNull(label, "<anonymous parameter 2>");
                            // Example: styles [A, B] give labels [labelA, labelB]; tapping the
                            // second row passes index 1 and selects B.
                            TurnStyle style = (TurnStyle) styles.get(index);
                            // The selection is logged under the style's name() before the model is
                            // updated and the sheet is hidden.
                            SettingsFragment.this.trackEvent("read_turn_style_select", new Pair[]{TuplesKt.to("style", style.name())});
                            // Writing the style to the state model is what updates textStyle,
                            // through the style observer in onInitEvent.
                            SettingsFragment.this.getBookStateModel().setStyle(style);
                            dialog.hide();
                        }
                    }
                    showListDialog(labels, new StyleSelectAction());
                }
            }
        }

    }

    /**
     * The main background takes the theme background color, while the settings block and top bar
     * use the icon background color and both section titles use the icon font color.
     */
    private final void applyTheme(ReadTheme theme) {
        ((LinearLayout) this.findCachedView(R.id.mainLayout)).setBackgroundColor(theme.getBackgroundColor());
        ((LinearLayout) this.findCachedView(R.id.layoutSetting)).setBackgroundColor(theme.getIconBackgroundColor());
        ((Topbar) this.findCachedView(R.id.topbar)).setColors(theme.getIconBackgroundColor(), theme.getIconFontColor(), theme.getIconColor());
        ((TextView) this.findCachedView(R.id.titleStyle)).setTextColor(theme.getIconFontColor());
        ((TextView) this.findCachedView(R.id.titleLang)).setTextColor(theme.getIconFontColor());
    }

    /**
     * Wires the top-bar back action, the style row and the language row. The empty listener on the
     * root makes it clickable, so taps on its blank area stop here instead of reaching views
     * behind it.
     */
    @Override
    protected void onInitData() {
        ((LinearLayout) this.findCachedView(R.id.mainLayout)).setOnClickListener(view -> { });
        final class BackAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            BackAction() {
                super(1);
            }

            @Override
            public Object invoke(Object view) {
                this.onBack((View) view);
                return kotlin.Unit.INSTANCE;
            }

            public final void onBack(View view) {
                Intrinsics.checkParameterIsNotNull(view, "it");
                // Pops this screen through the navigation controller that owns the root layout.
                Navigation.findNavController((LinearLayout) SettingsFragment.this.findCachedView(R.id.mainLayout)).navigateUp();
            }
        }
        ((Topbar) this.findCachedView(R.id.topbar)).setBackListener(new BackAction());
        ((FrameLayout) this.findCachedView(R.id.btnStyle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingsFragment.this.showStylePicker();
            }
        });
        ((FrameLayout) this.findCachedView(R.id.langLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the language settings destination; the language label here is refreshed by
                // the language observer when its LiveData changes.
                Navigation.findNavController((LinearLayout) SettingsFragment.this.findCachedView(R.id.mainLayout)).navigate(com.miretix.reader.R.id.action_settingsFragment_to_langSettingFragment);
            }
        });
        this.trackEvent("read_setting_list_show", new Pair[0]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is gone keeps findCachedView from returning views of the
        // destroyed hierarchy once the view is recreated.
        this.clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The host is stored before super.onAttach, so it is already set for every later callback
        // of this fragment.
        if (context instanceof ReaderController) {
            this.readerHost = (ReaderController) context;
        }

        super.onAttach(context);
    }

    /**
     * Returns the cached view for id, or finds it under the fragment's root and caches it; returns
     * null while the fragment has no view. A null from findViewById is stored too, but null reads
     * as a miss, so the next call searches again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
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

    @Override
    protected void onInitEvent() {
        // Observers are bound to this fragment's lifecycle and ignore null values.
        this.getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public final void onChanged(ReadTheme theme) {
                if (theme != null) {
                    SettingsFragment.this.applyTheme(theme);
                }

            }
        });
        this.getReadSettingModel().getLanguageLiveData().observe(this, new Observer<Language>() {
            @Override
            public final void onChanged(Language language) {
                if (language != null) {
                    TextView textLang = (TextView) SettingsFragment.this.findCachedView(R.id.textLang);
                    // Throws if textLang cannot be found, which includes the case where the
                    // fragment currently has no view.
                    Intrinsics.checkExpressionValueIsNotNull(textLang, "textLang");
                    textLang.setText(language.displayName());
                }

            }
        });
        this.getBookStateModel().getStyleLiveData().observe(this, new Observer<TurnStyle>() {
            @Override
            public final void onChanged(TurnStyle style) {
                if (style != null) {
                    String label = SettingsFragment.this.getString(style.getLabelRes());
                    Intrinsics.checkExpressionValueIsNotNull(label, "getString(it.stringId)");
                    TextView textStyle = (TextView) SettingsFragment.this.findCachedView(R.id.textStyle);
                    Intrinsics.checkExpressionValueIsNotNull(textStyle, "textStyle");
                    textStyle.setText(label);
                }

            }
        });
    }

    static {
        // Builds the property references the getters index; the getters rely only on their
        // positions in the array.
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl bookStateProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsFragment.class), "_bookStateModel",
                "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        Reflection.property1(bookStateProperty);
        properties[0] = bookStateProperty;
        PropertyReference1Impl readSettingProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsFragment.class), "_readSettingModel",
                "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(readSettingProperty);
        properties[1] = readSettingProperty;
        delegates = properties;
    }

    public SettingsFragment() {
        // Passes the settings layout resource to BaseFragment.
        super(com.miretix.reader.R.layout.fragment_settings_read);
    }
}
