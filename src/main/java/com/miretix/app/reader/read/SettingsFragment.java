package com.miretix.app.reader.read;

import com.miretix.reader.R;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.navigation.q;

import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.read.model.BookType;
import com.miretix.app.reader.read.model.TurnStyle;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;

import d.a0.d.h;
import d.a0.d.n;
import d.a0.d.t;
import d.d0.i;
import d.m;
import d.p;
import d.v.g;

import app.lang.Language;
import lib.common.core.widget.dialog.OptionListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reader settings page with a turn-style picker and a language row, themed from the read settings
 * model. Style options come from the host activity only when it implements ReaderController.
 */
public final class SettingsFragment extends BaseFragment {

    /**
     * Index 0 is the book state model and index 1 the read settings model. The getters below rely
     * on this order.
     */
    static final i[] delegates;
    private ReaderController readerHost;
    private final d.f_2 bookStateModel = lazyViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final d.f_2 readSettingModel = lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    private HashMap viewCache;

    private ReadStateViewModel getBookStateModel() {
        d.f_2 lazy = this.bookStateModel;
        i property = delegates[0];
        return (ReadStateViewModel) lazy.getValue();
    }

    private ReadSettingsViewModel getReadSettingModel() {
        d.f_2 lazy = this.readSettingModel;
        i property = delegates[1];
        return (ReadSettingsViewModel) lazy.getValue();
    }

    /**
     * Does nothing unless the host implements ReaderController and returns a non-null style list.
     */
    private final void showStylePicker() {
        ReaderController host = this.readerHost;
        if (host != null) {
            BookType options = host.getStyleOptions();
            if (options != null) {
                final List styles = options.getStyles();
                if (styles != null) {
                    // Labels are built in the same order as styles, so the index the dialog
                    // reports picks the matching TurnStyle.
                    ArrayList<String> labels = new ArrayList<>(g.a(styles, 10));
                    Iterator iterator = styles.iterator();

                    while (iterator.hasNext()) {
                        TurnStyle style = (TurnStyle) iterator.next();
                        int labelId = style.getStringId();
                        labels.add(getString(labelId));
                    }

                    final class StyleSelectAction extends d.a0.d.i implements d.a0.c.d_2 {
                        StyleSelectAction() {
                            super(3);
                        }

                        @Override
                        public Object a(Object dialog, Object index, Object label) {
                            this.onStyleSelected((OptionListDialog) dialog, ((Number) index).intValue(), (String) label);
                            return d.t.a;
                        }

                        public final void onStyleSelected(OptionListDialog dialog, int index, String label) {
                            h.b(dialog, "dialog");
                            h.b(label, "<anonymous parameter 2>");
                            // The index comes from the labels list, which has exactly one entry
                            // per style.
                            TurnStyle style = (TurnStyle) styles.get(index);
                            SettingsFragment.this.trackEvent("read_turn_style_select", new m[]{p.a("style", style.name())});
                            // Only the state model is written here. The style label on this page
                            // changes through the style observer in onInitEvent.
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
     * Each lookup is cast to a fixed widget type. Calling this before the view exists fails,
     * because findCachedView returns null then.
     */
    private final void applyTheme(ReadTheme theme) {
        ((LinearLayout) this.findCachedView(R.id.mainLayout)).setBackgroundColor(theme.getBackgroundColor());
        ((LinearLayout) this.findCachedView(R.id.layoutSetting)).setBackgroundColor(theme.getIconBackgroundColor());
        ((Topbar) this.findCachedView(R.id.topbar)).setColors(theme.getIconBackgroundColor(), theme.getIconFontColor(), theme.getIconColor());
        ((TextView) this.findCachedView(R.id.titleStyle)).setTextColor(theme.getIconFontColor());
        ((TextView) this.findCachedView(R.id.titleLang)).setTextColor(theme.getIconFontColor());
    }

    @Override
    protected void onInitData() {
        ((LinearLayout) this.findCachedView(R.id.mainLayout)).setOnClickListener(view -> { });
        final class BackAction extends d.a0.d.i implements d.a0.c.b_2 {
            BackAction() {
                super(1);
            }

            @Override
            public Object a(Object view) {
                this.onBack((View) view);
                return d.t.a;
            }

            public final void onBack(View view) {
                h.b(view, "it");
                q.a((LinearLayout) SettingsFragment.this.findCachedView(R.id.mainLayout)).d();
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
                q.a((LinearLayout) SettingsFragment.this.findCachedView(R.id.mainLayout)).b(com.miretix.reader.R.id.action_settingsFragment_to_langSettingFragment);
            }
        });
        // Logged every time the view is initialised, not once per fragment instance.
        this.trackEvent("read_setting_list_show", new m[0]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy. Clearing the cache forces fresh lookups
        // against the next view.
        this.clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
        h.b(context, "context");
        // Any other host leaves readerHost null, which turns the style picker into a no-op.
        if (context instanceof ReaderController) {
            this.readerHost = (ReaderController) context;
        }

        super.onAttach(context);
    }

    /**
     * Looks a view up under the fragment root once and then reuses it. Returns null while there is
     * no root view. An id that is not found is stored as null, so it is searched again on the next
     * call.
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
        this.getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public final void onChanged(ReadTheme theme) {
                // A null emission is ignored, so the last applied theme stays in place.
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
                    h.a(textLang, "textLang");
                    textLang.setText(language.displayName());
                }

            }
        });
        this.getBookStateModel().getStyleLiveData().observe(this, new Observer<TurnStyle>() {
            @Override
            public final void onChanged(TurnStyle style) {
                if (style != null) {
                    String label = SettingsFragment.this.getString(style.getStringId());
                    h.a(label, "getString(it.stringId)");
                    TextView textStyle = (TextView) SettingsFragment.this.findCachedView(R.id.textStyle);
                    h.a(textStyle, "textStyle");
                    textStyle.setText(label);
                }

            }
        });
    }

    static {
        // Order must match the delegates indices used by the getters.
        i[] properties = new i[2];
        n bookStateProperty = new n(t.a(SettingsFragment.class), "_bookStateModel",
                "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        t.a(bookStateProperty);
        properties[0] = bookStateProperty;
        n readSettingProperty = new n(t.a(SettingsFragment.class), "_readSettingModel",
                "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        t.a(readSettingProperty);
        properties[1] = readSettingProperty;
        delegates = properties;
    }

    public SettingsFragment() {
        // Passes the layout to inflate to the base fragment.
        super(com.miretix.reader.R.layout.fragment_settings_read);
    }
}
