/*
 * Holds the shelf tab, the list-or-grid layout and the formats chosen for auto search as LiveData,
 * seeded from AppSettings when created. Each setter updates its LiveData and writes the same value
 * back to AppSettings, so observed state and stored setting stay in step. Getters fall back to
 * AppSettings, or to an empty list, when a LiveData holds null.
 */
package app.cover.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.book.format.BookFormat;
import app.reader.source.model.ShelfTab;
import app.reader.source.model.ViewMode;
import app.reader.store.AppSettings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CoverSettingsViewModel extends ViewModel {
    private final MutableLiveData<List<BookFormat>> coverTypes = new MutableLiveData<>();
    private final MutableLiveData<ViewMode> layoutMode = new MutableLiveData<>();
    private final MutableLiveData<ShelfTab> source = new MutableLiveData<>();

    public CoverSettingsViewModel() {
        // MutableLiveData.setValue must run on the main thread, so this view model has to be built
        // there.
        this.source.setValue(ShelfTab.Companion.fromValue(AppSettings.INSTANCE.getMainFileSourcePage()));
        this.layoutMode.setValue(ViewMode.Companion.fromValue(AppSettings.INSTANCE.getMainFileShowStyle()));
        this.coverTypes.setValue(AppSettings.INSTANCE.getAutoSearchTypes());
    }

    public final void setSource(ShelfTab shelfTab) {
        Intrinsics.checkParameterIsNotNull(shelfTab, "source");
        this.source.setValue(shelfTab);
        // Saved as the tab's value so ShelfTab.fromValue can restore it next time.
        AppSettings.INSTANCE.setMainFileSourcePage(shelfTab.getValue());
    }

    public final void setCoverTypes(List<? extends BookFormat> list) {
        Intrinsics.checkParameterIsNotNull(list, "types");
        // The caller's list is stored as is, not copied.
        this.coverTypes.setValue((List<BookFormat>) list);
        AppSettings.INSTANCE.setAutoSearchTypes(list);
    }

    public final ShelfTab getSource() {
        ShelfTab shelfTab = this.source.getValue();
        if (shelfTab != null) {
            return shelfTab;
        }
        return ShelfTab.Companion.fromValue(AppSettings.INSTANCE.getMainFileSourcePage());
    }

    public final LiveData<ShelfTab> getSourceLiveData() {
        return this.source;
    }

    public final List<BookFormat> getCoverTypes() {
        List<BookFormat> list = this.coverTypes.getValue();
        if (list != null) {
            return list;
        }
        // Gives an empty list rather than null when nothing is set.
        return CollectionsKt.emptyList();
    }

    public final ViewMode getLayoutMode() {
        ViewMode viewMode = this.layoutMode.getValue();
        if (viewMode != null) {
            return viewMode;
        }
        return ViewMode.Companion.fromValue(AppSettings.INSTANCE.getMainFileShowStyle());
    }

    public final LiveData<ViewMode> getLayoutModeLiveData() {
        return this.layoutMode;
    }

    public final void toggleLayoutMode() {
        ViewMode viewMode;
        ViewMode layoutMode2 = getLayoutMode();
        // List switches to Grid and anything else switches to List, and the new mode is saved as
        // its value.
        if (layoutMode2 == ViewMode.List) {
            viewMode = ViewMode.Grid;
        } else {
            viewMode = ViewMode.List;
        }
        this.layoutMode.setValue(viewMode);
        AppSettings.INSTANCE.setMainFileShowStyle(viewMode.getValue());
    }
}
