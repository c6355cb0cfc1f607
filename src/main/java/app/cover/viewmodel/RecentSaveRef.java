/*
 * Wraps InfoFileStore.saveRecentsToCache as a one-argument Kotlin function reference. A caller
 * holding only a Function1 can then persist a recents list, with the given store as the bound
 * receiver.
 */
package app.cover.viewmodel;

import app.reader.source.model.BookInfo;
import app.reader.store.InfoFileStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import java.util.List;

final class RecentSaveRef extends FunctionReference implements Function1 {
    RecentSaveRef(InfoFileStore infoFileStore) {
        // Arity one; the store becomes the receiver that the typed invoke casts back and calls.
        super(1, infoFileStore);
    }

    @Override
    public Object invoke(Object o) {
        // The untyped entry point casts its argument to a list, delegates, and always returns
        // Unit.
        invoke((List) o);
        return Unit.INSTANCE;
    }

    @Override
    public final String getName() {
        return "saveRecentsToCache";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(InfoFileStore.class);
    }

    @Override
    public final String getSignature() {
        return "saveRecentsToCache(Ljava/util/List;)V";
    }

    public final void invoke(List<BookInfo> recents) {
        // A null list fails here, before the store is reached.
        Intrinsics.checkNotNullParameter(recents, "p1");
        ((InfoFileStore) this.receiver).saveRecentsToCache(recents);
    }
}
