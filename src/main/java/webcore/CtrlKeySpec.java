package webcore;

/**
 * One button of the control panel: label, text size in sp, right and bottom margins, width and
 * height, in pixels.
 */
public final class CtrlKeySpec {
    public final String label;
    public final float textSize;
    public final float rightMargin;
    public final float bottomMargin;
    public final float width;
    public final float height;

    /**
     * Fields are final and stored as given. Nothing here converts dp or sp, so the caller passes
     * final values.
     */
    public CtrlKeySpec(final String label, final float textSize, final float rightMargin, final float bottomMargin, final float width, final float height) {
        this.label = label;
        this.textSize = textSize;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.width = width;
        this.height = height;
    }
}
