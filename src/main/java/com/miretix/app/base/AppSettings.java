/*
 * Stores app settings in a named shared-preferences file through property delegates, one per key,
 * each given its key and default value in the constructor. Getters and setters pass this object
 * and an entry of delegatedProperties to their delegate, so the array order must match the indices
 * the accessors use. A subclass instance becomes the process-wide one through bindInstance.
 * PathHelper computes default output folders under an app folder on external storage and gives
 * checked access to the bound instance.
 */
package com.miretix.app.base;

import android.content.SharedPreferences;
import android.os.Environment;

import app.AppContext;
import app.prefs.PrefsHolder;

import prefs.delegate.PreferenceProperty;
import prefs.delegate.PreferenceType;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

import java.io.File;

/**
 * Abstract, so a concrete subclass supplies the preference file name; PrefsHolder provides the
 * SharedPreferences that every delegate here reads and writes.
 */
public abstract class AppSettings extends PrefsHolder {
    private final ReadWriteProperty firstOpenAppPref;
    private final ReadWriteProperty versionCodePref;
    private final ReadWriteProperty mainFolderPathPref;
    private final String versionCodeKey;
    /**
     * Null until some subclass instance calls bindInstance; getInstance returns it as is, while
     * PathHelper.requireInstance throws when it is still null.
     */
    private static AppSettings instance;
    /**
     * Property references handed to the delegates as their KProperty argument. The accessors use
     * index 0 for the version code, 1 for first open and 2 for the main folder path, so inserting
     * or reordering entries would pass a delegate the wrong reference.
     */
    final static KProperty[] delegatedProperties;

    /**
     * Stands in for a companion object; static, so it is usable before any settings instance
     * exists.
     */
    public static final PathHelper pathHelper;

    static {
        delegatedProperties = new KProperty[]{
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                        Reflection.getOrCreateKotlinClass(AppSettings.class),
                        "versionCodeForFirstInstall", "getVersionCodeForFirstInstall()I")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                        Reflection.getOrCreateKotlinClass(AppSettings.class),
                        "isFirstOpenApp", "isFirstOpenApp()Z")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                        Reflection.getOrCreateKotlinClass(AppSettings.class),
                        "mainFolderPagePath", "getMainFolderPagePath()Ljava/lang/String;")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                        Reflection.getOrCreateKotlinClass(AppSettings.class),
                        "pdf2ImgResultPath", "getPdf2ImgResultPath()Ljava/lang/String;")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                        Reflection.getOrCreateKotlinClass(AppSettings.class),
                        "img2PdfResultPath", "getImg2PdfResultPath()Ljava/lang/String;")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                        Reflection.getOrCreateKotlinClass(AppSettings.class),
                        "photoResizePath", "getPhotoResizePath()Ljava/lang/String;")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                        Reflection.getOrCreateKotlinClass(AppSettings.class),
                        "hasQualityItemSubmit", "getHasQualityItemSubmit()Z")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                        Reflection.getOrCreateKotlinClass(AppSettings.class),
                        "qualityItemShowTimes", "getQualityItemShowTimes()I"))
        };
        // Built after the array in the same static block, so it exists before any constructor
        // reads it for the folder defaults.
        pathHelper = new PathHelper(null);
    }

    public final int getVersionCodeForFirstInstall() {
        // The delegate returns Object, so it is cast to Number and narrowed to int; the delegate
        // was constructed with 0 through VersionCodeDefault.
        return ((Number) versionCodePref.getValue(this,
                delegatedProperties[0])).intValue();
    }

    public static final AppSettings getInstance() {
        return instance;
    }

    public final void bindInstance() {
        // Each call overwrites the static field, so the last instance bound is the one getInstance
        // returns.
        instance = this;
    }

    public final void setVersionCodeForFirstInstall(int value) {
        versionCodePref.setValue(this, delegatedProperties[0], value);
    }

    public final boolean isFirstOpenApp() {
        // Unboxing the cast result means a null from the delegate would throw
        // NullPointerException; the delegate was constructed with true as its default.
        return (Boolean) firstOpenAppPref.getValue(this,
                delegatedProperties[1]);
    }

    public final void setFirstOpenApp(boolean value) {
        firstOpenAppPref.setValue(this, delegatedProperties[1], value);
    }

    @NotNull
    public final String getMainFolderPagePath() {
        return (String) mainFolderPathPref.getValue(this,
                delegatedProperties[2]);
    }

    public final void setMainFolderPagePath(@NotNull String path) {
        // Throws before anything is written when path is null, so the stored value is never null
        // through this setter.
        Intrinsics.checkParameterIsNotNull(path, "<set-?>");
        mainFolderPathPref.setValue(this, delegatedProperties[2], path);
    }

    public AppSettings(@NotNull String prefName) {
        super(prefName);
        Intrinsics.checkParameterIsNotNull(prefName, "prefName");
        versionCodeKey = "version_code_for_first_install";
        // The same boxed 0 is the default for both the version-code key and the
        // quality_rate_show_times key.
        Integer defaultVersionCode = Integer.valueOf(0);
        SharedPreferences preferences = getPreference();
        versionCodePref = new PreferenceProperty<>(new PreferenceType<>(Integer.class), preferences,
                versionCodeKey, new VersionCodeDefault(defaultVersionCode));
        preferences = getPreference();
        firstOpenAppPref = new PreferenceProperty<>(new PreferenceType<>(Boolean.class), preferences,
                "first_open_app", new FirstOpenDefault(Boolean.TRUE));
        // The main folder default is the absolute path of the external storage root itself, not
        // the app subfolder PathHelper uses.
        File file = Environment.getExternalStorageDirectory();
        // Throws if the platform returns no external storage directory, so construction fails
        // rather than storing a null path.
        Intrinsics.checkExpressionValueIsNotNull(file, "Environment.getExternalStorageDirectory()");
        String folderPath =  file.getAbsolutePath();
        preferences = getPreference();
        this.mainFolderPathPref = new PreferenceProperty<>(new PreferenceType<>(String.class), preferences,
                "main_folder_page_path", new MainFolderDefault(folderPath));
        // Result-folder defaults are fixed once, here, from PathHelper; with an external root R
        // and app folder name F, the pdf2img default is R/F/pdf2img.
        folderPath = AppSettings.pathHelper.getPdf2ImgDefaultPath();
        preferences = getPreference();
        new PreferenceProperty<>(new PreferenceType<>(String.class), preferences,
                "pdf2img_result_path", new Pdf2ImgDefault(folderPath));
        folderPath = AppSettings.pathHelper.getImg2PdfDefaultPath();
        preferences = getPreference();
        new PreferenceProperty<>(new PreferenceType<>(String.class), preferences,
                "img2pdf_result_path", new Img2PdfDefault(folderPath));
        folderPath = AppSettings.pathHelper.getPhotoResizeDefaultPath();
        preferences = getPreference();
        new PreferenceProperty<>(new PreferenceType<>(String.class), preferences,
                "photo_resize_result_path", new PhotoResizeDefault(folderPath));
        preferences = getPreference();
        // The quality_rate_show flag defaults to false.
        new PreferenceProperty<>(new PreferenceType<>(Boolean.class), preferences,
                "quality_rate_show", new QualityRateDefault(Boolean.FALSE));
        preferences = getPreference();
        new PreferenceProperty<>(new PreferenceType<>(Integer.class), preferences,
                "quality_rate_show_times", new QualityRateTimesDefault(defaultVersionCode));
    }

    public static final class PathHelper {
        /**
         * Recomputed on each call from the current external storage directory and
         * AppContext.getAppFolderName, so nothing is cached.
         */
        private final File getExternalRootDir() {
            return new File(Environment.getExternalStorageDirectory(),
                    AppContext.getAppFolderName());
        }

        @NotNull
        public final String getPdf2ImgDefaultPath() {
            File file = new File(getExternalRootDir(), "pdf2img");
            String path = file.getAbsolutePath();
            // Throws if getAbsolutePath returned null, so callers always get a non-null string.
            Intrinsics.checkExpressionValueIsNotNull(path, "if (BuildConfig.MIRETIX_A\u2026           }.absolutePath");
            return path;
        }

        @NotNull
        public final String getImg2PdfDefaultPath() {
            File file = new File(getExternalRootDir(), "img2pdf");
            String path = file.getAbsolutePath();
            Intrinsics.checkExpressionValueIsNotNull(path, "if (BuildConfig.MIRETIX_A\u2026           }.absolutePath");
            return path;
        }

        @NotNull
        public final String getPhotoResizeDefaultPath() {
            // Same layout as the other defaults, with the subfolder named resize.
            File file = new File(getExternalRootDir(), "resize");
            String path = file.getAbsolutePath();
            Intrinsics.checkExpressionValueIsNotNull(path, "if (BuildConfig.MIRETIX_A\u2026           }.absolutePath");
            return path;
        }

        @NotNull
        public final AppSettings requireInstance() {
            AppSettings settings = AppSettings.getInstance();
            if (settings == null) {
                // The helper always throws, so the return below is reached only with a non-null
                // instance; call bindInstance before this.
                Intrinsics.throwUninitializedPropertyAccessException("_instance");
            }

            return settings;
        }

        private PathHelper() {
        }

        /**
         * The marker argument is ignored; this constructor is the only route to the private one
         * from outside the class.
         */
        public PathHelper(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
