/*
 * Stateless singleton zero-argument function whose invoke boxes the constant false from
 * isCanceled, so a copy loop polling it runs until input ends.
 */
package app.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Default cancel check of readString; never cancels.
final class NoCancel extends Lambda implements Function0 {
   public static final NoCancel INSTANCE = new NoCancel();

   NoCancel() {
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
