/*
 * Shows a bottom action sheet over the activity with report, block and cancel entries, and passes
 * the user's choice to an optional listener. Callers set the user id, listener and outside-touch
 * flag before calling show, because show reads those fields when it wires the buttons and displays
 * the sheet. The PopupHelper is created on the first show and kept for later shows and for
 * dismiss. Choosing block also sends a block request for the stored user id before the listener is
 * told.
 */
package com.cynotro.rokk.commonview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynotro.common.view.PopupHelper;
import com.cynotro.rokk.R;
import com.cynotro.rokk.protocol.user.HttpGetBlockUser;

public class UserActionPanel
{
    /**
     * Defaults to true and is copied to the popup on every show, so a change takes effect on the
     * next show.
     */
    private boolean        outsideTouchable = true;
    private UserActionListener  listener;
    private Activity       activity;
    /**
     * Null until the first show, so dismiss depends on show having run first.
     */
    private PopupHelper    actionSheet;
    private String          userId;
    
    public UserActionPanel(@NonNull Activity activity)
    {
        this.activity = activity;
    }
    
    public void show()
    {
        View                view = LayoutInflater.from(activity).inflate(R.layout.user_action_layout, null);
        
        if (actionSheet == null)
        {
            actionSheet = new PopupHelper(activity, view);
        }
        
        TextView    reportTv = (TextView) view.findViewById(R.id.report_text);
        TextView    blockTv = (TextView) view.findViewById(R.id.block_text);
        TextView    cancelTv = (TextView) view.findViewById(R.id.bottom_view_cancel);
        
        reportTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each handler closes the sheet before it acts.
                actionSheet.dismiss();
                
                if (listener != null)
                {
                    listener.onReport();
                }
            }
        });
        
        blockTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                actionSheet.dismiss();
                
                // The block request is issued before onBlock, so the listener is notified after
                // the request has been started.
                blockUser();
                
                if (listener != null)
                {
                    listener.onBlock();
                }
            }
        });
        
        cancelTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                actionSheet.dismiss();
            }
        });
        
        // The window's decor view is the anchor that places the sheet at the bottom of the screen.
        View    decorView = activity.getWindow().getDecorView();
        
        actionSheet.setOutsideTouchable(outsideTouchable);
        actionSheet.showAtBottom(decorView);
    }
    
    /**
     * Does nothing when no user id has been set; otherwise it builds block-type parameters for
     * that id and executes the request with a null second argument.
     */
    private void blockUser()
    {
        if (null != userId)
        {
            HttpGetBlockUser    blockHttp = new HttpGetBlockUser();
            HttpGetBlockUser.GetBlockUserParam  param = new HttpGetBlockUser.GetBlockUserParam();
            
            param.type = HttpGetBlockUser.BLOCK_ACTION_BLOCK;
            param.blockUserId = userId;
            
            blockHttp.execute(param, null);
        }
    }
    
    public void setListener(UserActionListener listener)
    {
        this.listener = listener;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    public void setOutsideTouchable(boolean outsideTouchable)
    {
        this.outsideTouchable = outsideTouchable;
    }
    
    public void dismiss()
    {
        actionSheet.dismiss();
    }
    
    /**
     * onReport fires after the report entry is tapped and onBlock after the block request is
     * issued; cancel notifies no one.
     */
    public interface UserActionListener
    {
        void onReport();
        
        void onBlock();
    }
}
