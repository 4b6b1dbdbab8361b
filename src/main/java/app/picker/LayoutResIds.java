/*
 * Holds two constant integer resource identifiers, written as literal values.
 */
package app.picker;

public final class LayoutResIds {
    public static final int primaryLayoutId = 2130903040;
    public static final int secondaryLayoutId = 2130903041;
}
