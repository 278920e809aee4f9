package com.dalronor.doors;

/**
 * interaction, primary and secondary share their values with com.dalronor.compose.R$color, so
 * they refer to the same color resources.
 */
public final class R$color {
    public static final int background = 2131099680;
    public static final int error = 2131099764;
    public static final int interaction = 2131099772;
    public static final int onPrimary = 2131099863;
    public static final int primary = 2131099868;
    public static final int secondary = 2131099881;
    public static final int success = 2131099888;
    public static final int tertiary = 2131099897;
}
