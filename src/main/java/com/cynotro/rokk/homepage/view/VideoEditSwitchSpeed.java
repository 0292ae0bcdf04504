/*
 * Shows a speed picker panel built from a layout: a toggle image slides a row of five speed
 * buttons in and out, and tapping a speed makes it the only selected button and reports the
 * matching VideoSpeed to a listener. The panel is inflated in the constructor and placed into a
 * parent by attachTo, which uses RelativeLayout params. The expanded flag is shared between the
 * toggle click, expand, collapse and the animation callbacks. Both slide animations are built on
 * first use from the root view's width and cached; resetAnimations drops them so the next use
 * rebuilds them with the current width.
 */
package com.cynotro.rokk.homepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynotro.common.util.DensityUtil;
import com.cynotro.rokk.R;

public class VideoEditSwitchSpeed {

    private Context context;

    private View rootView;

    private LinearLayout switchSpeedLayout;  // 显示变速动画的容器
    private ImageView openSpeedBar;          // 显示变速条
    private ImageView quarterSpeed;    // 设置 .25 倍数
    private ImageView halfSpeed;               // 设置 .5 倍数
    private ImageView originSpeed;     // 设置 1 倍数
    private ImageView doubleSpeed;     // 设置 2 倍数
    private ImageView twoDoubleSpeed;

    /**
     * Created lazily by expand and collapse and reused afterwards, so their pixel offsets stay
     * fixed at the root width read the first time.
     */
    private TranslateAnimation showAnimation, hideAnimation;

    private ViewGroup container;
    private OnSpeedSelectedListener speedListener;
    /**
     * Becomes true when the show animation starts and false only when the hide animation ends, so
     * it still reads true while the panel is sliding out.
     */
    private boolean expanded;

    /**
     * The listener receives one of these values and nothing else; the class keeps no field holding
     * the current speed.
     */
    public enum VideoSpeed {
        QUARTER, HALF, ORIGIN, DOUBLE, TWODOUBLE
    }


    public VideoEditSwitchSpeed(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the XML root's layout params are not applied; attachTo
        // supplies the params when the view is added.
        rootView = LayoutInflater.from(context).inflate(R.layout.switch_video_speed_layout, null);

        switchSpeedLayout = (LinearLayout) rootView.findViewById(R.id.switch_speed_layout);
        openSpeedBar = (ImageView) rootView.findViewById(R.id.open_speed_bar);
        quarterSpeed = (ImageView) rootView.findViewById(R.id.quarter_speed);
        halfSpeed = (ImageView) rootView.findViewById(R.id.half_speed);
        originSpeed = (ImageView) rootView.findViewById(R.id.origin_speed);
        doubleSpeed = (ImageView) rootView.findViewById(R.id.double_speed);
        twoDoubleSpeed = (ImageView) rootView.findViewById(R.id.twodouble_speed);

        // The initial 1x highlight is posted to run later on the UI thread rather than set during
        // construction.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                originSpeed.setSelected(true);
            }
        });

        bindClickListeners();
    }

    private void bindClickListeners() {
        // Chooses by the expanded flag; because collapse clears it only at the end of its
        // animation, a tap during the slide-out calls collapse again and restarts it.
        openSpeedBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!expanded) {
                    expand();
                } else {
                    collapse();
                }
            }
        });

        // Each speed button acts only when a listener is set: with no listener a tap changes
        // nothing, not even the highlight. With a listener, all highlights are cleared before this
        // one is set, then the speed is reported.
        quarterSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speedListener != null) {
                    clearSelection();
                    quarterSpeed.setSelected(true);
                    speedListener.onSpeedSelected(VideoSpeed.QUARTER);
                }
            }
        });

        halfSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speedListener != null) {
                    clearSelection();
                    halfSpeed.setSelected(true);
                    speedListener.onSpeedSelected(VideoSpeed.HALF);
                }
            }
        });

        originSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speedListener != null) {
                    clearSelection();
                    originSpeed.setSelected(true);
                    speedListener.onSpeedSelected(VideoSpeed.ORIGIN);
                }
            }
        });

        doubleSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speedListener != null) {
                    clearSelection();
                    doubleSpeed.setSelected(true);
                    speedListener.onSpeedSelected(VideoSpeed.DOUBLE);
                }
            }
        });

        twoDoubleSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speedListener != null) {
                    clearSelection();
                    twoDoubleSpeed.setSelected(true);
                    speedListener.onSpeedSelected(VideoSpeed.TWODOUBLE);
                }
            }
        });
    }

    /**
     * Used before every new selection so that at most one of the five buttons is selected at a
     * time.
     */
    private void clearSelection() {
        // clear selection
        quarterSpeed.setSelected(false);
        halfSpeed.setSelected(false);
        originSpeed.setSelected(false);
        doubleSpeed.setSelected(false);
        twoDoubleSpeed.setSelected(false);
    }

    public void expand() {

        // Offsets come from rootView.getWidth() at the first expand. For example, with a
        // 600px-wide root and 33dp = 99px at density 3, the row slides from an x offset of 501px
        // to 99px over 200ms.
        if(showAnimation == null) {
            showAnimation = new TranslateAnimation(rootView.getWidth() - DensityUtil.dpToPx(33f),
                    DensityUtil.dpToPx(33f), 0, 0);
            showAnimation.setDuration(200l);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The row is shown and the flag set when the animation starts, so it is
                    // visible throughout the slide-in.
                    switchSpeedLayout.setVisibility(View.VISIBLE);
                    expanded = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Unlike collapse, this does not check the flag, so calling it while expanded replays the
        // slide-in.
        switchSpeedLayout.startAnimation(showAnimation);
    }

    public void attachTo(ViewGroup root) {
        // The view fills the container with a 13dp right margin and is centered vertically; the
        // CENTER_VERTICAL rule applies only when the container is a RelativeLayout.
        container = root;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = DensityUtil.dpToPx(13f);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(rootView, params);
    }

    public void setOnSpeedSelectedListener(OnSpeedSelectedListener listener) {
        this.speedListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse() {
        // Does nothing when not expanded, so a collapse before any expand creates no animation.
        if(expanded) {
            if (hideAnimation == null) {
                // Mirror of the show animation: it moves from the 33dp offset back to width minus
                // 33dp, using the width read when it is first created.
                hideAnimation = new TranslateAnimation(DensityUtil.dpToPx(33f),
                        rootView.getWidth() - DensityUtil.dpToPx(33f), 0, 0);
                hideAnimation.setDuration(200l);

                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // INVISIBLE rather than GONE keeps the row's space in the layout, and
                        // clearing the flag only here is what lets a tap during the slide-out
                        // still collapse.
                        switchSpeedLayout.setVisibility(View.INVISIBLE);
                        expanded = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            switchSpeedLayout.startAnimation(hideAnimation);
        }
    }

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(VideoSpeed speed);
    }

    /**
     * The next expand or collapse rebuilds its animation from the root's width at that time.
     */
    public void resetAnimations() {
        showAnimation = null;
        hideAnimation = null;
    }
}
