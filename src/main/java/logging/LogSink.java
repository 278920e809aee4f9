package logging;

/**
 * Collects the named string values of one logged event (CommandLogParams.addCommandParams).
 */
public interface LogSink {

    void start();

    void stop();

    void put(String name, String value);
}
