package com.cynotro.rokk.homepage.facetime;

import com.cynotro.rokk.datatype.MaskInfo;

import java.util.List;

/**
 * The mask list of the match page and the index of the chosen mask, shared with the video chat
 * page. The list is kept as given (the match page then puts the none entry at 0 into it), so an
 * index means the same entry on both pages. The selected and the current index are one value:
 * the chat page names it "selected", the match page "current".
 */
public class MaskStore
{
    private static MaskStore instance;

    private List<MaskInfo> masks;
    private int selectedIndex = 0;

    public static synchronized MaskStore getInstance()
    {
        if ( instance == null )
        {
            instance = new MaskStore();
        }
        return instance;
    }

    private MaskStore()
    {
    }

    /**
     * Null until the match page has loaded the list.
     */
    public List<MaskInfo> getMasks()
    {
        return masks;
    }

    public void setMasks( List<MaskInfo> masks )
    {
        this.masks = masks;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex( int index )
    {
        selectedIndex = index;
    }

    public int getCurrentIndex()
    {
        return selectedIndex;
    }

    public void setCurrentIndex( int index )
    {
        selectedIndex = index;
    }
}
