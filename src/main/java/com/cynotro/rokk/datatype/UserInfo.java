/*
 * A serializable user profile, with helpers that turn raw codes into display values. The string
 * getters treat sex 0 as male and any other value as female, while isFemale needs exactly 1. The
 * birthday is stored in UTC seconds in an int and converted to milliseconds for the age
 * calculation. toString appends JSON to Object's default text.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.tool.JsonUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.rokk.R;

import java.io.Serializable;

public class UserInfo implements Serializable
{
    /**
     * Values for isSetSex, which tells whether the user has changed their sex.
     */
    public final static int SEX_HAS_MODIFIED = 1;
    public final static int SEX_NOT_MODIFIED = 0;
    
    public final static int USER_INFO_SEX_MALE = 0;
    public final static int USER_INFO_SEX_FEMALE = 1;
    
    public final static int USER_FAVOR = 1;
    public final static int USER_NOT_FAVOR = 0;
    
    /**
     * Values for friendFlag; isFriend is true only for FRIEND_FLAG_BOTH, so 1 or 2 alone do not
     * count.
     */
    public final static int FRIEND_FLAG_NONE   = 0;
    public final static int FRIEND_FLAG_LIKE   = 1;
    public final static int FRIEND_FLAG_LIKED  = 2;
    public final static int FRIEND_FLAG_BOTH   = 3;

    private static final long serialVersionUID = 5179745398234819316L;

    /**
     * These start as empty strings, so they are non-null until something overwrites them.
     */
    public String   userID = "";
    public String   nickname = "";

    public String   videoCardUrl;

    public String   headUrl = "";      // 头像url.
    public String   headPath = "";      // 头像本地缓存.
    public String   thumbUrl;    // 缩略图url.

    public int      isSetSex;
    public int      sex;
    public int      birthday;      //UTC时间 (秒)
    public int      level;
    public int      gold;
    public int      rokkCnt;
    public int      freeMatchCnt;
    public int      favor;
    public int      likeCnt;
    
    public int      friendFlag;
    public long     friendTime;
    
    public String   signature;
    
    public LocInfo  locInfo;
    
    public String   onlineTime;
    public String   uuID;
    public long     activeTime;
    
    public int getAge(){
        // The cast comes before the multiplication: 1000000000 seconds times 1000 is
        // 1000000000000, well beyond an int's 2147483647.
        long birthdayMillis = (long)birthday * (long)1000;
        return TimeUtils.calculateAge(birthdayMillis);
    }
    
    /**
     * Like getSex and getSexTag, this returns the male-side string only when sex == 0.
     */
    public String getGender()
    {
        String  gender;
        
        if (this.sex == USER_INFO_SEX_MALE)
        {
            gender = ResourceUtil.getString(R.string.sex_boy);
        }
        else
        {
            gender = ResourceUtil.getString(R.string.sex_girl);
        }
        
        return gender;
    }
    
    public String getSex()
    {
        String sex;
        
        if (this.sex == USER_INFO_SEX_MALE)
        {
            sex = ResourceUtil.getString(R.string.sex_male);
        }
        else
        {
            sex = ResourceUtil.getString(R.string.sex_female);
        }
        
        return sex;
    }
    
    public String getSexTag()
    {
        String sex;
        
        if (this.sex == USER_INFO_SEX_MALE)
        {
            sex = ResourceUtil.getString(R.string.sex_boy_tag);
        }
        else
        {
            sex = ResourceUtil.getString(R.string.sex_girl_tag);
        }
        
        return sex;
    }
    
    public boolean isFemale(){
        return (this.sex == USER_INFO_SEX_FEMALE);
    }
    
    public boolean isFriend()
    {
        return (this.friendFlag == FRIEND_FLAG_BOTH);
    }
    
    /**
     * true stores 0 and false stores 1; isSetSex is left unchanged.
     */
    public void setSex(boolean male)
    {
        if (male)
        {
            this.sex = USER_INFO_SEX_MALE;
        }
        else
        {
            this.sex = USER_INFO_SEX_FEMALE;
        }
    }

    @Override
    public String toString ()
    {
        StringBuilder   builder = new StringBuilder();
        
        builder.append(super.toString())
                .append(JsonUtil.toJson(this));
        
        return builder.toString();
    }
}
