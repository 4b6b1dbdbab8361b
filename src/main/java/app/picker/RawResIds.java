/*
 * Holds one constant integer resource identifier, written as a literal value.
 */
package app.picker;

public final class RawResIds {
    public static final int rawResourceId = 2131099702;
}
