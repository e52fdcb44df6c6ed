// Stand-in for haibin CalendarView (com.haibin.calendarview): a month grid that picks a date.
// It shows one month at a time, weeks starting on Sunday, within the range set (days outside it
// are greyed and can't be picked); tapping a day selects it, and moving to another month tells
// the month listener.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CalendarView extends View {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final Calendar today;
    private Calendar min = new Calendar(1971, 1, 1);
    private Calendar max = new Calendar(2055, 12, 31);
    private int shownYear, shownMonth;
    private Calendar selected;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurYear() { return today.getYear(); }

    public int getCurMonth() { return today.getMonth(); }

    public int getCurDay() { return today.getDay(); }

    public Calendar getSelectedCalendar() { return selected; }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { selectListener = listener; }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) { monthChangeListener = listener; }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        min = new Calendar(minYear, minYearMonth, minYearDay);
        max = new Calendar(maxYear, maxYearMonth, maxYearDay);
        if (selected != null && !isInRange(selected)) selected = null;
        showMonth(shownYear, shownMonth);
    }

    public boolean isInRange(Calendar calendar) {
        return calendar.key() >= min.key() && calendar.key() <= max.key();
    }

    public void scrollToCurrent(boolean smoothScroll) {
        scrollToCalendar(today.getYear(), today.getMonth(), today.getDay());
    }

    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar(year, month, day);
        if (!isInRange(calendar)) return;
        showMonth(year, month);
        select(calendar, false);
    }

    /**
     * smoothScroll is ignored here, as in scrollToNext and scrollToCurrent: the month changes at
     * once, while the library animates its month pager when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        showMonth(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonth(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth == 12 ? 1 : shownMonth + 1);
    }

    /** Shows the month if any of it is in range; tells the month listener when the month changes. */
    private void showMonth(int year, int month) {
        int key = year * 100 + month;
        if (key < min.getYear() * 100 + min.getMonth()) {
            year = min.getYear();
            month = min.getMonth();
        } else if (key > max.getYear() * 100 + max.getMonth()) {
            year = max.getYear();
            month = max.getMonth();
        }
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        invalidate();
        if (changed && monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }

    private void select(Calendar calendar, boolean isClick) {
        if (!isInRange(calendar)) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(calendar);
            return;
        }
        selected = calendar;
        invalidate();
        if (selectListener != null) selectListener.onCalendarSelect(calendar, isClick);
    }

    private int firstColumn() {
        return new Calendar(shownYear, shownMonth, 1).getWeek();
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 6f;
        paint.setTextSize(cellH * 0.4f);
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = firstColumn() + day - 1;
            float cx = (cell % 7 + 0.5f) * cellW;
            float cy = (cell / 7 + 0.5f) * cellH;
            Calendar calendar = new Calendar(shownYear, shownMonth, day);
            boolean isSelected = selected != null && selected.key() == calendar.key();
            if (isSelected) {
                paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : isInRange(calendar) ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(String.valueOf(day), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap on a day is handled. Unlike the library's swiping month pager, this view
        // changes month only through the scrollTo calls.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int cell = (int) (event.getY() / (getHeight() / 6f)) * 7 + (int) (event.getX() / (getWidth() / 7f));
            int day = cell - firstColumn() + 1;
            if (day >= 1 && day <= daysInMonth()) select(new Calendar(shownYear, shownMonth, day), true);
        }
        return true;
    }
}
