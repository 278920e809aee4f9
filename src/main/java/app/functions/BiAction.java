package app.functions;

/**
 * An action on two values that may throw E, such as a list writer's per-item writer.
 */
public interface BiAction<A, B, E extends Exception> {

    void invoke(A first, B second) throws E;
}
