/*
 * Pans and pinch-zooms an image inside an ImageView by keeping a Matrix that is clamped before
 * each hand-off to the view. The image and view sizes feed setScreenSize, which computes the fit
 * scale used as the lower zoom limit; a size change can reset the matrix, and the limits are then
 * applied again. onTouch copies the view's current matrix on the first touch, turns one-finger
 * moves into translations and two-finger moves into scaling around the pinch midpoint, and after
 * each change calls updateImageMatrix, which clamps scale and position and applies the result. The
 * clamp keeps the vertical scale negative, so the image is drawn flipped vertically.
 */
package com.utility;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ScreenMatrixContoller implements View.OnTouchListener {
    String TAG = "ScreenMatrixContoller";

    /**
     * When true, onTouch returns false straight away. A null ImageView or unusedController sets
     * it; a non-null view or useController clears it.
     */
    private boolean bUnused = false;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int resourceWidth = 0;
    private int resourceHeight = 0;

    /**
     * Working matrix: copied from the view on each ACTION_DOWN, changed by gestures and size
     * changes, and written back to the view after clamping.
     */
    private Matrix matScreen = new Matrix(); // create matrix
    private ImageView ivScreen;// screen view

    /**
     * The smaller of the view-to-image width and height ratios, so the whole image fits at this
     * scale. It is the minimum zoom, and MAX_SCALE is the maximum.
     */
    private float fFitScale = 0.0f;
    private final float MAX_SCALE = 7.0f;

    /**
     * Scratch buffer for the nine matrix values, reused by every clamp instead of being allocated
     * per call.
     */
    private float[] arrayMatrix = new float[9];

    public enum ALIGN {
        CENTER(0), TOP(1);
        int num;

        ALIGN(int num) {
            this.num = num;
        }

        public int Int() {
            return num;
        }

        /**
         * Maps a stored number back to a constant; any number without a match, such as 5, gives
         * CENTER.
         */
        public static ALIGN define(int num) {
            for (ALIGN align : values()) {
                if (align.Int() == num)
                    return align;
            }
            return ALIGN.CENTER;
        }

        /**
         * Gives the constant's name for a known number, e.g. 1 gives "TOP", and otherwise the
         * number itself as text, e.g. 5 gives "5".
         */
        public static String convertString(int num) {
            String text = String.valueOf(num);
            for (ALIGN align : ALIGN.values()) {
                if (align.Int() == num) {
                    text = align.toString();
                    break;
                }
            }
            return text;

        }
    }

    private ALIGN align = ALIGN.CENTER;

    // touch work
    final long ONE_TOUCH_TIME = 200000000;// 0.2초

    enum MODE {
        NONE, DRAG, ZOOM,
    }

    private MODE touchMode = MODE.NONE;// init mode
    private PointF startTouchPoint = new PointF();
    private PointF movingTouchPoint = new PointF();
    private PointF centerPoint = new PointF();

    /**
     * Finger distance at the previous zoom step. Each move scales by the ratio of the new distance
     * to this value, then stores the new distance here.
     */
    private float oldDist = 1.0f;

    /**
     * Horizontal scale after the last clamp; drag distances are multiplied by it, so panning moves
     * further when zoomed in.
     */
    private float zoomScale = 1.0f;
    /**
     * System.nanoTime at the last ACTION_DOWN, set to zero when a second finger lands; ACTION_UP
     * compares the elapsed time with ONE_TOUCH_TIME.
     */
    private long oneTouchTime = 0;

    public ScreenMatrixContoller(ImageView ivScreen) {
        setImageView(ivScreen);
    }

    /**
     * Switches the view to matrix scaling so that setImageMatrix takes effect. A null view instead
     * puts the controller in unused mode and keeps any earlier view.
     */
    public void setImageView(ImageView v) {
        if (v != null) {
            ivScreen = v;
            ivScreen.setVisibility(View.VISIBLE);
            ivScreen.setScaleType(ImageView.ScaleType.MATRIX);// set scale
            bUnused = false;
        } else {
            bUnused = true;
            SB_DLog.w(TAG, "can't register null ImageView. matrixController set to unsused mode");
        }
    }

    public void setAlign(ALIGN align) {
        this.align = align;
    }

    public boolean resourceSizeChanged(int resourceWidth, int resourceHeight) {
        return resourceSizeChanged(resourceWidth, resourceHeight, true);
    }

    /**
     * Acts only when the width or height changes. With reset, the matrix is scaled by zero, which
     * zeroes its scale and translation; the clamp in updateImageMatrix then raises the scale to
     * fFitScale and recomputes the position, so the image appears fitted and aligned. Without
     * reset, the current zoom and position are kept and only clamped again to the new limits.
     */
    public boolean resourceSizeChanged(int iWidth, int iHeight, boolean reset) {
        SB_DLog.d(TAG, "ScreenMatrix::resourceSizeChanged - new " + iWidth + " / " + iHeight);
        SB_DLog.d(TAG, "ScreenMatrix::resourceSizeChanged - old " + resourceWidth + " / " + resourceHeight);
        if (resourceWidth != iWidth || resourceHeight != iHeight) {
            setScreenSize(iWidth, iHeight, viewWidth, viewHeight);

            if (reset)
                matScreen.postScale(0.0f, 0.0f);// matrix reset

            updateImageMatrix();
            return true;
        } else
            return false;
    }

    public boolean screenSizeChanged(int width, int height) {
        return screenSizeChanged(width, height, true);
    }

    public boolean screenSizeChanged(int width, int height, boolean resetMatrix) {
        // Reacts when the width or the height differs; an unchanged size returns false and leaves
        // the matrix untouched.
        if (viewWidth != width || viewHeight != height) {
            setScreenSize(resourceWidth, resourceHeight, width, height);
            // As in resourceSizeChanged, the zero scale lets the following clamp build a fitted,
            // aligned matrix for the new view size.
            if (resetMatrix)
                matScreen.postScale(0.0f, 0.0f);// matrix reset
            updateImageMatrix();
            return true;
        } else
            return false;
    }

    /**
     * Stores both sizes and sets fFitScale to the smaller ratio. For a 1080x1920 view and a
     * 640x480 image the ratios are 1.6875 and 4.0, so fFitScale is 1.6875 and the image fills the
     * width. A zero image width or height is replaced by the view size, which makes both ratios 1
     * for a non-zero view.
     */
    private void setScreenSize(int resourceWidth, int resourceHeight, int viewWidth, int viewHeight) {
        this.resourceWidth = resourceWidth;
        this.resourceHeight = resourceHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        SB_DLog.d(TAG, "resourceSize : " + this.resourceWidth + "/" + this.resourceHeight);
        if (this.resourceWidth == 0 || this.resourceHeight == 0) {
            // 해상도를 얻을 수 없어서 0이 되었다면 viewSize를 이용한다.
            SB_DLog.d(TAG, "screenSize is zero. fix equal to viewSize");
            this.resourceWidth = viewWidth;
            this.resourceHeight = viewHeight;
        }
        SB_DLog.d(TAG, "screenSize : " + this.viewWidth + "/" + this.viewHeight);

        // matching image size to screen
        // - width or height
        float fScaleX = (float) this.viewWidth / (float) this.resourceWidth;
        float fScaleY = (float) this.viewHeight / (float) this.resourceHeight;
        SB_DLog.d(TAG, "fitScaleX < fitScaleY : " + fScaleX + " < " + fScaleY);
        if (fScaleX < fScaleY) {
            fFitScale = fScaleX;
        } else {
            fFitScale = fScaleY;
        }
    }

    public void useController() {
        bUnused = false;
    }

    public void unusedController() {
        bUnused = true;
    }

    /**
     * Clamps the matrix in place. If either axis scale is above MAX_SCALE, both become 7;
     * otherwise, if either is below fFitScale, both become fFitScale; values in range are left as
     * they are. The vertical scale is treated as positive here and negated again before writing
     * back, and zoomScale is taken from the result.
     */
    private void modifyMatrixForLimitPosition(float screenWidth, float screenHeight, Matrix matrix) {
        // scaleX와 scaleY를 동일한 스케일로 적용될 수 있도록 값 보정
        matrix.getValues(arrayMatrix);

        arrayMatrix[Matrix.MSCALE_Y] = Math.abs(arrayMatrix[Matrix.MSCALE_Y]);
        if (arrayMatrix[Matrix.MSCALE_X] > MAX_SCALE || arrayMatrix[Matrix.MSCALE_Y] > MAX_SCALE) {
            arrayMatrix[Matrix.MSCALE_Y] = arrayMatrix[Matrix.MSCALE_X] = MAX_SCALE;
        } else if (arrayMatrix[Matrix.MSCALE_X] < fFitScale || arrayMatrix[Matrix.MSCALE_Y] < fFitScale) {
            arrayMatrix[Matrix.MSCALE_Y] = arrayMatrix[Matrix.MSCALE_X] = fFitScale;
        }

        // modify position
        float tmpValue = screenWidth - (resourceWidth * arrayMatrix[Matrix.MSCALE_X]);

        // A scaled image narrower than the view is centred: a 640-wide image at scale 1 in a 1080
        // view gives tmpValue 440 and MTRANS_X 220. For a wider image tmpValue is negative, and
        // MTRANS_X is kept between tmpValue and 0 so no gap shows at either side.
        if (tmpValue >= 0) {
            // modify position X
            arrayMatrix[Matrix.MTRANS_X] = (tmpValue / 2);
        } else if (arrayMatrix[Matrix.MTRANS_X] < tmpValue) {
            arrayMatrix[Matrix.MTRANS_X] = tmpValue;
        } else if (arrayMatrix[Matrix.MTRANS_X] >= 0) {
            arrayMatrix[Matrix.MTRANS_X] = 0;
        }

        tmpValue = (resourceHeight * arrayMatrix[Matrix.MSCALE_Y]);
        // When the scaled height fits, the image is aligned. With a 1000-pixel view and a
        // 600-pixel scaled height, CENTER sets MTRANS_Y to 800 so the image spans 200 to 800, and
        // TOP sets it to 600 so it spans 0 to 600.
        if (screenHeight - tmpValue >= 0) {
            // modify position Y
            // the image is drawn flipped vertically, so MTRANS_Y marks its bottom edge
            if (align == ALIGN.CENTER) {
                //center align
                arrayMatrix[Matrix.MTRANS_Y] = screenHeight - ((screenHeight - tmpValue) / 2);
            } else if (align == ALIGN.TOP) {
                //top align
                arrayMatrix[Matrix.MTRANS_Y] = screenHeight - (screenHeight - tmpValue);
            }

        } else if (arrayMatrix[Matrix.MTRANS_Y] > tmpValue) {
            // For a taller image the bottom edge is kept between screenHeight and the scaled
            // height, e.g. 1000 to 1500 for a 1500-pixel height, so the top edge stays between
            // -500 and 0 and the view stays covered.
            arrayMatrix[Matrix.MTRANS_Y] = tmpValue;
        } else if (arrayMatrix[Matrix.MTRANS_Y] <= screenHeight) {
            arrayMatrix[Matrix.MTRANS_Y] = screenHeight;
        }

        arrayMatrix[Matrix.MSCALE_Y] = -arrayMatrix[Matrix.MSCALE_Y];
        zoomScale = arrayMatrix[Matrix.MSCALE_X];

        SB_DLog.d(TAG, "matrix - posX : " + arrayMatrix[Matrix.MTRANS_X] + " / posY : " + arrayMatrix[Matrix.MTRANS_Y]);
        SB_DLog.d(TAG, "matrix - scaleX : " + arrayMatrix[Matrix.MSCALE_X] + " / scaleY : " + arrayMatrix[Matrix.MSCALE_Y]);

        matrix.setValues(arrayMatrix);
    }

    /**
     * Clamps matScreen to the current view size and applies it to the view; it expects ivScreen to
     * be non-null.
     */
    public void updateImageMatrix() {
        SB_DLog.d(TAG, "updateImageMatrix");

        modifyMatrixForLimitPosition(viewWidth, viewHeight, matScreen);

        ivScreen.setImageMatrix(matScreen);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if( bUnused == true )
            return false;

        // Masking drops the pointer index bits, so events for secondary fingers match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                SB_DLog.d(TAG, "Touch - ACTION_DOWN");
                // Each gesture starts from the matrix the view is showing, so changes applied
                // elsewhere carry over.
                matScreen.set(ivScreen.getImageMatrix());

                startTouchPoint.set(event.getX(), event.getY());
                movingTouchPoint.set(event.getX(), event.getY());

                touchMode = MODE.DRAG;
                oneTouchTime = System.nanoTime();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Ends dragging or zooming when any finger lifts; a finger still down has no
                // effect until the next ACTION_DOWN.
                touchMode = MODE.NONE;
                SB_DLog.d(TAG, "Touch - ACTION_UP");

                long dTime = System.nanoTime() - oneTouchTime;

                SB_DLog.d(TAG, "touch time check : " + dTime + " < " + ONE_TOUCH_TIME);
                // A quick release counts as a tap only if the finger moved less than 30 pixels in
                // total, e.g. dx 10 and dy 15 give 25. A tap returns true, and a quick release
                // with more movement returns false without clamping again.
                if (dTime < ONE_TOUCH_TIME) {

                    float dx = event.getX() - startTouchPoint.x;
                    float dy = event.getY() - startTouchPoint.y;

                    float distx = Math.abs(dx);
                    float disty = Math.abs(dy);
                    float moveDistance = distx + disty;
                    SB_DLog.d(TAG, "move up : " + moveDistance + " / x: " + distx + " y: " + disty);
                    if (moveDistance < 30) {
                        return true;
                    }
                    return false;
                }
                // a long touch falls through to re-apply the matrix limits

            case MotionEvent.ACTION_MOVE:
                SB_DLog.d(TAG, "Touch - ACTION_MOVE");

                // Moves by the finger's change since the last event times half the zoom scale: a
                // 20-pixel move at zoomScale 2 gives a 20-pixel shift.
                if (touchMode == MODE.DRAG) {
                    float dx = event.getX() - movingTouchPoint.x;
                    float dy = event.getY() - movingTouchPoint.y;

                    matScreen.postTranslate(dx * 0.5f * zoomScale, dy * 0.5f * zoomScale);
                    movingTouchPoint.set(event.getX(), event.getY());
                } else if (touchMode == MODE.ZOOM) {
                    // Reached only in ZOOM mode, which is entered with two pointers down and left
                    // on any pointer lift, so the pointer indexes read by calcDistance exist.
                    float newDist = calcDistance(event);

                    SB_DLog.d(TAG, "scr-newDist=" + newDist);
                    if (newDist > 10f) { // 나누기 연산을 사용하기 때문에 너무 작은 값으로 시작하면 이상치 발생
                        float scale = newDist / oldDist;
                        // Scales about the midpoint fixed at ACTION_POINTER_DOWN by the step
                        // ratio, e.g. a distance change from 200 to 220 gives 1.1; the clamp that
                        // follows keeps the result between fFitScale and MAX_SCALE.
                        matScreen.postScale(scale, scale, centerPoint.x, centerPoint.y);
                        oldDist = newDist;
                    }
                }

                // Every move, and any long touch that falls through from ACTION_UP with touchMode
                // already NONE, applies the limits again and updates the view.
                updateImageMatrix();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                SB_DLog.d(TAG, "Touch - ACTION_POINTER_DOWN");
                oneTouchTime = 0;// 시간을 0으로 설정
                // Zooming starts only if the fingers begin more than 10 pixels apart; otherwise
                // the mode stays as it was.
                oldDist = calcDistance(event);

                if (oldDist > 10f) {// 나누기 연산을 사용하기 때문에 너무 작은 값으로 시작하면 이상치 발생
                    calcCenter(centerPoint, event);
                    touchMode = MODE.ZOOM;
                }
                break;
        }

        // Every handled event except a tap returns false.
        return false;
    }

    /**
     * Euclidean distance between the first two pointers; the event must have at least two
     * pointers.
     */
    private float calcDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into the given point instead of allocating a
     * new one.
     */
    private void calcCenter(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }
}
