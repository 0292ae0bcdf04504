package com.cynotro.common.view.recyclerview.cardhelper;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a card item of a horizontal card list: the card fills the list's width inside its
 * padding, less a small gap on each side. CardScaleHelper pads the list so the cards beside the
 * current one show at its edges.
 */
public class CardAdapterHelper {

    /**
     * Gap on each side of a card, in dp.
     */
    private static final int CARD_MARGIN_DP = 4;

    public void setupItemView(ViewGroup parent, View itemView) {
        int margin = (int) (CARD_MARGIN_DP * parent.getResources().getDisplayMetrics().density + 0.5f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        // The list is not measured yet before its first layout; the layout's own width stays then.
        int space = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (space > 0) {
            params.width = space - 2 * margin;
        }
        itemView.setLayoutParams(params);
    }
}
