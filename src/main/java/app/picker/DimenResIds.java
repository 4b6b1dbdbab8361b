/*
 * Holds one constant integer resource identifier, written as a literal value.
 */
package app.picker;

public final class DimenResIds {
    public static final int dimenResourceId = 2131165525;
}
