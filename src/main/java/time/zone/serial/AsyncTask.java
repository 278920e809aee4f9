package time.zone.serial;

/**
 * Loads zone rules from somewhere and hands them to {@link Tasks#read}. Subclasses decide where
 * the rules come from.
 */
public abstract class AsyncTask {

    protected abstract void execute();
}
