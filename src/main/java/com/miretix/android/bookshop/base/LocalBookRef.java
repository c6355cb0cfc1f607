/*
 * An immutable pair of a local file path and an integer sourceId, read through two getters.
 */
package com.miretix.android.bookshop.base;

import app.json.Holder;

public final class LocalBookRef {
    static {
        new LocalBookRefFactory();
        new Holder<LocalBookRef>() {};
    }

    private final String localPath;
    private final int sourceId;

    public final String getLocalPath() {
        return this.localPath;
    }

    public final int getSourceId() {
        return this.sourceId;
    }

    // fileType and infoUrl are accepted but not kept.
    public LocalBookRef(int sourceId,
            int fileType,
            String localPath,
            String infoUrl) {
        this.sourceId = sourceId;
        this.localPath = localPath;
    }

    public static final class LocalBookRefFactory {

        /**
         * Private, so instances can only be created from within LocalBookRef.
         */
        private LocalBookRefFactory() {
        }
    }
}
