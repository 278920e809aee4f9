package work.constraints;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * A constraint on the network that a WorkSpec may ask for, checked against the state its tracker
 * reports. Subclasses tell which specs they handle and, in isNetworkSatisfied, whether a state holds
 * such a spec back: true means the work must wait.
 */
public abstract class ConstraintController<T> {
    private final ConstraintTracker<T> tracker;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    abstract boolean hasRequiredNetworkType(WorkSpec workSpec);

    abstract boolean isNetworkSatisfied(T state);

    /**
     * Whether workSpec asks for this controller's network type and the current state holds it back.
     */
    public boolean isWorkSpecConstrained(WorkSpec workSpec) {
        return hasRequiredNetworkType(workSpec) && isNetworkSatisfied(tracker.getState());
    }
}
