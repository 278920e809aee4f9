package work.constraints;

import android.content.Context;
import android.os.Build;

import c4.p_2;

import u3.m_2;
import u3.n_2;

import y3.b_2;

public class NetworkNotRoamingController
        extends ConstraintController<b_2> {

    private static final String TAG = m_2.f("NetworkNotRoamingCtrlr");


    public NetworkNotRoamingController(Context context, e4.a_2 taskExecutor) {
        super(a4.g_2.c(context, taskExecutor).d());
    }

    @Override
    boolean hasRequiredNetworkType(p_2 workSpec) {
        return workSpec.j.b() == n_2.NOT_ROAMING;
    }

    @Override
    boolean isNetworkSatisfied(b_2 state) {
        // Below API 24 this check is not supported, so a warning is logged and only state.a()
        // decides the result.
        if (Build.VERSION.SDK_INT < 24) {
            m_2.c().a(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !state.a();
        }
        return !state.a() || !state.c();
    }
}
