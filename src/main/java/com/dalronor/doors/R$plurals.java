/*
 * Plurals resource id whose text varies with a count when read through
 * Resources.getQuantityString.
 */
package com.dalronor.doors;

public final class R$plurals {
    public static final int search_results_label = 2131755011;
}
