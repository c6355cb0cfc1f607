/*
 * Opens the PDF described by the intent's ReadData and keeps the reader UI in step with two view
 * models. BookDataModel reports load progress, failure and book data. Its load state shows the
 * loading fragment, a password prompt or an error dialog. Its book data becomes one PageInfo per
 * page for ReadStateViewModel and is also mapped into the title, contents and page count that the
 * drawer and panels read. Two navigation hosts drive the window. The settings host toggles system
 * bars and status bar translucency, and the top host locks or unlocks the drawer. The first page
 * that arrives marks the book as loaded, which saves it and lets onDestroy announce that it was
 * opened.
 */
package com.miretix.app.reader.pdf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import app.util.TaskState;
import app.readevents.ReadReceiver;
import app.reader.source.model.ReadData;
import app.bookstate.SavedBookStore;

import com.miretix.app.base.BaseActivity;
import com.miretix.app.base.BaseRateLeadActivity;
import com.miretix.app.reader.pdf.book.BookData;
import com.miretix.app.reader.pdf.entity.PageData;
import com.miretix.app.reader.pdf.model.BookDataModel;
import com.miretix.app.reader.read.LoadingFragment;
import com.miretix.app.reader.read.ReaderController;
import com.miretix.app.reader.read.SideBarFragment;
import com.miretix.app.reader.read.model.BookType;
import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util.ParcelableArgs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.properties.ReadOnlyProperty;
import kotlin.ranges.RangesKt;

/**
 * PDF reader screen. It reads ReadData from the intent under KEY_DATA, drives BookDataModel and
 * ReadStateViewModel, and routes back presses through the top panel and the drawer before leaving.
 */
public final class PdfReadActivity extends BaseRateLeadActivity implements ReaderController {

    /**
     * 图书信息的Intent键
     */
    private static final String KEY_DATA = "EXTRA_DATA";

    /**
     * 阅读状态Model的标签
     */
    private static final String KEY_BOOK_STATE_MODEL = "TAG_BOOK_STATE_MODEL";

    /**
     * 图书数据Model的标签
     */
    private static final String KEY_BOOK_DATA_MODEL = "TAG_BOOK_DATA_MODEL";

    /**
     * Assigned in the constructor rather than here because its mapping calls getBookDataModel() on
     * this instance. The mapping is built only when getBookTitle() first reads it.
     */
    private final Lazy bookNameData;

    /**
     * Falls back to ReadData.Companion.getEmpty() when the intent carries no book under KEY_DATA.
     */
    private final ReadOnlyProperty readData = ParcelableArgs.ParcelableArgsDelegates.bundleParcelableOrDefault(this, KEY_DATA, ReadData.Companion.getEmpty());

    /**
     * Resolved on first getValue() through getBookStateModel(), under its own tag so it is kept
     * apart from the book data model below.
     */
    private final Lazy bookStateModel = viewModel(KEY_BOOK_STATE_MODEL, ReadStateViewModel.class);

    private final Lazy bookDataModel = viewModel(KEY_BOOK_DATA_MODEL, BookDataModel.class);

    /**
     * Found by container id on first use. It is attached while a load runs and detached when it
     * finishes.
     */
    private final Lazy loadFragment = fragmentLazy(R.id.loadFragment);

    /**
     * Looked up on first use in initListeners, where it is bound to the drawer layout.
     */
    private final Lazy sideBarFragment = fragmentLazy(R.id.sideBarFragment);

    /**
     * Like bookNameData, set in the constructor. It derives the contents list from the same book
     * data through TocTreeMapper, which turns a null book or null list into an empty list.
     */
    private final Lazy tocTreeData;

    /**
     * Set in the constructor. It maps the book data to a page count for getPageCount().
     */
    private final Lazy pageCountData;

    /**
     * Becomes true on the first non-null PageData and is never set back to false. onDestroy sends
     * the opened-book event only when it is true.
     */
    private boolean bookLoaded;
    /**
     * Created on the first findCachedViewById call. It maps view ids to the views found for them.
     */
    private HashMap viewCache;

    /**
     * Holds eight property references. getReadData passes index 0 to the readData delegate, so the
     * order filled in below must keep the read-data reference first.
     */
    static final KProperty[] delegatedProperties;

    /**
     * Static entry point that other screens use to start this activity with a book.
     */
    public static final Launcher launcher;

    static {
        // Array length eight matches the eight references stored at indexes 0 to 7 below.
        KProperty[] properties = new KProperty[8];
        PropertyReference1Impl readDataProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfReadActivity.class), "_readData", "get_readData()Lcom/miretix/app/reader/com/base/ReadData;");
        Reflection.property1(readDataProperty);
        properties[0] = readDataProperty;
        PropertyReference1Impl bookStateModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfReadActivity.class), "_bookStateModel", "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        Reflection.property1(bookStateModelProperty);
        properties[1] = bookStateModelProperty;
        PropertyReference1Impl bookDataModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfReadActivity.class), "_bookDataModel", "get_bookDataModel()Lcom/miretix/app/reader/pdf/model/BookDataModel;");
        Reflection.property1(bookDataModelProperty);
        properties[2] = bookDataModelProperty;
        PropertyReference1Impl loadFragmentProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfReadActivity.class), "_loadFragment", "get_loadFragment()Lcom/miretix/app/reader/read/LoadingFragment;");
        Reflection.property1(loadFragmentProperty);
        properties[3] = loadFragmentProperty;
        PropertyReference1Impl sideFragmentProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfReadActivity.class), "_sideFragment", "get_sideFragment()Lcom/miretix/app/reader/read/SideBarFragment;");
        Reflection.property1(sideFragmentProperty);
        properties[4] = sideFragmentProperty;
        PropertyReference1Impl bookNameDataProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfReadActivity.class), "bookNameData", "getBookNameData()Landroidx/lifecycle/LiveData;");
        Reflection.property1(bookNameDataProperty);
        properties[5] = bookNameDataProperty;
        PropertyReference1Impl tocTreeDataProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfReadActivity.class), "tocTreeData", "getTocTreeData()Landroidx/lifecycle/LiveData;");
        Reflection.property1(tocTreeDataProperty);
        properties[6] = tocTreeDataProperty;
        PropertyReference1Impl pageCountDataProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfReadActivity.class), "pageCountData", "getPageCountData()Landroidx/lifecycle/LiveData;");
        Reflection.property1(pageCountDataProperty);
        properties[7] = pageCountDataProperty;
        delegatedProperties = properties;
        // Created through the marker constructor, which just forwards to the private one.
        launcher = new Launcher(null);
    }


    /**
     * Builds the launch intent so that callers do not need to know the extra key.
     */
    public static final class Launcher {

        /**
         * Stores the book under KEY_DATA, the key the readData delegate reads. If the extra is
         * missing, the activity falls back to the empty ReadData.
         */
        public final void open(Context context, ReadData data) {
            Intent intent = new Intent(context, PdfReadActivity.class);
            intent.putExtra(KEY_DATA, data);
            context.startActivity(intent);
        }

        private Launcher() {
        }

        /**
         * The marker argument is ignored. This constructor exists so the static initializer can
         * create the single instance.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }

    private ReadStateViewModel getBookStateModel() {
        return (ReadStateViewModel) this.bookStateModel.getValue();
    }

    private BookDataModel getBookDataModel() {
        return (BookDataModel) this.bookDataModel.getValue();
    }

    private LoadingFragment getLoadFragment() {
        return (LoadingFragment) this.loadFragment.getValue();
    }

    private SideBarFragment getSideBarFragment() {
        return (SideBarFragment) this.sideBarFragment.getValue();
    }

    /**
     * Registers one listener on each navigation host. Each fires whenever its host's destination
     * changes, so system bar and drawer state follow the panels shown.
     */
    private void setupNavigation() {
        Navigation.findNavController(this, R.id.settingFragment).addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                BaseRateLeadActivity activity;
                boolean translucent;
                // The placeholder destination means no settings panel is shown. The reader then
                // goes immersive with an opaque status bar. Any real panel brings the system UI
                // back with a translucent status bar.
                if (destination.getId() == R.id.placeholder) {
                    PdfReadActivity.this.hideSystemUi();
                    activity = PdfReadActivity.this;
                    translucent = false;
                } else {
                    PdfReadActivity.this.setSystemUiFlags();
                    activity = PdfReadActivity.this;
                    translucent = true;
                }

                activity.setStatusBarTranslucent(translucent);
            }
        });
        Navigation.findNavController(this, R.id.readTopFragment).addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                DrawerLayout layout;
                int lockMode;
                // Lock mode 0 is DrawerLayout's unlocked mode and 1 its locked-closed mode. The
                // drawer can be swiped open only while the top host shows its placeholder, so it
                // cannot slide over an open panel.
                if (destination.getId() == R.id.placeholder) {
                    layout = (DrawerLayout) PdfReadActivity.this.findCachedViewById(R.id.drawerLayout);
                    lockMode = 0;
                } else {
                    layout = (DrawerLayout) PdfReadActivity.this.findCachedViewById(R.id.drawerLayout);
                    lockMode = 1;
                }

                layout.setDrawerLockMode(lockMode);
            }
        });
    }

    /**
     * Returns the intent's book, or ReadData.Companion.getEmpty() when none was passed.
     */
    private ReadData getReadData() {
        return (ReadData) this.readData.getValue(this, delegatedProperties[0]);
    }

    @Override
    protected void initData() {
        // Every observer is registered before the two loadBook calls at the end of initData, so
        // state changes those loads produce reach these handlers.
        this.getBookDataModel().getLoadState().observe(this, new Observer<TaskState>() {
            @Override
            public final void onChanged(TaskState it) {
                // The running, finished and failure checks are independent ifs, so one state can
                // trigger more than one branch.
                if (it != null && it.isRunning()) {
                    PdfReadActivity.this.logInfo("show loading");
                    PdfReadActivity.this.attachFragment(PdfReadActivity.this.getLoadFragment());
                }

                if (it != null && it.isFinished()) {
                    PdfReadActivity.this.logInfo("hide loading");
                    PdfReadActivity.this.detachFragment(PdfReadActivity.this.getLoadFragment());
                }

                if (it != null && it.isFailure()) {
                    // The retry count kept by the data model picks the reaction to a failed open.
                    int code = PdfReadActivity.this.getBookDataModel().getRetryCount();
                    // 1 与 3 时要求输入密码（3 先提示密码错误），其余情况提示打开失败
                    switch (code) {
                        case 1:
                            PdfReadActivity.this.showPasswordDialog();
                            break;
                        case 3:
                            PdfReadActivity.this.showToast("Wrong Password");
                            PdfReadActivity.this.showPasswordDialog();
                            break;
                        // Any other count, for example 0 or 2, shows the open-error dialog, which
                        // finishes the activity when closed.
                        default:
                            PdfReadActivity.this.showOpenError();
                            break;
                    }
                }

            }
        });
        this.getBookDataModel().getBookData().observe(this, new Observer<BookData>() {
            @Override
            public final void onChanged(BookData book) {
                if (book != null) {
                    // Half-open range of page indexes. A count of 3 yields indexes 0, 1 and 2, and
                    // a count of 0 yields an empty list.
                    Iterable pages = RangesKt.until(0, book.getPageCount());
                    ArrayList<PageInfo> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pages, 10));
                    Iterator iterator = pages.iterator();

                    while (iterator.hasNext()) {
                        int index = ((IntIterator) iterator).nextInt();
                        list.add(PageInfo.Companion.ofIndex(index));
                    }

                    // Hands one PageInfo per page to the state model, so marks exist for every
                    // page of this book.
                    PdfReadActivity.this.getBookStateModel().generateMarks(list);
                }

            }
        });
        this.getBookDataModel().getPageData().observe(this, new Observer<PageData>() {
            @Override
            public final void onChanged(PageData state) {
                // Every non-null page emission saves the book again. Only the first one changes
                // bookLoaded.
                if (state != null) {
                    PdfReadActivity.this.bookLoaded = true;
                    SavedBookStore.INSTANCE.saveBook(PdfReadActivity.this.getReadData());
                }

            }
        });
        this.getBookStateModel().getMarkPageLiveData().observe(this, new Observer<PageInfo>() {
            @Override
            public final void onChanged(PageInfo it) {
                if (it != null) {
                    // Choosing a mark moves the reader to that mark's page index.
                    PdfReadActivity.this.getBookStateModel().setPage(it.getPageIndex());
                }

            }
        });
        this.getBookStateModel().getPageModeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer value) {
                if (value != null) {
                    int it = value.intValue();
                    // The page mode value is used directly as the requested screen orientation.
                    PdfReadActivity.this.setScreenOrientation(it);
                }

            }
        });
        // The state model loads with BookType.Pdf. The data model loads with a null password
        // first. A protected file then fails, and showPasswordDialog reloads it with the entered
        // password.
        this.getBookStateModel().loadBook(this.getReadData(), this.getBookType());
        this.getBookDataModel().loadBook(this.getReadData(), null);
    }

    @Override
    protected void initViews() {
        this.initStatusBar();
        // Dark status bar icons in day mode and light icons in night mode. XOR with true is a
        // plain negation.
        this.setStatusBarLightMode(true ^ this.isNightMode());
    }

    /**
     * Lets the content run under a transparent status bar.
     */
    private void initStatusBar() {
        // Layout-stable plus layout-fullscreen lets the content draw under the status bar without
        // shifting when the bars change.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar icons when light is true, light ones otherwise.
     */
    private void setStatusBarLightMode(boolean light) {
        View decorView = this.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only the light-status-bar bit is changed. For example, with flags 0x0500 and light true,
        // the result is 0x2500, and the other bits are kept.
        decorView.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private boolean isNightMode() {
        // Keeps only the night bits of uiMode, so other mode bits do not affect the comparison.
        return (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void initListeners() {
        // Needs both navigation hosts and the drawer layout to exist, which is why this runs from
        // initListeners and not from the constructor.
        this.setupNavigation();
        this.getSideBarFragment().bindDrawer((DrawerLayout) this.findCachedViewById(R.id.drawerLayout));
    }

    private void setScreenOrientation(int orientation) {
        // A value equal to the current orientation does nothing. A change first resets the read
        // state and clears page data so that pages are rebuilt for the new orientation.
        if (this.getRequestedOrientation() != orientation) {
            this.getBookStateModel().reset();
            this.getBookDataModel().clearPageData();
            this.setRequestedOrientation(orientation);
        }

    }

    @Override
    public LiveData<String> getBookTitle() {
        return (LiveData<String>) this.bookNameData.getValue();
    }

    @Override
    public LiveData<List<Chapter>> getTocList() {
        return (LiveData<List<Chapter>>) this.tocTreeData.getValue();
    }

    @Override
    public void closeDrawer() {
        // 8388611 is Gravity.START, the edge the drawer opens from. Drawers are closed only when
        // the start drawer is open.
        if (((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).isDrawerOpen(8388611)) {
            ((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).closeDrawers();
        }

    }

    @Override
    public void translate(String text) {
        // Uses the shared default behaviour from ReaderController for the selected text.
        ReaderController.ControllerDefaults.checkText(this, text);
    }

    /**
     * Panel 0 opens settings and 1 opens thumbnails on the top host. Any other panel is ignored.
     */
    @Override
    public void openPanel(int panel) {
        // -1 marks an unknown panel, and nothing navigates in that case.
        int action;
        switch (panel) {
            case 0:
                action = R.id.action_global_to_settingsFragment;
                break;
            case 1:
                action = R.id.action_global_to_pdfThumbFragment;
                break;
            default:
                action = -1;
        }

        if (action != -1) {
            NavController controller = Navigation.findNavController(this, R.id.readTopFragment);
            controller.navigate(action);
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes a top panel, then an open drawer, and only then leaves the screen.
        // Each press undoes one layer.
        if (this.findDestinationId(R.id.readTopFragment) != R.id.placeholder) {
            NavController controller = Navigation.findNavController(this, R.id.readTopFragment);
            controller.popBackStack();
        } else if (((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).isDrawerOpen(8388611)) {
            ((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).closeDrawers();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void showReadMenu() {
        // Moving the settings host off its placeholder makes its listener restore the system UI
        // and make the status bar translucent.
        Navigation.findNavController(this, R.id.settingFragment).navigate(R.id.action_global_to_readSettingFragment);
    }

    @Override
    public String getMarkTitle(PageInfo pageInfo) {
        // Page labels are 1-based. Index 0 reads "Page 1" and index 9 reads "Page 10".
        return "Page " + (pageInfo.getPageIndex() + 1);
    }

    @Override
    public BookType getBookType() {
        return BookType.Pdf;
    }

    @Override
    public int getOpenSource() {
        // The open source comes from the intent's ReadData, or from the empty default when none
        // was passed.
        return this.getReadData().getSource();
    }

    private void showOpenError() {
        // Closing the error tip finishes the activity, because a file that failed to open leaves
        // nothing to show.
        this.showTipDialog(R.string.error, R.string.error_open_file_fail, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                PdfReadActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
    }

    private void showPasswordDialog() {
        // Inflated with no parent because the view is handed to the dialog as its content.
        View rootLayout = LayoutInflater.from(this).inflate(R.layout.layout_edit_password, null);
        final EditText editText = (EditText) rootLayout.findViewById(R.id.pwdEdit);
        this.showCustomDialog(rootLayout, R.string.dialog_password, 0, new Function2<DialogInterface, Boolean, Unit>() {
            @Override
            public Unit invoke(DialogInterface dialog, Boolean isPositive) {
                // On confirm with empty text, a toast is shown and the dialog stays open. With
                // text, the book reloads with that password and the dialog closes. Cancelling
                // closes the dialog and the activity.
                if (isPositive) {
                    String password = editText.getText().toString();
                    if (password.length() == 0) {
                        PdfReadActivity.this.showToast(R.string.pdf_password_empty);
                    } else {
                        PdfReadActivity.this.getBookDataModel().loadBook(PdfReadActivity.this.getReadData(), password);
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    PdfReadActivity.this.finish();
                }

                return Unit.INSTANCE;
            }
        });
        // Posted so that focus and the keyboard are requested on a later pass of the main thread,
        // after the dialog call has returned.
        editText.post(new Runnable() {
            @Override
            public final void run() {
                BaseActivity activity = PdfReadActivity.this;
                activity.focusAndShowKeyboard(editText);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reapplies the immersive state the settings listener sets for its
        // placeholder, but only while no settings panel is shown.
        if (this.findDestinationId(R.id.settingFragment) == R.id.placeholder) {
            this.hideSystemUi();
            this.setStatusBarTranslucent(false);
        }

    }

    @Override
    public void openDrawer() {
        ((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).openDrawer(8388611);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The opened event is sent only for a book that delivered at least one page.
        if (this.bookLoaded) {
            ReadReceiver.companion.sendBookOpened(this, this.getReadData());
        }

    }

    /**
     * Views are found once and reused. A null lookup is stored but retried on the next call,
     * because a null from the map is treated as a miss.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }


    public PdfReadActivity() {
        // Passes the layout to the base class. The lazies below read the data model only when
        // first used.
        super(R.layout.activity_read_pdf);
        this.bookNameData = lazyNone(new Function0<LiveData<String>>() {
            @Override
            public LiveData<String> invoke() {
                // The title follows every book data emission through BookNameMapper.
                return Transformations.map(PdfReadActivity.this.getBookDataModel().getBookData(), BookNameMapper.INSTANCE);
            }
        });
        this.tocTreeData = lazyNone(new Function0<LiveData<List<Chapter>>>() {
            @Override
            public LiveData<List<Chapter>> invoke() {
                return Transformations.map(PdfReadActivity.this.getBookDataModel().getBookData(), TocTreeMapper.INSTANCE);
            }
        });
        this.pageCountData = lazyNone(new Function0<LiveData<Integer>>() {
            @Override
            public LiveData<Integer> invoke() {
                return Transformations.map(PdfReadActivity.this.getBookDataModel().getBookData(), PageCountMapper.INSTANCE);
            }
        });
    }

    /**
     * The page count data, not a current position.
     */
    @Override
    public LiveData<Integer> getPageCount() {
        // Counts come from the mapped book data, so a new book emits a new count.
        return (LiveData<Integer>) this.pageCountData.getValue();
    }

}
