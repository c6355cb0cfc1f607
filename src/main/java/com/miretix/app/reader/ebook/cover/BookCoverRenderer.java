/*
 * Turns a book file's embedded cover into an Android Bitmap using the FBReader format plugins, and
 * offers this as a CoverLoader for Epub and Mobi files. renderCover checks its arguments, wraps
 * the path in a ZLFile and picks a plugin from the PluginCollection bound to AppSystemInfo. It
 * then reads the cover image and synchronizes simple proxies so their bytes are loaded. Finally it
 * asks ZLImageManager for Android image data and scales that data to the requested size. The
 * singleton INSTANCE and bitmapProvider are both built in the static initializer, and the provider
 * hands every load call to renderCover. Log output goes through the Loggable defaults under a
 * fixed tag.
 */
package com.miretix.app.reader.ebook.cover;

import android.graphics.Bitmap;

import app.log.Loggable;
import app.book.format.BookFormat;
import app.cover.cache.CoverLoader;

import com.miretix.app.reader.ebook.config.AppSystemInfo;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.fbreader.formats.PluginImage;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageManager;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.core.image.ZLImageSimpleProxy;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

public final class BookCoverRenderer implements Loggable {
    public static final BookCoverRenderer INSTANCE;
    private static final CoverLoader bitmapProvider;

    private BookCoverRenderer() {
    }

    /**
     * Throws IllegalArgumentException for a missing file or a non-positive size, and returns null
     * when the plugin finds no cover or the image manager has no data for it. The cast on the
     * image data assumes ZLImageManager produces ZLAndroidImageData; any other type fails with
     * ClassCastException.
     */
    public final Bitmap renderCover(final File file, int width, int height) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        // For example, width 0 and height 480 throw with the message "error args: 0 480", before
        // any file parsing.
        if (!file.exists() || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("error args: " + width + ' ' + height);
        }
        logInfo("render: " + file.getPath());

        ZLFile zlFile = ZLFile.createFileByPath(file.getPath());
        if (zlFile == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        FormatPlugin plugin = PluginCollection.Instance(AppSystemInfo.INSTANCE).getPlugin(zlFile);
        // A file that no plugin recognises surfaces as a NullPointerException here, not as a null
        // bitmap.
        if (plugin == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        final ZLImage image = plugin.readCover(zlFile);
        if (image != null) {
            logInfo("get image");
            if (image instanceof ZLImageProxy) {
                logInfo("is proxy");
                // Only an unsynchronized ZLImageSimpleProxy is synchronized in place before its
                // data is requested. A PluginImage proxy is logged and left as it is when it
                // reaches the image manager.
                if (!((ZLImageProxy) image).isSynchronized()) {
                    if (image instanceof ZLImageSimpleProxy) {
                        logInfo("is simple");
                        ((ZLImageSimpleProxy) image).synchronize();
                    } else if (image instanceof PluginImage) {
                        logDebug("is plugin image: " + file.getPath());
                    }
                }
            }
            ZLAndroidImageData imageData = (ZLAndroidImageData) ZLImageManager.Instance().getImageData(image);
            if (imageData != null) {
                return imageData.getBitmap(width, height);
            }
        }
        return null;
    }

    public final CoverLoader getBitmapProvider() {
        return bitmapProvider;
    }

    static {
        BookCoverRenderer bookCoverRenderer = new BookCoverRenderer();
        INSTANCE = bookCoverRenderer;
        // supports accepts only Epub and Mobi. load ignores the format and calls renderCover
        // directly, so its exceptions propagate to whoever drives the CoverLoader.
        bitmapProvider = new CoverLoader() {
            @Override
            public boolean supports(BookFormat type) {
                Intrinsics.checkParameterIsNotNull(type, "type");
                return type == BookFormat.Epub || type == BookFormat.Mobi;
            }

            @Override
           public Bitmap load(File file, BookFormat type, int width, int height) {
                Intrinsics.checkParameterIsNotNull(file, "file");
                Intrinsics.checkParameterIsNotNull(type, "type");
                return BookCoverRenderer.INSTANCE.renderCover(file, width, height);
            }
        };
    }

    public void logInfo(String s) {
        Loggable.LoggableDefaults.logError(this, s);
    }

    @Override
    public void debug(String tag, String content) {
        Loggable.LoggableDefaults.error(this, tag, content);
    }

    @Override
    public void debugError(String tag, String content, Throwable th) {
        Loggable.LoggableDefaults.debugError(this, tag, content, th);
    }

    public void logDebug(String s) {
        Loggable.LoggableDefaults.logInfo(this, s);
    }

    /**
     * Tag shared by every log line this renderer writes.
     */
    @Override
    public String getTAG() {
        return "cover-book-render";
    }

    @Override
    public void error(String tag, String content) {
        Loggable.LoggableDefaults.debug(this, tag, content);
    }

    @Override
    public void errorReport(String tag, String content, Throwable th) {
        Loggable.LoggableDefaults.errorReport(this, tag, content, th);
    }

    @Override
    public void info(String tag, String content) {
        Loggable.LoggableDefaults.info(this, tag, content);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }

}
