/*
 * Shows an empty splash layout, then after a delay opens either the last saved book or the main
 * screen, and finishes itself. The delay is 500 ms, or 800 ms on the first open. The first-open
 * flag is cleared only once a screen has been opened.
 */
package com.miretix.app.litreader;

import app.reader.common.AppCore;
import app.book.format.BookFormat;
import app.reader.store.AppSettings;
import app.reader.source.ReaderLauncher;
import app.bookstate.SavedBookStore;
import app.reader.source.model.ReadData;

import com.miretix.app.base.BaseRateLeadActivity;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class SplashActivity extends BaseRateLeadActivity {

	public SplashActivity() {
		super(R.layout.layout_empty);
	}

	@Override
	protected void initData() {

		AppCore.INSTANCE.initActivity(SplashActivity.this);

		long delayTime = 500;
		if (AppSettings.INSTANCE.isFirstOpen()) {
			delayTime = 800;
			this.logDebug("app first open!");
		}

		this.runDelayed(delayTime, new OpenReaderAction());
	}

	/**
	 * Function0 action that runDelayed calls after the delay; it runs openReader and returns Unit.
	 */
	final class OpenReaderAction extends Lambda<Unit> implements Function0<Unit> {

		OpenReaderAction() {
			super(0);
		}

		@Override
		public Unit invoke() {
			openReader();
			return Unit.INSTANCE;
		}

		public final void openReader() {
			// An activity that is already finishing is skipped, so leaving during the delay opens
			// nothing and keeps the first-open flag set.
			if (!SplashActivity.this.isFinishing()) {
				File file;
				ReadData book = SavedBookStore.INSTANCE.loadSavedBook();
				if (book != null) {
					file = new File(book.getFile());
				} else {
					file = null;
				}

				// A missing saved book, or one whose file no longer exists, falls back to the main
				// screen.
				if (file != null && file.exists()) {
					BookFormat format = BookFormat.Companion.fromFile(file);
					ReaderLauncher.INSTANCE.openBook(SplashActivity.this, format, book);
				} else {
					ReaderLauncher.INSTANCE.openMain(SplashActivity.this);
				}
				AppSettings.INSTANCE.setFirstOpen(false);
				SplashActivity.this.finish();
			}
		}
	}
}
