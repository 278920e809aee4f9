package app.log;

/**
 * Represents an object that holds a mutable object.
 *
 */
public class Box<T> {

    /**
     * Public and mutable. A Box may hold null, which differs from having no Box.
     */
    public T value;

    public Box() {
    }

    public Box(T value) {
        this.value = value;
    }
}
