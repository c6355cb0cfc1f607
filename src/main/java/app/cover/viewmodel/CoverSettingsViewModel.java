package app.cover.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

import app.book.format.BookFormat;
import app.reader.source.model.ShelfTab;
import app.reader.source.model.ViewMode;
import app.reader.store.AppSettings;

import kotlin.jvm.internal.Intrinsics;
import d.v.g;

import java.util.List;

/**
 * Keeps source tab, layout mode and cover types as LiveData. Each setter also writes the new value
 * to AppSettings.
 */
public final class CoverSettingsViewModel extends ViewModel {
    private final r<List<BookFormat>> coverTypes = new r<>();
    private final r<ViewMode> layoutMode = new r<>();
    private final r<ShelfTab> source = new r<>();

    /**
     * Seeded from AppSettings, so observers get the stored values before any change.
     */
    public CoverSettingsViewModel() {
        this.source.b(ShelfTab.Companion.fromValue(AppSettings.INSTANCE.getMainFileSourcePage()));
        this.layoutMode.b(ViewMode.Companion.fromValue(AppSettings.INSTANCE.getMainFileShowStyle()));
        this.coverTypes.b(AppSettings.INSTANCE.getAutoSearchTypes());
    }

    public final void setSource(ShelfTab shelfTab) {
        Intrinsics.checkParameterIsNotNull(shelfTab, "source");
        this.source.b(shelfTab);
        AppSettings.INSTANCE.setMainFileSourcePage(shelfTab.getValue());
    }

    public final void setCoverTypes(List<? extends BookFormat> list) {
        Intrinsics.checkParameterIsNotNull(list, "types");
        this.coverTypes.b(list);
        AppSettings.INSTANCE.setAutoSearchTypes(list);
    }

    /**
     * If the LiveData holds no value, this falls back to the stored setting instead of returning
     * null.
     */
    public final ShelfTab getSource() {
        ShelfTab shelfTab = this.source.a();
        if (shelfTab != null) {
            return shelfTab;
        }
        return ShelfTab.Companion.fromValue(AppSettings.INSTANCE.getMainFileSourcePage());
    }

    public final LiveData<ShelfTab> getSourceLiveData() {
        return this.source;
    }

    public final List<BookFormat> getCoverTypes() {
        List<BookFormat> list = this.coverTypes.a();
        if (list != null) {
            return list;
        }
        return g.a();
    }

    public final ViewMode getLayoutMode() {
        ViewMode viewMode = this.layoutMode.a();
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
        // Only List switches to Grid. Every other mode becomes List.
        if (layoutMode2 == ViewMode.List) {
            viewMode = ViewMode.Grid;
        } else {
            viewMode = ViewMode.List;
        }
        this.layoutMode.b(viewMode);
        AppSettings.INSTANCE.setMainFileShowStyle(viewMode.getValue());
    }
}
