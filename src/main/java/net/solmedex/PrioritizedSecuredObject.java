/*
 * Wraps a SecuredObject with active, removable and priority values that are fixed in the
 * constructor, and orders instances by priority so they can be sorted.
 */
package net.solmedex;

import net.solmedex.sdk.api.SecuredObject;

/**
* Priority representation of SecuredObject
*/
public class PrioritizedSecuredObject implements Comparable {
    private SecuredObject securedObject;
    private boolean active;
    private boolean removable;
    private int priority;

    public PrioritizedSecuredObject(SecuredObject securedObject, boolean active, boolean removable, int priority) {
        this.securedObject = securedObject;
        this.active = active;
        this.removable = removable;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public SecuredObject getSecuredObject() {
        return securedObject;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRemovable() {
        return removable;
    }

    @Override
    public int compareTo(Object o) {
        PrioritizedSecuredObject ps = (PrioritizedSecuredObject) o;
        // The arguments are swapped so higher priorities sort first: comparing priority 5 against
        // 2 gives a negative result. Passing any other type fails the cast with
        // ClassCastException.
        return Integer.compare(ps.priority,priority);
    }
}
