/*
 * Runs app-wide startup once per process. It sets up the core and the settings, records the
 * first-install version, creates the reading library, loads page infos and connects the read-event
 * receiver to the shared view model. While settings report that the bundled book assets have not
 * been moved yet, it also gives the catalog's book list to the asset mover.
 */
package com.miretix.app.litreader;

import android.app.Application;

import app.reader.common.AppCore;
import app.reader.store.AppSettings;
import app.readevents.ReadReceiver;
import app.cover.viewmodel.PageFileViewModel;

import com.miretix.android.bookshop.store.BookAssetMover;
import com.miretix.app.com.utils.VersionChecker;

import kotlin.Pair;

import java.util.List;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public final class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppCore.INSTANCE.initApplication(this);
        AppSettings.INSTANCE.init();
        VersionChecker.INSTANCE.checkVersion(this);
        new ZLAndroidLibrary(this);

        PageFileViewModel viewModel = PageFileViewModel.Companion.getInstance();
        viewModel.loadPageInfos();


        // receiver init, fed by the view model's listeners.
        ReadReceiver readReceiver = ReadReceiver.companion.getInstance();
        // The receiver sends open and delete events to the view model through these listeners, and
        // both are attached before the receiver is registered.
        readReceiver.addBookListener(viewModel.getOpenListener());
        readReceiver.addFileListener(viewModel.getDeleteListener());
        ReadReceiver.companion.register(this, readReceiver);

        // 移库。
        if (!AppSettings.INSTANCE.getHasBookStoreMoveAssets()) {
            // The catalog builds a new list on each call, with one entry for each bundled id, in
            // order.
            List<Pair<String, BookAssetMover.AssetInfo>> list = PlanetBookCatalog.INSTANCE.getBookItems();
            // the third argument keeps its default value
            BookAssetMover.moveAssetsDefault(BookAssetMover.INSTANCE, this, list, null, 4, null);
        }
    }
}
