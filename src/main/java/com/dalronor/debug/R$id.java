/*
 * View ids that FragmentDebugBinding.bind looks up in the fragment_debug layout.
 */
package com.dalronor.debug;

public final class R$id {
    public static final int appbar = 2131296355;
    public static final int container = 2131296420;
    public static final int firebase_device_token = 2131296497;
    public static final int toolbar = 2131296911;
}
