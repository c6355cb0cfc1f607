/*
 * Holds a directory path and a list of file details, and converts that pair to and from JSON under
 * the keys "dir" and "files". Writing stores only each file's path. Reading goes through the
 * parser, which hands the stored paths to the companion's buildGroup, and buildGroup resolves each
 * path again on disk. A round trip can therefore shrink the list: paths that no longer resolve are
 * dropped, and all of them are dropped when the directory is missing or unreadable. equals and
 * hashCode ignore the order of the files.
 */
package app.files.model;

import app.json.JsonLists;
import app.json.JsonSerializable;
import app.book.format.FileDetail;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileGroup implements JsonSerializable {
   public static final FileGroup.Companion Companion = new FileGroup.Companion(null);
   /**
    * Reads the "files" array and the "dir" string. getJSONArray and getString throw JSONException
    * when a key is missing or has the wrong type, so a malformed object fails instead of becoming
    * an empty group.
    */
   private static final JsonSerializable.JsonCreator<FileGroup> parser = new JsonSerializable.JsonCreator<FileGroup>() {
      @Override
      public FileGroup create(JSONObject json) throws JSONException {
         Intrinsics.checkParameterIsNotNull(json, "json");
         JSONArray array = json.getJSONArray("files");
         JsonLists lists = JsonLists.instance;
         Intrinsics.checkExpressionValueIsNotNull(array, "array");
         List<String> paths = lists.toStringList(array);
         FileGroup.Companion companion = FileGroup.Companion;
         String dir = json.getString("dir");
         Intrinsics.checkExpressionValueIsNotNull(dir, "json.getString(\"dir\")");
         return FileGroup.Companion.create(companion, dir, paths);
      }
   };
   private final String dir;
   /**
    * Kept in the given order, and toJson writes the files in that order.
    */
   private final List<FileDetail> files;

   public FileGroup(String dir, List<FileDetail> files) {
      Intrinsics.checkParameterIsNotNull(dir, "dir");
      Intrinsics.checkParameterIsNotNull(files, "files");
      this.dir = dir;
      this.files = files;
   }

   /**
    * Static accessor that the companion's getParser delegates to.
    */
   public static final JsonSerializable.JsonCreator getParser() {
      return parser;
   }

   // Equal when the directories match, the groups have as many files and every file of the other
   // group is contained in this one.
   @Override
   public boolean equals(Object other) {
      if (other instanceof FileGroup) {
         FileGroup group = (FileGroup)other;
         // Checking the size first means containment in one direction is enough to match reordered
         // lists. For example, [a, b] and [b, a] are equal.
         if (Intrinsics.areEqual(group.dir, this.dir) && group.files.size() == this.files.size()) {
            boolean allContained = true;
            Iterator<FileDetail> iterator = group.files.iterator();

            while(true) {
               if (!iterator.hasNext()) {
                  boolean result = allContained;
                  return result;
               }

               FileDetail file = iterator.next();
               if (!this.files.contains(file)) {
                  allContained = false;
               }
            }
         }
      }

      return false;
   }

   public final String getDir() {
      return this.dir;
   }

   public final List<FileDetail> getFiles() {
      return this.files;
   }

   @Override
   public int hashCode() {
      // Mixes the directory hash and the files' set hash as dir * 31 + files. For example, a dir
      // hash of 2 and a files hash of 5 give 67. The set hash ignores the order, as equals does.
      String dir = this.dir;
      int filesHash = 0;
      int result;
      if (dir != null) {
         result = dir.hashCode();
      } else {
         result = 0;
      }

      result *= 31;
      List<FileDetail> files = this.files;
      if (files != null) {
         // Duplicates collapse in the set, so a list that holds one file twice hashes the same as
         // a list that holds it once.
         filesHash = new HashSet<>(files).hashCode();
      }

      return result + filesHash;
   }

   @Override
   public JSONObject toJson() throws JSONException {
      JSONObject object = new JSONObject();
      object.put("dir", this.dir);
      JsonLists lists = JsonLists.instance;
      List<FileDetail> files = this.files;
      // The list is sized from the files' own count. collectionSizeOrDefault uses 10 only for an
      // iterable that is not a Collection.
      ArrayList<String> paths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(files, 10));
      Iterator<FileDetail> iterator = files.iterator();

      while(iterator.hasNext()) {
         paths.add(iterator.next().getPath());
      }

      // Only paths are written. The other detail fields are rebuilt from disk by buildGroup when
      // the JSON is read back.
      object.put("files", lists.toJsonArray(paths));
      return object;
   }

   @Override
   public String toString() {
      return "FileGroup(dir=" + this.dir + ", files=" + this.files + ")";
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Takes the companion explicitly so that the parser can call it statically.
       */
      public static final FileGroup create(FileGroup.Companion companion, String dir, List paths) {
         return companion.buildGroup(dir, paths);
      }

      // Keeps only the paths that still resolve to a file detail, and none if the directory is gone.
      private final FileGroup buildGroup(String dir, List<String> paths) {
         File directory = new File(dir);
         List<FileDetail> details = new ArrayList<>();
         // When this check fails, the group keeps dir but gets an empty list. The stored paths are
         // not checked to lie inside dir.
         if (directory.exists() && directory.canRead()) {
            Iterator<String> iterator = paths.iterator();

            while(iterator.hasNext()) {
               String path = iterator.next();
               // A null from fromFile drops that path. For example, three stored paths of which
               // fromFile rejects one give a group of two files.
               FileDetail detail = FileDetail.FACTORY.fromFile(new File(path));
               if (detail != null) {
                  details.add(detail);
               }
            }
         }

         return new FileGroup(dir, details);
      }

      public final JsonSerializable.JsonCreator<FileGroup> getParser() {
         return FileGroup.getParser();
      }
   }
}
