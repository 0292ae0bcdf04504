// Replacement for the tooltips library's ToolTipsManager (com.tomergoldst.tooltips), which is not
// served: shows a tip as a text bubble in the tip's root layout, placed next to its anchor, and
// dismisses it again (by its anchor, or by a tap on the bubble).
package com.tomergoldst.tooltips;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ToolTipsManager {

    private final Map<View, View> tipsByAnchor = new HashMap<>();

    /**
     * Adds the bubble to the root layout and returns it; an anchor that already has a tip keeps
     * the one it has.
     */
    public View show(ToolTip tip) {
        View shown = tipsByAnchor.get(tip.anchorView);
        if (shown != null) {
            return shown;
        }
        final TextView bubble = new TextView(tip.context);
        bubble.setText(tip.message);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, tip.textSize);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                tip.context.getResources().getDisplayMetrics());
        bubble.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6303F9F);
        background.setCornerRadius(padding);
        bubble.setBackground(background);
        bubble.setVisibility(View.INVISIBLE);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(v);
            }
        });

        final ToolTip placed = tip;
        bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bubble.getViewTreeObserver().removeOnPreDrawListener(this);
                place(bubble, placed);
                bubble.setVisibility(View.VISIBLE);
                return true;
            }
        });
        tip.rootView.addView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tipsByAnchor.put(tip.anchorView, bubble);
        return bubble;
    }

    /** Removes the tip shown for this anchor; true if there was one. */
    public boolean findAndDismiss(View anchor) {
        View bubble = tipsByAnchor.get(anchor);
        return bubble != null && dismiss(bubble);
    }

    private boolean dismiss(View bubble) {
        tipsByAnchor.values().remove(bubble);
        ViewGroup parent = (ViewGroup) bubble.getParent();
        if (parent == null) {
            return false;
        }
        parent.removeView(bubble);
        return true;
    }

    /** Positions the bubble in root coordinates from the anchor's place on screen. */
    private static void place(View bubble, ToolTip tip) {
        int[] anchor = new int[2];
        int[] root = new int[2];
        tip.anchorView.getLocationOnScreen(anchor);
        tip.rootView.getLocationOnScreen(root);
        int left = anchor[0] - root[0];
        int top = anchor[1] - root[1];

        int x;
        if (tip.align == ToolTip.ALIGN_LEFT) {
            x = left;
        } else if (tip.align == ToolTip.ALIGN_RIGHT) {
            x = left + tip.anchorView.getWidth() - bubble.getWidth();
        } else {
            x = left + (tip.anchorView.getWidth() - bubble.getWidth()) / 2;
        }
        int y = tip.position == ToolTip.POSITION_ABOVE ? top - bubble.getHeight()
                : top + tip.anchorView.getHeight();
        bubble.setX(x + tip.offsetX);
        bubble.setY(y + tip.offsetY);
    }
}
