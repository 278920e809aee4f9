/*
 * Applies to work specs that require an unmetered network and judges them against the network
 * state tracker. isNetworkSatisfied returns true when the network falls short.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.model.WorkSpec;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkUnmeteredController
        extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasRequiredNetworkType(WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED specs match only from API 30; below that they are not handled
        // here.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED ||
                (Build.VERSION.SDK_INT >= 30 &&
                        workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isNetworkSatisfied(NetworkState state) {
        // False only for a connected, unmetered network. There is no API-level branch here.
        return !state.isConnected() || state.isMetered();
    }
}
