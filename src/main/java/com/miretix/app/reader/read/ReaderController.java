/*
 * Contract a reading host implements so its fragments can read book data such as title, page
 * count, type and chapter list, and can trigger drawer, panel, menu and translation actions.
 */
package com.miretix.app.reader.read;

import androidx.lifecycle.LiveData;

import com.miretix.app.reader.read.model.BookType;
import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public interface ReaderController {
    /**
     * Interface fields are implicitly static final, so initializing the interface runs
     * initialize(), which loads SingletonHolder and always yields true.
     */
    boolean initialized = initialize();

    static boolean initialize() {
        SingletonHolder holder = SingletonHolder.INSTANCE;
        return true;
    }

    void translate(String text);

    void openDrawer();

    LiveData<String> getBookTitle();

    void openPanel(int panel);

    LiveData<Integer> getPageCount();

    void showReadMenu();

    void closeDrawer();

    int getOpenSource();

    String getMarkTitle(PageInfo page);

    BookType getBookType();

    LiveData<List<Chapter>> getTocList();

    final class ControllerDefaults {
        /**
         * Throws for a null text and does nothing else.
         */
        public static void checkText(ReaderController controller, String text) {
            Intrinsics.checkParameterIsNotNull(text, "text");
        }
    }

    final class SingletonHolder {
        static final SingletonHolder INSTANCE = new SingletonHolder();

        private SingletonHolder() {
        }
    }
}
