/*
 * Backs a file browser. It lists either the storage root (an internal-storage entry plus the
 * volumes) or the contents of one directory filtered by book format, and exposes the current
 * directory, the entries and a TaskState as LiveData. Each load sets currentDir and Running on the
 * calling thread and builds the list on an AppExecutors worker. It then posts to the main thread,
 * where files and Success are set together. Nothing cancels an earlier load, so when loads
 * overlap, the worker that finishes last decides files.
 */
package app.search.files;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.AppContext;
import app.thread.AppExecutors;
import app.util.FileUtils;
import app.util.TaskState;
import app.book.format.BookFormat;
import app.book.format.FileDetail;
import app.search.storage.StorageVolumes;

import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class FileListViewModel extends ViewModel {
   private final MutableLiveData<TaskState> state = new MutableLiveData<>();
   private final MutableLiveData<File> currentDir;
   /**
    * Entries in display order, directories first and then files. Each successful load replaces the
    * whole list.
    */
   private final MutableLiveData<List<FileDetail>> files;

   public FileListViewModel() {
      new MutableLiveData<>();
      this.currentDir = new MutableLiveData<>();
      this.files = new MutableLiveData<>();
   }

   /**
    * Static accessors through which the local task classes reach private members.
    */
   public static final MutableLiveData access$getFilesLiveData$p(FileListViewModel viewModel) {
      return viewModel.files;
   }

   public static final MutableLiveData access$getState$p(FileListViewModel viewModel) {
      return viewModel.state;
   }

   public static final FileDetail access$toFileItem(FileListViewModel viewModel, File file) {
      return viewModel.toFileItem(file);
   }

   // Directories get a plain entry; regular files are resolved through the file detail factory.
   private final FileDetail toFileItem(File file) {
      FileDetail item;
      if (file.isDirectory()) {
         String path = file.getAbsolutePath();
         Intrinsics.checkExpressionValueIsNotNull(path, "file.absolutePath");
         String name = file.getName();
         Intrinsics.checkExpressionValueIsNotNull(name, "file.name");
         BookFormat format = BookFormat.Directory;
         // Only path, name and format come from the directory. Both long fields are 0 and both
         // text fields are empty.
         item = new FileDetail(path, name, format, 0L, 0L, "", "");
      } else {
         // May return null, and every caller skips null items.
         item = FileDetail.FACTORY.fromFile(file);
      }

      return item;
   }

   // Default-argument bridge: includeAll falls back to false when bit 0 of the mask is set.
   public static void loadRoot$default(FileListViewModel viewModel, boolean includeAll, int mask, Object marker) {
      // For example, mask 3 still has bit 0 set and forces false, while mask 2 keeps the argument
      // as given.
      if ((mask & 1) != 0) {
         includeAll = false;
      }

      viewModel.loadRoot(includeAll);
   }

   public static final boolean access$matchesType(FileListViewModel viewModel, File file, Set fileTypes) {
      return viewModel.matchesType(file, fileTypes);
   }

   private final boolean matchesType(File file, Set<? extends BookFormat> fileTypes) {
      boolean matches;
      // A missing file never matches. Otherwise the format that BookFormat.fromFile derives must
      // be in fileTypes.
      if (!file.exists()) {
         matches = false;
      } else {
         matches = fileTypes.contains(BookFormat.Companion.fromFile(file));
      }

      return matches;
   }

   // Lists readable subdirectories, then files of the wanted types, each group sorted by name.
   public final void loadDirectory(final File baseDir, final Set<? extends BookFormat> fileTypes) {
      Intrinsics.checkParameterIsNotNull(baseDir, "baseDir");
      Intrinsics.checkParameterIsNotNull(fileTypes, "fileTypes");
      // Updated even when the directory turns out unusable, so observers see the requested path
      // together with the Failure state.
      this.currentDir.setValue(baseDir);
      if (baseDir.exists() && baseDir.isDirectory() && baseDir.canRead()) {
         // setValue here and in the else branch means loadDirectory must be called on the main
         // thread.
         this.state.setValue(TaskState.Running);
         class LoadDirectoryTask extends Lambda implements Function0 {
            LoadDirectoryTask() {
               super(0);
            }

            @Override
            public Object invoke() {
               this.loadFiles();
               return Unit.INSTANCE;
            }

            public final void loadFiles() {
               final ArrayList<FileDetail> result = new ArrayList<>();
               // listFiles returns null on an I/O error or when baseDir is no longer a directory,
               // and that case is treated as an empty folder.
               File[] listed = baseDir.listFiles();
               File[] entries;
               if (listed == null) {
                  entries = new File[0];
               } else {
                  entries = listed;
               }

               ArrayList<File> directories = new ArrayList<>();
               int count = entries.length;

               for(int index = 0; index < count; ++index) {
                  File entry = entries[index];
                  Intrinsics.checkExpressionValueIsNotNull(entry, "it");
                  boolean include;
                  // Only directories that FileUtils.isReadableVisible accepts are kept.
                  if (entry.isDirectory() && FileUtils.INSTANCE.isReadableVisible(entry)) {
                     include = true;
                  } else {
                     include = false;
                  }

                  if (include) {
                     directories.add(entry);
                  }
               }

               // compareValues uses String's natural order, which is case-sensitive. "Zeta" sorts
               // before "alpha" because 'Z' (90) is less than 'a' (97).
               Iterator<File> directoryIterator = CollectionsKt.sortedWith(directories, new Comparator<File>() {
                  @Override
                  public final int compare(File first, File second) {
                     Intrinsics.checkExpressionValueIsNotNull(first, "it");
                     String name = first.getName();
                     Intrinsics.checkExpressionValueIsNotNull(second, "it");
                     return ComparisonsKt.compareValues(name, second.getName());
                  }
               }).iterator();

               while(directoryIterator.hasNext()) {
                  File directory = directoryIterator.next();
                  FileListViewModel viewModel = FileListViewModel.this;
                  Intrinsics.checkExpressionValueIsNotNull(directory, "it");
                  FileDetail item = FileListViewModel.access$toFileItem(viewModel, directory);
                  if (item != null) {
                     result.add(item);
                  }
               }

               // With an empty type set only directories are listed. For example, a folder with 3
               // subfolders and 10 books shows 3 entries.
               if (!fileTypes.isEmpty()) {
                  // The folder is listed a second time, so files added or removed since the first
                  // listing show up here.
                  File[] allFiles = baseDir.listFiles();
                  // As above, null (an I/O error) counts as an empty folder.
                  if (allFiles == null) {
                     allFiles = new File[0];
                  }
                  Collection<File> matched = new ArrayList<>();
                  int fileCount = allFiles.length;

                  File entry;
                  for(int index = 0; index < fileCount; ++index) {
                     entry = allFiles[index];
                     Intrinsics.checkExpressionValueIsNotNull(entry, "it");
                     boolean include;
                     if (entry.isFile() && FileUtils.INSTANCE.isReadableVisible(entry)) {
                        // A regular file that isReadableVisible accepts is kept only when its
                        // format is in fileTypes.
                        include = FileListViewModel.access$matchesType(FileListViewModel.this, entry, fileTypes);
                     } else {
                        include = false;
                     }

                     if (include) {
                        matched.add(entry);
                     }
                  }

                  // Same case-sensitive name order as the directories, applied within the file
                  // group only.
                  Iterator<File> fileIterator = CollectionsKt.sortedWith(matched, new Comparator<File>() {
                     @Override
                     public final int compare(File first, File second) {
                        Intrinsics.checkExpressionValueIsNotNull(first, "it");
                        String name = first.getName();
                        Intrinsics.checkExpressionValueIsNotNull(second, "it");
                        return ComparisonsKt.compareValues(name, second.getName());
                     }
                  }).iterator();

                  while(fileIterator.hasNext()) {
                     entry = fileIterator.next();
                     FileDetail.Factory factory = FileDetail.FACTORY;
                     Intrinsics.checkExpressionValueIsNotNull(entry, "it");
                     FileDetail detail = factory.fromFile(entry);
                     if (detail != null) {
                        result.add(detail);
                     }
                  }
               }

               class PostResultTask extends Lambda implements Function0 {
                  PostResultTask() {
                     super(0);
                  }

                  @Override
                  public Object invoke() {
                     this.postResult();
                     return Unit.INSTANCE;
                  }

                  public final void postResult() {
                     // Runs on the main thread, so plain setValue works. files is set before
                     // Success, so an observer reacting to the state already finds the new list.
                     FileListViewModel.access$getFilesLiveData$p(FileListViewModel.this).setValue(result);
                     FileListViewModel.access$getState$p(FileListViewModel.this).setValue(TaskState.Success);
                  }
               }

               // Hands the result to the main thread, because this method runs on the worker.
               AppExecutors.INSTANCE.postToMain((Function0)(new PostResultTask()));
            }
         }

         AppExecutors.INSTANCE.execute((Function0)(new LoadDirectoryTask()));
      } else {
         // For an unusable directory, the list is cleared and Failure is set at once, with no
         // worker task.
         this.files.setValue(CollectionsKt.emptyList());
         this.state.setValue(TaskState.Failure);
      }
   }

   // Lists the internal storage entry followed by the available storage volumes.
   public final void loadRoot(final boolean includeAll) {
      // currentDir shows getStorageRoot, while the first entry is built from
      // getExternalStorageDir.
      this.currentDir.setValue(StorageVolumes.INSTANCE.getStorageRoot());
      this.state.setValue(TaskState.Running);
      class LoadRootTask extends Lambda implements Function0 {
         LoadRootTask() {
            super(0);
         }

         @Override
         public Object invoke() {
            this.loadRootFiles();
            return Unit.INSTANCE;
         }

         public final void loadRootFiles() {
            final ArrayList<FileDetail> items = new ArrayList<>();
            FileDetail storage = FileListViewModel.access$toFileItem(FileListViewModel.this, StorageVolumes.INSTANCE.getExternalStorageDir());
            if (storage != null) {
               // name is the only replacement argument passed, so the copy keeps every other field
               // of storage and shows the localized internal-storage label.
               FileDetail internalStorage = FileDetail.copy$default(storage, (String)null, AppContext.getContext().getString(R.string.folder_address_internal_storage), (BookFormat)null, 0L, 0L, (String)null, (String)null, 125, (Object)null);
               items.add(internalStorage);
               // includeAll is passed straight to listVolumes. Volumes that toFileItem turns into
               // null are skipped.
               Iterator volumes = StorageVolumes.INSTANCE.listVolumes(includeAll).iterator();

               while(volumes.hasNext()) {
                  File volume = (File)volumes.next();
                  FileDetail item = FileListViewModel.access$toFileItem(FileListViewModel.this, volume);
                  if (item != null) {
                     items.add(item);
                  }
               }

               class PostRootResultTask extends Lambda implements Function0 {
                  PostRootResultTask() {
                     super(0);
                  }

                  @Override
                  public Object invoke() {
                     this.postRootResult();
                     return Unit.INSTANCE;
                  }

                  public final void postRootResult() {
                     FileListViewModel.access$getFilesLiveData$p(FileListViewModel.this).setValue(items);
                     FileListViewModel.access$getState$p(FileListViewModel.this).setValue(TaskState.Success);
                  }
               }

               AppExecutors.INSTANCE.postToMain((Function0)(new PostRootResultTask()));
            } else {
               Intrinsics.throwNpe();
               throw null;
            }
         }
      }

      // Unlike loadDirectory, no check runs before the worker starts, and state is set to Running
      // every time.
      AppExecutors.INSTANCE.execute((Function0)(new LoadRootTask()));
   }

   public final LiveData<List<FileDetail>> getFiles() {
      return (LiveData)this.files;
   }

   public final LiveData<File> getCurrentDir() {
      return (LiveData)this.currentDir;
   }

   public final LiveData<TaskState> getState() {
      return (LiveData)this.state;
   }
}
