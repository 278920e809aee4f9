/*
 * Applies to work specs that require a CONNECTED network and judges them against the network state
 * tracker. isNetworkSatisfied returns true when the tracked state does not meet that requirement.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.model.WorkSpec;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkConnectedController
        extends ConstraintController<NetworkState> {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        // Each instance builds a new Trackers from the context and executor and watches its
        // network state tracker.
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasRequiredNetworkType(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isNetworkSatisfied(NetworkState state) {
        // From API 26 the result also depends on state.isValidated().
        if (Build.VERSION.SDK_INT >= 26) {
            // False only for a connected, validated network; being offline or unvalidated yields
            // true.
            return !state.isConnected() || !state.isValidated();
        }
        // Before API 26 only the connected state is checked.
        return !state.isConnected();
    }
}
