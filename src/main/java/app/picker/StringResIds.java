/*
 * Holds two constant integer resource identifiers, written as literal values.
 */
package app.picker;

public final class StringResIds {
    public static final int firstStringResourceId = 2131492892;
    public static final int secondStringResourceId = 2131492917;
}
