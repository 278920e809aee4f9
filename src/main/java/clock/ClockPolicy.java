package clock;

/**
 * How the lock's clock is kept in line with the server's.
 */
public class ClockPolicy {
}
