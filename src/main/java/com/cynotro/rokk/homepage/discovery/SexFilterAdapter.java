/*
 * Lists sex filter options as Integer codes and marks the one equal to selectedSex.
 * onBindViewHolder maps each code to an icon, title and description and picks the tag icon by
 * comparing with selectedSex, while setSelectedSex rebinds all rows when the choice changes. Row
 * clicks go to the base adapter, which is registered as the listener when each row view is
 * created.
 */
package com.cynotro.rokk.homepage.discovery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.view.recyclerview.BaseRecyclerAdapter;
import com.cynotro.rokk.R;

public class SexFilterAdapter extends BaseRecyclerAdapter<Integer, SexFilterAdapter.SexFilterHolder>
{
    /**
     * dataList holds these codes, and the same values are compared against selectedSex.
     */
    public static final int SEX_ALL         = 0;    //所有性别
    public static final int SEX_FEMALE      = 1;    //女
    public static final int SEX_MALE        = 2;    //男

    /**
     * Starts as SEX_ALL, so the "all" row is tagged before any selection is made.
     */
    private int selectedSex = SEX_ALL;      //被选中的性别

    @Override
    public SexFilterHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_sexfilter, null);
        // The adapter itself handles row clicks; the listener is set once per created view and
        // stays through recycling.
        convertView.setOnClickListener(this);

        SexFilterHolder holder = new SexFilterHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(SexFilterHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        // Comparing the Integer with the int constants unboxes it, so a null entry throws; a code
        // other than the three leaves the icon and texts this recycled row showed before.
        Integer sex = dataList.get(position);
        if (sex == SEX_ALL)
        {
            holder.sexIcon.setImageResource(R.mipmap.discovery_sexfilter_all);
            holder.typeText.setText(R.string.discovery_sexfilter_all);
            holder.typeDescText.setText(R.string.discovery_sexfilter_all_text);
        }
        else if (sex == SEX_FEMALE)
        {
            holder.sexIcon.setImageResource(R.mipmap.discovery_sexfilter_female);
            holder.typeText.setText(R.string.sex_female);
            holder.typeDescText.setText(R.string.discovery_sexfilter_female_text);
        }
        else if (sex == SEX_MALE)
        {
            holder.sexIcon.setImageResource(R.mipmap.discovery_sexfilter_male);
            holder.typeText.setText(R.string.sex_male);
            holder.typeDescText.setText(R.string.discovery_sexfilter_male_text);
        }

        // With selectedSex 2, the SEX_MALE row gets the tagyes icon and the others tagno; since a
        // change rebinds every row, the old tag is cleared too.
        if (sex == selectedSex)
        {
            holder.tagIcon.setImageResource(R.mipmap.discovery_sexfilter_tagyes);
        }
        else
        {
            holder.tagIcon.setImageResource(R.mipmap.discovery_sexfilter_tagno);
        }

    }


    public int getSelectedSex()
    {
        return selectedSex;
    }

    /**
     * Setting the current value again does nothing, so notifyDataSetChanged() runs only on a real change.
     */
    public void setSelectedSex(int sex)
    {
        if (selectedSex != sex)
        {
            selectedSex = sex;
            this.notifyDataSetChanged();
        }
    }

    /***************************************
     * SexFilter item ViewHolder
     ***************************************/

    public class SexFilterHolder extends RecyclerView.ViewHolder
    {
        ImageView   sexIcon;
        ImageView   tagIcon;
        TextView    typeText;
        TextView    typeDescText;

        public SexFilterHolder(View itemView)
        {
            super(itemView);

            sexIcon = (ImageView) itemView.findViewById(R.id.sexfilter_sex);
            tagIcon = (ImageView) itemView.findViewById(R.id.sexfilter_tag);
            typeText = (TextView) itemView.findViewById(R.id.sexfilter_type);
            typeDescText = (TextView) itemView.findViewById(R.id.sexfilter_type_text);

        }
    }

}
