package net.solmedex.sdk.api;

/**
 * A command of a secured object, such as "tokn" (open) or "time" (set the clock).
 */
public class Command {
    private final String id;

    public Command(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Command{" + id + "}";
    }
}
