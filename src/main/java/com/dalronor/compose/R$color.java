package com.dalronor.compose;

/**
 * Resource ids for colors. interaction, primary and secondary hold the same values as in
 * com.dalronor.doors.R$color, so both names refer to one resource.
 */
public final class R$color {
    public static final int interaction = 2131099772;
    public static final int primary = 2131099868;
    public static final int secondary = 2131099881;
}
