/*
 * Task that hands a finished CoverResult to the caller's callback; CoverCache.postLoaded posts it
 * through AppExecutors.postToMain after a background render succeeds.
 */
package app.cover.cache;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PostLoadedAction extends Lambda implements Function0 {
    final Function1 callback;
    final CoverCache.CoverResult result;

    PostLoadedAction(Function1 callback, CoverCache.CoverResult result) {
        super(0);
        this.callback = callback;
        this.result = result;
    }

    @Override
    public Object invoke() {
        render();
        return Unit.INSTANCE;
    }

    /**
     * Invoked by the executor through invoke, with no null checks on either field.
     */
    public final void render() {
        this.callback.invoke(this.result);
    }
}
