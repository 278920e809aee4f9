/*
 * String resource ids for the doors module, grouped by prefix: content_description_ for view
 * descriptions, error_, label_ and opening_error_ for messages, search_ and section_label_ for
 * list and search texts, and tab_label_ for tab titles.
 */
package com.dalronor.doors;

public final class R$string {
    public static final int content_description_add_unit_to_favorites = 2131886173;
    public static final int content_description_back_btn = 2131886174;
    public static final int content_description_clear_search = 2131886176;
    public static final int content_description_hardware_type = 2131886178;
    public static final int content_description_remove_unit_from_favorites = 2131886179;
    public static final int content_description_search_history_icon = 2131886180;
    public static final int content_description_unit_name = 2131886181;
    public static final int error_door_not_nearby = 2131886194;
    public static final int label_didnt_find_the_device = 2131886246;
    public static final int label_door_opening_failed = 2131886249;
    public static final int label_locker_error = 2131886284;
    /**
     * label_no_doors_closeby and no_doors are separate resources with different values, so
     * changing one text leaves the other unchanged.
     */
    public static final int label_no_doors_closeby = 2131886312;
    public static final int no_doors = 2131886439;
    public static final int opening_error_no_secure_object_id = 2131886450;
    public static final int sdk_not_ready = 2131886475;
    public static final int search_hint = 2131886476;
    public static final int search_history_label = 2131886477;
    public static final int search_no_results = 2131886479;
    public static final int section_label_favorites = 2131886480;
    public static final int section_label_others = 2131886481;
    /**
     * The two tab titles are distinct from section_label_favorites and section_label_others, so
     * tab and section headers can differ.
     */
    public static final int tab_label_favorites = 2131886520;
    public static final int tab_label_nearby = 2131886521;
}
