/*
 * A mask category with title, icon, version number and the masks in it.
 */
package com.cynotro.rokk.datatype;

import java.util.List;

public class MaskCategoryInfo
{
    public String categoryID;
    
    public String title;
    public String iconUrl;
    
    public int version;
    
    public List<MaskInfo> maskInfoList;
}
