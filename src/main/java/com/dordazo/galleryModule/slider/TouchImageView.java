package com.dordazo.galleryModule.slider;

import android.content.Context;

/**
 * The zoomable image of the gallery and attachment sliders: the app's pinch-zoom ImageView
 * (common.widget.TouchImageView), under the name the slider code uses.
 */
public class TouchImageView extends com.dordazo.common.widget.TouchImageView {

    public TouchImageView(Context context) {
        super(context);
    }
}
