/*
 * Shows the book's marks in a RecyclerView and lets the user jump to, rename or delete them.
 * onInitData wires the adapter's click handlers and shows the loading layout. onInitEvent observes
 * the book-state model's mark list, which brings in the list or the empty layout, and the
 * read-settings theme, which goes to the adapter. A tap moves the book-state model to the mark's
 * page and closes the host's drawer; a long press opens a rename or delete dialog whose choices go
 * back to the book-state model.
 */
package com.miretix.app.reader.read;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.miretix.app.base.BaseFragment;
import com.miretix.app.base.KtFragment;
import com.miretix.app.reader.read.widget.MarkAdapter;
import com.miretix.app.reader.read.model.Annotation;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class MarkFragment extends BaseFragment {
    private final Lazy bookStateModelDelegate;
    private final Lazy readSettingModelDelegate;
    static final KProperty[] delegatedProperties;
    private ReaderController readHost;
    private HashMap viewCache;

    static {
        // Index 0 is the book-state model, 1 the read-settings model and 2 the adapter, matching
        // the getters below.
        final KProperty[] array = new KProperty[3];
		
        final PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MarkFragment.class), "_bookStateModel", "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        Reflection.property1(property);
        array[0] = property;
		
        final PropertyReference1Impl property2 = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MarkFragment.class), "_readSettingModel", "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(property2);
        array[1] = property2;
		
        final PropertyReference1Impl property3 = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MarkFragment.class), "_markAdapter", "get_markAdapter()Lcom/miretix/app/reader/read/adapter/MarkAdapter;");
        Reflection.property1(property3);
        array[2] = property3;
		
        delegatedProperties = array;
    }

    /**
     * The adapter is built on first use by MarkAdapterFactory, so it receives whatever activity
     * the fragment has at that moment.
     */
    private final Lazy markAdapterDelegate = this.lazyValue(new MarkAdapterFactory());

    {
        // Both delegates are set in the instance initializer, so they exist before any lifecycle
        // callback runs. The models themselves are made on the first getValue.
        this.bookStateModelDelegate = this.lazyViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
        this.readSettingModelDelegate = this.lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    }

    private final class MarkAdapterFactory extends Lambda<MarkAdapter> implements Function0<MarkAdapter> {
        MarkAdapterFactory() {
            super(0);
        }

        @Override
        public final MarkAdapter invoke() {
            FragmentActivity activity = MarkFragment.this.getActivity();
            return new MarkAdapter(activity);
        }
    }

    private final ReadStateViewModel getBookStateModel() {
        final Lazy delegate = this.bookStateModelDelegate;
        final KProperty property = MarkFragment.delegatedProperties[0];
        return (ReadStateViewModel) delegate.getValue();
    }

    private final MarkAdapter getMarkAdapter() {
        final Lazy delegate = this.markAdapterDelegate;
        final KProperty property = MarkFragment.delegatedProperties[2];
        return (MarkAdapter) delegate.getValue();
    }

    private final ReadSettingsViewModel getReadSettingModel() {
        final Lazy delegate = this.readSettingModelDelegate;
        final KProperty property = MarkFragment.delegatedProperties[1];
        return (ReadSettingsViewModel) delegate.getValue();
    }

    /**
     * Builds the option labels in the order rename, delete, so the dialog's index 0 means rename
     * and 1 means delete. OptionSelectedListener branches on that index.
     */
    private final void showMarkOptions(final Annotation mark) {
        Iterable iterable = CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.string.option_rename),
                Integer.valueOf(R.string.option_delete)});
        // Presizes the label list to the option count, 2. The 10 is only the fallback for an
        // iterable that is not a collection.
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Number number : (Iterable<Number>) iterable) {
            list.add(getString(number.intValue()));
        }
        final class OptionSelectedListener extends Lambda implements Function3 {
            OptionSelectedListener() {
                super(3);
            }

            @Override
            public Object invoke(Object dialog, Object which, Object item) {
                invoke((DialogInterface) dialog, ((Number) which).intValue(), (String) item);
                return Unit.INSTANCE;
            }

            public final void invoke(DialogInterface dialog, int which, String item) {
                // Index 0 opens the rename dialog, 1 removes the mark by its page info, and any
                // other index does nothing more. The dialog is dismissed in every case.
                if (which != 0) {
                    if (which == 1) {
                        getBookStateModel().removeMark(mark.getPageInfo());
                    }
                } else {
                    showRenameDialog(mark);
                }
                dialog.dismiss();
            }
        }
        showSelectDialog(list, list, new OptionSelectedListener());
    }

    private final void applyTheme(final ReadTheme readTheme) {
        // Compares by reference. Delivering the same theme object again skips the full rebind,
        // while a new object with equal colors still redraws every row.
        if (this.getMarkAdapter().getTheme() == readTheme) {
            return;
        }
        this.getMarkAdapter().setTheme(readTheme);
        this.getMarkAdapter().notifyDataSetChanged();
    }

    /**
     * Hides the loading layout once any list arrives. An empty list shows the empty layout and
     * hides the RecyclerView, leaving the adapter's old items in place. A non-empty list replaces
     * the items and rebinds every row.
     */
    private final void showItems(final List<Annotation> list) {
        final FrameLayout frameLayout = (FrameLayout) this.findView(R.id.loadLayout);
        frameLayout.setVisibility(8);
        if (list.isEmpty()) {
            final RecyclerView recyclerView = (RecyclerView) this.findView(R.id.recycleView);
            recyclerView.setVisibility(8);
            final LinearLayout linearLayout = (LinearLayout) this.findView(R.id.emptyLayout);
            linearLayout.setVisibility(0);
        }
        else {
            final LinearLayout linearLayout2 = (LinearLayout) this.findView(R.id.emptyLayout);
            linearLayout2.setVisibility(8);
            final RecyclerView recyclerView2 = (RecyclerView) this.findView(R.id.recycleView);
            recyclerView2.setVisibility(0);
            this.getMarkAdapter().setItems(list);
            this.getMarkAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The field starts empty, with the mark's current text only as a hint. On confirm, an empty
     * input shows a toast and returns before dismiss, so the dialog stays open for another try. A
     * non-empty name goes to updateMark. When not confirmed, the dialog is only dismissed.
     */
    private final void showRenameDialog(final Annotation mark) {
        FragmentActivity activity = getActivity();
        // Inflated with a null parent, so the layout params on the root of layout_edit_text are
        // not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_edit_text, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        editText.setHint(mark.getText());
        final class RenameConfirmListener extends Lambda implements Function2 {
            RenameConfirmListener() {
                super(2);
            }

            @Override
            public Object invoke(Object dialog, Object confirmed) {
                invoke((DialogInterface) dialog, ((Boolean) confirmed).booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(DialogInterface dialog, boolean confirmed) {
                if (confirmed) {
                    String name = editText.getText().toString();
                    if (name.length() == 0) {
                        MarkFragment.this.showToast(R.string.option_input_name);
                        return;
                    }
                    getBookStateModel().updateMark(mark, name);
                }
                dialog.dismiss();
            }
        }
        showConfirmDialog(view, R.string.option_rename, 0, new RenameConfirmListener());
        // Posted so the keyboard request runs after showConfirmDialog has returned and the dialog is
        // up.
        editText.post(new Runnable() {
            @Override
            public final void run() {
                KtFragment fragment = MarkFragment.this;
                fragment.bindEditText(editText);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied so that no view from the destroyed hierarchy is returned for the
        // next one.
        clearViewCache();
    }

    @Override
    public void onAttach(final Context context) {
        // Without a ReaderController host, a tap on a mark only moves the page and closes no
        // drawer.
        if (context instanceof ReaderController) {
            this.readHost = (ReaderController) context;
        }
        super.onAttach(context);
    }

    /**
     * Returns null before the view exists. Otherwise each lookup is cached under its id, and a
     * cached null is looked up again on the next call.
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
        final class ItemClickListener extends Lambda implements Function1 {
            ItemClickListener() {
                super(1);
            }

            @Override
            public Object invoke(Object mark) {
                invoke((Annotation) mark);
                return Unit.INSTANCE;
            }

            /**
             * Moves the book-state model to the mark's page index first, then closes the drawer
             * only when a host was attached.
             */
            public final void invoke(Annotation it) {
                getBookStateModel().setPage(it.getPageInfo().getPageIndex());
                ReaderController host = readHost;
                if (host != null) {
                    host.closeDrawer();
                }
            }
        }
        this.getMarkAdapter().setOnItemClickListener(new ItemClickListener());
        final class ItemLongClickListener extends Lambda implements Function1 {
            ItemLongClickListener() {
                super(1);
            }

            @Override
            public Object invoke(Object mark) {
                invoke((Annotation) mark);
                return Unit.INSTANCE;
            }

            public final void invoke(Annotation it) {
                showMarkOptions(it);
            }
        }
        this.getMarkAdapter().setOnItemLongClickListener(new ItemLongClickListener());
        // The list and the empty layout start hidden and the loading layout shown, until the first
        // non-null mark list reaches showItems.
        final RecyclerView recyclerView = (RecyclerView) this.findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        final RecyclerView recyclerView2 = (RecyclerView) this.findView(R.id.recycleView);
        recyclerView2.setAdapter(this.getMarkAdapter());
        final RecyclerView recyclerView3 = (RecyclerView) this.findView(R.id.recycleView);
        recyclerView3.setVisibility(8);
        final LinearLayout linearLayout = (LinearLayout) this.findView(R.id.emptyLayout);
        linearLayout.setVisibility(8);
        final FrameLayout frameLayout = (FrameLayout) this.findView(R.id.loadLayout);
        frameLayout.setVisibility(0);
    }

    @Override
    protected void onInitEvent() {
        // The raw Observer passes the value on to the typed onChanged. A null list leaves the
        // loading layout visible.
        this.getBookStateModel().getMarkDataList().observe(this, new Observer() {
            @Override
            public void onChanged(Object list) {
                onChanged((List) list);
            }

            public final void onChanged(final List<Annotation> list) {
                if (list != null) {
                    showItems(list);
                }
            }
        });
        this.getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public final void onChanged(ReadTheme theme) {
                if (theme != null) {
                    applyTheme(theme);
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

    public MarkFragment() {
        super(R.layout.fragment_mark);
    }
}
