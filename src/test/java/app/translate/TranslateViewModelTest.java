package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.base.lang.json2.TranslateUrl;
import app.lang.Language;
import app.lang.dict.WordEntry;
import app.reader.common.AppCore;
import app.util.TaskState;
import stubs.translate.TranslateServer;

/** TranslateViewModel against the service stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class TranslateViewModelTest {
    private TranslateServer server;

    @Before
    public void start() throws Exception {
        AppCore.INSTANCE.initApplication(RuntimeEnvironment.getApplication());
        server = TranslateServer.start(0);
        System.setProperty(TranslateUrl.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stop() {
        System.clearProperty(TranslateUrl.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void aPhraseGetsItsJoinedTranslationAndNoMeanings() throws Exception {
        TranslateViewModel model = new TranslateViewModel();
        model.translate("the big house", Language.Spanish, false);
        long end = System.currentTimeMillis() + 60_000;
        while (model.getStatus().getValue() == TaskState.Running && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(TaskState.Success, model.getStatus().getValue());
        WordEntry entry = model.getResult().getValue();
        assertEquals("el grande casa", entry.getSimpleTranslate());
        assertEquals(Language.English, entry.getOriginLang());
        assertTrue(entry.getMeans().isEmpty());
    }
}
