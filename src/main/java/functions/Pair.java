/*
 * Both fields are final and set only in the constructor, which accepts nulls; both accessor styles
 * read the same two fields.
 */
package functions;

/**
 * Two values. Callers read them as first()/second() or getFirst()/getSecond().
 */
public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
