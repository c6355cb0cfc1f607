/*
 * Tells which BookFormats the reader can open. Factory.getDefault always returns the single
 * ReaderTypes instance. Its getTypes lists the eight formats that FileStyle gives icons, leaving
 * out Directory and Other.
 */
package app.file.support;

import app.book.format.BookFormat;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Set;

public abstract class SupportedTypes {
    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final SupportedTypes getDefault() {
            return ReaderTypes.INSTANCE;
        }
    }

    public static final class ReaderTypes extends SupportedTypes {
        public static final ReaderTypes INSTANCE = new ReaderTypes();

        private ReaderTypes() {
            super(null);
        }

        @Override
        public Set<BookFormat> getTypes() {
            // A new set is built on each call, and setOf keeps the listed order when iterated.
            Set reader_types = SetsKt.setOf(BookFormat.Pdf, BookFormat.Epub, BookFormat.Mobi, BookFormat.Fb2, BookFormat.Txt, BookFormat.Json, BookFormat.Xml, BookFormat.Html);
            return reader_types;
        }
    }

    private SupportedTypes() {
    }

    public SupportedTypes(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public abstract Set<BookFormat> getTypes();
}
