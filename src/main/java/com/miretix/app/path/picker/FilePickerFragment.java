/*
 * Shows a browsable list of folders and files so the user can pick a file, or a folder when the
 * pick-dir flag is set, and only while external-storage permission is granted. showForPermission
 * switches between the list and address views and a permission prompt, then chooses a starting
 * folder and hands it to loadDirectory. loadDirectory runs its work as a task given to
 * requestStoragePermission, asking the shared FileListViewModel to list that folder or the storage
 * root. Observers on the model's current folder, file list and task state update the address bar,
 * the list or empty view, and a loading overlay. Views are found through a cache that
 * onDestroyView clears.
 */
package com.miretix.app.path.picker;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.Permissions;
import app.util.TaskState;
import app.book.format.BookFormat;
import app.book.format.FileDetail;
import app.book.format.FileListener;
import app.file.support.SupportedTypes;
import app.search.files.FileListViewModel;
import app.search.storage.StorageVolumes;

import com.miretix.app.base.AppSettings;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.com.widget.CircleButton;
import com.miretix.app.path.picker.list.FolderListAdapter;
import com.miretix.app.path.widget.FolderAddressView;
import com.miretix.reader.R;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class FilePickerFragment extends BaseFragment {
	/**
	 * Set in onAttach only when the context implements FilePickerHost; while null, file mode
	 * starts at the saved folder path and filters by the default supported types.
	 */
	private FilePickerHost pickerHost;

	/**
	 * Set in onAttach only when the context implements FileListener; while null, taps on files are
	 * ignored.
	 */
	private FileListener fileSelectListener;

	/**
	 * Runs on every onStart, and on onResume while the permission prompt shows, so a permission
	 * granted in the meantime swaps the prompt for the list and reloads.
	 */
	private final void showForPermission() {
		if (this.isPermissionGranted(Permissions.PermissionGroup.EXTERNAL_STORAGE)) {
			this.logInfo("has permission");
			FrameLayout layout = (FrameLayout) this.findViewCached(R.id.dirListLayout);
			Intrinsics.checkExpressionValueIsNotNull(layout, "dirListLayout");
			layout.setVisibility(View.VISIBLE);
			layout = (FrameLayout) this.findViewCached(R.id.addressLayout);
			Intrinsics.checkExpressionValueIsNotNull(layout, "addressLayout");
			layout.setVisibility(View.VISIBLE);
			layout = (FrameLayout) this.findViewCached(R.id.permissionLayout);
			Intrinsics.checkExpressionValueIsNotNull(layout, "permissionLayout");
			layout.setVisibility(View.GONE);
			File dir;
			// Picking a folder starts at the folder shown, else at external storage. Picking a
			// file starts at the host's folder, then falls back to the saved main folder path.
			if (this.isPickDir()) {
				// The model's current folder is null until something has been loaded, which the
				// fallback below covers.
				dir = getDirModel().getCurrentDir().getValue();
				if (dir == null) {
					dir = StorageVolumes.INSTANCE.getExternalStorageDir();
				}
			} else {
				FilePickerHost host = this.pickerHost;
				dir = null;
				if (host != null) {
					dir = host.getCurrentDir();
				}

				if (dir == null) {
					dir = new File(AppSettings.pathHelper.requireInstance().getMainFolderPagePath());
				}
			}
			// This goes back through requestStoragePermission, although the permission was just
			// checked above.
			this.loadDirectory(dir);
		} else {
			this.logInfo("no permission");
			FrameLayout layout = (FrameLayout) this.findViewCached(R.id.dirListLayout);
			Intrinsics.checkExpressionValueIsNotNull(layout, "dirListLayout");
			layout.setVisibility(View.GONE);
			layout = (FrameLayout) this.findViewCached(R.id.addressLayout);
			Intrinsics.checkExpressionValueIsNotNull(layout, "addressLayout");
			layout.setVisibility(View.GONE);
			layout = (FrameLayout) this.findViewCached(R.id.permissionLayout);
			Intrinsics.checkExpressionValueIsNotNull(layout, "permissionLayout");
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created on first use by the factory set up in the constructor, which needs an attached
	 * activity.
	 */
	private final FolderListAdapter getDirListAdapter() {
		Lazy delegate = this.dirListAdapterDelegate;
		KProperty property = delegatedProperties[0];
		return (FolderListAdapter) delegate.getValue();
	}

	/**
	 * Resolved on first use; the list, address bar and loading overlay all observe this one model.
	 */
	private final FileListViewModel getDirModel() {
		Lazy delegate = this.dirModelDelegate;
		KProperty property = delegatedProperties[1];
		return (FileListViewModel) delegate.getValue();
	}

	/**
	 * Climbs one level, but treats the external storage folder as a child of the storage root
	 * rather than of its real parent; at the root itself only a toast is shown.
	 */
	private final void navigateToParent() {
		StorageVolumes volumes = StorageVolumes.INSTANCE;
		if (Intrinsics.areEqual(volumes.getStorageRoot(), getDirModel().getCurrentDir().getValue())) {
			this.showToast(R.string.path_top_dir);
		} else {
			File current = (File) getDirModel().getCurrentDir().getValue();
			if (current != null) {
				if (Intrinsics.areEqual(current, StorageVolumes.INSTANCE.getExternalStorageDir())) {
					FileListViewModel model = getDirModel();
					// From external storage the next level up is the root listing, not its
					// file-system parent.
					FileListViewModel.loadRoot$default(model, false, 1, null);
				} else {
					Intrinsics.checkExpressionValueIsNotNull(current, "it");
					current = current.getParentFile();
					Intrinsics.checkExpressionValueIsNotNull(current, "it.parentFile");
					// For example, a folder X/Books loads X, and the address bar follows through
					// the current-folder observer.
					this.loadDirectory(current);
				}
			}
		}
	}

	/**
	 * The work only runs as the task passed to requestStoragePermission; when and whether it runs
	 * is decided there.
	 */
	private final void loadDirectory(final File dir) {
        Function0 task = new Function0() {
            @Override
            public Object invoke() {
                updateDirectory();
                return Unit.INSTANCE;
            }

            public final void updateDirectory() {
                // The storage root gets its own listing, with no format filter and no saved path.
                if (Intrinsics.areEqual(dir, StorageVolumes.INSTANCE.getStorageRoot()))
                    FileListViewModel.loadRoot$default(getDirModelOf(FilePickerFragment.this), false, 1, null);
                else {
                    // Folder mode passes an empty set, which is not null and so skips the
                    // fallback; file mode uses the host's selected formats, or the default
                    // supported types when there is no host or it returns null.
                    Set<BookFormat> formats = isPickDirOf(FilePickerFragment.this)
                            ? SetsKt.emptySet()
                            : getPickerHost(FilePickerFragment.this) != null
                            ? getPickerHost(FilePickerFragment.this).getSelectedFiles()
                            : null;
                    if (formats == null)
                        formats = SupportedTypes.FACTORY.getDefault().getTypes();

                    getDirModelOf(FilePickerFragment.this).loadDirectory(dir, formats);
                    // Only file mode records the folder; showForPermission reads it back as the
                    // start when the host gives no folder.
                    if (!isPickDirOf(FilePickerFragment.this)) {
                        AppSettings settings = AppSettings.pathHelper.requireInstance();
                        String path = dir.getAbsolutePath();
                        Intrinsics.checkExpressionValueIsNotNull(path, "dir.absolutePath");
                        settings.setMainFolderPagePath(path);
                    }
                }
            }
        };
        this.requestStoragePermission(task);
    }

	/**
	 * Backed by the boolean delegate built in the constructor, which defaults to false, meaning
	 * file mode.
	 */
	private final boolean isPickDir() {
		return (Boolean) isPickDirDelegate.getValue(this, delegatedProperties[2]);
	}

    /**
     * These static helpers give the anonymous listeners below a way to call the fragment's private
     * members.
     */
    public static final void navigateTo(FilePickerFragment where, File dir) {
	    where.loadDirectory(dir);
    }

    public static final void refreshPermissions(FilePickerFragment where) {
	    where.showForPermission();
    }

    public static final FolderListAdapter getDirListAdapterOf(FilePickerFragment fragment) {
        return fragment.getDirListAdapter();
    }

    public static final FileListViewModel getDirModelOf(FilePickerFragment fragment) {
	    return fragment.getDirModel();
    }

    public static final FilePickerHost getPickerHost(FilePickerFragment fragment) {
	    return fragment.pickerHost;
    }

    public static final boolean isPickDirOf(FilePickerFragment fragment) {
	    return fragment.isPickDir();
    }

    public static final FileListener getFileSelectListener(FilePickerFragment fragment) {
	    return fragment.fileSelectListener;
    }

	public static final void navigateToParentOf(FilePickerFragment fragment) {
        fragment.navigateToParent();
    }

	@Override
	protected void onInitData() {
		LinearLayout mainLayout = (LinearLayout) this.findViewCached(R.id.mainLayout);
		// A listener on the root layout keeps its clicks from reaching anything beneath it
		mainLayout.setOnClickListener((OnClickListener) (new OnClickListener() {
			public final void onClick(View it) {
			}
		}));
		RecyclerView recyclerView = (RecyclerView) this.findViewCached(R.id.recycleView);
		Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycleView");
		FragmentActivity activity = this.getActivity();
		if (activity == null) {
			// A detached fragment stops here with a NullPointerException.
			throw null;
		} else {
			Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
			recyclerView = (RecyclerView) this.findViewCached(R.id.recycleView);
			Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycleView");
			recyclerView.setAdapter(this.getDirListAdapter());
			((CircleButton) this.findViewCached(R.id.btnParentFolder)).setOnClickListener((OnClickListener) (new OnClickListener() {
				public final void onClick(View it) {
					FilePickerFragment.navigateToParentOf(FilePickerFragment.this);
				}
			}));
			((FolderAddressView) this.findViewCached(R.id.textAddress)).setDirClick((Function1) (new Function1() {
				public Object invoke(Object file) {
					this.onDirClick((File) file);
					return Unit.INSTANCE;
				}

				public final void onDirClick(File it) {
					Intrinsics.checkParameterIsNotNull(it, "it");
					navigateTo(FilePickerFragment.this, it);
				}
			}));
			((TextView) this.findViewCached(R.id.btnSearchTap)).setOnClickListener((OnClickListener) (new OnClickListener() {
				public final void onClick(View it) {
					Function0 task = new Function0() {
						public Object invoke() {
							startSearch();
							return Unit.INSTANCE;
						}

						public final void startSearch() {
							FilePickerFragment.refreshPermissions(FilePickerFragment.this);
						}
					};
					FilePickerFragment.this.requestStoragePermission(task);
				}
			}));
			this.getDirListAdapter().setListener((FileListener) (new FileListener() {
				public void accept(FileDetail file) {
					Intrinsics.checkParameterIsNotNull(file, "file");
					// Folders are entered in place; files go to the context's listener, so picking
					// a file never changes the folder shown.
					if (file.isDirectory()) {
						navigateTo(FilePickerFragment.this, file.toFile());
					} else {
						FileListener listener = FilePickerFragment.getFileSelectListener(FilePickerFragment.this);
						if (listener != null) {
							listener.accept(file);
						}
					}
				}
			}));
		}
	}

    @Override
    public void onDestroyView() {
	    super.onDestroyView();
	    this.clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
	    Intrinsics.checkParameterIsNotNull(context, "context");
	    if (context instanceof FileListener) {
		    this.fileSelectListener = (FileListener) context;
	    }

	    if (context instanceof FilePickerHost) {
		    this.pickerHost = (FilePickerHost) context;
	    }

	    super.onAttach(context);
    }

    @Override
    public void onResume() {
	    super.onResume();

	    View permissionLayout = this.findViewCached(R.id.permissionLayout);
	    Intrinsics.checkExpressionValueIsNotNull(permissionLayout, "permissionLayout");
	    if (permissionLayout.getVisibility() == View.VISIBLE) {
			this.logInfo("on resume, check permission");
			this.showForPermission();
	    }
    }

	@Override
	public void onStart() {
        super.onStart();
        showForPermission();
    }

    /**
     * Has no members; the static initializer creates one instance and keeps no reference to it.
     */
    public static final class Companion {
	    private Companion() {
	    }

	    public Companion(DefaultConstructorMarker marker) {
		    this();
	    }
    }

    /**
     * Maps layout ids to views; created on the first lookup and emptied in clearViewCache.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view, else searches the fragment's root view and caches what it finds;
     * with no root view it returns null and caches nothing.
     */
    public View findViewCached(int id) {
        HashMap cache = this.viewCache;
        if (cache == null) {
            this.viewCache = new HashMap();
            cache = this.viewCache;
        }

        Integer key = id;
        HashMap target = cache;
        // A lookup that found nothing is stored as null, and since get then returns null again,
        // the next call searches once more.
        View view = (View) cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            } else {
                view = root.findViewById(id);
                target.put(key, view);
                return view;
            }
        } else {
            return view;
        }
    }

    @Override
    public void clearViewCache() {
        // The map itself is kept so later lookups reuse it.
        HashMap cache = this.viewCache;
        if (cache != null) {
	        cache.clear();
        }
    }

    @Override
    protected void onInitEvent() {
        this.getDirModel().getCurrentDir().observe(this, (Observer) (new Observer<File>() {
            public final void onChanged(File it) {
                // A null folder is skipped, leaving the address bar on the last folder shown.
                if (it != null) {
                    ((FolderAddressView) FilePickerFragment.this.findViewCached(R.id.textAddress)).setCurrentDir(it);
                }
            }
        }));
        this.getDirModel().getFiles().observe(this, (Observer) (new Observer() {
            public void onChanged(Object items) {
                this.onChanged((List) items);
            }

            public final void onChanged(List it) {
                if (it != null) {
                    // An empty listing shows the empty layout and leaves the adapter's old items
                    // in place, out of sight.
                    if (it.isEmpty()) {
	                    RecyclerView recycleView = (RecyclerView) FilePickerFragment.this.findViewCached(R.id.recycleView);
	                    Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
	                    recycleView.setVisibility(View.GONE);
	                    LinearLayout emptyLayout = (LinearLayout) FilePickerFragment.this.findViewCached(R.id.emptyLayout);
	                    Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
	                    emptyLayout.setVisibility(View.VISIBLE);
                    } else {
	                    RecyclerView rv = (RecyclerView) FilePickerFragment.this.findViewCached(R.id.recycleView);
	                    Intrinsics.checkExpressionValueIsNotNull(rv, "recycleView");
	                    rv.setVisibility(View.VISIBLE);
	                    LinearLayout emptyLayout = (LinearLayout) FilePickerFragment.this.findViewCached(R.id.emptyLayout);
	                    Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
	                    emptyLayout.setVisibility(View.GONE);
	                    // The adapter gets the new list and a full refresh, with no per-item
	                    // change notices.
	                    FilePickerFragment.getDirListAdapterOf(FilePickerFragment.this).setItems(it);
	                    FilePickerFragment.getDirListAdapterOf(FilePickerFragment.this).notifyDataSetChanged();
                    }
                }
            }
        }));
        this.getDirModel().getState().observe(this, (Observer) (new Observer<TaskState>() {
            public final void onChanged(TaskState it) {
                // Running shows the loading overlay and finished hides it; any other state or null
                // leaves it as it is.
                if (it != null && it.isRunning()) {
	                FrameLayout layoutLoading = (FrameLayout) FilePickerFragment.this.findViewCached(R.id.layoutLoading);
	                Intrinsics.checkExpressionValueIsNotNull(layoutLoading, "layoutLoading");
	                layoutLoading.setVisibility(View.VISIBLE);
                }

                if (it != null && it.isFinished()) {
	                FrameLayout loadingLayout = (FrameLayout) FilePickerFragment.this.findViewCached(R.id.layoutLoading);
	                Intrinsics.checkExpressionValueIsNotNull(loadingLayout, "layoutLoading");
	                loadingLayout.setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * Indexes into delegatedProperties follow this order: 0 adapter, 1 view model, 2 folder-mode
     * flag.
     */
    private final Lazy dirListAdapterDelegate;
	private final Lazy dirModelDelegate;
	private final ReadOnlyProperty isPickDirDelegate;

	/**
	 * Property descriptors passed to the delegate getters; the getters above index into this
	 * array.
	 */
	static final KProperty[] delegatedProperties;

	static {
		KProperty[] properties = new KProperty[]{(KProperty)(Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FilePickerFragment.class), "_dirListAdapter", "get_dirListAdapter()Lcom/miretix/app/path/picker/adapter/FileListAdatper;"))), (KProperty)(Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FilePickerFragment.class), "_dirModel", "get_dirModel()Lcom/miretix/app/path/model/FileListModel;"))), (KProperty)(Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FilePickerFragment.class), "_isPickDir", "get_isPickDir()Z")))};
		delegatedProperties = properties;
		new FilePickerFragment.Companion((DefaultConstructorMarker) null);
	}

	/**
	 * The layout id goes to the base class; the adapter factory waits until first use to read the
	 * activity, so constructing before attachment does not need one.
	 */
	public FilePickerFragment() {
		super(R.layout.fragment_file_picker);
		final class DirListAdapterFactory extends Lambda<FolderListAdapter> implements Function0<FolderListAdapter> {
			DirListAdapterFactory() {
				super(0);
			}

			public final FolderListAdapter invoke() {
				FragmentActivity activity = FilePickerFragment.this.getActivity();
				if (activity == null) {
					throw null;
				} else {
					Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
					return new FolderListAdapter(activity);
				}
			}
		}
		this.dirListAdapterDelegate = this.lazyValue((Function0)(new DirListAdapterFactory()));
		// The model is looked up under the key "dirListModel".
		this.dirModelDelegate = this.lazyViewModel("dirListModel", FileListViewModel.class);
		this.isPickDirDelegate = this.booleanProperty("EXTRA_PICK_DIR", false);
	}

}
