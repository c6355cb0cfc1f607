/*
 * Copies byte streams in chunks through the shared StreamCopier instance. copyTo is the core loop,
 * reporting a running byte total and polling a cancel check. readString feeds it an in-memory
 * buffer and decodes the result. copyToFile opens a file stream, runs copyTo with the default
 * callbacks and closes the file. The $default bridges fill omitted arguments according to mask
 * bits before delegating.
 */
package app.util;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
   /**
    * Assigned once in the static initializer; copyToFile reaches copyTo through it.
    */
   public static final StreamUtils StreamCopier;

   private StreamUtils() {
   }

   // Default-argument bridge: bit 2 selects the default cancel check.
   public static String readString$default(StreamUtils self, InputStream input, Function0 isCanceled, int mask, Object marker) {
      if ((mask & 2) != 0) {
         isCanceled = (Function0)NoCancel.INSTANCE;
      }

      return self.readString(input, isCanceled);
   }

   // Default-argument bridge: bit 4 selects append = false.
   public static void copyToFile$default(StreamUtils self, InputStream input, File file, boolean append, int mask, Object marker) throws FileNotFoundException {
      if ((mask & 4) != 0) {
         append = false;
      }

      self.copyToFile(input, file, append);
   }

   // Default-argument bridge: bit 4 selects the default progress callback, bit 8 the default cancel check.
   public static void copyTo$default(StreamUtils self, InputStream input, OutputStream outStream, Function1 process, Function0 isCanceled, int mask, Object marker) {
      if ((mask & 4) != 0) {
         process = (Function1)EmptyProgressAction.INSTANCE;
      }

      if ((mask & 8) != 0) {
         isCanceled = (Function0)NeverCanceled.INSTANCE;
      }

      self.copyTo(input, outStream, process, isCanceled);
   }

   public final String readString(InputStream input, Function0<Boolean> isCanceled) {
      Intrinsics.checkParameterIsNotNull(input, "input");
      Intrinsics.checkParameterIsNotNull(isCanceled, "isCanceled");
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      this.copyTo(input, (OutputStream)byteStream, (Function1)EmptyProgressCallback.INSTANCE, isCanceled);
      // Decodes the collected bytes with the platform default charset.
      String text = byteStream.toString();
      Intrinsics.checkExpressionValueIsNotNull(text, "byteStream.toString()");
      return text;
   }

   public final void copyToFile(InputStream input, File file, boolean append) throws FileNotFoundException {
      Intrinsics.checkParameterIsNotNull(input, "input");
      Intrinsics.checkParameterIsNotNull(file, "file");
      // With append false an existing file is truncated; the constructor throws
      // FileNotFoundException when the file cannot be opened.
      FileOutputStream out = new FileOutputStream(file, append);
      Throwable cause = null;

      try {
         // Mask 12 is 4 plus 8, so the progress callback and the cancel check both take their
         // defaults and the nulls passed here never reach copyTo's null checks.
         copyTo$default(StreamCopier, input, (OutputStream)out, (Function1)null, (Function0)null, 12, (Object)null);
      } catch (Throwable e) {
         cause = e;
         throw e;
      } finally {
         // Closes the file on every path; if closing fails while a copy error is pending, the
         // close error is added to that error as suppressed.
         CloseableKt.closeFinally(out, cause);
      }

   }

   public final void copyTo(InputStream input, OutputStream outStream, Function1<? super Long, Unit> process, Function0<Boolean> isCanceled) {
      try {
         Intrinsics.checkParameterIsNotNull(input, "input");
         Intrinsics.checkParameterIsNotNull(outStream, "outStream");
         Intrinsics.checkParameterIsNotNull(process, "process");
         Intrinsics.checkParameterIsNotNull(isCanceled, "isCanceled");
         byte[] buffer = new byte[2048];
         // The wrapper is never closed, so closing input and outStream stays with the caller.
         BufferedInputStream bufferedInput = new BufferedInputStream(input);
         int bytesRead = bufferedInput.read(buffer);
         long totalSize = 0L;
         int index = 0;

         while (bytesRead != -1) {
            outStream.write(buffer, 0, bytesRead);
            totalSize += (long)bytesRead;
            // Receives the running total, not the chunk size: 5000 bytes report 2048, 4096, then
            // 5000.
            process.invoke(totalSize);
            bytesRead = bufferedInput.read(buffer);
            // the cancel check runs only on every fourth chunk
            if (index % 4 == 0 && isCanceled.invoke().booleanValue()) {
               // The check follows the next read, so a cancel drops the chunk just read without
               // writing it; index 0 means the first check comes after the first chunk.
               break;
            }
            index++;
         }
      } catch (Throwable e) {
         // Any failure, including an IOException from read or write, is rethrown unchanged even
         // though copyTo declares no checked exceptions.
         throw sneakyThrow(e);
      }

   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is erased to Throwable, so the cast does no runtime check and the original exception is
      // thrown as is.
      throw (T) thrown;
   }

   static {
      StreamUtils instance = new StreamUtils();
      StreamCopier = instance;
   }
}
