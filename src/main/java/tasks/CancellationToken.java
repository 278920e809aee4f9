package tasks;

import functions.Action;

public interface CancellationToken {

    CancellationRegistration register(Action<? extends RuntimeException> callback);

    /**
     * With scheduleOnContext, the callback is posted to the registering thread's scheduler;
     * otherwise it runs on the cancelling thread.
     */
    CancellationRegistration register(Action<? extends RuntimeException> callback, boolean scheduleOnContext);

    /**
     * Get the message for the cancellation. Only available if {@link #isCancellationRequested()} returns {@literal true}.
     * @throws IllegalStateException Cancellation was not yet requested.
     */
    String getMessage();

    boolean isCancellationRequested();

    void throwIfCancellationRequested();
}
