/*
 * Relays two in-process broadcasts, a book being opened and a file being deleted, to listeners
 * registered on a receiver. The companion registers a receiver with LocalBroadcastManager for both
 * actions and offers senders that build the matching intents. onReceive then calls every listener
 * of the right type. Listener lists are guarded by the receiver's own lock, and the open path also
 * advances a counter kept in AppSettings.
 */
package app.readevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.Loggable;
import app.reader.source.model.ReadData;
import app.reader.store.AppSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ReadReceiver
extends BroadcastReceiver
implements Loggable {
    public static final ReceiverCompanion companion = new ReceiverCompanion(null);
    /**
     * Shared receiver returned by getSharedInstance and the companion. The public constructor
     * still allows separate instances with their own listener lists, which hear broadcasts only if
     * they are passed to register.
     */
    private static final ReadReceiver instance;
    private final List<BookOpenListener> bookListeners;
    private final List<FileDeleteListener> fileListeners;

    static {
        instance = new ReadReceiver();
    }

    public ReadReceiver() {
        this.bookListeners = new ArrayList<BookOpenListener>();
        this.fileListeners = new ArrayList<FileDeleteListener>();
    }

    public static final ReadReceiver getSharedInstance() {
        return instance;
    }

    /**
     * A listener already present, compared by equals, is not added again, so each one is called
     * once per broadcast.
     */
    public final void addBookListener(BookOpenListener bookOpenListener) {
        Intrinsics.checkParameterIsNotNull((Object)bookOpenListener, "listener");
        synchronized (this) {
            if (!this.bookListeners.contains(bookOpenListener)) {
                this.bookListeners.add(bookOpenListener);
            }
            return;
        }
    }

    public final void addFileListener(FileDeleteListener fileDeleteListener) {
        Intrinsics.checkParameterIsNotNull((Object)fileDeleteListener, "listener");
        synchronized (this) {
            if (!this.fileListeners.contains(fileDeleteListener)) {
                this.fileListeners.add(fileDeleteListener);
            }
            return;
        }
    }

    /**
     * Every logging method forwards to Loggable.LoggableDefaults together with this receiver,
     * which supplies its tag through getTAG.
     */
    public void logDebug(String text) {
        Intrinsics.checkParameterIsNotNull((Object)text, "text");
        Loggable.LoggableDefaults.logDebug(this, text);
    }

    @Override
    public void error(String tag, String text) {
        Intrinsics.checkParameterIsNotNull((Object)tag, "tag");
        Intrinsics.checkParameterIsNotNull((Object)text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkParameterIsNotNull((Object)tag, "tag");
        Intrinsics.checkParameterIsNotNull((Object)text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull((Object)tag, "tag");
        Intrinsics.checkParameterIsNotNull((Object)text, "text");
        Intrinsics.checkParameterIsNotNull((Object)e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }

    @Override
    public void debugError(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull((Object)tag, "tag");
        Intrinsics.checkParameterIsNotNull((Object)text, "text");
        Intrinsics.checkParameterIsNotNull((Object)e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }

    @Override
    public void info(String tag, String text) {
        Intrinsics.checkParameterIsNotNull((Object)tag, "tag");
        Intrinsics.checkParameterIsNotNull((Object)text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    @Override
    public String getTAG() {
        return "read-receiver";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        int openTime = 0;
        String action = intent.getAction();
        if (action != null) {
            // dispatch on the action by its hash code
            int hashCode = action.hashCode();
            // Each hash branch is confirmed with equals, so a different action string that shares
            // a hash code is dropped.
            if (hashCode != -1552034913) {
                if (hashCode != 95702518) {
                    return;
                }
                if (action.equals("ACTION_BOOK_OPENED")) {
                    ReadData data = (ReadData)intent.getParcelableExtra("EXTRA_DATA");
                    // Without the parcelable extra no listener is notified and the counter is left
                    // unchanged.
                    if (data == null) {
                        return;
                    }
                    String file = data.getFile();
                    // The counter is read before the listeners run and written after, so a
                    // listener that reads the setting sees the old value. For example, a stored 4
                    // is logged as 4 and then saved as 5.
                    openTime = AppSettings.INSTANCE.getReaderFileOpenTime();
                    this.logDebug("book open: " + file + ", " + data + ", " + openTime);
                    // Listeners are called in registration order while the lock is held, so a
                    // registration from another thread waits until dispatch ends.
                    synchronized (this) {
                        for (BookOpenListener listener : this.bookListeners) {
                            listener.onBookOpened(file, data);
                        }
                    }
                    AppSettings settings = AppSettings.INSTANCE;
                    settings.setReaderFileOpenTime(openTime + 1);
                }
            } else {
                if (!action.equals("ACTION_FILE_DELETED")) return;
                String file = intent.getStringExtra("EXTRA_FILE");
                // A missing file extra reaches listeners as an empty string rather than null.
                if (file == null) {
                    file = "";
                }
                this.logDebug("file delete: " + file);
                synchronized (this) {
                    for (FileDeleteListener listener : this.fileListeners) {
                        listener.onFileDeleted(file);
                    }
                }
            }
        }
    }

    public static interface BookOpenListener {
        public void onBookOpened(String file, ReadData data);
    }

    public static final class ReceiverCompanion {
        private ReceiverCompanion() {
        }

        public ReceiverCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ReadReceiver getInstance() {
            return ReadReceiver.getSharedInstance();
        }

        /**
         * Both actions go into one filter, so a single registration covers both listener kinds.
         * LocalBroadcastManager keeps these broadcasts within the app's own process.
         */
        public final void register(Context context, ReadReceiver readReceiver) {
            Intrinsics.checkParameterIsNotNull((Object)context, "context");
            Intrinsics.checkParameterIsNotNull((Object)readReceiver, "readReceiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_FILE_DELETED");
            intentFilter.addAction("ACTION_BOOK_OPENED");
            LocalBroadcastManager.getInstance((Context)context).registerReceiver((BroadcastReceiver)readReceiver, intentFilter);
        }

        /**
         * Sends through the same LocalBroadcastManager that register uses. The ReadData goes in as
         * a parcelable extra under the key that onReceive reads.
         */
        public final void sendBookOpened(Context context, ReadData data) {
            Intrinsics.checkParameterIsNotNull((Object)context, "context");
            Intrinsics.checkParameterIsNotNull((Object)data, "data");
            Intent intent = new Intent();
            intent.setAction("ACTION_BOOK_OPENED");
            intent.putExtra("EXTRA_DATA", data);
            LocalBroadcastManager.getInstance((Context)context).sendBroadcast(intent);
        }

        /**
         * Counterpart for deletions, read back in onReceive from the EXTRA_FILE key.
         */
        public final void sendFileDeleted(Context context, String file) {
            Intrinsics.checkParameterIsNotNull((Object)context, "context");
            Intrinsics.checkParameterIsNotNull((Object)file, "file");
            Intent intent = new Intent();
            intent.setAction("ACTION_FILE_DELETED");
            intent.putExtra("EXTRA_FILE", file);
            LocalBroadcastManager.getInstance((Context)context).sendBroadcast(intent);
        }
    }

    public static interface FileDeleteListener {
        public void onFileDeleted(String file);
    }

}
