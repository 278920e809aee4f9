package work.constraints;

import android.content.Context;
import android.os.Build;

import c4.p_2;

import u3.n_2;

import y3.b_2;

public class NetworkConnectedController
        extends ConstraintController<b_2> {

    public NetworkConnectedController(Context context, e4.a_2 taskExecutor) {
        super(a4.g_2.c(context, taskExecutor).d());
    }

    @Override
    boolean hasRequiredNetworkType(p_2 workSpec) {
        // Only work specs whose network type is exactly CONNECTED are handled by this controller.
        return workSpec.j.b() == n_2.CONNECTED;
    }

    @Override
    boolean isNetworkSatisfied(b_2 state) {
        // From API 26 the result also depends on state.d().
        if (Build.VERSION.SDK_INT >= 26) {
            return !state.a() || !state.d();
        }
        // Before API 26 only the connected state is checked.
        return !state.a();
    }
}
