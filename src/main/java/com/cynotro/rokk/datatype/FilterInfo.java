/*
 * Pairs an image filter type with a display name and a thumbnail.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.facear.filter.ImageFilterType;

public class FilterInfo
{
    public ImageFilterType    filterType;
    
    public String       name;
    public String       thumbnail;
}
