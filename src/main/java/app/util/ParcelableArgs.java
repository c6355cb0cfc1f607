/*
 * Builds read-only property delegates that read typed arguments from the Bundle a BundleHost
 * exposes. Each factory captures a key, and for most a default. Its delegate reads thisRef's
 * current bundle on every access, so values reflect the bundle at read time. A host with no bundle
 * gives null for the plain parcelable delegate and the default for the others. No factory uses the
 * ParcelableArgs passed as $this.
 */
package app.util;

import android.os.Bundle;
import android.os.Parcelable;

import app.host.BundleHost;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public interface ParcelableArgs extends BundleHost {

    final class ParcelableArgsDelegates {
        /**
         * Gives null when there is no bundle or no entry under name.
         */
        public static <T extends Parcelable> ReadOnlyProperty<BundleHost, T> bundleParcelable(ParcelableArgs $this, final String name) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            return new ReadOnlyProperty<BundleHost, T>() {
                @Override
                public T getValue(BundleHost thisRef, KProperty<?> property) {
                    Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
                    Intrinsics.checkParameterIsNotNull(property, "property");
                    Bundle bundle = thisRef.getBundle();
                    return bundle != null ? bundle.<T>getParcelable(name) : null;
                }
            };
        }

        /**
         * The default is non-null, checked once when the delegate is made. It is returned when
         * there is no bundle and when the key is missing or holds null, so a stored null cannot be
         * read through this delegate.
         */
        public static <T extends Parcelable> ReadOnlyProperty<BundleHost, T> bundleParcelableOrDefault(ParcelableArgs $this, final String name, final T cell) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(cell, "default");
            return new ReadOnlyProperty<BundleHost, T>() {
                @Override
                public T getValue(BundleHost thisRef, KProperty<?> property) {
                    Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
                    Intrinsics.checkParameterIsNotNull(property, "property");
                    Bundle bundle = thisRef.getBundle();
                    Parcelable parcelable;
                    if (bundle != null) {
                        parcelable = bundle.getParcelable(name);
                        if (parcelable != null) {
                            // The cast to T is unchecked, so a Parcelable of another class shows
                            // up as a ClassCastException where the caller uses the value.
                            return (T) parcelable;
                        }
                    }
                    parcelable = cell;
                    return (T) parcelable;
                }
            };
        }

        /**
         * Same fallback for strings: a missing key or a stored null gives the default, while an
         * empty string is returned as stored.
         */
        public static ReadOnlyProperty<BundleHost, String> bundleStringOrDefault(ParcelableArgs $this, final String name, final String cell) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(cell, "default");
            return new ReadOnlyProperty<BundleHost, String>() {
                @Override
                public String getValue(BundleHost thisRef, KProperty<?> property) {
                    Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
                    Intrinsics.checkParameterIsNotNull(property, "property");
                    Bundle bundle = thisRef.getBundle();
                    String string;
                    if (bundle != null) {
                        string = bundle.getString(name);
                        if (string != null) {
                            return string;
                        }
                    }
                    string = cell;
                    return string;
                }
            };
        }

        public static ReadOnlyProperty<BundleHost, Boolean> bundleBooleanOrDefault(ParcelableArgs $this, final String name, final boolean cell) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            return new ReadOnlyProperty<BundleHost, Boolean>() {
                @Override
                public Boolean getValue(BundleHost thisRef, KProperty<?> property) {
                    Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
                    Intrinsics.checkParameterIsNotNull(property, "property");
                    Bundle bundle = thisRef.getBundle();
                    // The default applies only when there is no bundle. Bundle.getBoolean gives
                    // false for a missing key, so with a bundle present but no entry the result is
                    // false even when cell is true.
                    return bundle != null ? bundle.getBoolean(name) : cell;
                }
            };
        }
    }
}
