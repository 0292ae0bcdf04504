/*
 * Describes one animation layer of a sticker: its kind, image or model name, placement, scale,
 * lighting, and the facial triggers that start or switch it. Image names become file names by
 * appending a frame index and ".png", or ".obj" for 3D models. The constants fall into groups:
 * animation kinds, scene modes, repeat and fill behaviour, trigger conditions and anchor
 * positions. type, condition, switchCondition and fillType all default to 0, which is the first
 * value in each of their groups.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

/**
 * Description : 贴纸中使用到的动画相关信息
 */
public class AnimationInfo extends BaseType {

    /**
     * 0 is the default for type.
     */
    public final static int TYPE_ANIM_MASK = 0;

    /**
     * -------------------------------------------------------------
     * =========================  场景动画  =========================
     * -------------------------------------------------------------
     */

    public final static int TYPE_ANIM_SCENE = 1;  // 场景动画
    public static final int TYPE_ANIM_POINT = 2; // 关键点动画
    public static final int TYPE_ANIM_FRAME = 3; // 图片序列类型动画
    public static final int TYPE_ANIM_3D = 4;// 可动态加载的3D贴纸
    public static final int TYPE_ANIM_SWAP_TWO_FACE = 5;// 换脸

    public final static int TYPE_ANIM_CLONE_FACE = 6; //正脸贴纸

    public final static int ANIM_SCENE_WH = 0;
    public final static int ANIM_SCENE_W = 1;
    public final static int ANIM_SCENE_H = 2;

    public String   animID;
    public String   imageName;
    public int      imageCount = 0;
    public int      position = 0;
    public int      groupID;

    public int      coordinateX = 0;
    public int      coordinateY = 0;

    public int      displayMode = 0;
    public float    scale = 1.0f;
    public float    scaleA = 1.0f;
    public int      animationObjectAtIndex = 0;

    /**
     *  - 获取不带帧数的图片名称 全名请使用getImagePathByIndex(index)
     * @return 图片名称
     */
    public String getDiffuseImagePath(){
        // For example, imageName "star" gives "star.png".
        return imageName + ".png";
    }

    /**
     *  - 获取带帧数的图片名称
     * @param index 帧数
     * @return 图片名称
     */
    public String getImagePathByIndex(int index){
        // The index is appended without padding, so imageName "star" with index 12 gives
        // "star12.png".
        return imageName + index + ".png";
    }

    /**
     *  - 获取3D模型路径
     * @return 路径
     */
    public String getModelPath(){
        // ".obj" is added only when it is missing, so both "cube" and "cube.obj" give "cube.obj".
        return ( !imageName.endsWith(".obj") ? imageName + ".obj" : imageName );
    }

    /**
     * Light settings, each held in a plain value class from this package.
     */
    public DiffuseLight diffuseLight;
    public SpecularLight specularLight;
    public AmbientLight ambientLight;


    /**
     * -------------------------------------------------------------
     * =========================  转场动画  =========================
     * -------------------------------------------------------------
     */

    // 动画重复播放次数 -1表示一直循环
    public final static int ANIM_REPEAT_0 = 0;
    public final static int ANIM_REPEAT = -1;

    // 动画结束后停留位置
    public final static int FILL_TYPE_NONE = 0;     // 停留在初始位置
    public final static int FILL_TYPE_BEFORE = 1;   // 停留在动画开始前位置
    public final static int FILL_TYPE_AFTER = 2;    // 停留在动画结束位置

    public final static int ANIM_CONDITION_ALWAYS = 0; // 比如第一帧和第二帧 就一种动画无论是什么状态都会进行切换
    public final static int ANIM_CONDITION_OPEN_MOUTH = 1; // 嘴巴张开才进行切换
    public final static int ANIM_CONDITION_OPEN_EYES = 2; // 眼睛张开，才进行切换
    public final static int ANIM_CONDITION_EYES_BLINKING = 3; // 眨眼，才进行切换

    public final static int ANIM_CONDITION_HEAD_RAISED = 4; //  抬头，才进行切换
    public final static int ANIM_CONDITION_HEAD_NOD = 5; //  点头，才进行切换
    public final static int ANIM_CONDITION_HEAD_TURN_LEFT = 6; // 向左转头，才进行切换
    public final static int ANIM_CONDITION_HEAD_TURN_RIGHT = 7; // 向右转头，才进行切换
    public final static int ANIM_CONDITION_LIFT_EYE_BROW = 8; // 挑眉切换
    public final static int ANIM_CONDITION_HEAD_SHAKE = 9; // 摇头

    // 动画播放条件：
    public int condition = ANIM_CONDITION_ALWAYS;

    /**
     * These reuse the condition numbering for 0 to 7 and for 9, but 8 means eyebrow lift for
     * condition and face detected for switchCondition, so constants from one group cannot stand in
     * for the other.
     */
    public final static int ANIM_SWITCH_CONDITION_ALWAYS = 0; // 比如第一帧和第二帧 就一种动画无论是什么状态都会进行切换
    public final static int ANIM_SWITCH_CONDITION_OPEN_MOUTH = 1; // 嘴巴张开才进行切换
    public final static int ANIM_SWITCH_CONDITION_OPEN_EYES = 2; // 眼睛张开，才进行切换
    public final static int ANIM_SWITCH_CONDITION_EYES_BLINKING = 3; // 眨眼，才进行切换

    public final static int ANIM_SWITCH_CONDITION_HEAD_RAISED = 4; //  抬头，才进行切换
    public final static int ANIM_SWITCH_CONDITION_HEAD_NOD = 5; //  点头，才进行切换
    public final static int ANIM_SWITCH_CONDITION_HEAD_TURN_LEFT = 6; // 向左转头，才进行切换
    public final static int ANIM_SWITCH_CONDITION_HEAD_TURN_RIGHT = 7; // 向右转头，才进行切换
    public final static int ANIM_SWITCH_CONDITION_FACE_DETECTED = 8; // 进入 出去 切换
    public final static int ANIM_SWITCH_CONDITION_HEAD_SHAKE = 9; // 摇头

    public int switchCondition = ANIM_SWITCH_CONDITION_ALWAYS;

    public int faceIndex=-1; // 在那张脸上贴图

    public int type = TYPE_ANIM_MASK;
    public int pointIndex = 0;
    /**
     * Defaults to 1, which is neither ANIM_REPEAT_0 nor ANIM_REPEAT.
     */
    public int repeatCount = 1;
    public int fillType = 0;

    /**
     * The numbers do not follow reading order: RIGHT_TOP is 6 and LEFT_BOTTOM is 7, so compare
     * against the named constants rather than doing arithmetic on them.
     */
    public final static int CENTER = 0; // Default
    public final static int BOTTOM = 1;// middle,bottom.
    public final static int TOP = 2;// middle,top
    public final static int LEFT = 3;// left,middle
    public final static int RIGHT = 4;// right,middle.
    public final static int LEFT_TOP = 5;
    public final static int LEFT_BOTTOM = 7;
    public final static int RIGHT_TOP = 6;
    public final static int RIGHT_BOTTOM = 8;

}
