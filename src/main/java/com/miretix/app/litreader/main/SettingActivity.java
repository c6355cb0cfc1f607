/*
 * Shows two settings checkboxes whose starting state comes from AppSettings. Each checkbox gets a
 * shared listener singleton that writes the new value back to AppSettings. Views are found once
 * per id and kept in a map.
 */
package com.miretix.app.litreader.main;

import android.view.View;

import app.reader.store.AppSettings;

import com.miretix.android.ui.widget.Checkbox;
import com.miretix.app.base.BaseRateLeadActivity;
import com.miretix.reader.R;

import java.util.HashMap;

public final class SettingActivity extends BaseRateLeadActivity {
    private HashMap viewCache;

    public SettingActivity() {
        super(R.layout.activity_setting_main);
    }

    /**
     * Each checkbox gets setCheck before its listener is attached, so loading the stored value
     * does not reach these listeners or write the value back.
     */
    @Override
    protected void initData() {
        ((Checkbox) findCachedView(R.id.checkStartRecent)).setCheck(AppSettings.INSTANCE.getRecentFileRestartEnable());
        ((Checkbox) findCachedView(R.id.checkStartRecent)).setCheckChangeListener(StartRecentCheckListener.INSTANCE);
        ((Checkbox) findCachedView(R.id.checkAutoScan)).setCheck(AppSettings.INSTANCE.getMainAutoScan());
        ((Checkbox) findCachedView(R.id.checkAutoScan)).setCheckChangeListener(AutoScanCheckListener.INSTANCE);
    }

    // Caches view lookups by id.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // The lookup runs again for a missing entry or a stored null, because get returns null in
        // both cases.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
