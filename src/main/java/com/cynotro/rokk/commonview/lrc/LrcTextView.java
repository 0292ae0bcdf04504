/*
 * Draws one horizontally centred line of text, either plainly with the normal paint or, in lyric
 * mode, with a horizontal gradient whose first stop moves across the text to show sung progress.
 * updateLyric and setColorPosition feed state in. The Handler runs a self-posting refresh loop
 * that invalidates the view and advances colorPosition until the view is paused, reset, out of
 * lyric mode, or at the end of the last line. Pausing goes through MSG_PAUSE, which reports the
 * current progress to the OnLrcStateListener. Attaching restarts the loop and detaching clears
 * every queued message.
 */
package com.cynotro.rokk.commonview.lrc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.R;

public class LrcTextView extends View {

    private final String TAG = "LrcLineTextView";

    // config
    private Paint highlightPaint;
    private Paint normalPaint;
    int normalColor;
    int progressColor;
    int highlightColor;

    private float normalTextSize;
    private float highlightTextSize;
    private String text = "";

    private int[]   gradientColors;
    float[] gradientPositions;
    /**
     * True after updateLyric and false after setText; it picks gradient or plain drawing and gates
     * the refresh loop.
     */
    private boolean isLrcMode = false;
    /**
     * While true, the refresh loop redraws but does not advance, so a reset line stays at 0.
     */
    private boolean isReset = true;
    /**
     * Line duration; each refresh step adds 1/(duration/20) to colorPosition, and while it is 0
     * the loop posts nothing further.
     */
    private long duration = 0;
    /**
     * Fraction of the text width already coloured, used as the first gradient stop; the refresh
     * loop caps it at 1f.
     */
    private float colorPosition = 0;
    private float textWidth;
    private int   viewWidth;
    /**
     * curLine and lineCount decide whether reaching 1f ends the whole lyric: only when curLine is
     * lineCount - 1 does the loop set finished.
     */
    private int   curLine = 0;
    private int   lineCount = 0;
    /**
     * Once set, updateLyric no longer restarts lines or posts MSG_ADVANCE; no method of this class
     * clears it.
     */
    private boolean finished = false;
    private boolean paused = false;

    private OnLrcStateListener lrcStateListener;

    public LrcTextView(Context context) {
        this(context, null);
    }

    public LrcTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Attributes are read by index 0 to 4 of the Lrctext styleable: normal size, highlight
        // size, normal colour, highlight colour and progress colour, with 50 px sizes as defaults.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Lrctext);
        normalTextSize = typedArray.getDimension(0, 50);
        highlightTextSize = typedArray.getDimension(1, 50);
        normalColor = typedArray.getColor(2, 0xffffffff);
        highlightColor = typedArray.getColor(3, 0xffffff);
        progressColor = typedArray.getColor(4, 0xff00ffde);
        typedArray.recycle();
        // 初始化畫筆
        initPaints();
    }

    public void initPaints() {
        // 繪製高亮區域的畫筆
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setTextSize(highlightTextSize);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setTextAlign(Paint.Align.LEFT);

        // 繪製默認文本的畫筆
        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setTextSize(normalTextSize);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // onDraw rewrites the first stop from colorPosition on every frame, so these arrays must
        // exist before the first draw.
        gradientColors = new int[]{progressColor, highlightColor};
        gradientPositions = new float[]{colorPosition, 0};
    }

    /**
     * Jumps progress to the given fraction, then queues a pause and a refresh so the view freezes
     * there; the listener hears the new position only if it is above 0.
     */
    public void setColorPosition(float colorPosition) {
        this.colorPosition = colorPosition;
        sendPauseMessage();
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Takes a new lyric line and switches into lyric mode. Order matters: a finished-line restart
     * runs first, then isReset forces 0, and only when paused can the caller's colorPosition, if
     * above 0, replace the current one. Example: the previous line ended at 1f, not paused and not
     * finished, so progress restarts at 0 and MSG_ADVANCE starts the loop; if paused, MSG_PAUSE is
     * queued instead. A duration of 0 keeps the previous duration.
     */
    public void updateLyric(String string, long duration, int line, int lineCount, boolean isPause, float colorPosition, boolean isReset) {
        Logger.logWithTag(TAG, " mIsPause = " + paused + " mColorPosition2 = " + this.colorPosition + " colorPosition = " + colorPosition + " curLine = " + line +" mCurLine = " + curLine);
        text = string;
        isLrcMode = true;
        this.isReset = isReset;
        this.paused = isPause;
        this.curLine = line;
        this.lineCount = lineCount;
        curLine = line;
        if (duration != 0) {
            this.duration = duration;
        }
        if (!finished) {
            if (this.colorPosition >= 1f && !paused) {
                this.colorPosition = 0;
            }
        }

        if (isReset) {
            this.colorPosition = 0;
        }
        if (paused) {
            if (colorPosition > 0) {
                this.colorPosition = colorPosition;
            }
            sendPauseMessage();
        } else {
            if (!finished) {
                handler.sendEmptyMessage(MSG_ADVANCE);
            }
        }
    }

    /**
     * With reset, progress and duration return to zero before setText leaves lyric mode.
     */
    public void setTextAndReset(String text, boolean reset) {
        if (reset) {
            colorPosition = 0f;
            duration = 0;
        }
        setText(text);
    }

    /**
     * Only clears the flag and posts nothing, so advancing resumes on the next updateLyric, on
     * attach, or from a refresh already queued.
     */
    public void resume() {
        paused = false;
    }

    public void sendPauseMessage() {
        handler.sendEmptyMessage(MSG_PAUSE);
    }

    public void stop() {
    }

    private static final int MSG_ADVANCE  = 1;
    private static final int MSG_REFRESH  = 2;
    private static final int MSG_PAUSE    = 3;
    private static final int MSG_RESERVED = 4;

    /**
     * Each case removes its own pending messages first, so at most one refresh chain runs at a
     * time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADVANCE: { //前进
                    // Drops duplicate advance requests and hands over to the refresh step.
                    handler.removeMessages(MSG_ADVANCE);
                    handler.sendEmptyMessage(MSG_REFRESH);
                    break;
                }
                case MSG_REFRESH: { //刷新
                    // Removing queued refreshes before posting a new one keeps a single 10 ms
                    // chain even when several callers send MSG_REFRESH.
                    removeMessages(MSG_REFRESH);
                    invalidate();
                    // The redraw above still happens; only advancing stops while reset, paused or
                    // in plain mode.
                    if (isReset || paused || !isLrcMode) {
                        break;
                    }
                    // Keep going while this line is unfinished or more lines follow; at 1f on the
                    // last line the lyric is marked finished and duration is cleared.
                    if (colorPosition < 1f || curLine < lineCount - 1) {

                        if (duration != 0) {
                            // Steps per line: a duration of 2000 gives itor 100, so each refresh
                            // adds 0.01 and the line fills after 100 refreshes posted 10 ms apart.
                            int itor = (int) (duration / 20);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH, 10);
                            colorPosition += 1f / itor;
                            colorPosition = colorPosition > 1f ? 1f : colorPosition;
                        }
                    } else {
                        finished = true;
                        duration = 0;
                    }
                    break;
                }
                // Reports progress only when part of the line is coloured, then marks paused,
                // cancels pending work and posts one refresh that redraws and then stops at the
                // paused check.
                case MSG_PAUSE:
                    if (lrcStateListener != null ) {
                        if (colorPosition > 0) {
                            Logger.logWithTag(TAG, "pat Pause");
                            lrcStateListener.onPause(colorPosition);
                        }
                    }
                    paused = true;
                    removeMessages(MSG_REFRESH);
                    removeMessages(MSG_ADVANCE);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, 10);
                    break;
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            // Width comes from highlightPaint in both modes, so plain text is also centred by the
            // highlight metrics.
            textWidth = highlightPaint.measureText(text);
            // viewWidth stays 0 until onSizeChanged runs, which would push the start left of the
            // view.
            float textStartX = (viewWidth - textWidth) / 2;
            if (!isLrcMode) {
                // The baseline sits one text size below the top of the view.
                canvas.drawText(text, textStartX, normalTextSize, normalPaint);
            } else {
                gradientPositions[0] = colorPosition;
                // The gradient spans exactly the text's horizontal extent, so the stop at
                // colorPosition falls that fraction of the way along the text.
                LinearGradient linearGradient = new LinearGradient(textStartX, 0, textStartX + textWidth, 0, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
                highlightPaint.setShader(linearGradient);
                canvas.drawText(text, (viewWidth - textWidth) / 2, highlightTextSize, highlightPaint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is capped at the highlight size plus 8 px, e.g. 50 gives at most 58; the second
        // super call replaces the first result.
        int height = (int) highlightTextSize + 8;
        Log.e(TAG, "height = " + highlightTextSize);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop only for a lyric that is neither paused nor finished.
        if (isLrcMode && !paused && !finished) {
            handler.sendEmptyMessage(MSG_ADVANCE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears all queued messages so no refresh reaches a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setOnLrcStateListener(OnLrcStateListener listener) {
        this.lrcStateListener = listener;
    }

    public void setText(String text) {
        this. text = text;
        isLrcMode = false;
        invalidate();
    }

    /**
     * onPause receives the colorPosition fraction, which MSG_PAUSE passes only when it is above 0.
     */
    public interface OnLrcStateListener {
        void onPause(float cursor);
    }
}
