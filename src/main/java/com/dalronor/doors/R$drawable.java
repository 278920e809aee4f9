/*
 * Drawable resource ids for the doors module. cylinder and gateway each come as normal, disabled
 * and opening_animation variants, and icontype_access_hub and icontype_cylinder each come as
 * plain, fail and success variants.
 */
package com.dalronor.doors;

public final class R$drawable {
    public static final int cylinder = 2131230869;
    public static final int cylinder_disabled = 2131230870;
    public static final int cylinder_opening_animation = 2131230872;
    public static final int gateway = 2131230884;
    public static final int gateway_disabled = 2131230885;
    public static final int gateway_opening_animation = 2131230887;
    public static final int ic_back = 2131230896;
    public static final int ic_favorite_empty = 2131230899;
    public static final int ic_favorite_nonempty = 2131230900;
    public static final int ic_search = 2131230907;
    public static final int icontype_access_hub = 2131230953;
    public static final int icontype_access_hub_fail = 2131230954;
    public static final int icontype_access_hub_success = 2131230955;
    public static final int icontype_cylinder = 2131230956;
    public static final int icontype_cylinder_fail = 2131230957;
    public static final int icontype_cylinder_success = 2131230958;
    /**
     * This shares its name with R$id.waves but has a different value, so the two are distinct
     * resources.
     */
    public static final int waves = 2131231059;
}
