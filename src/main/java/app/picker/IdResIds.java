package app.picker;

/**
 * Taken from R.id rather than literals, so these follow the generated IDs automatically.
 */
public final class IdResIds {
    public static final int firstIdResourceId = R.id.fpl_btn_image;
    public static final int secondIdResourceId = R.id.fpl_btn_video;
    public static final int thirdIdResourceId = R.id.fpl_btn_audio;
    public static final int fourthIdResourceId = R.id.fpl_btn_doc;
}
