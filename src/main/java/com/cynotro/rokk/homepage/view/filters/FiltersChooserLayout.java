/*
 * A bottom panel for the camera's beauty settings, with three tabs: a filter list, six
 * skin-smoothing levels and six face-shape levels. Each constructor inflates the layout and
 * restores the saved skin and face levels from RendererPreference before wiring the click
 * handlers. A tap on a level button goes through setSkinLevel or setFaceShapeLevel. Those methods
 * skip repeats, redraw the six buttons so one looks selected, write the new value back to
 * RendererPreference, log an analytics event and notify the single OnFilterChangeListener. Filter
 * picks from FiltersListView follow the same path. show() and hide() slide the panel by its own
 * height, and the first measure pass makes it invisible.
 */
package com.cynotro.rokk.homepage.view.filters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynotro.common.debug.Logger;
import com.cynotro.facear.filter.BeautyCombineFilter;
import com.cynotro.facear.filter.BeautyFaceShapeFilter;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.CircleTextImageView;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.cache.preference.RendererPreference;
import com.cynotro.rokk.tool.share.ShareOptionsDialog;

public class FiltersChooserLayout extends LinearLayout {
    public static final String TAG = ShareOptionsDialog.class.getSimpleName();

    // data
    private BeautyCombineFilter.SkinLevel skinLevel = BeautyCombineFilter.SkinLevel.SKIN_LEVEL0;;
    /**
     * Current face-shape level. Like skinLevel, it is overwritten at startup by
     * restoreFaceShapeLevel when the stored value matches one of the six levels.
     */
    private BeautyFaceShapeFilter.FaceShapeLevel faceShapeLevel = BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL0;
    private ImageFilterType imageFilterType = ImageFilterType.NONE;
    /**
     * Which tab is showing. It starts as filter to match initViews marking filterChooserImage
     * selected, and setType's equality check relies on the two agreeing.
     */
    private Type type = Type.filter;

    // flags
    private boolean measured = false;

    // listener
    private OnFilterChangeListener listener;

    // view
    private View inflatedView;
    private LinearLayout chooserRootView;
    private FiltersListView filtersListView;
    private LinearLayout skinBeautyLayout;
    private ImageView filterChooserImage;
    private ImageView skinBeautyChooserImage;
    private ImageView faceShapeChooserImage;
    private int lastChildIndex;

    // skin beauty views
    private CircleTextImageView skinLevelNone;
    private CircleTextImageView skinLevelOne;
    private CircleTextImageView skinLevelTwo;
    private CircleTextImageView skinLevelThree;
    private CircleTextImageView skinLevelFour;
    private CircleTextImageView skinLevelFive;

    // face shape views
    private LinearLayout faceShapeLayout;
    private CircleTextImageView faceLevelNone;
    private CircleTextImageView faceLevelOne;
    private CircleTextImageView faceLevelTwo;
    private CircleTextImageView faceLevelThree;
    private CircleTextImageView faceLevelFour;
    private CircleTextImageView faceLevelFive;

    // animation
    private TranslateAnimation showAnimation;
    /**
     * Both slide animations are built on the first show() or hide() call and reused afterwards, so
     * their travel distance is the height at that first call.
     */
    private TranslateAnimation hideAnimation;

    /**
     * Every constructor chains to the three-argument one, so the views are inflated and bound
     * however the panel is created.
     */
    public FiltersChooserLayout(Context context) {
        this(context, null, 0);
    }

    public FiltersChooserLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation runs inside the constructor, so all view fields are non-null before any public
     * method or click handler can run.
     */
    public FiltersChooserLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returning early when the level is unchanged means re-tapping the selected button logs no
     * analytics, rewrites no preference and fires no callback.
     */
    private void setSkinLevel(BeautyCombineFilter.SkinLevel toLevel) {
        if (skinLevel == toLevel) {
            return;
        }

        skinLevel = toLevel;

        // All six buttons go back to the empty image and default text colour first. The case below
        // then marks exactly one as selected.
        resetSkinLevelViews();
        AnalyticsEvents.logSkinLevelSelected(toLevel.ordinal());
        // Intensities run 0.0, 0.3, 0.4, 0.5, 0.6 and 0.7 for SKIN_LEVEL0 to SKIN_LEVEL5.
        // restoreSkinLevel compares the stored float against these same literals with ==, so a
        // value changed here must be changed there too, or the level is not restored after a
        // restart.
        switch (toLevel) {
            case SKIN_LEVEL0:
                RendererPreference.setDefaultBeautySkin(0.0F);
                skinLevelNone.setTextColorResource(R.color.com_bg_white);
                skinLevelNone.setImageResource(R.mipmap.filters_skin_sel);
                break;
            case SKIN_LEVEL1:
                RendererPreference.setDefaultBeautySkin(0.3F);
                skinLevelOne.setImageResource(R.mipmap.filters_skin_sel);
                skinLevelOne.setTextColorResource(R.color.com_bg_white);
                break;
            case SKIN_LEVEL2:
                RendererPreference.setDefaultBeautySkin(0.4F);
                skinLevelTwo.setImageResource(R.mipmap.filters_skin_sel);
                skinLevelTwo.setTextColorResource(R.color.com_bg_white);
                break;
            case SKIN_LEVEL3:
                RendererPreference.setDefaultBeautySkin(0.5F);
                skinLevelThree.setImageResource(R.mipmap.filters_skin_sel);
                skinLevelThree.setTextColorResource(R.color.com_bg_white);
                break;
            case SKIN_LEVEL4:
                RendererPreference.setDefaultBeautySkin(0.6F);
                skinLevelFour.setImageResource(R.mipmap.filters_skin_sel);
                skinLevelFour.setTextColorResource(R.color.com_bg_white);
                break;
            case SKIN_LEVEL5:
                RendererPreference.setDefaultBeautySkin(0.7F);
                skinLevelFive.setImageResource(R.mipmap.filters_skin_sel);
                skinLevelFive.setTextColorResource(R.color.com_bg_white);
                break;
        }

        // The listener is called last, after the field, the preference and the button look are all
        // updated, and only when one is set.
        if (listener != null) {
            listener.onSkinLevelChanged(skinLevel);
        }
    }

    /**
     * This mirrors setSkinLevel but stores the level as an int from 0 to 5. Here the analytics
     * event is logged before the buttons are reset rather than after.
     */
    private void setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel toLevel) {
        if (faceShapeLevel == toLevel) {
            return;
        }

        faceShapeLevel = toLevel;

        AnalyticsEvents.logFaceLevelSelected(toLevel.ordinal());

        resetFaceShapeLevelViews();

        // Each case stores the level's number, for example FACE_LEVEL3 saves 3.
        // restoreFaceShapeLevel maps that integer back to the enum value and button.
        switch (toLevel) {
            case FACE_LEVEL0:
                RendererPreference.setDefaultBeautyShape(0);
                faceLevelNone.setTextColorResource(R.color.com_bg_white);
                faceLevelNone.setImageResource(R.mipmap.filters_skin_sel);
                break;
            case FACE_LEVEL1:
                RendererPreference.setDefaultBeautyShape(1);
                faceLevelOne.setImageResource(R.mipmap.filters_skin_sel);
                faceLevelOne.setTextColorResource(R.color.com_bg_white);
                break;
            case FACE_LEVEL2:
                RendererPreference.setDefaultBeautyShape(2);
                faceLevelTwo.setImageResource(R.mipmap.filters_skin_sel);
                faceLevelTwo.setTextColorResource(R.color.com_bg_white);
                break;
            case FACE_LEVEL3:
                RendererPreference.setDefaultBeautyShape(3);
                faceLevelThree.setImageResource(R.mipmap.filters_skin_sel);
                faceLevelThree.setTextColorResource(R.color.com_bg_white);
                break;
            case FACE_LEVEL4:
                RendererPreference.setDefaultBeautyShape(4);
                faceLevelFour.setImageResource(R.mipmap.filters_skin_sel);
                faceLevelFour.setTextColorResource(R.color.com_bg_white);
                break;
            case FACE_LEVEL5:
                RendererPreference.setDefaultBeautyShape(5);
                faceLevelFive.setImageResource(R.mipmap.filters_skin_sel);
                faceLevelFive.setTextColorResource(R.color.com_bg_white);
                break;
        }

        if (listener != null) {
            listener.onFaceShapeLevelChanged(faceShapeLevel);
        }
    }

    /**
     * This switches the visible panel. Exactly one of the filter list, skin row and face row is
     * VISIBLE and the other two GONE, and only the matching chooser icon stays selected.
     */
    private void setType(Type toType) {
        if (type == toType) {
            return;
        }

        type = toType;

        // Clearing all three icons first keeps the selected state from piling up when switching
        // between tabs.
        clearTypeSelection();

        switch (toType) {
            case filter:
                filtersListView.setVisibility(View.VISIBLE);
                skinBeautyLayout.setVisibility(View.GONE);
                faceShapeLayout.setVisibility(View.GONE);
                filterChooserImage.setSelected(true);
                break;
            case skin:
                filtersListView.setVisibility(View.GONE);
                faceShapeLayout.setVisibility(View.GONE);
                skinBeautyLayout.setVisibility(View.VISIBLE);
                skinBeautyChooserImage.setSelected(true);
                break;
            case faceShape:
                faceShapeLayout.setVisibility(View.VISIBLE);
                filtersListView.setVisibility(View.GONE);
                skinBeautyLayout.setVisibility(View.GONE);
                faceShapeChooserImage.setSelected(true);
                break;
        }
    }

    private void initViews() {
        // With this as the root, inflate attaches the layout's children to this LinearLayout and
        // returns this. So inflatedView is the panel itself, and every findViewById below searches
        // its subtree.
        inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.home_filters_chooser_layout, this);

        chooserRootView = (LinearLayout) inflatedView.findViewById(R.id.filters_chooser_root_view);
        skinBeautyLayout = (LinearLayout) inflatedView.findViewById(R.id.skin_beauty_layout);

        filterChooserImage = (ImageView) inflatedView.findViewById(R.id.filter_chooser_image);
        skinBeautyChooserImage = (ImageView) inflatedView.findViewById(R.id.skin_beauty_chooser_image);
        faceShapeChooserImage = (ImageView) inflatedView.findViewById(R.id.face_shape_chooser_image);

        filtersListView = (FiltersListView) inflatedView.findViewById(R.id.filter_list);

        // skin
        skinLevelNone=(CircleTextImageView)inflatedView.findViewById(R.id.skin_leve_none);
        skinLevelOne=(CircleTextImageView)inflatedView.findViewById(R.id.skin_leve_one);
        skinLevelTwo=(CircleTextImageView)inflatedView.findViewById(R.id.skin_leve_two);
        skinLevelThree=(CircleTextImageView)inflatedView.findViewById(R.id.skin_leve_three);
        skinLevelFour=(CircleTextImageView)inflatedView.findViewById(R.id.skin_leve_four);
        skinLevelFive=(CircleTextImageView)inflatedView.findViewById(R.id.skin_leve_five);

        // face shape
        faceShapeLayout = (LinearLayout) inflatedView.findViewById(R.id.face_shape_layout);
        faceLevelNone=(CircleTextImageView)inflatedView.findViewById(R.id.face_leve_none);
        faceLevelOne=(CircleTextImageView)inflatedView.findViewById(R.id.face_leve_one);
        faceLevelTwo=(CircleTextImageView)inflatedView.findViewById(R.id.face_leve_two);
        faceLevelThree=(CircleTextImageView)inflatedView.findViewById(R.id.face_leve_three);
        faceLevelFour=(CircleTextImageView)inflatedView.findViewById(R.id.face_leve_four);
        faceLevelFive=(CircleTextImageView)inflatedView.findViewById(R.id.face_leve_five);

        lastChildIndex = chooserRootView.getChildCount() - 1;

        // This is the starting tab state, matching the type field's default of filter. The skin
        // and face panels are hidden by the restore calls below.
        filterChooserImage.setSelected(true);

        // The filter is read back from the value onFilterSwitched persists, so a later filter
        // change survives recreation of the panel.
        imageFilterType = ImageFilterType.valueOf(RendererPreference.getDefaultFilter());

        Logger.logDebug("initIndex=" + ImageFilterType.getIndex(imageFilterType));

        // 记录美肤
        restoreSkinLevel();
        // 记录美型
        restoreFaceShapeLevel();

        // Listeners are bound last. The restore calls set the fields and button looks directly
        // instead of going through the setters, so startup logs nothing, rewrites no preference
        // and calls no listener (which is still null at this point).
        bindListeners();
    }

    private void bindListeners() {
        // The empty handler makes the panel clickable, so taps on its background are consumed here
        // instead of reaching views underneath.
        inflatedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 滤镜
        filtersListView.setOnFilterSwitchListener(new FiltersListView.
                OnFilterSwitchListener() {
            @Override
            public void onFilterSwitched(ImageFilterType type) {
                // FiltersListView may report the filter that is already active. This check skips
                // the preference write and the callback in that case.
                if (imageFilterType == type) {
                    return;
                }

                // The filter is saved as its ordinal, which is what initViews later reads back
                // through getDefaultFilter.
                RendererPreference.setDefaultFilter(type.ordinal());

                imageFilterType = type;

                if (listener != null) {
                    listener.onFilterChanged(imageFilterType);
                }
            }
        });

        // Each tab icon only calls setType. Tapping the tab already shown does nothing because of
        // setType's equality check.
        filterChooserImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(Type.filter);
            }
        });

        skinBeautyChooserImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(Type.skin);
            }
        });

        faceShapeChooserImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(Type.faceShape);
            }
        });

        // skin
        skinLevelNone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes one fixed enum value, tying the six skin views to SKIN_LEVEL0
                // through SKIN_LEVEL5 in order.
                setSkinLevel(BeautyCombineFilter.SkinLevel.SKIN_LEVEL0);
            }
        });

        skinLevelOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSkinLevel(BeautyCombineFilter.SkinLevel.SKIN_LEVEL1);
            }
        });

        skinLevelTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSkinLevel(BeautyCombineFilter.SkinLevel.SKIN_LEVEL2);
            }
        });

        skinLevelThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSkinLevel(BeautyCombineFilter.SkinLevel.SKIN_LEVEL3);
            }
        });

        skinLevelFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSkinLevel(BeautyCombineFilter.SkinLevel.SKIN_LEVEL4);
            }
        });

        skinLevelFive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSkinLevel(BeautyCombineFilter.SkinLevel.SKIN_LEVEL5);
            }
        });

        // face shape
        faceLevelNone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face-shape buttons follow the same pattern, mapping faceLevelNone to
                // faceLevelFive onto FACE_LEVEL0 to FACE_LEVEL5.
                setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL0);
            }
        });

        faceLevelOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL1);
            }
        });

        faceLevelTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL2);
            }
        });

        faceLevelThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL3);
            }
        });

        faceLevelFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL4);
            }
        });

        faceLevelFive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL5);
            }
        });
    }

    /**
     * This hides the skin panel and highlights the button whose intensity equals the stored value.
     * For example, a stored 0.5F selects SKIN_LEVEL3 and skinLevelThree. A value matching none of
     * the six literals leaves skinLevel at SKIN_LEVEL0 and gives no button the selected look.
     */
    private void restoreSkinLevel() {
        skinBeautyLayout.setVisibility(View.GONE);
        float beautySkinLevel = RendererPreference.getDefaultBeautySkin();
        if (beautySkinLevel == 0.0F) {
            skinLevel = BeautyCombineFilter.SkinLevel.SKIN_LEVEL0;
            skinLevelNone.setTextColorResource(R.color.com_bg_white);
            skinLevelNone.setImageResource(R.mipmap.filters_skin_sel);
        } else if (beautySkinLevel == 0.3F) {
            skinLevel = BeautyCombineFilter.SkinLevel.SKIN_LEVEL1;
            skinLevelOne.setTextColorResource(R.color.com_bg_white);
            skinLevelOne.setImageResource(R.mipmap.filters_skin_sel);
        } else if (beautySkinLevel == 0.4F) {
            skinLevel = BeautyCombineFilter.SkinLevel.SKIN_LEVEL2;
            skinLevelTwo.setTextColorResource(R.color.com_bg_white);
            skinLevelTwo.setImageResource(R.mipmap.filters_skin_sel);
        } else if (beautySkinLevel == 0.5F) {
            skinLevel = BeautyCombineFilter.SkinLevel.SKIN_LEVEL3;
            skinLevelThree.setTextColorResource(R.color.com_bg_white);
            skinLevelThree.setImageResource(R.mipmap.filters_skin_sel);
        } else if (beautySkinLevel == 0.6F) {
            skinLevel = BeautyCombineFilter.SkinLevel.SKIN_LEVEL4;
            skinLevelFour.setTextColorResource(R.color.com_bg_white);
            skinLevelFour.setImageResource(R.mipmap.filters_skin_sel);
        } else if (beautySkinLevel == 0.7F) {
            skinLevel = BeautyCombineFilter.SkinLevel.SKIN_LEVEL5;
            skinLevelFive.setTextColorResource(R.color.com_bg_white);
            skinLevelFive.setImageResource(R.mipmap.filters_skin_sel);
        }
    }

    /**
     * This works the same way for face shape using integers: a stored 2 selects FACE_LEVEL2 and
     * faceLevelTwo. A value outside 0 to 5 keeps FACE_LEVEL0 and marks no button.
     */
    private void restoreFaceShapeLevel() {
        faceShapeLayout.setVisibility(View.GONE);
        int faceShapeLevelValue = RendererPreference.getDefaultBeautyShape();
        if (faceShapeLevelValue == 0) {
            faceShapeLevel= BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL0;
            faceLevelNone.setTextColorResource(R.color.com_bg_white);
            faceLevelNone.setImageResource(R.mipmap.filters_skin_sel);
        } else if (faceShapeLevelValue == 1) {
            faceShapeLevel= BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL1;
            faceLevelOne.setTextColorResource(R.color.com_bg_white);
            faceLevelOne.setImageResource(R.mipmap.filters_skin_sel);
        } else if (faceShapeLevelValue == 2) {
            faceShapeLevel= BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL2;
            faceLevelTwo.setTextColorResource(R.color.com_bg_white);
            faceLevelTwo.setImageResource(R.mipmap.filters_skin_sel);
        } else if (faceShapeLevelValue == 3) {
            faceShapeLevel= BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL3;
            faceLevelThree.setTextColorResource(R.color.com_bg_white);
            faceLevelThree.setImageResource(R.mipmap.filters_skin_sel);
        } else if (faceShapeLevelValue == 4) {
            faceShapeLevel= BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL4;
            faceLevelFour.setTextColorResource(R.color.com_bg_white);
            faceLevelFour.setImageResource(R.mipmap.filters_skin_sel);
        } else if (faceShapeLevelValue == 5) {
            faceShapeLevel= BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL5;
            faceLevelFive.setTextColorResource(R.color.com_bg_white);
            faceLevelFive.setImageResource(R.mipmap.filters_skin_sel);
        }
    }

    /**
     * This unselects all three tab icons so setType can then select only the new one.
     */
    private void clearTypeSelection() {
        filterChooserImage.setSelected(false);
        skinBeautyChooserImage.setSelected(false);
        faceShapeChooserImage.setSelected(false);
    }

    // 美肤
    private void resetSkinLevelViews () {
        // The empty mipmap and skin_level_text colour are the unselected look. setSkinLevel
        // applies filters_skin_sel and white text to the chosen button right after this.
        skinLevelNone.setImageResource(R.mipmap.empty);
        skinLevelOne.setImageResource(R.mipmap.empty);
        skinLevelTwo.setImageResource(R.mipmap.empty);
        skinLevelThree.setImageResource(R.mipmap.empty);
        skinLevelFour.setImageResource(R.mipmap.empty);
        skinLevelFive.setImageResource(R.mipmap.empty);

        skinLevelNone.setTextColorResource(R.color.skin_level_text);
        skinLevelOne.setTextColorResource(R.color.skin_level_text);
        skinLevelTwo.setTextColorResource(R.color.skin_level_text);
        skinLevelThree.setTextColorResource(R.color.skin_level_text);
        skinLevelFour.setTextColorResource(R.color.skin_level_text);
        skinLevelFive.setTextColorResource(R.color.skin_level_text);
    }

    // 美型
    private void resetFaceShapeLevelViews () {
        // The face buttons share the skin buttons' selected and unselected resources, so both rows
        // look the same.
        faceLevelNone.setImageResource(R.mipmap.empty);
        faceLevelOne.setImageResource(R.mipmap.empty);
        faceLevelTwo.setImageResource(R.mipmap.empty);
        faceLevelThree.setImageResource(R.mipmap.empty);
        faceLevelFour.setImageResource(R.mipmap.empty);
        faceLevelFive.setImageResource(R.mipmap.empty);

        faceLevelNone.setTextColorResource(R.color.skin_level_text);
        faceLevelOne.setTextColorResource(R.color.skin_level_text);
        faceLevelTwo.setTextColorResource(R.color.skin_level_text);
        faceLevelThree.setTextColorResource(R.color.skin_level_text);
        faceLevelFour.setTextColorResource(R.color.skin_level_text);
        faceLevelFive.setTextColorResource(R.color.skin_level_text);
    }

    /**
     * This slides the panel up from one panel height below its place to its laid-out position over
     * 200 ms. The translation is fixed from getHeight() when the animation is first built.
     * onMeasure's first pass hides the panel rather than removing it, so by then a height is
     * normally available. A height of 0 at that moment would make the animation travel zero
     * distance for good.
     */
    public void show() {
        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(0, 0,
                    getHeight(), 0);

            showAnimation.setDuration(200);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is set when the animation starts, so the panel becomes visible as
                    // it begins sliding in.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        startAnimation(showAnimation);

        // Raising the panel in its parent's drawing order keeps it above sibling views while it is
        // shown.
        bringToFront();
    }

    /**
     * This is the reverse of show(): the panel slides down by its height over 200 ms. It becomes
     * INVISIBLE only when the animation ends, so it stays visible while sliding out.
     */
    public void hide() {
        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(0, 0,
                    0, getHeight());

            hideAnimation.setDuration(200);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the panel laid out, so its height stays
                    // available for the next show().
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        startAnimation(hideAnimation);
    }

    /**
     * This forwards cleanup to the filter list, which holds the panel's only release logic.
     */
    public void release() {
        filtersListView.release();
    }

    /**
     * The view stays VISIBLE through its first measure pass so that it gets real dimensions. It is
     * then made INVISIBLE once, and the measured flag stops later passes from hiding it again
     * after show().
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!measured) {
            measured = true;
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Only one listener is kept, and a new call replaces the old one. Null is allowed because
     * every callback site checks for it.
     */
    public void setListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * These are the three tabs that setType switches between. Each maps to one panel and one
     * chooser icon.
     */
    public enum Type {
        filter,
        skin,
        faceShape,
    }

    /**
     * These callbacks fire only on real changes, after the new value has been saved to
     * RendererPreference.
     */
    public interface OnFilterChangeListener {
        void onSkinLevelChanged(BeautyCombineFilter.SkinLevel level);

        void onFaceShapeLevelChanged(BeautyFaceShapeFilter.FaceShapeLevel level);

        void onFilterChanged(ImageFilterType type);
    }
}
