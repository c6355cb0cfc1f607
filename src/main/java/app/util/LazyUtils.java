/*
 * Gives Java code a kotlin.Lazy whose initializer runs on the first read of its value, with the
 * result kept for every later read.
 */
package app.util;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LazyUtils {
   // Creates a lazy value without synchronization.
   public static final <T> Lazy<T> lazy(Function0<? extends T> initializer) {
      Intrinsics.checkParameterIsNotNull(initializer, "initializer");
      // Mode NONE takes no lock, so the value must be initialized from one thread only.
      return kotlin.LazyKt.lazy(LazyThreadSafetyMode.NONE, initializer);
   }
}
