/*
 * A RecyclerView adapter shows mask thumbnails. setMasks copies the given list and redraws
 * everything. Each row is inflated from item_mask_chat at 80% opacity and bound by bindMask, which
 * loads the thumbnail and sets a click handler that reports the row position to an
 * OnMaskClickListener. Rows whose thumbnail URL is empty are shown blank and do not respond to
 * clicks.
 */
package com.cynotro.rokk.homepage.facetime;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 匹配时面具列表的适配器
 */
public class MaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Null until the first setMasks call; getItemCount then reports 0, so nothing is bound.
     */
    private List<MaskInfo> masks;

    private OnMaskClickListener listener;


    @Override
    public int getItemCount()
    {
        return masks == null ? 0 : masks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        return createMaskHolder( parent, viewType );
    }

    /**
     * Every created row gets 0.8 alpha, whatever the mask.
     */
    public MaskViewHolder createMaskHolder( ViewGroup parent, int viewType )
    {
        View maskView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask_chat, parent, false);
        maskView.setAlpha( 0.8f );

        return new MaskViewHolder( maskView );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
        // The cast holds because onCreateViewHolder only ever creates MaskViewHolder instances.
        bindMask( (MaskViewHolder) holder, position );
    }

    public void bindMask( MaskViewHolder viewHolder, final int position)
    {
        MaskInfo mask = masks.get(position);

        // Only masks with a thumbnail URL get an image and a click handler; mask_default is passed
        // to the loader along with the URL.
        if ( !TextUtils.isEmpty( mask.thumbnialUrl ) )
        {
            ImageLoader2.getInstance().displayImage( viewHolder.maskIcon, mask.thumbnialUrl, R.mipmap.mask_default );

            // The position is read once at bind time and captured by the click handler below.
            final int adapterPosition = viewHolder.getAdapterPosition();

            viewHolder.itemView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    Logger.logDebug( "position=" + adapterPosition );
                    if (listener != null) {
                        listener.onMaskClick( adapterPosition );
                    }
                }
            } );
        }
        else
        {
            // Holders are reused by RecyclerView, so the image, background and click handler are
            // cleared. Otherwise a row would keep the picture and click target of the mask it
            // showed before.
            viewHolder.maskIcon.setImageBitmap( null );
            viewHolder.maskIcon.setBackground( null );
            viewHolder.itemView.setOnClickListener(null);
        }

    }

    public void setOnMaskClickListener( OnMaskClickListener listener )
    {
        this.listener = listener;
    }

    public void setMasks( List<MaskInfo> masks )
    {
        // The adapter keeps its own list and copies the items into it, so later changes to the
        // caller's list do not change what is shown until setMasks is called again.
        if ( this.masks == null )
        {
            this.masks = new ArrayList<>();
        }
        else
        {
            this.masks.clear();
        }

        this.masks.addAll( masks );

        notifyDataSetChanged();
    }

    public MaskInfo getMask( int position )
    {
        // Returns null when no list is set or when the position is past the end, for example
        // position 3 with 3 masks.
        return masks != null && masks.size() > position ? masks.get( position ) : null;
    }

    public static class MaskViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView maskIcon;
        public ImageView loadingIcon;

        /**
         * Looks up the mask image and the loading indicator once per holder, so binding does not
         * search the view tree again.
         */
        public MaskViewHolder( View itemView )
        {
            super( itemView );

            maskIcon = (ImageView) itemView.findViewById( R.id.mask_icon );
            loadingIcon = (ImageView) itemView.findViewById( R.id.chat_loading_ic );
        }
    }

    public interface OnMaskClickListener
    {
        void onMaskClick( int position );
    }
}
