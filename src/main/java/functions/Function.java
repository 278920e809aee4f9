package functions;

/**
 * A mapping that may throw E. Task2's combinators take it; the same contract is imported as
 * functional.Function, app.functions.Function, common.Function and reactive.Function, which
 * extend this one.
 */
public interface Function<A, R, E extends Exception> {

    R invoke(A value) throws E;
}
