package work.constraints;

import android.content.Context;
import android.os.Build;

import c4.p_2;

import u3.n_2;

import y3.b_2;

public class NetworkUnmeteredController
        extends ConstraintController<b_2> {

    public NetworkUnmeteredController(Context context, e4.a_2 taskExecutor) {
        super(a4.g_2.c(context, taskExecutor).d());
    }

    @Override
    boolean hasRequiredNetworkType(p_2 workSpec) {
        // TEMPORARILY_UNMETERED counts here only from API 30; on older versions such specs are not
        // handled by this controller.
        return workSpec.j.b() == n_2.UNMETERED ||
                (Build.VERSION.SDK_INT >= 30 &&
                        workSpec.j.b() == n_2.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isNetworkSatisfied(b_2 state) {
        return !state.a() || state.b();
    }
}
