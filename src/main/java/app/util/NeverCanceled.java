/*
 * Stateless singleton zero-argument function whose invoke boxes the constant false from
 * isCanceled, so a copy loop polling it runs until input ends.
 */
package app.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Default cancel check of copyTo; never cancels.
final class NeverCanceled extends Lambda implements Function0 {
   public static final NeverCanceled INSTANCE = new NeverCanceled();

   NeverCanceled() {
      super(0);
   }

   @Override
   public Object invoke() {
      return this.isCanceled() ? Boolean.TRUE : Boolean.FALSE;
   }

   public final boolean isCanceled() {
      return false;
   }
}
