/*
 * Static helpers for a 106-point face landmark array. They convert raw float pairs or STPoint
 * arrays into PointF arrays, optionally renumbered left to right through reverseIndex, and derive
 * displaced copies of points 33 to 43. shiftPoint moves one landmark by a fixed per-landmark
 * offset scaled by level. shiftContour builds an 11-point contour with the same offsets, in the
 * order 33 to 37, then a point built from 37 and 43, then 38 to 42. mapIndex maps extended indices
 * 106 to 116 onto that same order, and the shared useStandardOrder flag decides how conversions
 * place each point.
 */
package com.cynotro.facear.tracker;

import android.graphics.PointF;

import com.sensetime.stmobile.model.STPoint;

/**
 * 106点工具类
 */

public class FacePointUtil {

    /**
     * Global switch read on every fromFloatArray and fromStPoints call. When true, input point i
     * is stored at reverseIndex(i), so flipping it changes the indexing of all later conversions.
     */
    public static boolean useStandardOrder = true;

    /**
     * 获取平移后的点
     *
     * @param points    标准眉毛位置
     * @param landmark  平移点索引
     * @param direction 平移方向
     * @param level     平移等级
     * @param pitch     人脸位置
     * @return 平移后的点
     */
    public static PointF shiftPoint(PointF[] points, int landmark, int direction, float level, float pitch) {
        // Starts at (0,0) and is returned unchanged for any landmark outside 33 to 43.
        PointF point = new PointF();

        // k only matters for landmark 43. That point is pushed along the line from a reference
        // point through itself, ending k - 1 times that distance beyond it. A pitch below -5 uses
        // the smaller factor 2.
        float k = 2.55f;
        if (pitch < -5) {
            k = 2.f;
        }

        // Direction 0 adds the offset to x, direction 2 subtracts it from x, and any other value
        // subtracts it from y. Offsets are paired symmetrically: 33 and 42 both use 35, and 37 and
        // 38 both use 70. Example: landmark 36 at x 200 with level 0.5 and direction 0 gives x
        // 228.5.
        if (direction == 0) {
            switch (landmark) {
                case 33:
                case 42:
                    point.set(points[landmark].x + 35 * level, points[landmark].y);
                    break;

                case 34:
                case 41:
                    point.set(points[landmark].x + 37 * level, points[landmark].y);
                    break;

                case 35:
                case 40:
                    point.set(points[landmark].x + 47 * level, points[landmark].y);
                    break;

                case 36:
                case 39:
                    point.set(points[landmark].x + 57 * level, points[landmark].y);
                    break;

                case 37:
                case 38:
                    point.set(points[landmark].x + 70 * level, points[landmark].y);
                    break;

                // The result does not depend on direction. With point 43 at (100,100), point 46 at
                // (100,120) and k 2.55, y = 255 - 1.55 * 120 = 69, giving (100,69).
                case 43:
                    // Below pitch -5 the reference point switches from 46 to 49, and k is 2
                    // instead of 2.55.
                    if (pitch < -5) {
                        point.set(points[landmark].x * k - points[49].x * (k - 1f),
                                points[landmark].y * k - (k - 1f) * points[49].y);
                    } else {
                        point.set(points[landmark].x * k - points[46].x * (k - 1f),
                                points[landmark].y * k - (k - 1f) * points[46].y);
                    }
                    break;

                default:
                    break;
            }
        } else if (direction == 2) {
            switch (landmark) {
                case 33:
                case 42:
                    point.set(points[landmark].x - 35 * level, points[landmark].y);
                    break;

                case 34:
                case 41:
                    point.set(points[landmark].x - 37 * level, points[landmark].y);
                    break;

                case 35:
                case 40:
                    point.set(points[landmark].x - 47 * level, points[landmark].y);
                    break;

                case 36:
                case 39:
                    point.set(points[landmark].x - 57 * level, points[landmark].y);
                    break;

                case 37:
                case 38:
                    point.set(points[landmark].x - 70 * level, points[landmark].y);
                    break;

                case 43:
                    if (pitch < -5) {
                        point.set(points[landmark].x * k - points[49].x * (k - 1f),
                                points[landmark].y * k - (k - 1f) * points[49].y);
                    } else {
                        point.set(points[landmark].x * k - points[46].x * (k - 1f),
                                points[landmark].y * k - (k - 1f) * points[46].y);
                    }
                    break;

                default:
                    break;
            }
        } else {
            switch (landmark) {
                case 33:
                case 42:
                    point.set(points[landmark].x, points[landmark].y - 35 * level);
                    break;

                case 34:
                case 41:
                    point.set(points[landmark].x, points[landmark].y - 37 * level);
                    break;

                case 35:
                case 40:
                    point.set(points[landmark].x, points[landmark].y - 47 * level);
                    break;

                case 36:
                case 39:
                    point.set(points[landmark].x, points[landmark].y - 57 * level);
                    break;

                case 37:
                case 38:
                    point.set(points[landmark].x, points[landmark].y - 70 * level);
                    break;

                case 43:
                    if (pitch < -5) {
                        point.set(points[landmark].x * k - points[49].x * (k - 1f),
                                points[landmark].y * k - (k - 1f) * points[49].y);
                    } else {
                        point.set(points[landmark].x * k - points[46].x * (k - 1f),
                                points[landmark].y * k - (k - 1f) * points[46].y);
                    }
                    break;

                default:
                    break;
            }
        }
        return point;
    }

    /**
     * 获取自定义眉毛位置
     *
     * @param eyeContour 标准眉毛位置
     * @param aPoints    人脸点位
     * @param scale      缩放比例
     * @param direction  平移方向
     */
    public static void shiftContour(PointF[] eyeContour, PointF[] aPoints, float scale, int direction) {
        PointF pointTmp;
        float x = 0;
        float y = 0;
        // Writes 11 new PointF objects into eyeContour[0..10], replacing its entries, so
        // eyeContour needs at least 11 slots and aPoints at least 44. Slots 0 to 4 and 6 to 10 use
        // the same offsets and directions as shiftPoint for landmarks 33 to 42, so both methods
        // agree on those points.
        for (int j = 0; j < 11; j++) {
            if (direction == 0) {
                if (j == 0) {
                    x = aPoints[33].x + 35 * scale;
                    y = aPoints[33].y;
                } else if (j == 1) {
                    x = aPoints[34].x + 37 * scale;
                    y = aPoints[34].y;
                } else if (j == 2) {
                    x = aPoints[35].x + 47 * scale;
                    y = aPoints[35].y;
                } else if (j == 3) {
                    x = aPoints[36].x + 57 * scale;
                    y = aPoints[36].y;
                } else if (j == 4) {
                    x = aPoints[37].x + 70 * scale;
                    y = aPoints[37].y;
                } else if (j == 5) {
                    // Slot 5 has no single source landmark. It takes x from point 37 pushed by 72
                    // * scale and y from point 43, unlike shiftPoint, which extrapolates 43 from a
                    // reference point.
                    x = aPoints[37].x + 72 * scale;
                    y = aPoints[43].y;
                } else if (j == 6) {
                    x = aPoints[38].x + 70 * scale;
                    y = aPoints[38].y;
                } else if (j == 7) {
                    x = aPoints[39].x + 57 * scale;
                    y = aPoints[39].y;
                } else if (j == 8) {
                    x = aPoints[40].x + 47 * scale;
                    y = aPoints[40].y;
                } else if (j == 9) {
                    x = aPoints[41].x + 37 * scale;
                    y = aPoints[41].y;
                } else {
                    x = aPoints[42].x + 35 * scale;
                    y = aPoints[42].y;
                }
            } else if (direction == 2) {
                if (j == 0) {
                    x = aPoints[33].x - 35 * scale;
                    y = aPoints[33].y;
                } else if (j == 1) {
                    x = aPoints[34].x - 37 * scale;
                    y = aPoints[34].y;
                } else if (j == 2) {
                    x = aPoints[35].x - 47 * scale;
                    y = aPoints[35].y;
                } else if (j == 3) {
                    x = aPoints[36].x - 57 * scale;
                    y = aPoints[36].y;
                } else if (j == 4) {
                    x = aPoints[37].x - 70 * scale;
                    y = aPoints[37].y;
                } else if (j == 5) {
                    x = aPoints[37].x - 72 * scale;
                    y = aPoints[43].y;
                } else if (j == 6) {
                    x = aPoints[38].x - 70 * scale;
                    y = aPoints[38].y;
                } else if (j == 7) {
                    x = aPoints[39].x - 57 * scale;
                    y = aPoints[39].y;
                } else if (j == 8) {
                    x = aPoints[40].x - 47 * scale;
                    y = aPoints[40].y;
                } else if (j == 9) {
                    x = aPoints[41].x - 37 * scale;
                    y = aPoints[41].y;
                } else {
                    x = aPoints[42].x - 35 * scale;
                    y = aPoints[42].y;
                }
            } else {
                if (j == 0) {
                    x = aPoints[33].x;
                    y = aPoints[33].y - 35 * scale;
                } else if (j == 1) {
                    x = aPoints[34].x;
                    y = aPoints[34].y - 37 * scale;
                } else if (j == 2) {
                    x = aPoints[35].x;
                    y = aPoints[35].y - 47 * scale;
                } else if (j == 3) {
                    x = aPoints[36].x;
                    y = aPoints[36].y - 57 * scale;
                } else if (j == 4) {
                    x = aPoints[37].x;
                    y = aPoints[37].y - 70 * scale;
                } else if (j == 5) {
                    // In the y-shift branch the roles swap: x comes from point 43, and y from
                    // point 37 minus 72 * scale.
                    x = aPoints[43].x;
                    y = aPoints[37].y - 72 * scale;
                } else if (j == 6) {
                    x = aPoints[38].x;
                    y = aPoints[38].y - 70 * scale;
                } else if (j == 7) {
                    x = aPoints[39].x;
                    y = aPoints[39].y - 57 * scale;
                } else if (j == 8) {
                    x = aPoints[40].x;
                    y = aPoints[40].y - 47 * scale;
                } else if (j == 9) {
                    x = aPoints[41].x;
                    y = aPoints[41].y - 37 * scale;
                } else {
                    x = aPoints[42].x;
                    y = aPoints[42].y - 35 * scale;
                }
            }
            pointTmp = new PointF(x, y);
            eyeContour[j] = pointTmp;
        }
    }

    /**
     * 从数组创建商汤点位数据
     *
     * @param floats 点像素坐标，顺序为x1, y1, x2, y2, ..., x106, y106
     * @return 商汤点位数据
     */
    public static PointF[] fromFloatArray(float[] floats) {
        // Reads 106 x,y pairs, so floats needs at least 212 entries. reverseIndex maps 0 to 105
        // one-to-one onto itself, so in either order every slot is filled exactly once. Example:
        // with the flag set, the pair at floats[0] and floats[1] becomes point 32.
        PointF[] pointFS = new PointF[106];
        for (int i = 0; i < 106; i++) {
            if (useStandardOrder) {
                pointFS[reverseIndex(i)] = new PointF();
                pointFS[reverseIndex(i)].x = floats[i * 2];
                pointFS[reverseIndex(i)].y = floats[i * 2 + 1];
            } else {
                pointFS[i] = new PointF();
                pointFS[i].x = floats[i * 2];
                pointFS[i].y = floats[i * 2 + 1];
            }
        }

        return pointFS;
    }

    /**
     * 将商汤 {@link STPoint} 类型的点集转换为 {@link PointF} 类型
     *
     * @param stPoints {@link STPoint} 类型的点，共 106 个
     * @return 坐标点数组，PointF类型
     */
    public static PointF[] fromStPoints(STPoint[] stPoints) {
        // Uses the same placement as fromFloatArray, reading one STPoint per landmark, so stPoints
        // needs at least 106 entries.
        PointF[] pointFS = new PointF[106];
        for (int i = 0; i < 106; i++) {
            if (useStandardOrder) {
                pointFS[reverseIndex(i)] = new PointF();
                pointFS[reverseIndex(i)].x = stPoints[i].getX();
                pointFS[reverseIndex(i)].y = stPoints[i].getY();
            } else {
                pointFS[i] = new PointF();
                pointFS[i].x = stPoints[i].getX();
                pointFS[i].y = stPoints[i].getY();
            }
        }

        return pointFS;
    }

    /**
     * 将106及以上的扩展点索引映射为对应的点索引，小于106的原样返回
     *
     * @param index 原始顺序
     * @return 映射后的顺序，无对应时为0
     */
    public static int mapIndex(int index) {
        // Indices below 106, including negative ones, are returned untouched.
        if (index < 106) {
            return index;
        }
        // Indices 106 to 116 follow the slot order of shiftContour, so 106 + j gives the landmark
        // behind slot j, with 111 standing for 43. Any index above 116 yields 0.
        switch (index) {
            case 106:
                return 33;
            case 107:
                return 34;
            case 108:
                return 35;
            case 109:
                return 36;
            case 110:
                return 37;
            case 111:
                return 43;
            case 112:
                return 38;
            case 113:
                return 39;
            case 114:
                return 40;
            case 115:
                return 41;
            case 116:
                return 42;
            default:
                return 0;
        }
    }

    /**
     * 左右镜像后的点索引
     */
    public static int reverseIndex(int index) {
        // Pairs each index with its mirror. Whole ranges are reversed in place, for example 0 with
        // 32, 33 with 42 and 106 with 116. The table below swaps fixed pairs such as 52 with 61
        // and 78 with 79, so applying the method twice returns the input. Negatives, 16, 43 to 46,
        // 102, 111 and anything above 116 map to themselves.
        if (index < 0) {
            return index;
        } else if (index <= 32) {
            return 32 - index;
        } else if (33 <= index && index <= 42) {
            return 42 - index + 33;
        } else if (47 <= index && index <= 51) {
            return 51 - index + 47;
        } else if (64 <= index && index <= 71) {
            return 71 - index + 64;
        } else if (84 <= index && index <= 90) {
            return 90 - index + 84;
        } else if (91 <= index && index <= 95) {
            return 95 - index + 91;
        } else if (96 <= index && index <= 100) {
            return 100 - index + 96;
        } else if (106 <= index && index <= 116) {
            return 116 - index + 106;
        } else {
            switch (index) {
                case 52:
                    return 61;
                case 53:
                    return 60;
                case 54:
                    return 59;
                case 55:
                    return 58;
                case 56:
                    return 63;
                case 57:
                    return 62;
                case 58:
                    return 55;
                case 59:
                    return 54;
                case 60:
                    return 53;
                case 61:
                    return 52;
                case 62:
                    return 57;
                case 63:
                    return 56;

                case 72:
                    return 75;
                case 73:
                    return 76;
                case 74:
                    return 77;
                case 75:
                    return 72;
                case 76:
                    return 73;
                case 77:
                    return 74;
                case 78:
                    return 79;
                case 79:
                    return 78;
                case 80:
                    return 81;
                case 81:
                    return 80;
                case 82:
                    return 83;
                case 83:
                    return 82;

                case 101:
                    return 103;
                case 103:
                    return 101;
                case 104:
                    return 105;
                case 105:
                    return 104;

                default:
                    return index;
            }
        }
    }
}
