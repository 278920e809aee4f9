/*
 * Two sort directions, ascending and descending, with no further behavior.
 */
package db.binding;

public enum SortOrder {
    ASC,
    DESC
}
