// Replacement for the tooltips library's ToolTip (com.tomergoldst.tooltips), which is not served:
// what a tip says, the view it points at, the layout it is drawn in, and where it sits.
package com.tomergoldst.tooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ToolTip {

    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    final Context context;
    final View anchorView;
    final ViewGroup rootView;
    final String message;
    final int position;
    final int align;
    final int offsetX;
    final int offsetY;
    final float textSize;

    private ToolTip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        rootView = builder.rootView;
        message = builder.message;
        position = builder.position;
        align = builder.align;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        textSize = builder.textSize;
    }

    public static class Builder {
        private final Context context;
        private final View anchorView;
        private final ViewGroup rootView;
        private final String message;
        private final int position;
        private int align = ALIGN_CENTER;
        private int offsetX;
        private int offsetY;
        private float textSize = 14;

        /**
         * position is POSITION_ABOVE or POSITION_BELOW the anchor; root is the layout the tip is
         * added to, an ancestor of the anchor.
         */
        public Builder(Context context, View anchorView, ViewGroup rootView, String message, int position) {
            this.context = context;
            this.anchorView = anchorView;
            this.rootView = rootView;
            this.message = message;
            this.position = position;
        }

        /** Text size in sp. */
        public Builder setTextSize(float size) {
            textSize = size;
            return this;
        }

        /** ALIGN_CENTER, ALIGN_LEFT (left edges line up) or ALIGN_RIGHT (right edges line up). */
        public Builder setAlign(int align) {
            this.align = align;
            return this;
        }

        /** Pixels added to the computed x. */
        public Builder setOffsetX(int offset) {
            offsetX = offset;
            return this;
        }

        /** Pixels added to the computed y. */
        public Builder setOffsetY(int offset) {
            offsetY = offset;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
