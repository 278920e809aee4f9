package functional;

/**
 * Where LogFacade prints; level is an android.util.Log priority and thrown may be null.
 */
public interface LogPrinter {

    void println(int level, String tag, String message, Throwable thrown);
}
