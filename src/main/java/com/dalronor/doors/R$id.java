/*
 * Resource ids of the doors module. The binding classes in com.dalronor.doors.databinding look up
 * most of them as child view ids through ViewBindings.findChildViewById.
 */
package com.dalronor.doors;

public final class R$id {
    public static final int display_name = 2131296458;
    public static final int empty_text = 2131296479;
    public static final int favorite_star = 2131296490;
    public static final int image = 2131296539;
    public static final int loginError = 2131296619;
    public static final int noPermission = 2131296697;
    public static final int notTheDeviceYouAreLookingForText = 2131296706;
    public static final int openingBackground = 2131296719;
    public static final int openingMessage = 2131296720;
    public static final int progress = 2131296741;
    public static final int recycler = 2131296752;
    /**
     * target, unit_name and waves are each used by both FragNearbyUnitBinding and
     * FragmentOpenDoorBinding, so each id resolves in whichever layout is being bound.
     */
    public static final int target = 2131296855;
    public static final int targetOpeningAnimation = 2131296856;
    public static final int textNoDoors = 2131296865;
    public static final int title = 2131296880;
    public static final int toOpenDoorFragment = 2131296891;
    public static final int toOpenDoorFragment2 = 2131296892;
    public static final int unit_name = 2131296927;
    public static final int view_pager = 2131296936;
    public static final int viewpagertab = 2131296960;
    public static final int waves = 2131296963;
}
