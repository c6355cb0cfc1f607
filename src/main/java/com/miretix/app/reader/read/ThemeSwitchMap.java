/*
 * Holds three parallel tables that turn a ReadTheme ordinal into a small case number, all filled
 * once when the class is initialized. The first table numbers the themes White, Green, Yellow,
 * Dark as 1 to 4; the other two number them White, Yellow, Green, Dark.
 */
package com.miretix.app.reader.read;

import com.miretix.app.reader.read.theme.ReadTheme;

// Ordinal lookup tables backing switch statements over ReadTheme.
public final class ThemeSwitchMap {
   /**
    * Sized by the number of ReadTheme constants, so every ordinal is a valid index; any constant
    * not assigned below keeps the default 0.
    */
   public static final int[] $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme = new int[ReadTheme.values().length];
   public static final int[] $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$;
   public static final int[] $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$$;

   static {
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme[ReadTheme.WhiteTheme.ordinal()] = 1;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme[ReadTheme.GreenTheme.ordinal()] = 2;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme[ReadTheme.YellowTheme.ordinal()] = 3;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme[ReadTheme.DarkTheme.ordinal()] = 4;
      // Yellow and Green swap places here compared with the first table, so those two themes map
      // to different case numbers in different tables.
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$ = new int[ReadTheme.values().length];
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$[ReadTheme.WhiteTheme.ordinal()] = 1;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$[ReadTheme.YellowTheme.ordinal()] = 2;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$[ReadTheme.GreenTheme.ordinal()] = 3;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$[ReadTheme.DarkTheme.ordinal()] = 4;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$$ = new int[ReadTheme.values().length];
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$$[ReadTheme.WhiteTheme.ordinal()] = 1;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$$[ReadTheme.YellowTheme.ordinal()] = 2;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$$[ReadTheme.GreenTheme.ordinal()] = 3;
      $SwitchMap$com$miretix$app$reader$read$theme$ReadTheme$$[ReadTheme.DarkTheme.ordinal()] = 4;
   }
}
