/*
 * Shows a breadcrumb address for a directory under one of two roots: the external storage dir and
 * the storage root, both read from StorageVolumes. setCurrentDir rebuilds the row in contentLayout
 * with a labelled crumb for the root, then one crumb for each folder below it. Each crumb view
 * holds its File as tag, and a click passes that File to dirClick. The constructor starts at the
 * internal root. A directory under neither root leaves the row as it was.
 */
package com.miretix.app.path.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.report.ReportLogger;
import app.util.FileUtils;
import app.search.storage.StorageVolumes;

import com.miretix.reader.R;

import kotlin.collections.CollectionsKt;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class FolderAddressView extends FrameLayout {
    private final File internalDir;
    /**
     * Receives the folder of a clicked crumb; while it is null, clicks do nothing.
     */
    private Function1<? super File, Unit> dirClick;
    /**
     * Created on first lookup and maps a view id to the view found for it.
     */
    private HashMap viewCache;
    private final File sdDir;

    public FolderAddressView(Context context) {
        this(context, null, 0, 6, null);
    }

    public FolderAddressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public FolderAddressView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask means attributeSet was omitted and bit 4 means defStyleAttr was omitted.
        // For example, 6 (2|4) defaults both to null and 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public FolderAddressView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        StorageVolumes storageVolumes = StorageVolumes.INSTANCE;
        this.internalDir = storageVolumes.getExternalStorageDir();
        this.sdDir = storageVolumes.getStorageRoot();
        // The layout must be inflated before setCurrentDir, because every crumb is added to
        // contentLayout from this layout.
        FrameLayout.inflate(context, R.layout.layout_folder_address, this);
        setCurrentDir(this.internalDir);
    }

    // Adds one item per folder between the root (exclusive) and dir (inclusive), outermost first.
    private final void addTrail(File root, File dir) {
        ArrayList arrayList = new ArrayList();
        // Stops at the root or when getParentFile() returns null. For root /r and dir
        // /r/Books/A, the list is collected as A, then Books.
        while (dir != null && (!Intrinsics.areEqual(root, dir))) {
            arrayList.add(dir);
            dir = dir.getParentFile();
        }
        // With the example above, reversing gives Books, then A, so crumbs run from the root
        // outward, left of the root crumb already added.
        if (!arrayList.isEmpty()) {
            CollectionsKt.reverse((java.util.List) arrayList);
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                File folder = (File) it.next();
                String name = folder.getName();
                Intrinsics.checkExpressionValueIsNotNull(name, "it.name");
                addCrumbItem(folder, name);
            }
        }
    }

    private final void addCrumbItem(File file, String str) {
        // attachToRoot is false so that inflate returns the item view itself, which can be tagged
        // before it is added below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_folder_address_item, (LinearLayout) findCachedViewById(R.id.contentLayout), false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        view.setTag(file);
        ((TextView) view.findViewById(R.id.nameText)).setText(str);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                Object tag = it.getTag();
                // A tag that is not a File is treated as null, and the click is dropped.
                File clickedDir = (File) (!(tag instanceof File) ? null : tag);
                if (clickedDir != null) {
                    Function1<File, Unit> listener = FolderAddressView.this.getDirClick();
                    if (listener != null) {
                        listener.invoke(clickedDir);
                    }
                }
            }
        });
        ((LinearLayout) findCachedViewById(R.id.contentLayout)).addView(view);
    }

    /**
     * Clears the row before adding the root crumb, so each setCurrentDir call starts a fresh
     * trail; this is the only place in the class where crumbs are removed.
     */
    private final void addCrumb(File file, int i) {
        ((LinearLayout) findCachedViewById(R.id.contentLayout)).removeAllViews();
        Context context = getContext();
        // The label falls back to an empty string when there is no context.
        String str = "";
        if (context != null) {
            str = context.getString(i);
            if (str == null) {
                str = "";
            }
        }
        addCrumbItem(file, str);
    }

    /**
     * A found view is cached per id and returned from the map on later calls. The cache is never
     * cleared here, which holds because these views come from the layout inflated once in the
     * constructor.
     */
    public View findCachedViewById(int i) {
        HashMap hashMap;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap2 = this.viewCache;
        View view = hashMap2 != null ? (View) hashMap2.get(Integer.valueOf(i)) : null;
        if (view != null || (hashMap = this.viewCache) == null) {
            return view;
        }
        View findViewById = findViewById(i);
        hashMap.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public final Function1<File, Unit> getDirClick() {
        return (Function1<File, Unit>) this.dirClick;
    }

    public final void setCurrentDir(File dir) {
        Intrinsics.checkParameterIsNotNull(dir, "dir");
        // A directory equal to either root gets only that root's crumb and no trail.
        if (Intrinsics.areEqual(dir, this.internalDir)) {
            addCrumb(this.internalDir, R.string.folder_address_internal_storage);
            return;
        }
        if (Intrinsics.areEqual(dir, this.sdDir)) {
            addCrumb(this.sdDir, R.string.folder_address_storage);
            return;
        }
        File rootDir;
        // The internal root is checked first, so a directory that passes both checks is shown
        // under the internal root.
        if (FileUtils.INSTANCE.isChildOf(this.internalDir, dir)) {
            addCrumb(this.internalDir, R.string.folder_address_internal_storage);
            rootDir = this.internalDir;
        } else {
            // Outside both roots, the method returns before addCrumb, and the old crumbs stay on
            // screen.
            if (!FileUtils.INSTANCE.isChildOf(this.sdDir, dir)) {
                return;
            }
            // Only directories under the storage root are logged, with their absolute path.
            ReportLogger.INSTANCE.postEvent("folder_sd_dir_click", TuplesKt.to("path", dir.getAbsolutePath()));
            addCrumb(this.sdDir, R.string.folder_address_storage);
            rootDir = this.sdDir;
        }
        // For the internal root /r and dir /r/Books/A, the row ends as the root label, then Books,
        // then A.
        addTrail(rootDir, dir);
    }

    public final void setDirClick(Function1<? super File, Unit> dirClick) {
        this.dirClick = dirClick;
    }
}
