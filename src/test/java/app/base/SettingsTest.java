/*
 * Exercises AppSettings after AppCore.initApplication and AppSettings.init have run. Absent keys
 * give the defaults, setters persist their values, and a separately built PreferenceProperty over
 * the app_settings file and the reader_font_size key reads back what the setter wrote. A second
 * test checks that pathHelper.requireInstance() returns this same singleton and sees its writes.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.book.format.BookFormat;
import app.reader.common.AppCore;
import app.reader.store.AppSettings;
import prefs.delegate.PreferenceProperty;
import prefs.delegate.PreferenceType;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppCore.INSTANCE.initApplication(app);
        AppSettings.INSTANCE.init();
    }

    @Test
    public void settingsPersistThroughPreferenceProperties() {
        // absent keys give the defaults
        assertEquals(18, (int) AppSettings.INSTANCE.getReaderFontSize());
        assertEquals(Arrays.asList(BookFormat.Pdf, BookFormat.Epub, BookFormat.Mobi, BookFormat.Fb2),
                AppSettings.INSTANCE.getAutoSearchTypes());

        AppSettings.INSTANCE.setReaderFontSize(24);
        AppSettings.INSTANCE.setAutoSearchTypes(Arrays.asList(BookFormat.Epub));
        AppSettings.INSTANCE.setMainAutoScan(false);

        // a new property over the same preferences file reads the stored values back
        PreferenceProperty<Integer> fontSize = new PreferenceProperty<>(new PreferenceType<>(Integer.class),
                app.getSharedPreferences("app_settings", Context.MODE_PRIVATE), "reader_font_size", () -> 18);
        // getValue never uses its thisRef or property arguments, so nulls are passed. Reading 24
        // proves the setter stored an Integer under this key in this file.
        assertEquals(Integer.valueOf(24), fontSize.getValue(null, null));
        assertEquals(Arrays.asList(BookFormat.Epub), AppSettings.INSTANCE.getAutoSearchTypes());
        assertFalse(AppSettings.INSTANCE.getMainAutoScan());
    }

    @Test
    public void initBindsTheProcessWideInstance() {
        // Getting the very same object back shows that init bound the process-wide instance. A
        // write made through INSTANCE is then visible through requireInstance().
        assertSame(AppSettings.INSTANCE, com.miretix.app.base.AppSettings.pathHelper.requireInstance());
        AppSettings.INSTANCE.setFirstOpen(false);
        assertFalse(com.miretix.app.base.AppSettings.pathHelper.requireInstance().isFirstOpenApp());
    }
}
