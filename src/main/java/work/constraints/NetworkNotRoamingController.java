/*
 * Applies to work specs that require a NOT_ROAMING network and judges them against the network
 * state tracker. isNetworkSatisfied returns true when the tracked state does not meet the
 * requirement. Below API 24, roaming is ignored.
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

public class NetworkNotRoamingController
        extends ConstraintController<NetworkState> {

    /**
     * Tag for the debug message that is logged on older API levels.
     */
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");


    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasRequiredNetworkType(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isNetworkSatisfied(NetworkState state) {
        // Below API 24 this check is not supported, so a warning is logged and only state.isConnected()
        // decides the result.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            // Here a connected but roaming network still yields false.
            return !state.isConnected();
        }
        // False only when the network is connected and not roaming.
        return !state.isConnected() || !state.isNotRoaming();
    }
}
