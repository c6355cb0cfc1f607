package app.util;

/**
 * Task lifecycle from None through Running to one of three end states. None and Running are not
 * finished, and only Failure counts as a failure.
 */
public enum TaskState {

    None,
    Running,
    Success,
    Canceled,
    Failure;

    public final boolean isRunning() {
        return this == Running;
    }

    public final boolean isFinished() {
        return this == Success || this == Canceled || this == Failure;
    }

    public final boolean isFailure() {
        return this == Failure;
    }
}
