/*
 * A single app-wide popup lets the user pick a match gender filter: all, male or female. The
 * show() method builds the layout once per screen and reads the saved filter from ConfigPreference
 * to set the first highlight. Clicking an option only moves the highlight through selectGender(),
 * which records the choice in selectedGender. The confirm button closes the popup and passes that
 * value to the GenderSelectedListener. Listeners and the free-count notice are set through
 * setters, and the dismiss listener must be set before the popup is built to take effect.
 */
package com.cynotro.rokk.homepage.facetime;

import android.graphics.Color;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.SpanUtil;
import com.cynotro.common.view.PopupHelper;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;

/**
 * Description: 性别筛选选择框
 */
public class GenderChoosePopup
{
    /**
     * One shared popup. Its views are built on the first show() and reused for later shows from the
     * same screen.
     */
    private static GenderChoosePopup instance;

    /**
     * Receives the value chosen when the confirm button is clicked; if it is null, the choice is
     * only kept inside the popup.
     */
    private GenderSelectedListener genderSelectedListener;
    /**
     * Null until the first show(); once set, it also means all the view fields below have been
     * assigned.
     */
    private PopupHelper popup;

    /**
     * Stored here so show() can hand it to a newly built PopupHelper.
     */
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * These views are assigned only in show(), and selectGender() writes to them, so
     * selectGender() needs show() to have run at least once.
     */
    private TextView allTextView;
    private TextView maleTextView;
    private TextView femaleTextView;
    private ImageView allIconView;
    private ImageView maleIconView;
    private ImageView femaleIconView;
    /**
     * Both price views get the same text, built once per layout.
     */
    private TextView femalePriceView;
    private TextView malePriceView;
    /**
     * Shown or hidden on every show(), depending on freeCount.
     */
    private TextView notifyTextView;

    /**
     * Read by every show(), so a later setFreeCount() changes the notice on the next show.
     */
    private int freeCount = 0;

    // 0: 全部, 1: 男, 2: 女
    private int selectedGender = 0;


    /**
     * Private, so getInstance() is the only way to get a popup.
     */
    private GenderChoosePopup()
    {

    }


    /**
     * Uses double-checked locking: the outer check avoids locking once the instance exists. The
     * inner check stops two threads that both saw null from each creating one.
     */
    public static GenderChoosePopup getInstance()
    {
        if ( instance == null )
        {
            synchronized ( GenderChoosePopup.class )
            {
                if ( instance == null )
                {
                    instance = new GenderChoosePopup();
                }
            }
        }
        return instance;
    }


    /**
     * Only stored here; the notice text is updated on the next show().
     */
    public void setFreeCount( int count )
    {
        freeCount = count;
    }

    /**
     * Everything inside the check runs on the first call and again when shown from another screen.
     * Other calls just show the existing popup, so the layout, listeners and initial highlight are
     * not rebuilt.
     */
    public void show( View anchor )
    {
        // Rebuilds when nothing is built yet, or when the existing views belong to a different
        // Context than the anchor. allTextView is assigned together with popup, so it is never
        // null when this check reads it.
        if ( popup == null || allTextView.getContext() != anchor.getContext() )
        {
            // Inflated with no parent because PopupHelper hosts the view, not a layout in the
            // screen.
            View contentView = LayoutInflater.from( anchor.getContext() ).inflate( R.layout.chat_gender_choose, null );
            // The window is built on the current top activity, and the style gives it its enter
            // and exit animation.
            popup = new PopupHelper( BaseActivity.getTopActivity(), contentView, R.style.jd_popup_window_anim_top );

            popup.setDimEnabled( true );
            // Only the listener set before the popup is built reaches the popup.
            popup.setOnDismissListener( dismissListener );

            View allView = contentView.findViewById( R.id.gender_filter_all );
            View femaleView = contentView.findViewById( R.id.gender_filter_female );
            View maleView = contentView.findViewById( R.id.gender_filter_male );
            TextView completeView = (TextView) contentView.findViewById( R.id.gender_choose_ok );

            allIconView = (ImageView) contentView.findViewById( R.id.gender_filter_all_ic );
            femaleIconView = (ImageView) contentView.findViewById( R.id.gender_filter_female_ic );
            maleIconView = (ImageView) contentView.findViewById( R.id.gender_filter_male_ic );
            allTextView = (TextView) contentView.findViewById( R.id.gender_filter_all_text );
            femaleTextView = (TextView) contentView.findViewById( R.id.gender_filter_female_text );
            maleTextView = (TextView) contentView.findViewById( R.id.gender_filter_male_text );
            femalePriceView = (TextView) contentView.findViewById( R.id.gender_choose_female_price );
            malePriceView = (TextView) contentView.findViewById( R.id.gender_choose_male_price );

            // Formats the number 5 into the string and passes the result to SpanUtil.boldSpan,
            // together with "5" as the text to mark.
            SpannableString priceText = SpanUtil.boldSpan( ResourceUtil.getFormattedString( R.string.gender_choose_price, 5 ), String.valueOf( 5 ) );
            femalePriceView.setText( priceText );
            malePriceView.setText( priceText );

            // Its visibility and text are set further down in show(), after this block, so they
            // are refreshed on every call.
            notifyTextView = (TextView) contentView.findViewById( R.id.gender_filter_notify );

            // One listener serves all four views. selectedGender is the one selectGender() marks,
            // so confirming reports the highlighted choice.
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // Female maps to 2 and male to 1, the same codes that selectGender() and
                    // MatchManager.setMatchType use.
                    if ( v.getId() == R.id.gender_filter_all )
                    {
                        selectedGender = 0;
                    }
                    else if ( v.getId() == R.id.gender_filter_female )
                    {
                        selectedGender = 2;
                    }
                    else if ( v.getId() == R.id.gender_filter_male )
                    {
                        selectedGender = 1;
                    }
                    else if ( v.getId() == R.id.gender_choose_ok )
                    {
                        // The popup closes before the listener runs, so a listener that shows
                        // another window is not hidden behind this one.
                        popup.dismiss();

                        if ( genderSelectedListener != null )
                        {
                            genderSelectedListener.onGenderSelected( selectedGender );
                        }
                    }

                    // Runs after every click, including confirm, so the highlight always matches
                    // selectedGender.
                    selectGender( selectedGender );
                }
            };

            // 添加响应事件
            allView.setOnClickListener( onClickListener );
            femaleView.setOnClickListener( onClickListener );
            maleView.setOnClickListener( onClickListener );

            // Confirm uses the same listener, which reaches the gender_choose_ok branch.
            completeView.setOnClickListener( onClickListener );

            // 设置性别选择器状态
            int gender = ConfigPreference.getGenderFilter();
            // Starts from the filter that MatchManager.setMatchType saved, so a rebuilt popup
            // opens on the last chosen option. Later shows of the same layout keep whatever was
            // last highlighted.
            selectGender( gender );
        }

        // For example, freeCount = 3 formats the free-text string with 3, colours the "3" inside
        // it and shows the notice. Zero or a negative count hides it.
        if ( freeCount > 0 )
        {
            notifyTextView.setVisibility( View.VISIBLE );
            SpannableString text = SpanUtil.applyTextColor( ResourceUtil.getFormattedString( R.string.gender_choose_free_text, freeCount ), String.valueOf( freeCount ), Color.parseColor("#FF258E"));
            notifyTextView.setText( text );
        }
        else
        {
            notifyTextView.setVisibility( View.GONE );
        }

        // Shown anchored at the top of the anchor's window with dimming, both on a first build and
        // on a reuse.
        popup.showAtLocation( anchor, Gravity.TOP );

        // Logged on every show, not only when the layout is built.
        AnalyticsEvents.logPageView( "VideoChatFilter" );
    }


    /**
     * Takes effect only when the popup is next built in show(), since the popup copies it once.
     */
    public void setOnDismissListener( PopupWindow.OnDismissListener listener )
    {
        dismissListener = listener;
    }

    /**
     * 给外部使用的回调接口
     */
    public void setOnGenderSelectedListener( GenderSelectedListener listener )
    {
        // Replaces any earlier listener, since only one is held.
        genderSelectedListener = listener;
    }

    /**
     * Stores the gender and swaps the icons and text colours: the chosen option gets its selected
     * icon and white text, and the other two get normal icons and the tx2 colour. A value other
     * than 0, 1 or 2 is still stored in selectedGender, but the views keep their current look.
     */
    public void selectGender( int gender )
    {
        selectedGender = gender;
        switch ( gender )
        {
            case 0:
            {
                allIconView.setImageResource( R.mipmap.gender_filter_all_selected );
                femaleIconView.setImageResource( R.mipmap.gender_filter_female );
                maleIconView.setImageResource( R.mipmap.gender_filter_male );

                allTextView.setTextColor( Color.WHITE );
                femaleTextView.setTextColor( ResourceUtil.getColor( R.color.com_text_tx2 ) );
                maleTextView.setTextColor( ResourceUtil.getColor( R.color.com_text_tx2 ) );
            }
            break;

            case 1:
            {
                allIconView.setImageResource( R.mipmap.gender_filter_all );
                femaleIconView.setImageResource( R.mipmap.gender_filter_female );
                maleIconView.setImageResource( R.mipmap.gender_filter_male_selected );

                allTextView.setTextColor( ResourceUtil.getColor( R.color.com_text_tx2 ) );
                femaleTextView.setTextColor( ResourceUtil.getColor( R.color.com_text_tx2 ) );
                maleTextView.setTextColor( Color.WHITE );
            }
            break;

            case 2:
            {
                allIconView.setImageResource( R.mipmap.gender_filter_all );
                femaleIconView.setImageResource( R.mipmap.gender_filter_female_selected );
                maleIconView.setImageResource( R.mipmap.gender_filter_male );

                allTextView.setTextColor( ResourceUtil.getColor( R.color.com_text_tx2 ) );
                femaleTextView.setTextColor( Color.WHITE );
                maleTextView.setTextColor( ResourceUtil.getColor( R.color.com_text_tx2 ) );
            }
            break;
        }

    }


    /**
     * 性别选择回调接口
     */
    public interface GenderSelectedListener
    {
        /**
         * Gets 0 for all, 1 for male and 2 for female.
         */
        void onGenderSelected( int genice );
    }
}
