// Replacement for DiscreteScrollView's item transformer type
// (com.yarolegovich.discretescrollview), which is not served.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 for the current item, -1 / 1 for an item one step before / after it. */
    void transformItem(View item, float position);
}
