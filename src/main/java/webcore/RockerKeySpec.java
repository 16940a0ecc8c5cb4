package webcore;

import android.widget.ImageView;

/**
 * One arrow of the rocker panel: its gravity in the panel, image, size in pixels and scale type.
 */
public final class RockerKeySpec {
    public final int gravity;
    public final int imageRes;
    public final float width;
    public final float height;
    public final ImageView.ScaleType scaleType;

    /**
     * Fields are final and stored as given. No unit is converted here.
     */
    public RockerKeySpec(final int gravity, final int imageRes, final float width, final float height, final ImageView.ScaleType scaleType) {
        this.gravity = gravity;
        this.imageRes = imageRes;
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
    }
}
