package commands;

/**
 * A custom lock command as a lock type defines it: its kind, id, symbol and default title, and
 * whether it needs extra data (CustomCommand copies it).
 */
public class CommandData {

    public enum Type {
        OwnerMode,
        Unauthenticated,
        Signed
    }

    private final Type type;
    private final int id;
    private final boolean requiresExtraData;
    private final String symbol;
    private final String title;

    public CommandData(Type type, int id, boolean requiresExtraData, String symbol, String title) {
        this.type = type;
        this.id = id;
        this.requiresExtraData = requiresExtraData;
        this.symbol = symbol;
        this.title = title;
    }

    public Type getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean requiresExtraData() {
        return requiresExtraData;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTitle() {
        return title;
    }
}
