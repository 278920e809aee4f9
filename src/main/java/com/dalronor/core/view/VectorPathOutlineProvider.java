/*
 * Turns SVG path data into view outlines. of wraps the path string and its width by height box in
 * an InternalProvider, whose getOutline scales the parsed path to the view's current size on every
 * call.
 */
package com.dalronor.core.view;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Path;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import androidx.core.graphics.PathParser;

class VectorPathOutlineProvider {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ViewOutlineProvider of(String pathData, float width, float height) {
        return new InternalProvider(pathData, width, height);
    }

    /**
     * The outline of an SVG path drawn in a width by height box, scaled to the view's size.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static class InternalProvider extends ViewOutlineProvider {
        private final Path path;
        private final float width;
        private final float height;

        InternalProvider(String pathData, float width, float height) {
            // Parsed once here; getOutline writes into a new Path each time, so this one keeps its
            // box coordinates.
            this.path = PathParser.createPathFromPathData(pathData);
            this.width = width;
            this.height = height;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Matrix matrix = new Matrix();
            // Example: a 24 by 24 path on a 48 by 96 view scales x by 2 and y by 4.
            matrix.setScale(view.getWidth() / width, view.getHeight() / height);
            Path scaled = new Path();
            path.transform(matrix, scaled);
            // From API 30 setPath accepts any path; earlier levels only offer setConvexPath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                outline.setPath(scaled);
            } else {
                outline.setConvexPath(scaled);
            }
        }
    }
}
