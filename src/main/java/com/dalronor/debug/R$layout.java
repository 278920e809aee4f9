/*
 * Layout resource id that FragmentDebugBinding.inflate passes to LayoutInflater.
 */
package com.dalronor.debug;

public final class R$layout {
    public static final int fragment_debug = 2131492944;
}
