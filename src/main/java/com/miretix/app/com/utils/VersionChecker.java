/*
 * Stores in app settings the version code that the app counts as its first install, but only while
 * the stored value is below 100001. checkVersion reads the stored code. If the code is too low, it
 * asks the package manager whether this is a fresh install and stores 107005 or 100001. The other
 * methods pass logging to the Loggable defaults under the "version-tag" tag.
 */
package com.miretix.app.com.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.log.Loggable;

import com.miretix.app.base.AppSettings;

import kotlin.jvm.internal.Intrinsics;

public final class VersionChecker implements Loggable {
    public static final VersionChecker INSTANCE;

    /**
     * A package that was never updated has equal first-install and last-update times. Any failure
     * in the lookup counts as not a first install, so that device gets the default code.
     */
    private final boolean isFirstInstall(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        } catch (Throwable e) {
            return false;
        }
    }

    public final void checkVersion(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Either stored value is at least 100001, so after the first run later calls only log the
        // code and change nothing.
        int versionCode = AppSettings.pathHelper.requireInstance().getVersionCodeForFirstInstall();
        this.logInfo("version: " + versionCode);
        // Example: with a stored value below 100001, a fresh install stores 107005 and an update
        // over an older build stores 100001; a stored 107005 skips the whole block.
        if (versionCode < 100001) {
            if (this.isFirstInstall(context)) {
                logInfo("first install!!1.0.7.005");
                AppSettings.pathHelper.requireInstance().setVersionCodeForFirstInstall(107005);
            } else {
                this.logInfo("set version code by default : 100001");
                AppSettings.pathHelper.requireInstance().setVersionCodeForFirstInstall(100001);
            }

        }
    }

    public void logInfo(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logInfo(this, text);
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

    @Override
    public void info(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    @Override
    public String getTAG() {
        return "version-tag";
    }

    @Override
    public boolean getLOG_DEBUG() {
        // Debug output follows the Loggable default switch; this class adds no flag of its own.
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    private VersionChecker() {}

    static {
        VersionChecker checker = new VersionChecker();
        INSTANCE = checker;
    }
}
