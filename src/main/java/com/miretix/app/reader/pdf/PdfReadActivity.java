package com.miretix.app.reader.pdf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.x;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import app.util.TaskState;
import app.readevents.ReadReceiver;
import app.reader.source.model.BookInfo2;
import app.bookstate.SavedBookStore;

import com.miretix.app.base.BaseActivity;
import com.miretix.app.base.BaseRateLeadActivity;
import com.miretix.app.reader.pdf.book.BookData;
import com.miretix.app.reader.pdf.book.PdfViewState;
import com.miretix.app.reader.pdf.loader.BookDataModel;
import com.miretix.app.reader.read.LoadingFragment;
import com.miretix.app.reader.read.ReaderController;
import com.miretix.app.reader.read.SideBarFragment;
import com.miretix.app.reader.read.model.BookType;
import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.viewmodel.BookStateModel;
import com.miretix.reader.R;

import d.a0.c.c_2;
import d.a0.d.n;
import d.a0.d.t;
import d.d0.i;
import d.f_2;
import d.v.g;
import d.v.v;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * PDF reader screen. It reads BookInfo2 from the intent under KEY_DATA, drives BookDataModel and
 * BookStateModel, and routes back presses through the top panel and the drawer before leaving.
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

    private final f_2 bookNameData$delegate;

    /**
     * Falls back to BookInfo2.Companion.empty() when the intent carries no book under KEY_DATA.
     */
    private final d.b0.a_2 readData$delegate = intentExtra(KEY_DATA, BookInfo2.Companion.empty());

    private final f_2 bookStateModel$delegate = viewModelOf(KEY_BOOK_STATE_MODEL, BookStateModel.class);

    private final f_2 bookDataModel$delegate = viewModelOf(KEY_BOOK_DATA_MODEL, BookDataModel.class);

    private final f_2 loadFragment$delegate = fragmentOf(R.id.loadFragment);

    private final f_2 sideBarFragment$delegate = fragmentOf(R.id.sideBarFragment);

    private final f_2 tocTreeData$delegate;

    private final f_2 pageCountData$delegate;

    private boolean bookLoaded;
    private HashMap viewCache;

    static final i[] $$delegatedProperties;

    public static final Launcher launcher;

    static {
        // Property metadata for the delegated getters. The index each getter reads must match its
        // slot: 0 readData, 1 state model, 2 data model, 3 loading, 4 side bar, 5 title, 6 toc, 7
        // page count.
        i[] properties = new i[8];
        n readDataProperty = new n(t.a(PdfReadActivity.class), "_readData", "get_readData()Lcom/miretix/app/reader/com/base/ReadData;");
        t.a(readDataProperty);
        properties[0] = readDataProperty;
        n bookStateModelProperty = new n(t.a(PdfReadActivity.class), "_bookStateModel", "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        t.a(bookStateModelProperty);
        properties[1] = bookStateModelProperty;
        n bookDataModelProperty = new n(t.a(PdfReadActivity.class), "_bookDataModel", "get_bookDataModel()Lcom/miretix/app/reader/pdf/model/BookDataModel;");
        t.a(bookDataModelProperty);
        properties[2] = bookDataModelProperty;
        n loadFragmentProperty = new n(t.a(PdfReadActivity.class), "_loadFragment", "get_loadFragment()Lcom/miretix/app/reader/read/LoadingFragment;");
        t.a(loadFragmentProperty);
        properties[3] = loadFragmentProperty;
        n sideFragmentProperty = new n(t.a(PdfReadActivity.class), "_sideFragment", "get_sideFragment()Lcom/miretix/app/reader/read/SideBarFragment;");
        t.a(sideFragmentProperty);
        properties[4] = sideFragmentProperty;
        n bookNameDataProperty = new n(t.a(PdfReadActivity.class), "bookNameData", "getBookNameData()Landroidx/lifecycle/LiveData;");
        t.a(bookNameDataProperty);
        properties[5] = bookNameDataProperty;
        n tocTreeDataProperty = new n(t.a(PdfReadActivity.class), "tocTreeData", "getTocTreeData()Landroidx/lifecycle/LiveData;");
        t.a(tocTreeDataProperty);
        properties[6] = tocTreeDataProperty;
        n pageCountDataProperty = new n(t.a(PdfReadActivity.class), "pageCountData", "getPageCountData()Landroidx/lifecycle/LiveData;");
        t.a(pageCountDataProperty);
        properties[7] = pageCountDataProperty;
        $$delegatedProperties = properties;
        launcher = new Launcher(null);
    }


    /**
     * Entry point. It puts the book under KEY_DATA, the same key readData reads back.
     */
    public static final class Launcher {

        public final void start(Context context, BookInfo2 data) {
            Intent intent = new Intent(context, PdfReadActivity.class);
            intent.putExtra(KEY_DATA, data);
            context.startActivity(intent);
        }

        private Launcher() {
        }

        public Launcher(d.a0.d.e_2 marker) {
            this();
        }
    }

    private BookStateModel getBookStateModel() {
        f_2 lazy = this.bookStateModel$delegate;
        i property = $$delegatedProperties[1];
        return (BookStateModel) lazy.getValue();
    }

    private BookDataModel getBookDataModel() {
        f_2 lazy = this.bookDataModel$delegate;
        i property = $$delegatedProperties[2];
        return (BookDataModel) lazy.getValue();
    }

    private LoadingFragment getLoadFragment() {
        f_2 lazy = this.loadFragment$delegate;
        i property = $$delegatedProperties[3];
        return (LoadingFragment) lazy.getValue();
    }

    private SideBarFragment getSideBarFragment() {
        f_2 lazy = this.sideBarFragment$delegate;
        i property = $$delegatedProperties[4];
        return (SideBarFragment) lazy.getValue();
    }

    /**
     * The settings host at placeholder means immersive mode with an opaque status bar; any other
     * destination exits immersive mode. The top host switches the drawer lock mode between 0 at
     * placeholder and 1 elsewhere.
     */
    private void setupNavigation() {
        Navigation.findNavController(this, R.id.settingFragment).a(new NavController.OnDestinationChangedListener() {
            @Override
            public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                BaseRateLeadActivity activity;
                boolean translucent;
                if (destination.f() == R.id.placeholder) {
                    PdfReadActivity.this.enterImmersiveMode();
                    activity = PdfReadActivity.this;
                    translucent = false;
                } else {
                    PdfReadActivity.this.exitImmersiveMode();
                    activity = PdfReadActivity.this;
                    translucent = true;
                }

                activity.setStatusBarTranslucent(translucent);
            }
        });
        Navigation.findNavController(this, R.id.readTopFragment).a(new NavController.OnDestinationChangedListener() {
            @Override
            public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                DrawerLayout layout;
                int lockMode;
                if (destination.f() == R.id.placeholder) {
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

    private BookInfo2 getReadData() {
        return (BookInfo2) this.readData$delegate.a(this, $$delegatedProperties[0]);
    }

    /**
     * All observers are registered before the two loads at the end are started.
     */
    @Override
    protected void observeViewModels() {
        this.getBookDataModel().getLoadState().observe(this, new Observer<TaskState>() {
            @Override
            public final void onChanged(TaskState it) {
                if (it != null && it.isRunning()) {
                    PdfReadActivity.this.log("show loading");
                    PdfReadActivity.this.showFragment(PdfReadActivity.this.getLoadFragment());
                }

                if (it != null && it.isFinished()) {
                    PdfReadActivity.this.log("hide loading");
                    PdfReadActivity.this.hideFragment(PdfReadActivity.this.getLoadFragment());
                }

                if (it != null && it.isFailure()) {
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
                    // One PageInfo per page index, from 0 to pageCount - 1. For example, pageCount
                    // 3 gives indices 0, 1 and 2.
                    Iterable pages = d.c0.e_2.d(0, book.getPageCount());
                    ArrayList<PageInfo> list = new ArrayList<>(g.a(pages, 10));
                    Iterator iterator = pages.iterator();

                    while (iterator.hasNext()) {
                        int index = ((v) iterator).b();
                        list.add(PageInfo.Companion.of(index));
                    }

                    PdfReadActivity.this.getBookStateModel().generateMarks(list);
                }

            }
        });
        this.getBookDataModel().getPageData().observe(this, new Observer<PdfViewState>() {
            @Override
            public final void onChanged(PdfViewState state) {
                if (state != null) {
                    // The first page data marks the book as loaded for onDestroy. The book is
                    // saved to SavedBookStore on every emission, not just the first.
                    PdfReadActivity.this.bookLoaded = true;
                    SavedBookStore.instance.saveBook(PdfReadActivity.this.getReadData());
                }

            }
        });
        this.getBookStateModel().getMarkPageLiveData().observe(this, new Observer<PageInfo>() {
            @Override
            public final void onChanged(PageInfo it) {
                if (it != null) {
                    PdfReadActivity.this.getBookStateModel().setPage(it.getPageIndex());
                }

            }
        });
        this.getBookStateModel().getPageModeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer value) {
                if (value != null) {
                    int it = value.intValue();
                    PdfReadActivity.this.setScreenOrientation(it);
                }

            }
        });
        this.getBookStateModel().loadBook(this.getReadData(), this.getStyleOptions());
        // The first load passes no password. The password dialog reloads the same book with one
        // after a failure.
        BookDataModel.loadBook$default(this.getBookDataModel(), this.getReadData(), null, 2, null);
    }

    @Override
    protected void initLayout() {
        this.initStatusBar();
        this.setStatusBarLightMode(true ^ this.isNightMode());
    }

    @Override
    protected void setupSideBar() {
        this.setupNavigation();
        this.getSideBarFragment().bindDrawer((DrawerLayout) this.findCachedViewById(R.id.drawerLayout));
    }

    /**
     * Skipped when the orientation is unchanged, so repeated page-mode emissions don't reset the
     * reading state. The state and page data are cleared before the new orientation is requested.
     */
    private void setScreenOrientation(int orientation) {
        if (this.getRequestedOrientation() != orientation) {
            this.getBookStateModel().reset();
            this.getBookDataModel().clearPageData();
            this.setRequestedOrientation(orientation);
        }

    }

    @Override
    public LiveData<String> getBookTitle() {
        f_2 lazy = this.bookNameData$delegate;
        i property = $$delegatedProperties[5];
        return (LiveData<String>) lazy.getValue();
    }

    @Override
    public LiveData<List<Chapter>> getTocList() {
        f_2 lazy = this.tocTreeData$delegate;
        i property = $$delegatedProperties[6];
        return (LiveData<List<Chapter>>) lazy.getValue();
    }

    @Override
    public void closeDrawer() {
        if (((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).e(8388611)) {
            ((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).b();
        }

    }

    @Override
    public void loadBook(String text) {
        ReaderController.ControllerDefaults.loadBook(this, text);
    }

    /**
     * Position 0 opens settings and 1 opens thumbnails on the top host. Any other position is
     * ignored.
     */
    @Override
    public void setPageIndex(int position) {
        int action;
        switch (position) {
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
            controller.b(action);
        }

    }

    /**
     * Back order: pop the top panel if it isn't at placeholder, then close the open drawer, and
     * only then leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.currentDestinationId(R.id.readTopFragment) != R.id.placeholder) {
            NavController controller = Navigation.findNavController(this, R.id.readTopFragment);
            controller.d();
        } else if (((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).e(8388611)) {
            ((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).b();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void refresh() {
        Navigation.findNavController(this, R.id.settingFragment).b(R.id.action_global_to_readSettingFragment);
    }

    @Override
    public String getTitle(PageInfo pageInfo) {
        // Page indices are 0-based but shown 1-based, so index 0 displays "Page 1".
        return "Page " + (pageInfo.getPageIndex() + 1);
    }

    @Override
    public BookType getStyleOptions() {
        return BookType.Pdf;
    }

    @Override
    public int getCurrentPage() {
        return this.getReadData().getSource();
    }

    /**
     * Closing the error dialog always finishes the activity, since there is no book to show.
     */
    private void showOpenError() {
        this.showAlertDialog(R.string.error, R.string.error_open_file_fail, new d.a0.c.a_2<d.t>() {
            @Override
            public d.t a() {
                PdfReadActivity.this.finish();
                return d.t.a;
            }
        });
    }

    /**
     * An empty password keeps the dialog open and shows a toast. A negative answer dismisses the
     * dialog and finishes the activity.
     */
    private void showPasswordDialog() {
        View rootLayout = LayoutInflater.from(this).inflate(R.layout.layout_edit_password, null);
        final EditText editText = (EditText) rootLayout.findViewById(R.id.pwdEdit);
        this.showViewDialog(rootLayout, R.string.dialog_password, 0, new c_2<DialogInterface, Boolean, d.t>() {
            @Override
            public d.t a(DialogInterface dialog, Boolean isPositive) {
                if (isPositive) {
                    String password = editText.getText().toString();
                    if (password.length() == 0) {
                        PdfReadActivity.this.showToastRes(R.string.pdf_password_empty);
                    } else {
                        PdfReadActivity.this.getBookDataModel().loadBook(PdfReadActivity.this.getReadData(), password);
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    PdfReadActivity.this.finish();
                }

                return d.t.a;
            }
        });
        // The keyboard request is posted so it runs after the dialog's view is attached.
        editText.post(new Runnable() {
            @Override
            public final void run() {
                BaseActivity activity = PdfReadActivity.this;
                activity.showSoftInput(editText);
            }
        });
    }

    /**
     * Reapplies immersive mode on return, because the destination listener only fires on a change,
     * not on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.currentDestinationId(R.id.settingFragment) == R.id.placeholder) {
            this.enterImmersiveMode();
            this.setStatusBarTranslucent(false);
        }

    }

    @Override
    public void nextPage() {
        ((DrawerLayout) this.findCachedViewById(R.id.drawerLayout)).f(8388611);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only books that produced page data are reported as read.
        if (this.bookLoaded) {
            ReadReceiver.companion.notifyBookRead(this, this.getReadData());
        }

    }

    /**
     * The cache is created lazily on first use. A null lookup result is stored too, but since get
     * returns null for it, that id is looked up again on every call.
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


    /**
     * The title, toc and page count LiveData are built lazily on first access. Each is derived
     * from BookDataModel's book data through its mapper.
     */
    public PdfReadActivity() {
        super(R.layout.activity_read_pdf);
        this.bookNameData$delegate = lazyOf(new d.a0.c.a_2<LiveData<String>>() {
            @Override
            public LiveData<String> a() {
                return x.a(PdfReadActivity.this.getBookDataModel().getBookData(), BookNameMapper.INSTANCE);
            }
        });
        this.tocTreeData$delegate = lazyOf(new d.a0.c.a_2<LiveData<List<Chapter>>>() {
            @Override
            public LiveData<List<Chapter>> a() {
                return x.a(PdfReadActivity.this.getBookDataModel().getBookData(), TocTreeMapper.INSTANCE);
            }
        });
        this.pageCountData$delegate = lazyOf(new d.a0.c.a_2<LiveData<Integer>>() {
            @Override
            public LiveData<Integer> a() {
                return x.a(PdfReadActivity.this.getBookDataModel().getBookData(), PageCountMapper.INSTANCE);
            }
        });
    }

    /**
     * The progress value reported here is the page count data, not a current position.
     */
    @Override
    public LiveData<Integer> getProgress() {
        f_2 lazy = this.pageCountData$delegate;
        i property = $$delegatedProperties[7];
        return (LiveData<Integer>) lazy.getValue();
    }

}
