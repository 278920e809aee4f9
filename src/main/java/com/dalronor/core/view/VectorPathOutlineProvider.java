package com.dalronor.core.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewOutlineProvider;

class VectorPathOutlineProvider {

    /**
     * ViewOutlineProvider exists only from API 21. TargetApi does not guard at runtime, so callers
     * must check the SDK level before calling this.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ViewOutlineProvider of(String pathData, float width, float height) {
        // A new provider is built on every call; nothing is cached or shared.
        return new InternalProvider(pathData, width, height);
    }

}
