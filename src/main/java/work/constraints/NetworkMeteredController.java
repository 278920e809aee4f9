/*
 * Applies to work specs that require a METERED network and judges them against the network state
 * tracker. isNetworkSatisfied returns true when the tracked state does not meet the requirement.
 * Below API 26, metering is ignored.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.model.WorkSpec;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkMeteredController
        extends ConstraintController<NetworkState> {

    /**
     * Tag for the debug message that is logged on older API levels.
     */
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");


    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasRequiredNetworkType(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isNetworkSatisfied(NetworkState state) {
        // Below API 26 this check is not supported, so a warning is logged and only state.isConnected()
        // decides the result.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            // Here a connected network yields false even if it is unmetered.
            return !state.isConnected();
        }
        // False only when the network is connected and metered.
        return !state.isConnected() || !state.isMetered();
    }
}
