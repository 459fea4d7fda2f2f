/*
 * Lets the user draw a pattern across a 3 by 3 grid of dots. onTouchEvent maps each touch point,
 * batched historical points included, to a cell through hitCell. addCellAt then adds that cell
 * once, keeping the selected grid and the pattern list in step. Listener callbacks report the
 * start, each added cell, the finished pattern on touch-up, and clearing. onDraw reads the same
 * state to draw the joining lines, a line to the finger while drawing, and the dots, coloured by
 * displayMode. Sizes are worked out from the current width, height and padding on every call, so
 * nothing is cached across layouts.
 */
package com.galrero.pbmobile.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 手势密码视图：按下后划过的圆点依次连成图案，抬起时把图案交给 OnPatternListener。
 * 已选的点画成蓝色，DisplayMode.Wrong 时画成红色。
 */
public class PbLockPatternView extends View {

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** 一个点；每个位置只有一个实例，列表可直接比较。 */
    public static class Cell {
        /**
         * Filled once by the static block below, so of() always returns the shared instance; a row
         * or column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Cells in the order they were reached; never more than 9, because selected blocks repeats.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * Mirrors pattern for a constant-time repeat check; clearPattern resets both together.
     */
    private final boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True between touch-down and touch-up; only then does onDraw draw the line to the finger.
     */
    private boolean inProgress = false;
    /**
     * Latest touch point, used as the loose end of that line.
     */
    private float touchX = -1;
    private float touchY = -1;
    private OnPatternListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PbLockPatternView(Context context) {
        this(context, null);
    }

    public PbLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Line thickness in pixels for the joining lines; the filled dots ignore it.
        paint.setStrokeWidth(6);
    }

    /** 图案转成字符串：每个点为 row*3+column 的数字。 */
    public static String patternToString(List<Cell> pattern) {
        // Each cell becomes one digit from 0 to 8, so (0,0), (1,1), (2,2) gives "048"; null gives
        // an empty string.
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        listener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                selected[r][c] = false;
            }
        }
        // The mode resets here so that red from a wrong attempt does not carry into the next one.
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellWidth() {
        // Example: width 300 with 30 padding on each side gives 80 per cell.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // With 80-pixel cells and left padding 30, column 1 is centred at 30 + 80 + 40 = 150.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /** The cell whose inner circle holds (x, y), or null. */
    private Cell hitCell(float x, float y) {
        // The hit radius is 0.35 of the smaller cell side, larger than the drawn dot's 0.2; with
        // 80-pixel cells, a touch within 28 pixels counts while the dot is 16 pixels.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        // A dot already chosen is ignored, so crossing it twice adds it once; cells passed between
        // two hits are not filled in.
        if (cell != null && !selected[cell.row][cell.column]) {
            selected[cell.row][cell.column] = true;
            pattern.add(cell);
            if (listener != null) {
                // The live list is passed; it keeps growing and is emptied by clearPattern, so a
                // listener that keeps it must copy it.
                listener.onPatternCellAdded(pattern);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            // Returning false leaves the touch-down unconsumed, so no later events of that gesture
            // reach this view.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch throws away the previous pattern and reports it as cleared before
                // reporting the start.
                if (!pattern.isEmpty()) {
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                inProgress = true;
                displayMode = DisplayMode.Correct;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical samples are handled first, in time order, so a fast swipe over a dot
                // between two move events still selects it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // The lift-off point may land on a dot not yet reached.
                addCellAt(touchX, touchY);
                inProgress = false;
                // A touch that hit no dot ends without a detected callback.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(pattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One colour serves the lines and the chosen dots; it is red only in Wrong, and both
        // Correct and Animate draw blue.
        int lineColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1e, 0x90, 0xff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        // Dots are drawn after the lines, so they cover the line ends.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.2f;
        paint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                paint.setColor(selected[r][c] ? lineColor : Color.GRAY);
                canvas.drawCircle(centerX(c), centerY(r), radius, paint);
            }
        }
    }
}
