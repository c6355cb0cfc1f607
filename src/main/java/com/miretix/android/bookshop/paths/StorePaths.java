/*
 * Names where a store book's files live on the device and where they are fetched from. The
 * interface declares each path and URL, and StorePathsDefaults holds the default bodies as static
 * methods that take the implementing object as $this, so the URL defaults build on its getBaseUrl.
 * A URL is the base, then a fixed folder, then the book id with its extension. Local files go
 * under the app's files directory, and ensureDirExists is called on their folders at each lookup;
 * ebooks are the exception and go in BookFileStore's download directory.
 */
package com.miretix.android.bookshop.paths;

import app.AppContext;
import app.util.FileUtils;
import app.book.format.BookFormat;

import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.LocalBookRef;
import com.miretix.android.bookshop.store.BookFileStore;

import java.io.File;
import java.util.List;

public interface StorePaths {

    File getLocalEbookFile(String bookId, BookFormat type);

    File getDetailTxtFile(String bookId);

    File getImageFile(String bookId);

    File getSmallImageFile(String bookId);

    File getReadInfoFile(String bookId);

    List<LocalBookRef> getBooks();

    String getBaseUrl();

    String getDetailTxtUrl(String bookId);

    String getImageUrl(String bookId);

    String getSmallImageUrl(String bookId);

    String getEbookUrl(BookInfo info);

    public static final class StorePathsDefaults {

        /**
         * Every call returns files/store_assets and calls ensureDirExists on it, so the lookups
         * below can build paths inside it.
         */
        private static File getStoreRoot(StorePaths $this) {
            File baseDir = AppContext.getContext().getFilesDir();
            File storeDir = new File(baseDir, "store_assets");
            FileUtils.INSTANCE.ensureDirExists(storeDir);
            return storeDir;
        }

        /**
         * The download directory is not passed to ensureDirExists here. Example: name b42 with a
         * format whose extension is e gives b42.e; an empty extension gives plain b42.
         */
        private static File getLocalFile(StorePaths $this, String name, BookFormat suffix) {
            File downloadDir = BookFileStore.INSTANCE.getDownloadDir();
            String extension = suffix.extension();
            String subName = extension.length() == 0 ? name : (name + "." + extension);
            File pathname = new File(downloadDir, subName);
            return pathname;
        }

        // default-argument bridge: bit 2 of the mask selects the Epub format
        public static File getLocalEbookFile$default(StorePaths $this, String name, BookFormat type,
                                                     int mask, Object marker) {
            // Only a null marker is handled; any other marker throws
            // UnsupportedOperationException.
            if (marker != null) {
                throw new UnsupportedOperationException
                        ("Super calls with default arguments not supported in this target, function: getLocalEbookFile");
            } else {
                if ((mask & 2) != 0) {
                    type = BookFormat.Epub;
                }
                return $this.getLocalEbookFile(name, type);
            }
        }

        /**
         * Always the epub path, whatever format getLocalEbookFile is given: base, then
         * /store/ebook/epub/, then the id and .epub.
         */
        public static String getEbookUrl(StorePaths $this, BookInfo info) {
            StringBuilder sb = new StringBuilder();
            sb.append($this.getBaseUrl());
            sb.append("/store/ebook/epub/");
            sb.append(info.getBookId());
            sb.append(".epub");
            return sb.toString();
        }

        public static String getDetailTxtUrl(StorePaths $this, String bookId) {
            StringBuilder sb = new StringBuilder();
            sb.append($this.getBaseUrl());
            sb.append("/store/detail/txt/");
            sb.append(bookId);
            sb.append(".txt");
            return sb.toString();
        }

        public static File getLocalEbookFile(StorePaths $this, String bookId, BookFormat type) {
            File localFile = getLocalFile($this, bookId, type);
            return localFile;
        }

        public static String getImageUrl(StorePaths $this, String bookId) {
            StringBuilder sb = new StringBuilder();
            sb.append($this.getBaseUrl());
            sb.append("/store/image/webp/");
            sb.append(bookId);
            sb.append(".webp");
            return sb.toString();
        }

        /**
         * The path is files/store_assets/detail/txt/ followed by the id and .txt, and
         * ensureDirExists is called on both folders.
         */
        public static File getDetailTxtFile(StorePaths $this, String bookId) {
            File storeDir = getStoreRoot($this);
            File pathname = new File(storeDir, "detail/txt");
            FileUtils.INSTANCE.ensureDirExists(pathname);
            File file = new File(pathname, bookId + ".txt");
            return file;
        }

        /**
         * files/store_assets/image/ followed by the id and .webp; getSmallImageFile differs only
         * in using the smallimg folder, matching the image and smallimg URL paths.
         */
        public static File getImageFile(StorePaths $this, String bookId) {
            File storeDir = getStoreRoot($this);
            File pathname = new File(storeDir, "image");
            FileUtils.INSTANCE.ensureDirExists(pathname);
            File dataFile = new File(pathname, bookId + ".webp");
            return dataFile;
        }

        public static File getSmallImageFile(StorePaths $this, String bookId) {
            File storeDir = getStoreRoot($this);
            File pathname = new File(storeDir, "smallimg");
            FileUtils.INSTANCE.ensureDirExists(pathname);
            File dataFile = new File(pathname, bookId + ".webp");
            return dataFile;
        }

        public static File getReadInfoFile(StorePaths $this, String bookId) {
            File baseDir = AppContext.getContext().getFilesDir();
            File readInfoDir = new File(baseDir, "read_info");
            FileUtils.INSTANCE.ensureDirExists(readInfoDir);
            // Mask 2 with a null type makes the bridge pick BookFormat.Epub.
            File ebookFile = getLocalEbookFile$default($this, bookId, null, 2, null);
            // the file name carries the current size of the ebook
            long size = 0L;
            // Example: a 2048-byte epub for id b42 gives read_info/b42_2048. A missing file, or
            // any error while reading its size, gives b42_0, and a replacement file of another
            // size maps to a different record.
            try {
                boolean isExists = ebookFile.exists();
                size = isExists ? ebookFile.length() : 0L;
            } catch (Throwable ignore) {
                size = 0L;
            }
            File file = new File(readInfoDir, bookId + "_" + size);
            return file;
        }

        public static String getSmallImageUrl(StorePaths $this, String bookId) {
            StringBuilder sb = new StringBuilder();
            sb.append($this.getBaseUrl());
            sb.append("/store/smallimg/webp/");
            sb.append(bookId);
            sb.append(".webp");
            return sb.toString();
        }
    }
}
