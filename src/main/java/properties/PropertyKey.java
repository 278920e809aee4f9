package properties;

/**
 * The name of a property that a ValueSource reads.
 */
public class PropertyKey {

    private final String name;

    public PropertyKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
