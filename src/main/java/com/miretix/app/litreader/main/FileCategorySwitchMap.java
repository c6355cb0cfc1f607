/*
 * Maps each ShelfTab ordinal to a switch case number: AllFile 1, Recents 2, Favorite 3, Folder 4.
 * Any tab not set here keeps the array default 0.
 */
package com.miretix.app.litreader.main;

import app.reader.source.model.ShelfTab;

// FileCategory 到 switch 分支序号的映射
public final class FileCategorySwitchMap {
    public static final int[] shelfTabCases = new int[ShelfTab.values().length];

    static {
        shelfTabCases[ShelfTab.AllFile.ordinal()] = 1;
        shelfTabCases[ShelfTab.Recents.ordinal()] = 2;
        shelfTabCases[ShelfTab.Favorite.ordinal()] = 3;
        shelfTabCases[ShelfTab.Folder.ordinal()] = 4;
    }
}
