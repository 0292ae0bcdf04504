/*
 * Shows a list of area-code strings in a RecyclerView, one TextView row per string, and reports
 * the adapter position of a tapped row to an optional listener. The list is filled through
 * setAreaCodes, which appends and then refreshes every row.
 */
package com.cynotro.rokk.account;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynotro.rokk.R;

import java.util.ArrayList;

public class AreaCodeAdapter extends RecyclerView.Adapter {

    public interface OnAreaCodeClickListener {
        void onAreaCodeClick(int position);
    }

    /**
     * Starts empty, so getItemCount returns 0 until setAreaCodes is called.
     */
    private ArrayList<String> areaCodes = new ArrayList<>();
    private OnAreaCodeClickListener listener;

    @Override
    public int getItemCount() {
        return areaCodes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAreaCodeViewHolder(parent, viewType);

    }

    public AreaCodeViewHolder createAreaCodeViewHolder(ViewGroup parent, int viewType){
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View v = layoutInflater.inflate(R.layout.item_areacode_choose, parent, false);

        return new AreaCodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createAreaCodeViewHolder.
        bindAreaCodeViewHolder((AreaCodeViewHolder)holder, position);
    }

    public void setOnAreaCodeClickListener( OnAreaCodeClickListener listener ){
        this.listener = listener;
    }

    public void bindAreaCodeViewHolder(final AreaCodeViewHolder holder, int position) {
        String code = areaCodes.get(position);
        holder.areaCodeText.setText(code);
        holder.areaCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( listener!=null ){
                    // getAdapterPosition is read at click time rather than capturing position, so
                    // the index stays right if rows moved after binding. listener is also read at
                    // click time, so it may be set after rows are bound.
                    listener.onAreaCodeClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setAreaCodes( ArrayList<String> areaCodes ){
        // Adds to whatever is already held rather than replacing it, then notifyDataSetChanged
        // rebinds all rows.
        this.areaCodes.addAll(areaCodes);
        notifyDataSetChanged();
    }

    static class AreaCodeViewHolder extends RecyclerView.ViewHolder {
        private TextView areaCodeText;

        public AreaCodeViewHolder(View itemView) {
            super(itemView);
            areaCodeText = (TextView) itemView.findViewById(R.id.areacode_str);
        }
    }

}
