/*
 * Contract for starting work that reports payloads to a callback returning Task2<Boolean>, giving
 * back a Cancelable2.
 */
package app.log;

import functional.Cancelable2;
import functions.Function;

import tasks.Task2;

public interface AsyncAction<TPayload> {
    Cancelable2 run(Function<TPayload, Task2<Boolean>, ? extends RuntimeException> callback);
}
