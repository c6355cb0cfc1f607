/*
 * Base activity for the app's screens that fixes the startup order: onCreate applies the status
 * bar theme, inflates the layout id passed to the constructor, then runs the initViews,
 * initListeners and initData hooks in that order. It implements several host interfaces by handing
 * out itself as context and activity, the intent extras as its bundle, and one map of pending
 * permission requests that the permission helper reads. Permission results go to that helper first
 * and reach the framework only if the helper does not consume them. The rest are helpers
 * subclasses call: dialogs that do nothing once the activity is finishing, one reusable loading
 * dialog, system bar flags and colours, keyboard control, file sharing, fragment attach and
 * detach, and lazy ViewModels from a shared factory.
 */
package com.miretix.app.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.miretix.reader.R
import app.log.Loggable
import app.permission.PermissionHost
import app.permission.PermissionHost.PendingRequest
import app.permission.Permissions
import app.report.ReportSink
import app.thread.ExecutorContext
import app.util.ParcelableArgs
import app.util.ToastHost
import app.common.base.widget.dialog.BottomSheetDialog
import app.common.base.widget.dialog.ListBottomSheetDialog
import app.common.base.widget.dialog.LoadingDialog
import app.book.format.BookFormat
import app.file.share.FileShare
import java.io.File

/**
 * layoutResId is only used by setContentView in onCreate, so it must name a layout resource.
 */
abstract class BaseActivity(private val layoutResId: Int) :
    AppCompatActivity(), ToastHost, PermissionHost, Loggable, ExecutorContext,
    ParcelableArgs, ReportSink {

    /**
     * Computed once from the runtime class, so each subclass logs under its own simple name; NONE
     * mode means the first access takes no lock.
     */
    private val tagName: String by lazy(LazyThreadSafetyMode.NONE) { javaClass.simpleName }
    override fun getTAG(): String = tagName

    /**
     * Keyed by request code; the map is created on first access and the same instance is returned
     * every time, so requests stored before a result arrives can be found when it does.
     */
    private val permissionMap: MutableMap<Int, PendingRequest> by lazyNone { mutableMapOf<Int, PendingRequest>() }
    override fun pendingRequests(): MutableMap<Int, PendingRequest> = permissionMap

    override fun getHostContext(): Context = this
    override fun getFragmentActivity(): FragmentActivity = this
    override fun getBundle(): Bundle? = intent.extras

    protected open fun applyStatusBarTheme() {
        // The dark status bar icons are added only when this resource flag is true; other
        // visibility bits already set on the decor view are kept by OR-ing.
        if (resources.getBoolean(R.bool.top_bar_light_theme)) {
            val uiVisibility = window.decorView.systemUiVisibility
            // The light status bar flag exists from API 23, so older devices keep their visibility
            // unchanged.
            window.decorView.systemUiVisibility = if (SDK_INT >= VERSION_CODES.M) {
                uiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 6.0 status bar dark font.
            } else {
                // Do nothing...
                uiVisibility
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before inflation, and the hooks run after setContentView so
        // initViews can find the inflated views.
        applyStatusBarTheme()
        setContentView(layoutResId)
        initViews()
        initListeners()
        initData()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The helper returns true when it recognised and handled the request code; only otherwise
        // does the framework see the result.
        if (!handlePermissionResult(requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean =
        PermissionHost.PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)

    override fun isPermissionGranted(permission: Permissions.PermissionGroup): Boolean =
        PermissionHost.PermissionHelper.isPermissionGranted(this, permission)

    /**
     * Toasts are enabled exactly when the helper reports the network available, so the toast state
     * doubles as a network check.
     */
    override fun isToastEnabled(): Boolean = ToastHost.ToastHostHelper.isNetworkAvailable(this)

    protected open fun initViews() {
    }

    protected open fun initListeners() {
    }

    protected open fun initData() {
    }

    fun showNetworkErrorIfDisabled(): Boolean {
        // Returns true after showing the network error when toasts are disabled, letting callers
        // stop with an early return.
        if (isToastDisabled()) {
            showToast(R.string.network_error)
            return true
        }
        return false
    }

    fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun isLandscape(): Boolean {
        // Compares the requested orientation, not the current one; sensor or reverse landscape
        // values return false.
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * At most one loading dialog per activity; showLoading reuses it and dismissLoading drops it
     * so the next call builds a fresh one.
     */
    private var loadingDialog: Dialog? = null

    fun showLoading() {
        if (isFinishing) return
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, R.style.lib_LoadingDialog)
        }
        loadingDialog?.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    protected fun <T> lazyNone(initializer: () -> T): Lazy<T> =
        kotlin.lazy(LazyThreadSafetyMode.NONE, initializer = initializer)

    fun <T> viewModel(
        key: String,
        clazz: Class<T>
    ): Lazy<T> where T : ViewModel = createViewModel(key, clazz)

    /**
     * Nothing is created until the Lazy is first read; the key lets two ViewModels of the same
     * class live side by side in this activity's store.
     */
    fun <T> createViewModel(
        key: String,
        clazz: Class<T>
    ): Lazy<T> where T : ViewModel =
        lazy(LazyThreadSafetyMode.NONE) {
            ViewModelProvider(
                this,
                AppViewModelFactory.INSTANCE
            ).get(key, clazz)
        }

    fun setSystemUiFlags() {
        // Assigning replaces every existing flag, including the light status bar bit from
        // applyStatusBarTheme; the layout flags let content draw behind bars that stay visible.
        window.decorView.systemUiVisibility = if (SDK_INT >= VERSION_CODES.M) {
            SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    fun hideSystemUi() {
        // Also replaces all flags; IMMERSIVE keeps both bars hidden until the user swipes from an
        // edge.
        window.decorView.systemUiVisibility =
            SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_FULLSCREEN or
                    SYSTEM_UI_FLAG_IMMERSIVE
    }

    override fun retryRequest(titleId: Int, messageId: Int) {
        showTipDialog(titleId, messageId)
    }

    /**
     * Not cancelable and with a single button, so the only way out is the button, which runs the
     * optional callback and then dismisses; titleId 0 means no title.
     */
    fun showTipDialog(titleId: Int, messageId: Int, clickListener: (() -> Unit)? = null) {
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(messageId)
        builder.setPositiveButton(R.string.get) { dialog, _ ->
            clickListener?.invoke()
            dialog.dismiss()
        }
        if (titleId != 0) {
            builder.setTitle(titleId)
        }
        builder.create().show()
    }

    fun showConfirmDialog(
        titleId: Int,
        msgId: Int,
        clickListener: (confirm: Boolean) -> Unit
    ) {
        // Resolves the message resource and delegates to the string overload.
        showConfirmDialog(titleId, getString(msgId), clickListener)
    }

    /**
     * Same flow as the string showConfirmDialog but with caller-chosen button labels; the callback
     * gets true for positive and false for negative before the dialog closes.
     */
    fun showDialog(
        titleId: Int, msgText: String, positiveButtonTextId: Int,
        negativeButtonTextId: Int,
        clickListener: (confirm: Boolean) -> Unit
    ) {
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(msgText)
        builder.setNegativeButton(negativeButtonTextId) { dialog, _ ->
            clickListener(false)
            dialog.dismiss()
        }
        builder.setPositiveButton(positiveButtonTextId) { dialog, _ ->
            clickListener(true)
            dialog.dismiss()
        }
        if (titleId != 0) {
            builder.setTitle(titleId)
        }
        builder.create().show()
    }

    fun showConfirmDialog(
        titleId: Int,
        msgText: String,
        clickListener: (confirm: Boolean) -> Unit
    ) {
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(msgText)
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            clickListener(false)
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.confirm) { dialog, _ ->
            clickListener(true)
            dialog.dismiss()
        }
        if (titleId != 0) {
            builder.setTitle(titleId)
        }
        builder.create().show()
    }

    /**
     * Unlike the other dialogs, the callbacks here do not dismiss: the negative button still
     * closes through the builder, but the positive one stays open until the callback dismisses it
     * through the DialogInterface it receives.
     */
    fun showCustomDialog(
        view: View, titleId: Int, messageId: Int,
        clickListener: (dialog: DialogInterface, confirm: Boolean) -> Unit
    ) {
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)

        if (titleId != 0)
            builder.setTitle(titleId)
        if (messageId != 0)
            builder.setMessage(messageId)
        builder.setCancelable(false)
        builder.setView(view)
        builder.setPositiveButton(R.string.confirm) { dialog, _ ->
            clickListener(dialog, true)
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            clickListener(dialog, false)
        }
        val dialog = builder.show()
        // Rebound after show(): the builder's button would close the dialog before the listener
        // could keep it open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { clickListener(dialog, true) }
    }

    fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputManager != null && inputManager.isActive) {
            // Without a focused view holding a window token there is nothing to hide from, so
            // nothing happens; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
            if (currentFocus?.windowToken != null) {
                inputManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
    }

    fun focusAndShowKeyboard(editText: EditText) {
        // The view is made focusable and given focus first, because the input method shows only
        // for a focused view; flag 0 requests no extra behaviour.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputManager != null) {
            inputManager.showSoftInput(editText, 0)
        }
    }

    fun shareFile(path: String, fileType: BookFormat) {
        val file = File(path)
        // A missing path only shows a toast; any throwable from sharing is shown as a failure
        // toast and logged, not rethrown.
        if (!file.exists()) {
            showToast("File is not exist!")
        } else {
            try {
                FileShare.INSTANCE.share(this, file, fileType)
            } catch (e: Throwable) {
                showToast("Failed to share file")
                logException(e)
            }
        }
    }

    fun showListBottomSheet(
        data: List<String>,
        listener: (dialog: BottomSheetDialog, position: Int, text: String) -> Unit
    ) {
        if (isFinishing) return
        ListBottomSheetDialog(this, data, listener).show()
    }

    /**
     * list supplies the labels and datas the values at the same index, so datas must have at least
     * as many items as list.
     */
    fun <T> showListDialog(
        list: List<String>,
        datas: List<T>,
        clickListener: (dialog: DialogInterface, position: Int, data: T) -> Unit
    ) {
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        builder.setItems(list.toTypedArray()) { dialog, which ->
            clickListener(dialog, which, datas[which])
        }
        builder.show()
    }

    fun findDestinationId(id: Int): Int {
        val controller: NavController = Navigation.findNavController(this, id)
        // id is the navigation host's view id; -1 is returned when the controller has no current
        // destination.
        return controller.currentDestination?.id ?: -1
    }

    fun setCutoutMode(useCutoutMode: Boolean) {
        // Cutout modes exist from API 28; older devices are left as they are, and the attributes
        // are assigned back so the window applies the change.
        if (SDK_INT >= VERSION_CODES.P) {
            val attr = window.attributes
            attr.layoutInDisplayCutoutMode = if (useCutoutMode) {
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            } else {
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            }
            window.attributes = attr
        }
    }

    /**
     * The lookup waits until first access, after the fragment has been added; the cast is
     * unchecked, so a fragment of another type fails where it is used.
     */
    protected fun <T : Fragment> fragmentLazy(fragmentId: Int): Lazy<T> =
        lazy(LazyThreadSafetyMode.NONE) {
            @Suppress("UNCHECKED_CAST")
            supportFragmentManager.findFragmentById(fragmentId) as T
        }

    fun setBarColors(statusBarColor: Int, navigationBarColor: Int) {
        // Translucent bar flags are cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS set, because the
        // window draws these colours only in that state.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
        window.navigationBarColor = navigationBarColor
    }

    /**
     * Takes colour resource ids and resolves them to colour values for setBarColors.
     */
    fun setBarColorResources(statusBarColor: Int, navigationBarColor: Int) {
        setBarColors(
            ContextCompat.getColor(this, statusBarColor),
            ContextCompat.getColor(this, navigationBarColor)
        )
    }

    fun attachFragment(fragment: Fragment) {
        // commit schedules the transaction to run later, so the fragment is not attached or
        // detached yet when this returns.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.attach(fragment)
        transaction.commit()
    }

    fun detachFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.detach(fragment)
        transaction.commit()
    }

    fun goHome() {
        // Opens the home screen with a new-task launch intent; if no activity can start it, the
        // error is only logged.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        try {
            this.startActivity(intent)
        } catch (e: Throwable) {
            logException(e)
        }
    }
}
