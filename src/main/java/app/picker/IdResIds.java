/*
 * Republishes four view identifiers from the generated R class as constants under shorter names.
 */
package app.picker;

public final class IdResIds {
    public static final int imageButtonId = R.id.fpl_btn_image;
    public static final int videoButtonId = R.id.fpl_btn_video;
    public static final int audioButtonId = R.id.fpl_btn_audio;
    public static final int docButtonId = R.id.fpl_btn_doc;
}
