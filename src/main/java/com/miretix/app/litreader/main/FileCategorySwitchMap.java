package com.miretix.app.litreader.main;

import app.reader.source.model.ShelfTab;

// FileCategory 到 switch 分支序号的映射
public final class FileCategorySwitchMap {
    /**
     * Indexed by FileCategory ordinal and sized to cover every category. Categories not set below
     * read 0, which none of the 1 to 4 values assigned here uses.
     */
    public static final int[] $SwitchMap$app$lib$reader$source$local$model$FileCategory = new int[ShelfTab.values().length];

    static {
        $SwitchMap$app$lib$reader$source$local$model$FileCategory[ShelfTab.AllFile.ordinal()] = 1;
        $SwitchMap$app$lib$reader$source$local$model$FileCategory[ShelfTab.Recents.ordinal()] = 2;
        $SwitchMap$app$lib$reader$source$local$model$FileCategory[ShelfTab.Favorite.ordinal()] = 3;
        $SwitchMap$app$lib$reader$source$local$model$FileCategory[ShelfTab.Folder.ordinal()] = 4;
    }
}
