/*
 * Runs the main shelf screen. Top bar buttons open the drawer, toggle the layout mode, go to
 * search, and post refresh or filter events. The section chosen in the cover-settings model picks
 * which buttons show and which list the file host displays. Files open in the reader through
 * ReaderLauncher, and per-file option requests build a list dialog whose chosen action
 * OptionSelectHandler runs. A delete takes two steps: confirmDelete stores deletingPath and starts
 * the delete model, and the delete-state observer finishes it by updating search results,
 * broadcasting the deletion and clearing the path.
 */
package com.miretix.app.litreader.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.BaseRateLeadActivity;
import app.book.format.BookFormat;
import app.book.format.FileDetail;
import app.book.format.FileListener;
import app.search.files.DeleteFileViewModel;
import app.search.files.FileSearchViewModel;
import app.reader.source.ReaderLauncher;
import app.cover.cache.CoverCache;
import app.reader.source.model.BookFileItem;
import app.reader.source.model.ReadData;
import app.reader.source.model.ShelfTab;
import app.reader.source.model.ViewMode;
import app.readevents.ReadReceiver;
import app.cover.viewmodel.CoverSettingsViewModel;
import app.cover.viewmodel.PageFileViewModel;
import app.bookstate.SavedBookStore;
import app.reader.store.AppSettings;
import app.util.SingleEventLiveData;
import app.util.TaskState;
import com.miretix.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives file-list callbacks through the interfaces it implements: open a file, show a file's
 * options, start or end a selection, and expose the two event signals.
 */
public final class MainActivity extends BaseRateLeadActivity implements FileListView, FileListener {
    // Property metadata of the lazily delegated models and the load fragment
    static final KProperty[] delegates;
    /**
     * Static starter for this screen, created in the static initializer.
     */
    public static final Launcher launcher;
    /**
     * Each model is held in a Lazy made by the base class helper under the given key, and the
     * getters below read it through getValue.
     */
    private final Lazy searchModelDelegate = viewModel("TAG_SEARCH_FILE_MODEL", FileSearchViewModel.class);
    private final Lazy sourceModelDelegate = viewModel("TAG_FILE_SOURCE_MODEL", CoverSettingsViewModel.class);
    private final Lazy deleteModelDelegate = viewModel("delete_model", DeleteFileViewModel.class);
    /**
     * Shared singleton that stores recent and favorite changes for addToRecent and setFavorite.
     */
    private final PageFileViewModel readerOpener = PageFileViewModel.Companion.getInstance();
    /**
     * Lazily found load fragment: onSelectionEnd attaches it and onRefresh detaches it.
     */
    private final Lazy loadFragmentDelegate = fragmentLazy(R.id.loadFragment);
    /**
     * Shared cover cache, cleared when this activity is destroyed.
     */
    private final CoverCache resourceHolder = CoverCache.Companion.getInstance();
    /**
     * Returned by getCancelSignal and posted by the filter button.
     */
    private final SingleEventLiveData<Unit> filterEvents = new SingleEventLiveData<>();
    /**
     * Returned by getSelectionSignal and posted by the refresh button.
     */
    private final SingleEventLiveData<Unit> refreshEvents = new SingleEventLiveData<>();
    /**
     * Maps view ids to views for findViewCached, and is created on its first call.
     */
    private HashMap viewCache;
    /** The file whose delete is running; its lists are updated once the delete succeeds. */
    private String deletingPath;

    @Override
    protected void initViews() {
        // Lets content draw behind the system bars (stable and fullscreen layout flags), then
        // gives the base class transparent and dark colors for the bars.
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(flag);
        this.setBarColorResources(R.color.transparent, R.color.color_dark);
    }

    /**
     * Each of these getters returns the value held by its Lazy, so every call after the first gets
     * the same instance.
     */
    private final FileSearchViewModel getSearchModel() {
        Lazy delegate = this.searchModelDelegate;
        KProperty property = delegates[0];
        return (FileSearchViewModel)delegate.getValue();
    }

    private final CoverSettingsViewModel getSourceModel() {
        Lazy delegate = this.sourceModelDelegate;
        KProperty property = delegates[1];
        return (CoverSettingsViewModel)delegate.getValue();
    }

    private final DeleteFileViewModel getDeleteModel() {
        Lazy delegate = this.deleteModelDelegate;
        KProperty property = delegates[2];
        return (DeleteFileViewModel)delegate.getValue();
    }

    private final LoadFragment getLoadFragment() {
        Lazy delegate = this.loadFragmentDelegate;
        KProperty property = delegates[3];
        return (LoadFragment)delegate.getValue();
    }

    @Override
    protected void initData() {
        // Observers use the activity as lifecycle owner, so they only fire while it is active. A
        // null section is ignored and keeps the current layout.
        this.getSourceModel().getSourceLiveData().observe(this, new Observer<ShelfTab>() {
            @Override
            public final void onChanged(@Nullable ShelfTab section) {
                if (section != null) {
                    MainActivity.applySectionOf(MainActivity.this, section);
                }

            }
        });
        // The grid button shows the icon of the current mode, and clicks on it (toggleLayoutMode)
        // change this value.
        this.getSourceModel().getLayoutModeLiveData().observe(this, new Observer<ViewMode>() {
            @Override
            public final void onChanged(@Nullable ViewMode mode) {
                if (mode != null) {
                    ((ImageView)findViewCached(R.id.btnGird)).setImageResource(mode.getIconRes());
                }

            }
        });
        // The checks are independent: a state that is both running and finished shows loading
        // and then immediately hides it.
        this.getDeleteModel().getStateLiveData().observe(this, new Observer<TaskState>() {
            @Override
            public final void onChanged(@Nullable TaskState t) {
                // Only a running state shows loading, so a null state changes nothing here.
                if (t != null && t.isRunning()) {
                    MainActivity.this.showLoading();
                }

                // Only a delete that succeeded leaves the lists and is reported as done.
                if (t == TaskState.Success && deletingPath != null) {
                    // Search results drop the path first, then other components get the broadcast,
                    // then the user sees the toast.
                    MainActivity.searchModelOf(MainActivity.this).deleteFile(deletingPath);
                    ReadReceiver.companion.sendFileDeleted(MainActivity.this, deletingPath);
                    MainActivity.this.showToast(R.string.toast_file_delete);
                }
                // For example, a finished state other than Success skips the block above, so the
                // lists stay as they are, but the path is still cleared and loading hidden.
                if (t != null && t.isFinished()) {
                    // This clearing must come after the success branch, which reads deletingPath;
                    // clearing it sooner would skip the list update and the broadcast.
                    deletingPath = null;
                    MainActivity.this.dismissLoading();
                }

            }
        });
    }

    @Override
    protected void initListeners() {
        ((ImageView)findViewCached(R.id.btnMenu)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Each button logs an analytics event with no parameters before it acts.
                MainActivity.this.trackEvent("main_menu_click", new Pair[0]);
                ((DrawerLayout)findViewCached(R.id.drawerLayout)).openDrawer(Gravity.START);
            }
        });
        ((ImageView)findViewCached(R.id.btnGird)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivity.this.trackEvent("main_grid_click", new Pair[0]);
                MainActivity.sourceModelOf(MainActivity.this).toggleLayoutMode();
            }
        });
        ((ImageView)findViewCached(R.id.btnSearch)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivity.this.trackEvent("main_search_click", new Pair[0]);
                // Search uses the outer navHostFragment host, whereas sections navigate inside the
                // fileFragment host.
                NavController navController = Navigation.findNavController(MainActivity.this, R.id.navHostFragment);
                navController.navigate(R.id.action_global_to_searchFragment);
            }
        });
        ((ImageView)findViewCached(R.id.btnRefresh)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivity.this.trackEvent("main_refresh_click", new Pair[0]);
                // Posts an empty event; whatever observes getSelectionSignal reacts to it.
                MainActivity.this.getSelectionSignal().postValue((Unit)null);
            }
        });
        ((ImageView)findViewCached(R.id.btnFilter)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivity.this.trackEvent("main_filter_click", new Pair[0]);
                MainActivity.this.getCancelSignal().postValue((Unit)null);
            }
        });
        // The drawer lock follows every destination change of the outer host, so leaving the
        // placeholder locks the drawer closed.
        Navigation.findNavController(this, R.id.navHostFragment).addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public final void onDestinationChanged(@NotNull NavController controller, @NotNull NavDestination destination, @Nullable Bundle arguments) {
                // The drawer can only be swiped open on the placeholder destination
                if (destination.getId() == R.id.placeHolderFragment) {
                    ((DrawerLayout)MainActivity.this.findViewCached(R.id.drawerLayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    ((DrawerLayout)MainActivity.this.findViewCached(R.id.drawerLayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }

            }
        });
        // Runs last so that the screen starts with the load fragment detached.
        this.onRefresh();
    }

    @Override
    public void accept(@NotNull FileDetail file) {
        // Opens the file by path and type alone, then logs the open by format.
        this.logDebug("select file: " + file.getType() + " " + file.getPath());
        ReaderLauncher.instance.openPath(this, file.getPath(), file.getType(), 0);
        this.logFileOpen(file.getType());
    }

    @Override
    public void setFileOpenListener(@NotNull BookFileItem fileItem) {
        FileDetail file = fileItem.getDetail();
        this.logDebug("select file: " + file.getType() + " " + file.getPath());
        // Wraps the item's path, title, cover URL and cover file in ReadData so the reader gets
        // its metadata; the other constructor arguments are fixed values.
        ReadData bookInfo = new ReadData(0, file.getPath(), null, 0, fileItem.getTitle(), null, fileItem.getCoverUrl(), fileItem.getCoverFile(), 44, null);
        ReaderLauncher.instance.openReadData(this, file.getType(), bookInfo);
        this.logFileOpen(file.getType());
    }

    @Override
    public void setFileSelectState(@NotNull final BookFileItem fileItem, final boolean selected, boolean inRecent) {
        // Options are built in display order. Example: inRecent false and selected true give three
        // entries, remove favorite, share and delete, because the recent entry is only added when
        // inRecent is true.
        ArrayList<OptionItem> items = new ArrayList<>();
        if (inRecent) {
            items.add(new OptionItem(R.string.option_remove_recent, (Function0)(new Function0() {
                public final void invokeAction() {
                    // Passes the file to addToRecent, which sends its path with false to the
                    // shared model's setRecent.
                    MainActivity.addRecentOf(MainActivity.this, fileItem.getDetail());
                }

                @Override
                public Object invoke() {
                    this.invokeAction();
                    return Unit.INSTANCE;
                }
            })));
        }

        // The label and the action are chosen from the same flag: when not selected, the add label
        // calls setFavorite with true; when selected, the remove label calls it with false.
        items.add(new OptionItem(!selected ? R.string.option_add_favorite : R.string.option_remove_favorite, (Function0)(selected ? new Function0() {
            public final void invokeAction() {
                MainActivity.setFavoriteOf(MainActivity.this, fileItem, false);
            }

            @Override
            public Object invoke() {
                this.invokeAction();
                return Unit.INSTANCE;
            }
        } : new Function0() {
            public final void invokeAction() {
                MainActivity.setFavoriteOf(MainActivity.this, fileItem, true);
            }

            @Override
            public Object invoke() {
                this.invokeAction();
                return Unit.INSTANCE;
            }
        })));
        items.add(new OptionItem(R.string.option_share_file, (Function0)(new Function0() {
            public final void invokeAction() {
                MainActivity.this.shareFile(fileItem.getDetail().getPath(), fileItem.getDetail().getType());
            }

            @Override
            public Object invoke() {
                this.invokeAction();
                return Unit.INSTANCE;
            }
        })));
        items.add(new OptionItem(R.string.option_delete_file, (Function0)(new Function0() {
            public final void invokeAction() {
                // The selected flag is passed on as keepFile.
                MainActivity.confirmDeleteOf(MainActivity.this, fileItem.getDetail(), selected);
            }

            @Override
            public Object invoke() {
                this.invokeAction();
                return Unit.INSTANCE;
            }
        })));
        // Labels are resolved in the same order as items, so position n in the dialog belongs to
        // items[n]; the size hint is the item count.
        ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        Iterator<OptionItem> iterator = items.iterator();

        while(iterator.hasNext()) {
            OptionItem it = iterator.next();
            labels.add(MainActivity.this.getString(it.getLabelRes()));
        }

        // OptionSelectHandler runs the chosen item's action and then dismisses the dialog.
        this.showListDialog(labels, items, OptionSelectHandler.INSTANCE);
    }

    /**
     * Pdf, Epub and Mobi each get their own event name, and every other format is logged as
     * file_open_other.
     */
    private final void logFileOpen(BookFormat format) {
        String eventName;
        switch(format) {
            case Pdf:
                eventName = "file_open_pdf";
                break;
            case Epub:
                eventName = "file_open_epub";
                break;
            case Mobi:
                eventName = "file_open_mobi";
                break;
            default:
                eventName = "file_open_other";
        }

        this.trackEvent(eventName, new Pair[0]);
    }

    /**
     * Closes the drawer when a selection begins so it does not cover the list.
     */
    @Override
    public void onSelectionStart() {
        ((DrawerLayout)this.findViewCached(R.id.drawerLayout)).closeDrawer(Gravity.START);
    }

    @Override
    public void onSelectionEnd() {
        // onRefresh detaches this same fragment again.
        this.attachFragment(this.getLoadFragment());
    }

    @Override
    @NotNull
    public SingleEventLiveData<Unit> getCancelSignal() {
        return this.filterEvents;
    }

    @Override
    @NotNull
    public SingleEventLiveData<Unit> getSelectionSignal() {
        return this.refreshEvents;
    }

    @Override
    public void onRefresh() {
        this.detachFragment(this.getLoadFragment());
    }

    @Override
    protected void onDestroy() {
        // The base class runs its teardown before the shared cover cache is emptied.
        super.onDestroy();
        this.resourceHolder.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved book is cleared on every resume, before the rating check.
        SavedBookStore.INSTANCE.clearSavedBook();
        this.maybeShowRating();
    }

    private final void maybeShowRating() {
        // Shows at most once. Example: after 2 file opens nothing happens, and at 3 or more the
        // dialog shows and the flag is set at once, whatever the user then answers, so later
        // resumes skip it.
        if(!AppSettings.INSTANCE.getMainHasShowRateLeadDialog() && AppSettings.INSTANCE.getReaderFileOpenTime() >= 3){
            this.showRateDialog();
            AppSettings.INSTANCE.setMainHasShowRateLeadDialog(true);
        }
    }

    public MainActivity() {
        // Passes the main layout to the base class, which inflates it.
        super(R.layout.activity_main);
    }

    /**
     * Looks a view up by id once and returns the stored one afterwards; the cache is never cleared
     * while the activity lives.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A missing id is stored as null, and HashMap.get returns null for it too, so that id is
        // looked up again on each call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Only a positive answer acts. It deletes the file, drops it from search results and
     * broadcasts the deletion, these two once the delete succeeds. keepFile is not read here.
     */
    private final void confirmDelete(final FileDetail file, boolean keepFile) {
        // The dialog passes the user's answer as a Boolean to invoke, which unwraps it.
        this.showConfirmDialog(R.string.warning, R.string.info_delete_file, new Function1() {
            public final void onConfirmed(boolean isConfirmed) {
                if (isConfirmed) {
                    // The path is stored before the delete starts so that the state observer can
                    // find it when Success arrives.
                    deletingPath = file.getPath();
                    MainActivity.deleteModelOf(MainActivity.this).deleteFile(file.getPath());
                }

            }

            @Override
            public Object invoke(Object value) {
                this.onConfirmed(((Boolean)value).booleanValue());
                return Unit.INSTANCE;
            }
        });
    }

    private final void addToRecent(FileDetail file) {
        // Only the path and false are given; the model's defaults fill the other parameters.
        PageFileViewModel.setRecent$default(this.readerOpener, file.getPath(), false, null, null, null, 28, null);
    }

    private final void setFavorite(BookFileItem fileItem, boolean isFavorite) {
        // The title and cover data are stored along with the path so that a favorite entry can be
        // shown without reading the file.
        this.readerOpener.setFavorite(fileItem.getDetail().getPath(), isFavorite, fileItem.getTitle(), fileItem.getCoverUrl(), fileItem.getCoverFile());
    }

    private final void applySection(ShelfTab section) {
        ((Topbar)this.findViewCached(R.id.topbar)).setTitle(section.getTitleRes());
        ImageView button;
        // Refresh and filter are shown only for AllFile.
        if (section == ShelfTab.AllFile) {
            button = (ImageView)this.findViewCached(R.id.btnRefresh);
            button.setVisibility(View.VISIBLE);
            button = (ImageView)this.findViewCached(R.id.btnFilter);
            button.setVisibility(View.VISIBLE);
        } else {
            button = (ImageView)this.findViewCached(R.id.btnRefresh);
            button.setVisibility(View.GONE);
            button = (ImageView)this.findViewCached(R.id.btnFilter);
            button.setVisibility(View.GONE);
        }

        // Search and the layout toggle are hidden only for Folder.
        if (section == ShelfTab.Folder) {
            button = (ImageView)this.findViewCached(R.id.btnSearch);
            button.setVisibility(View.GONE);
            button = (ImageView)this.findViewCached(R.id.btnGird);
            button.setVisibility(View.GONE);
        } else {
            button = (ImageView)this.findViewCached(R.id.btnSearch);
            button.setVisibility(View.VISIBLE);
            button = (ImageView)this.findViewCached(R.id.btnGird);
            button.setVisibility(View.VISIBLE);
        }

        int actionId;
        switch(section) {
            case AllFile:
                actionId = R.id.action_global_to_localFileFragment;
                break;
            case Favorite:
                actionId = R.id.action_global_to_favoriteFragment;
                break;
            case Recents:
                actionId = R.id.action_global_to_recentFragement;
                break;
            case Folder:
                actionId = R.id.action_global_to_folderFragement;
                break;
            default:
                // Reached for any section without a case above.
                throw new NoWhenBranchMatchedException();
        }

        // Navigates in the fileFragment host, so the outer host and its drawer lock state stay as
        // they are.
        NavController navController = Navigation.findNavController(this, R.id.fileFragment);
        navController.navigate(actionId);
    }

    /**
     * These static accessors let the anonymous listeners above reach the private members.
     */
    public static final FileSearchViewModel searchModelOf(MainActivity activity) {
        return activity.getSearchModel();
    }

    public static final CoverSettingsViewModel sourceModelOf(MainActivity activity) {
        return activity.getSourceModel();
    }

    public static final DeleteFileViewModel deleteModelOf(MainActivity activity) {
        return activity.getDeleteModel();
    }

    public static final void confirmDeleteOf(MainActivity activity, FileDetail file, boolean keepFile) {
        activity.confirmDelete(file, keepFile);
    }

    public static final void addRecentOf(MainActivity activity, FileDetail file) {
        activity.addToRecent(file);
    }

    public static final void setFavoriteOf(MainActivity activity, BookFileItem fileItem, boolean isFavorite) {
        activity.setFavorite(fileItem, isFavorite);
    }

    public static final void applySectionOf(MainActivity activity, ShelfTab section) {
        activity.applySection(section);
    }

    static {
        // Builds the four property references in the order the getters index: search model, source
        // model, delete model, then load fragment.
        KProperty[] properties = new KProperty[4];
        PropertyReference1Impl searchModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainActivity.class), "_searchModel", "get_searchModel()Lcom/miretix/app/path/model/SearchFileModel;");
        Reflection.property1(searchModelProperty);
        properties[0] = searchModelProperty;
        PropertyReference1Impl sourceModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainActivity.class), "_sourceModel", "get_sourceModel()Lcom/miretix/app/reader/com/model/FileSourceModel;");
        Reflection.property1(sourceModelProperty);
        properties[1] = sourceModelProperty;
        PropertyReference1Impl deleteModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainActivity.class), "_deleteModel", "get_deleteModel()Lcom/miretix/app/path/model/DeleteFileModel;");
        Reflection.property1(deleteModelProperty);
        properties[2] = deleteModelProperty;
        PropertyReference1Impl loadFragmentProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainActivity.class), "_loadFragment", "get_loadFragment()Lcom/miretix/app/litreader/main/LoadFragment;");
        Reflection.property1(loadFragmentProperty);
        properties[3] = loadFragmentProperty;
        delegates = properties;
        // Makes the one starter instance through the constructor that takes a marker.
        launcher = new MainActivity.Launcher((DefaultConstructorMarker)null);
    }

    /**
     * Pairs a string resource label with a no-argument action. setFileSelectState resolves the
     * label, and OptionSelectHandler runs the action.
     */
    public static final class OptionItem {
        private final int labelRes;
        @NotNull
        private final Function0<Unit> clickListener;

        public OptionItem(int labelRes, @NotNull Function0<Unit> clickListener) {
            this.labelRes = labelRes;
            this.clickListener = clickListener;
        }

        @NotNull
        public final Function0<Unit> getClickListener() {
            return this.clickListener;
        }

        public final int getLabelRes() {
            return this.labelRes;
        }
    }


    public static final class Launcher {
        private Launcher() {
        }

        public final void start(@NotNull Context context) {
            // Makes an explicit intent for this activity and starts it from the given context.
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
