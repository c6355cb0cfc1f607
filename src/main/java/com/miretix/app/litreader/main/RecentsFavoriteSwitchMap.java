/*
 * Maps ShelfTab ordinals to switch case numbers, Recents 1 and Favorite 2. Every other tab's slot
 * stays 0.
 */
package com.miretix.app.litreader.main;

import app.reader.source.model.ShelfTab;

// 最近 / 收藏 到 switch 分支序号的映射
public final class RecentsFavoriteSwitchMap {
    public static final int[] shelfTabCases = new int[ShelfTab.values().length];

    static {
        shelfTabCases[ShelfTab.Recents.ordinal()] = 1;
        shelfTabCases[ShelfTab.Favorite.ordinal()] = 2;
    }
}
