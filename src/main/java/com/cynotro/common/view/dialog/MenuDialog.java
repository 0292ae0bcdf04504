/*
 * Shows a themed menu dialog whose rows are text views appended one at a time to a container from
 * the inflated layout. A click on a row dismisses the dialog, then passes that row's text to the
 * current listener. Both title setters write into the layout's own title view rather than the
 * window title.
 */
package com.cynotro.common.view.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynotro.common.R;
import com.cynotro.common.util.ResourceUtil;

public class MenuDialog extends SafeDialog {
    private LinearLayout itemContainer = null;
    private TextView titleView = null;
    private MenuItemListener itemListener = null;
    /**
     * Only the first row added is laid out with no top margin.
     */
    private boolean firstItem = true;

    public MenuDialog(Context context) {
        super(context, R.style.jd_dialog);
        // Views are looked up here in the constructor, so addItem and setTitle can use the
        // container and the title view straight away.
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.jd_dialog_opera_menu, null);
        setContentView(v);

        itemContainer = (LinearLayout)v.findViewById(R.id.jd_opera_dlg_msg_layout);
        titleView = (TextView)v.findViewById(R.id.jd_opera_dlg_title);
    }

    public void addItem(int stringID) {
        // The string resource is resolved when the row is added.
        String str = ResourceUtil.getString(stringID);
        addItem(str);
    }

    public void addItem(String itemStr) {
        boolean isFirst = firstItem;
        if (firstItem) {
            firstItem = false;
        }

        TextView itemView = new TextView(this.getContext());
        itemView.setBackgroundResource(R.drawable.com_item_bg_selector);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setMaxLines(1);
        itemView.setTextColor(ResourceUtil.getColor(R.color.com_text_black));
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Only left padding is set; the row height comes from the LayoutParams below.
        itemView.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.com_menu_dialog_item_margin_left), 0, 0, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.com_menu_dialog_item_height));
        if (!isFirst) {
            // One raw pixel, not dp, between each row and the one above it.
            params.topMargin = 1;
        }
        itemView.setLayoutParams(params);
        itemView.setText(itemStr);
        // The tag holds the row text so the shared click code can recover which row was clicked;
        // two rows with the same text produce the same callback.
        itemView.setTag(itemStr);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, and a click with no
                // listener just closes the menu.
                MenuDialog.this.dismiss();
                String str2 = (String)v.getTag();
                // The listener is read at click time, so setItemListener works whether it is
                // called before or after the rows are added.
                if (str2 != null && itemListener != null) {
                    itemListener.onItemSelected(str2);
                }
            }
        });
        itemContainer.addView(itemView);
    }

    public void setItemListener(MenuItemListener listener) {
        this.itemListener = listener;
    }


    @Override
    public void setTitle(int titleId) {
        titleView.setText(ResourceUtil.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public static interface MenuItemListener {
        void onItemSelected(String itemStr);
    }
}
