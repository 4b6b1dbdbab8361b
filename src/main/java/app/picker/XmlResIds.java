/*
 * Holds one constant integer resource identifier, written as a literal value.
 */
package app.picker;

public final class XmlResIds {
    public static final int xmlResourceId = 2131558401;
}
