/*
 * Event naming a target page by integer code. The constants fall into groups around 100–106,
 * 201–202, 301–307 and 400. toString logs the target code.
 */
package com.cynotro.rokk.datatype.event;

public class SwitchPageEvent {

    public static final int PAGE_HOME               = 100;
    public static final int PAGE_MATCH              = 101;
    public static final int PAGE_FRIEND             = 102;
    /**
     * PAGE_DISCOVERY is 106, not 103, and no constant uses 103, so code values are not contiguous
     * within a group.
     */
    public static final int PAGE_DISCOVERY          = 106;
    public static final int PAGE_MESSAGE            = 104;
    public static final int PAGE_PROFILE            = 105;
    public static final int PAGE_REOCRD             = 201;
    public static final int PAGE_MASK               = 202;
    public static final int PAGE_WALLET             = 301;
    public static final int PAGE_SEARCH             = 302;
    public static final int PAGE_FRIEND_LIST        = 303;
    public static final int PAGE_FRIEND_REQUEST     = 304;
    public static final int PAGE_CHAT_HISTORY       = 305;
    public static final int PAGE_ROKK_MSG           = 306;
    public static final int PAGE_PROFILE_EDIT       = 307;
    public static final int PAGE_SETTING            = 400;

    public int toPage;

    /**
     * The page value is stored without checking it against the constants, so any int is accepted.
     */
    public SwitchPageEvent(int page) {
        this.toPage = page;
    }

    @Override
    public String toString() {
        return super.toString() + "; toPage=" + toPage;
    }
}
