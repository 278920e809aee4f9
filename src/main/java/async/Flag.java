/*
 * Holds a boolean that may be null, meaning unset, plus a per-thread current flag; mergeWith lets
 * a later flag's set value override an earlier one and inherits the earlier value when unset.
 */
package async;

public class Flag
{
    public static class Builder
    {
        private Boolean value;

        public Flag build()
        {
            return new Flag(this.value);
        }

        public Builder setValue(boolean value)
        {
            this.value = value;
            return this;
        }
    }

    private static final Flag TRUE_FLAG = new Flag(true);

    private static ThreadLocal<Flag> current = new ThreadLocal<>();
    private final Boolean value;

    public Flag(Boolean value)
    {
        this.value = value;
    }

    public static Flag getCurrent()
    {
        Flag result = current.get();
        // A thread with no flag set sees a shared flag holding true.
        return result != null ? result : TRUE_FLAG;
    }

    public static void setCurrent(Flag flag)
    {
        current.set(flag);
    }

    public Boolean getValue()
    {
        return this.value;
    }

    public Flag mergeWith(Flag nextFlag)
    {
        // Example: true merged with an unset flag gives true; true merged with false gives false.
        return new Flag(nextFlag.getValue() != null ? nextFlag.getValue() : this.getValue());
    }
}
