package locks;

/**
 * Marks a receiver of lock events.
 */
public interface LockEventSink {
}
