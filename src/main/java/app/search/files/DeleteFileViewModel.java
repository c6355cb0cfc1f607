/*
 * Deletes a single file off the main thread and reports progress through a LiveData of TaskState.
 * deleteFile sets Running and records the path on the calling thread. A task run by AppExecutors
 * then attempts the deletion and posts Success or Failure, which observers read through
 * getStateLiveData. The Loggable methods forward to LoggableDefaults, and getTAG supplies the
 * fixed tag "delete-file".
 */
package app.search.files;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.log.Loggable;
import app.thread.AppExecutors;
import app.util.TaskState;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.List;

public final class DeleteFileViewModel extends ViewModel implements Loggable {
   /**
    * Set with setValue for Running but with postValue from the worker, because LiveData.setValue
    * may only be called on the main thread.
    */
   private final MutableLiveData<TaskState> state = new MutableLiveData<>();
   /**
    * One-element list holding the path most recently passed to deleteFile.
    */
   private final MutableLiveData<List<String>> paths;

   static {
      new DeleteFileViewModel.Companion(null);
   }

   public DeleteFileViewModel() {
      new MutableLiveData<>();
      this.paths = new MutableLiveData<>();
   }

   /**
    * Static accessor through which the local task class reaches the private state field.
    */
   public static final MutableLiveData access$getState$p(DeleteFileViewModel viewModel) {
      return viewModel.state;
   }

   @Override
   public void debug(String tag, String text) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      Intrinsics.checkParameterIsNotNull(text, "text");
      Loggable.LoggableDefaults.debug(this, tag, text);
   }

   @Override
   public void debugError(String tag, String text, Throwable e) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      Intrinsics.checkParameterIsNotNull(text, "text");
      Intrinsics.checkParameterIsNotNull(e, "e");
      Loggable.LoggableDefaults.debugError(this, tag, text, e);
   }

   public void errorThrowable(String text, Throwable e) {
      Intrinsics.checkParameterIsNotNull(text, "text");
      Loggable.LoggableDefaults.errorThrowable(this, text, e);
   }

   // Deletes the file on a worker thread and posts the outcome to the state.
   public final void deleteFile(final String file) {
      Intrinsics.checkParameterIsNotNull(file, "file");
      // setValue here means deleteFile must be called on the main thread.
      this.state.setValue(TaskState.Running);
      this.paths.setValue(CollectionsKt.listOf(file));
      class DeleteTask extends Lambda implements Function0 {
         DeleteTask() {
            super(0);
         }

         @Override
         public Object invoke() {
            this.doDelete();
            return Unit.INSTANCE;
         }

         public final void doDelete() {
            try {
               // File.delete reports failure by returning false rather than throwing, so a false
               // result is turned into an IOException to share the failure path below.
               if (!(new File(file)).delete()) throw new java.io.IOException("not deleted");
               DeleteFileViewModel.access$getState$p(DeleteFileViewModel.this).postValue(TaskState.Success);
            } catch (Throwable e) {
               // Logs a short debug line, then the full error with the path, before posting
               // Failure.
               DeleteFileViewModel.this.logDebug("delete error: " + e.getMessage());
               DeleteFileViewModel.this.errorThrowable("can not delete file: " + file, e);
               DeleteFileViewModel.access$getState$p(DeleteFileViewModel.this).postValue(TaskState.Failure);
            }

         }
      }

      // Returns at once. Observers first see Running and later Success or Failure, once the posted
      // value reaches the main thread.
      AppExecutors.INSTANCE.execute((Function0)(new DeleteTask()));
   }

   @Override
   public void error(String tag, String text) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      Intrinsics.checkParameterIsNotNull(text, "text");
      Loggable.LoggableDefaults.error(this, tag, text);
   }

   @Override
   public void errorReport(String tag, String text, Throwable e) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      Intrinsics.checkParameterIsNotNull(text, "text");
      Intrinsics.checkParameterIsNotNull(e, "e");
      Loggable.LoggableDefaults.errorReport(this, tag, text, e);
   }

   public final LiveData<TaskState> getStateLiveData() {
      return (LiveData)this.state;
   }

   @Override
   public boolean getLOG_DEBUG() {
      // LoggableDefaults decides whether debug output is enabled.
      return Loggable.LoggableDefaults.isDebugEnabled(this);
   }

   @Override
   public String getTAG() {
      return "delete-file";
   }

   @Override
   public void info(String tag, String text) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      Intrinsics.checkParameterIsNotNull(text, "text");
      Loggable.LoggableDefaults.info(this, tag, text);
   }

   public void logDebug(String text) {
      Intrinsics.checkParameterIsNotNull(text, "text");
      Loggable.LoggableDefaults.logDebug(this, text);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
