/*
 * States of a background operation, modeled as subclasses of one abstract class. Pending, Done and
 * Idle carry no data and are singletons reached through INSTANCE, so they can be compared by
 * identity. Success holds an optional payload, Progress a float value with an optional payload,
 * and Failure an error code with a Throwable that may be null. ifSuccess, ifProgressValue and
 * ifFailure let a caller react to one state without casting: each runs its block only when the
 * receiver is that subclass and does nothing otherwise.
 */
package app.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Outcome {

    public static final class OutcomePending extends Outcome {
        public static final OutcomePending INSTANCE = new OutcomePending();

        private OutcomePending() {
            super(null);
        }
    }

    /**
     * A null payload and the no-argument form look the same to ifSuccess.
     */
    public static final class OutcomeSuccess extends Outcome {
        private final Object payload;

        /**
         * Goes through the bitmask constructor with bit 1 set, so the payload is null.
         */
        public OutcomeSuccess() {
            this(null, 1, null);
        }

        public final Object getPayload() {
            return this.payload;
        }

        public OutcomeSuccess(Object payload) {
            super(null);
            this.payload = payload;
        }

        /**
         * Bit 1 of i set means the payload was left at its default, so null replaces obj. For
         * example, (x, 1, null) gives a null payload and (x, 0, null) keeps x.
         */
        public /* synthetic */ OutcomeSuccess(Object obj, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? null : obj);
        }
    }

    public static final class OutcomeProgress extends Outcome {
        private final float progressValue;
        private final Object progressPayload;

        public OutcomeProgress(float progressValue, Object progressPayload) {
            super(null);
            this.progressValue = progressValue;
            this.progressPayload = progressPayload;
        }

        public final Object getProgressPayload() {
            return this.progressPayload;
        }

        /**
         * Bit 2 of i selects the default null payload, and the value itself is always kept.
         */
        public /* synthetic */ OutcomeProgress(float progressValue, Object obj, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this(progressValue, (i & 2) != 0 ? null : obj);
        }

        public final float getProgressValue() {
            return this.progressValue;
        }
    }

    public static final class OutcomeFailure extends Outcome {
        private final Throwable error;
        private final int errorCode;

        public final Throwable getError() {
            return this.error;
        }

        public final int getErrorCode() {
            return this.errorCode;
        }

        public OutcomeFailure(int errorCode, Throwable error) {
            super(null);
            this.errorCode = errorCode;
            this.error = error;
        }
    }

    public static final class OutcomeDone extends Outcome {
        public static final OutcomeDone INSTANCE = new OutcomeDone();

        private OutcomeDone() {
            super(null);
        }
    }

    public static final class OutcomeIdle extends Outcome {
        public static final OutcomeIdle INSTANCE = new OutcomeIdle();

        private OutcomeIdle() {
            super(null);
        }
    }

    private Outcome() {
    }

    /**
     * Every subclass calls this with null to reach the private constructor; the marker is never
     * read.
     */
    public Outcome(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    /**
     * Does nothing for any other state. A null payload is passed to block as is.
     */
    public final void ifSuccess(Function1<Object, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        if (this instanceof OutcomeSuccess) {
            block.invoke(((OutcomeSuccess) this).getPayload());
        }
    }

    public final void ifProgressValue(Function2<? super Float, Object, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        if (this instanceof OutcomeProgress) {
            OutcomeProgress that = (OutcomeProgress) this;
            block.invoke(that.getProgressValue(), that.getProgressPayload());
        }
    }

    /**
     * The error code is boxed to Integer, and the Throwable may be null because the constructor
     * does not check it.
     */
    public final void ifFailure(Function2<? super Integer, ? super Throwable, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        if (this instanceof OutcomeFailure) {
            OutcomeFailure that = (OutcomeFailure) this;
            block.invoke(that.getErrorCode(), that.getError());
        }
    }
}
