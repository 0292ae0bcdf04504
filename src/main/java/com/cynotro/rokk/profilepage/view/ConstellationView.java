/*
 * Shows a zodiac sign icon chosen from a birth timestamp given in seconds. setBirthDay turns the
 * timestamp into a calendar month and day and maps them to an index into the Constellation enum.
 * It then hands the sign to setConstellation, which stores it and swaps the image through
 * updateIcon only when the sign changes.
 */
package com.cynotro.rokk.profilepage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.R;

import java.util.Calendar;

/**
 *
 * 根据生日显示星座图标
 *
 */
public class ConstellationView extends AppCompatImageView {

    /**
     * Declaration order matters because setBirthDay indexes values() by month. Index 0 must stay
     * capricorn and the rest must follow in calendar order; reordering or inserting a constant
     * would shift every birthday to the wrong sign.
     */
    public enum Constellation {
        capricorn,    //摩羯
        apricorn,      //水瓶
        pisces,       //双鱼
        aries,        //白羊
        taurus,       //金牛
        gemini,       //双子
        cancer,       //巨蟹
        leo,          //狮子
        virgo,        //处女
        libra,        //天秤
        scorpio,      //天蝎
        sagittarius,  //射手
    }

    /**
     * Last sign applied. It starts null, so the first call to setConstellation with a non-null
     * sign always loads an icon.
     */
    private Constellation constellation;

    public ConstellationView(Context context) {
        this(context, null);
    }

    public ConstellationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstellationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateIcon(Constellation c) {
        switch (c) {
            case capricorn:    //摩羯
                setImageResource(R.mipmap.constellation_capricorn);
                break;
            case apricorn:      //水瓶
                setImageResource(R.mipmap.constellation_apricorn);
                break;
            case pisces:    //双鱼
                setImageResource(R.mipmap.constellation_pisces);
                break;
            case aries:     //白羊
                setImageResource(R.mipmap.constellation_aries);
                break;
            case taurus:     //金牛
                setImageResource(R.mipmap.constellation_taurus);
                break;
            case gemini:    //双子
                setImageResource(R.mipmap.constellation_gemini);
                break;
            case cancer:    //巨蟹
                setImageResource(R.mipmap.constellation_cancer);
                break;
            case leo:       //狮子
                setImageResource(R.mipmap.constellation_leo);
                break;
            case virgo:         //处女
                setImageResource(R.mipmap.constellation_virgo);
                break;
            case libra:          //天秤
                setImageResource(R.mipmap.constellation_libra);
                break;
            case scorpio:       //天蝎
                setImageResource(R.mipmap.constellation_scorpio);
                break;
            case sagittarius:   //射手
                setImageResource(R.mipmap.constellation_sagittarius);
                break;
        }
    }

    public Constellation getConstellation() {
        return this.constellation;
    }

    public void setBirthDay(long birthSec) {
        // Entry i is the cutoff day for calendar month i+1. Days before it keep the lower enum
        // index, and days on or after it move one index up.
        int [] birthday = new int[] { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

        // Calendar.getInstance uses the default time zone, so the day depends on the device's
        // zone. The seconds are multiplied by 1000 to get milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthSec * 1000);
        int month = calendar.get(Calendar.MONTH);
        int day   = calendar.get(Calendar.DAY_OF_MONTH);
        Logger.logDebug("month=" + month + "; day=" + day);

        // Calendar.MONTH is zero-based, so after the increment month is 1..12, and the cutoff
        // check may step it back. Example: 10 Jan gives 0, then 1, and since 10 < 20 it goes back
        // to 0, capricorn. 25 Jan stays at 1, apricorn. 25 Dec gives 12, which the wrap below
        // turns into 0.
        month++;
        if (day < birthday[month - 1]) {
            month--;
        }

        // Only 12 can reach here, from a December day on or after its cutoff; it wraps to
        // capricorn at index 0.
        if (month >= birthday.length) {
            month = 0;
        }

        Constellation con = Constellation.values()[month];
        setConstellation(con);
    }

    public void setConstellation(Constellation c) {
        Logger.logDebug("Constellation=" + c);

        // Setting the same sign again skips reloading the drawable.
        if (this.constellation != c) {
            this.constellation = c;

            updateIcon(c);
        }
    }
}
