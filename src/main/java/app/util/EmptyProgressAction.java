/*
 * Stateless singleton one-argument function: invoke unboxes the Number argument to a long, passes
 * it to an empty onProgress and returns Unit.
 */
package app.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Default progress callback of copyTo; ignores the progress.
final class EmptyProgressAction extends Lambda implements Function1 {
   public static final EmptyProgressAction INSTANCE = new EmptyProgressAction();

   EmptyProgressAction() {
      super(1);
   }

   @Override
   public Object invoke(Object progress) {
      // An argument that is not a Number fails here with ClassCastException.
      this.onProgress(((Number)progress).longValue());
      return Unit.INSTANCE;
   }

   public final void onProgress(long it) {
   }
}
