/*
 * Sends named analytics events to Firebase Analytics from a thread named ReportThread and writes
 * each event to the debug log. postEvent validates its arguments on the caller's thread. When the
 * queued task runs, it comes back through accessLogFirebaseEvent into the private
 * logFirebaseEvent. FirebaseAnalytics is created lazily from the default FirebaseApp, so Firebase
 * must be initialized before the first event runs. The rest of the class routes the Loggable
 * interface to its shared defaults under the tag "report".
 */
package app.report;

import android.content.Context;
import android.os.Bundle;

import app.log.Loggable;
import app.thread.LooperThread;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Singleton reporter. postEvent only hands a ReportInsertTask to post, and the Firebase call
 * happens when that task runs.
 */
public final class ReportLogger extends LooperThread implements Loggable {
    /**
     * Property metadata for the lazy analytics delegate. Nothing reads it.
     */
    static final /* synthetic */ KProperty[] delegates2 = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ReportLogger.class), "analytics", "getAnalytics()Lcom/google/firebase/analytics/FirebaseAnalytics;"))};
    /**
     * Single shared instance; the private constructor gives its thread the name ReportThread.
     */
    public static final ReportLogger INSTANCE = new ReportLogger();
    /**
     * The initializer first runs on the first getAnalytics call, which normally happens on the
     * report thread inside logFirebaseEvent.
     */
    private static final Lazy analyticsLazy = LazyKt.lazy(ReportAnalyticsHolder.INSTANCE);

    private final FirebaseAnalytics getAnalytics() {
        return (FirebaseAnalytics) analyticsLazy.getValue();
    }

    @Override
    public String getTAG() {
        return "report";
    }

    /**
     * The params array is kept by reference until the task runs, so a caller passing its own array
     * should leave it unchanged afterwards. ReportSink passes a fresh copy.
     */
    public final void postEvent(String table, Pair<String, String>... params) {
        Intrinsics.checkParameterIsNotNull(table, "table");
        Intrinsics.checkParameterIsNotNull(params, "params");
        post(new ReportInsertTask(table, params));
    }

    /**
     * Each pair becomes a string entry in the event bundle, and a repeated key keeps only its last
     * value because putString overwrites. The debug line lists every pair as a tab-separated
     * key:value after the table, e.g. table "open" with ("screen", "home") gives
     * "open\tscreen:home".
     */
    private final void logFirebaseEvent(String table, Pair<String, String>... params) {
        Bundle bundle = new Bundle();
        for (Pair<String, String> it : params) {
            bundle.putString(it.getFirst(), it.getSecond());
        }
        getAnalytics().logEvent(table, bundle);
        StringBuilder sb = new StringBuilder();
        sb.append(table);
        for (Pair<String, String> pair : params) {
            sb.append("\t" + pair.getFirst() + ":" + pair.getSecond());
        }
        String stringBuilder = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(stringBuilder, "builder.toString()");
        logDebug(stringBuilder);
    }

    private ReportLogger() {
        super("ReportThread");
    }

    /**
     * Static bridge that lets ReportAnalyticsHolder reach the private getContext.
     */
    public static final Context accessContext(ReportLogger $this) {
        return $this.getContext();
    }

    /**
     * FirebaseApp.getInstance throws if the default app is not initialized, and that surfaces on
     * the first analytics use.
     */
    private final Context getContext() {
        FirebaseApp instance = FirebaseApp.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "FirebaseApp.getInstance()");
        Context applicationContext = instance.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "FirebaseApp.getInstance().applicationContext");
        return applicationContext;
    }

    /**
     * Bridge that ReportInsertTask uses to reach the private logFirebaseEvent.
     */
    public static final void accessLogFirebaseEvent(ReportLogger $this, String table, Pair... params) {
        $this.logFirebaseEvent(table, params);
    }

    public void logDebug(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logDebug(this, text);
    }

    @Override
    public void error(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logError(this, tag, text);
    }

    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.logError(this, tag, text, e);
    }

    /**
     * ReportInsertTask calls this for any failure while logging an event.
     */
    public void logError(Throwable e) {
        Loggable.LoggableDefaults.logError(this, e);
    }

    /**
     * debug and debugError write at warning level through logWarning, not at debug level.
     */
    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logWarning(this, tag, text);
    }

    @Override
    public void debugError(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.logWarning(this, tag, text, e);
    }

    @Override
    public void info(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logInfo(this, tag, text);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }
}
