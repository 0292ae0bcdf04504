package com.cynotro.rokk.datatype;

import android.text.TextUtils;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;

/**
 * A location with coordinates and place names. getLocString builds the label shown to the user
 * from the city and the country.
 */
public class LocInfo extends BaseType
{
    /**
     * Uses the city and country that are present: "Paris" and "France" give "Paris, France";
     * "Paris" alone gives "Paris"; if both are null or empty, the localized default location
     * string is returned. province is never used.
     */
    public String getLocString()
    {
        String string;
        
        if (TextUtils.isEmpty(city) && TextUtils.isEmpty(country))
        {
            string = ResourceUtil.getString(R.string.location_default);
        }
        else if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(country))
        {
            string = city + ", " + country;
        }
        else
        {
            if (!TextUtils.isEmpty(city))
            {
                string = city;
            }
            else
            {
                string = country;
            }
        }
        
        return string;
    }
    
    public double   latitude;
    public double   longitude;
    
    public String   country;
    public String   province;
    public String   city;
}
