package locks;

/**
 * Marks a source of the locks nearby.
 */
public interface LockProvider {
}
