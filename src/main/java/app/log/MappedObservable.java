package app.log;

import functional.Callback;
import functional.Cancelable2;
import functional.Function;
import functional.Observable;

/**
 * Represents an observable that makes use of a mapping function, to produce
 * another value to notify.
 *
 */
public class MappedObservable<TInner, TOut> implements Observable<TOut> {

    private final Observable<TInner> source;
    private final Function<? super TInner, Box<? extends TOut>, ? extends RuntimeException> mapper;

    /**
     * Creates a new observable from the specified source, applying the
     * specified transformation function, to produce a new value to notify
     * via callbacks.
     *
     * @param source The source observable.
     * @param mapper The transformation function.
     */
    public MappedObservable(
            Observable<TInner> source,
            Function<? super TInner, Box<? extends TOut>, ? extends RuntimeException> mapper) {

        this.source = source;
        this.mapper = mapper;
    }

    /**
     * A null Box from the mapper drops the value. A Box holding null still forwards null, so the
     * Box tells "skip" apart from "null value".
     */
    private void forward(Callback<TOut, ? extends RuntimeException> callback, TInner value) {
        Box<? extends TOut> map = this.mapper.invoke(value);
        if (map == null) {
            return;
        }

        callback.invoke(map.value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cancelable2 observe(Callback<TOut, ? extends RuntimeException> callback) {
        // The returned Cancelable2 comes from the source, so cancelling it detaches the forwarder
        // from the source.
        Callback<TInner, RuntimeException> forwarder = v -> forward(callback, v);
        return this.source.observe(forwarder);
    }
}
