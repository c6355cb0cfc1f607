/*
 * Base fragment that inflates the layout id given to its constructor and then runs onInitView,
 * onInitData and onInitEvent, in that order, once the view exists. Loading, dialog, keyboard and
 * permission-retry helpers forward to the host only when it is a BaseActivity and otherwise do
 * nothing. Permission, logging, toast, argument, executor and reporting methods delegate to helper
 * objects of the implemented interfaces, passing this fragment. View models are resolved lazily
 * against the host activity through AppViewModelFactory, so fragments and their activity share
 * instances by key.
 */
package com.miretix.app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.host.BundleHost;
import app.log.Loggable;
import app.permission.PermissionHost;
import app.permission.Permissions;
import app.report.ReportSink;
import app.thread.ExecutorContext;
import app.common.base.widget.dialog.BottomSheetDialog;
import app.util.ParcelableArgs;
import app.util.ToastHost;

import com.miretix.reader.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the host interfaces by delegation so every subclass gets them; the helpers receive
 * this fragment as their context.
 */
public abstract class KtFragment extends Fragment implements ToastHost,
        Loggable,
        PermissionHost,
        ParcelableArgs,
        ExecutorContext,
        ReportSink {

    /**
     * Reference to the TAG property, read in getTAG next to the lazy value that actually supplies
     * the tag.
     */
    static final KProperty[] delegatedProperties = {Reflection
            .property1(new PropertyReference1Impl(Reflection
                    .getOrCreateKotlinClass(KtFragment.class), "TAG",
                    "getTAG()Ljava/lang/String;"))
    };
    @NotNull
    @Override
    public Map<Integer, PermissionHost.PendingRequest> pendingRequests() {
        // Pending permission requests live on the host activity; without a BaseActivity host, or
        // when the host returns null, a fresh empty map is returned, so entries put into it are
        // not kept.
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return new LinkedHashMap();
        }
        Map<Integer, PermissionHost.PendingRequest> requests = baseActivity.pendingRequests();
        return requests == null ? new LinkedHashMap() : requests;
    }

    @Nullable
    @Override
    public FragmentActivity getFragmentActivity() {
        // Null before attach and after detach.
        return getActivity();
    }

    @Nullable
    @Override
    public Bundle getBundle() {
        // Null when no arguments were set on the fragment.
        return getArguments();
    }

    @NotNull
    @Override
    public String getTAG() {
        Lazy t = this.lazyTag;
        KProperty property = delegatedProperties[0];
        // Computed once per fragment from the runtime class, so a subclass named ReaderFragment
        // tags its logs ReaderFragment.
        return (String) t.getValue();
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    /**
     * Null when detached or when the host is any other FragmentActivity; every forwarding method
     * below checks for that.
     */
    private final BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return (BaseActivity) (!(activity instanceof BaseActivity) ? null : activity);
    }

    /**
     * Calls the host's showLoading; the Unit or null result tells the caller whether a
     * BaseActivity host was there to receive it.
     */
    public final Unit notifyHostReady() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showLoading();
            return Unit.INSTANCE;
        }
        return null;
    }

    @NotNull
    @Override
    public Context getHostContext() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Throws NullPointerException when detached, so call this only while the fragment has
            // an activity.
            Intrinsics.throwNpe();
        }
        return activity;
    }

    /**
     * Empty hooks for subclasses; onBeforeInflate runs from onCreateView, the other three from
     * onViewCreated after the view exists.
     */
    protected void onBeforeInflate() {
    }

    protected void onInitView() {
    }

    protected void onInitData() {
    }

    protected void onInitEvent() {
    }

    public final void showLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showLoading();
        }
    }

    /**
     * Both hideLoading and dismissLoading call the host's dismissLoading; they differ only in
     * returning nothing or a Unit-or-null marker.
     */
    public final void hideLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.dismissLoading();
        }
    }

    public final Unit dismissLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.dismissLoading();
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * Without a BaseActivity host nothing is shown and clickListener is never invoked, so callers
     * cannot rely on getting a result.
     */
    public final void showDialog(int titleResId, int msgResId,
                                 @NotNull Function1<? super Boolean, Unit> clickListener) {
        Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showConfirmDialog(titleResId, msgResId, clickListener);
        }
    }

    public final void showConfirmDialog(@NotNull View view, int titleResId, int msgResId,
                                        @NotNull Function2<? super DialogInterface, ? super Boolean, Unit> clickListener) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            // The custom view is passed to the host's showCustomDialog, and the listener receives
            // the dialog together with the Boolean choice.
            baseActivity.showCustomDialog(view, titleResId, msgResId, clickListener);
        }
    }

    public final void bindEditText(@NotNull EditText editText) {
        Intrinsics.checkParameterIsNotNull(editText, "editText");
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.focusAndShowKeyboard(editText);
        }
    }

    /**
     * Display labels and the items they stand for are passed as two lists to the host's
     * showListDialog, which calls back with the dialog, an index and an item.
     */
    public final <T> void showSelectDialog(@NotNull List<String> list, @NotNull List<? extends T> datas,
                                           @NotNull Function3<? super DialogInterface, ? super Integer, ? super T, Unit> clickListener) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        Intrinsics.checkParameterIsNotNull(datas, "datas");
        Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showListDialog(list, datas, clickListener);
        }
    }

    /**
     * Returns Unit when the bottom sheet was handed to the host and null when there was no
     * BaseActivity host.
     */
    public final Unit showListDialog(@NotNull List<String> data,
                                     @NotNull Function3<? super BottomSheetDialog, ? super Integer, ? super String, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showListBottomSheet(data, listener);
            return Unit.INSTANCE;
        }
        return null;
    }

    @Override
    public void retryRequest(int requestCodeChecked, int code) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.retryRequest(requestCodeChecked, code);
        }
    }

    @NotNull
    public final <T extends ViewModel> Lazy<T> activityViewModel(@NotNull final String key,
                                                                 @NotNull final Class<T> clazz) {
        // Nothing is resolved until the returned Lazy is first read, so this can be called while
        // fields are initialised, before attach.
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        // LazyThreadSafetyMode.NONE skips locking, so the first read must happen on one thread,
        // normally the main thread.
        Lazy<T> lazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<T>() {
            @Override
            public final T invoke() {
                FragmentActivity fragmentActivity = KtFragment.this.getActivity();
                if (fragmentActivity == null) {
                    // A read while detached throws NullPointerException instead of creating a
                    // model.
                    Intrinsics.throwNpe();
                }
                // Scoping the provider to the activity keeps the model alive across fragment
                // recreation and shares it with any other caller using the same key and class.
                return new ViewModelProvider(fragmentActivity, AppViewModelFactory.INSTANCE)
                        .get(key, clazz);
            }
        });
        return lazy;
    }

    /**
     * Scoped to the host activity like activityViewModel: callers pass the shared keys of the
     * activity's models. It is resolved on first read.
     */
    @NotNull
    public final <T extends ViewModel> Lazy<T> lazyViewModel(@NotNull final String key,
                                                             @NotNull final Class<T> clazz) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        Lazy<T> lazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<T>() {
            @Override
            public final T invoke() {
                return new ViewModelProvider(KtFragment.this.requireActivity(), AppViewModelFactory.INSTANCE)
                        .get(key, clazz);
            }
        });
        return lazy;
    }

    /**
     * Unsynchronised lazy for subclass fields; the initializer runs on first read and its result
     * is reused afterwards.
     */
    protected final <T> Lazy<T> lazyValue(@NotNull Function0<? extends T> initializer) {
        Intrinsics.checkParameterIsNotNull(initializer, "initializer");
        Lazy<T> lazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, initializer);
        return lazy;
    }

    public void requestPermission(@NotNull Permissions.PermissionGroup permission, @StringRes int titleResId,
                                  @StringRes int msgResId, @NotNull Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        Intrinsics.checkParameterIsNotNull(block, "block");
        // The helper receives this fragment as its PermissionHost, and block runs once the
        // permission is granted.
        PermissionHost.PermissionHelper.requestPermission(this, permission, titleResId, msgResId, block);
    }

    public final void requestStoragePermission(@NotNull final Function0<Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Fixed rationale title and message for the external storage group; callers only supply
        // what to run afterwards.
        requestPermission(Permissions.PermissionGroup.EXTERNAL_STORAGE, R.string.main_rationale_storage_title,
                R.string.main_rationale_storage, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Only hand the result on while the fragment is still attached
                        if (KtFragment.this.isAdded()) {
                            callback.invoke();
                        }
                        return Unit.INSTANCE;
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        // The helper returns true when the result matched one of its requests; only unclaimed
        // results reach the framework's default handling.
        if (!handlePermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Open for overriding, so a subclass can claim results before the shared helper sees them.
     */
    public boolean handlePermissionResult(int requestCode, @NotNull String[] permissions,
                                          @NotNull int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        return PermissionHost.PermissionHelper.onRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
    }

    @Override
    public boolean isPermissionGranted(@NotNull Permissions.PermissionGroup permission) {
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        return PermissionHost.PermissionHelper.isPermissionGranted(this, permission);
    }

    public void post(@NotNull Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        // Scheduling goes through the ExecutorContext helper with this fragment as context; delays
        // are in milliseconds.
        ExecutorContext.ExecutorContextHelper.post(this, block);
    }

    public void runDelayed(long delayMs, @NotNull Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        ExecutorContext.ExecutorContextHelper.postDelayed(this, delayMs, block);
    }

    public ReadOnlyProperty<BundleHost, Boolean> booleanProperty(@NotNull String name, boolean def) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        // Returns a read-only delegate that reads the named flag from the fragment's arguments and
        // yields def when it is absent.
        return ParcelableArgs.ParcelableArgsDelegates.bundleBooleanOrDefault(this, name, def);
    }

    public ReadOnlyProperty<BundleHost, String> stringProperty(@NotNull String name, @NotNull String def) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(def, "default");
        return ParcelableArgs.ParcelableArgsDelegates.bundleStringOrDefault(this, name, def);
    }

    @Override
    public boolean isToastEnabled() {
        // Answers with the helper's isNetworkAvailable check for this fragment.
        return ToastHost.ToastHostHelper.isNetworkAvailable(this);
    }

    public void showToast(int msgResId) {
        ToastHost.ToastHostHelper.showToast(this, msgResId);
    }

    /**
     * Colour lookup goes through the ToastHost helper, which resolves the resource against this
     * fragment.
     */
    public int getColorCompat(int colorResId) {
        return ToastHost.ToastHostHelper.getColor(this, colorResId);
    }

    @Override
    public void error(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        // Each logging method throws on a null tag, text or exception before delegating to
        // LoggableDefaults with this fragment.
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    @Override
    public void info(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    @Override
    public void debug(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public void debugError(@NotNull String tag, @NotNull String text,
                           @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }

    @Override
    public void errorReport(@NotNull String tag, @NotNull String text,
                            @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }

    /**
     * The throwable may be null here, unlike debugError and errorReport.
     */
    public void logWarning(@NotNull String msg, @Nullable Throwable e) {
        Intrinsics.checkParameterIsNotNull(msg, "text");
        Loggable.LoggableDefaults.logWarning(this, msg, e);
    }

    public void logInfo(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "text");
        Loggable.LoggableDefaults.logInfo(this, msg);
    }

    public void logVerbose(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "text");
        Loggable.LoggableDefaults.logVerbose(this, msg);
    }

    /**
     * Parameters are key-value pairs passed on as an array; callers with none pass an empty array.
     */
    public void trackEvent(@NotNull String table, @NotNull Pair<String, String>... params) {
        Intrinsics.checkParameterIsNotNull(table, "table");
        Intrinsics.checkParameterIsNotNull(params, "params");
        ReportSink.ReportSinkHelper.logTable(this, table, params);
    }

    /**
     * Null until assigned; clearViewCache tolerates that.
     */
    private HashMap viewCache;

    /**
     * Final, so subclasses pick the layout through the constructor and customise only through the
     * hooks. onBeforeInflate always runs before inflation. The view is inflated against the
     * container, so its root's layout attributes apply, and the fragment manager attaches it itself.
     */
    @Nullable
    @Override
    public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        onBeforeInflate();
        // layoutId comes from the constructor; a value of 0 names no layout, so inflation throws
        // Resources.NotFoundException.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // Overridable, so a subclass that overrides it without calling super skips all three
        // hooks.
        this.onInitView();
        this.onInitData();
        this.onInitEvent();
    }

    @Override
    public void onDestroyView() {
        // The framework's view teardown runs first, then the cache is cleared so no destroyed
        // views stay referenced.
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    private final int layoutId;
    private final Lazy lazyTag;
    {
        this.lazyTag = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<String>() {
            @NotNull
            @Override
            public final String invoke() {
                return KtFragment.this.getClass().getSimpleName();
            }
        });
    }
    /**
     * The layout id is fixed per instance and read later by onCreateView.
     */
    public KtFragment(int layoutId) {
        this.layoutId = layoutId;
    }

}
