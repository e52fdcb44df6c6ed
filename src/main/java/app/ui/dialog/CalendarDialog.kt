/*
 * Shows a month calendar in a dialog limited to roughly a month before or after today, depending
 * on isBackward, and hands the clicked day to listener when the confirm view is tapped. onCreate
 * sizes the window, wires the four buttons, fills the header texts from today, sets the selectable
 * range and optionally jumps to initialDate. The select and month-change callbacks then keep the
 * headers, selectedDate and the arrow visibility in step. yearMonthKey is set once from today and
 * is the reference that every later arrow decision compares against.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.evrobex.mitebex.R
import java.text.SimpleDateFormat

/**
 * 日历
 */
class CalendarDialog(context: Context, val isBackward: Boolean, val initialDate: String?) : Dialog(context, 2131886315) {
    /**
     * Called only from onSureClick; when null, confirming just closes the dialog.
     */
    var listener: DateSelectListener? = null
    /**
     * Set only when a day is actually clicked, so confirming before any click passes null to the
     * listener.
     */
    var selectedDate: Calendar? = null
    /**
     * Today's year and month as yyyyMM digits, e.g. March 2024 gives "202403". It holds "0" until
     * onCreate runs.
     */
    var yearMonthKey = "0"

    /**
     * Maps 0 (Sunday) through 6 (Saturday) to a one-character weekday name; any other value,
     * including null, gives an empty string.
     */
    fun weekName(integer: Int?): String {
        var weekName = ""
        when (integer) {
            0 -> weekName = "日"
            1 -> weekName = "一"
            2 -> weekName = "二"
            3 -> weekName = "三"
            4 -> weekName = "四"
            5 -> weekName = "五"
            6 -> weekName = "六"
        }
        return weekName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(2131493017)

        // 获取window的参数
        val dm = DisplayMetrics()
        // Sizes the dialog to 80% of the screen width, e.g. 1080 px gives 864 px.
        window!!.windowManager.defaultDisplay.getMetrics(dm)
        window!!.attributes.width = (dm.widthPixels * 0.8).toInt()



        findViewById<View>(R.id.tvSure)!!.setOnClickListener { onSureClick(it) }
        findViewById<View>(R.id.tvCancel)!!.setOnClickListener { onCancelClick(it) }
        findViewById<View>(R.id.ivLeft)!!.setOnClickListener { onPrevMonthClick(it) }
        findViewById<View>(R.id.ivRight)!!.setOnClickListener { onNextMonthClick(it) }


        // Today's date. It is used for the weekday here and then shifted by 31 days to find the
        // far end of the range.
        val calendar = java.util.Calendar.getInstance()
        val curYear = findViewById<CalendarView>(R.id.calendarView)!!.curYear
        val curMonth = findViewById<CalendarView>(R.id.calendarView)!!.curMonth
        val curDay = findViewById<CalendarView>(R.id.calendarView)!!.curDay
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 matches weekName.
        val dayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1
        // The zero pad keeps the integer order right. For example, 202403 < 202411, whereas an
        // unpadded "20243" would compare wrongly against "202411".
        yearMonthKey = if (curMonth < 10) {
            "$curYear" + "0$curMonth"
        } else {
            "$curYear$curMonth"
        }
        findViewById<TextView>(R.id.tvYear)!!.text = "$curYear" + "年"
        findViewById<TextView>(R.id.tvTime)!!.text =
                "" + curMonth + "月" + curDay + "日" + " 周" + weekName(dayOfWeek)
        findViewById<TextView>(R.id.tvYearMonth)!!.text = "${curYear}年${curMonth}月"

        // Backward mode allows days from 31 days ago up to today. The right arrow starts hidden
        // because today's month is the latest one allowed.
        if (isBackward) {
            // For example, 2024-03-15 is day 75, so 75 - 31 = 44 gives 2024-02-13. A result below
            // 1 rolls into the previous year because Calendar is lenient by default.
            calendar.set(java.util.Calendar.DAY_OF_YEAR, calendar.get(java.util.Calendar.DAY_OF_YEAR) - 31)
            val date = calendar.time
            // Formatting and splitting yields year, 1-based month and day as separate strings for
            // setRange.
            val dateString = SimpleDateFormat("yyyy-MM-dd").format(date)
            val split = dateString.split("-")
            findViewById<CalendarView>(R.id.calendarView)!!.setRange(split[0].toInt(), split[1].toInt(), split[2].toInt(), curYear, curMonth, curDay)
            val year = split[0]
            val month = split[1]

            findViewById<ImageView>(R.id.ivRight)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.ivLeft)!!.visibility = View.VISIBLE
        } else {
            // Forward mode allows days from today up to 31 days ahead, so only the right arrow
            // starts visible.
            calendar.set(java.util.Calendar.DAY_OF_YEAR, calendar.get(java.util.Calendar.DAY_OF_YEAR) + 31)
            val date = calendar.time
            val dateString = SimpleDateFormat("yyyy-MM-dd").format(date)
            val split = dateString.split("-")
            findViewById<CalendarView>(R.id.calendarView)!!.setRange(curYear, curMonth, curDay, split[0].toInt(), split[1].toInt(), split[2].toInt())
            val year = split[0]
            val month = split[1]
            findViewById<ImageView>(R.id.ivRight)!!.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivLeft)!!.visibility = View.GONE
        }

        // 不带动画地滚动到今天
        findViewById<CalendarView>(R.id.calendarView)!!.scrollToCurrent(false)
        // initialDate must have three dash-separated numeric parts, or toInt and the index lookups
        // throw. The headers show the parts as written, so "03" stays "03月".
        if (initialDate != null) {
            val split = initialDate.split("-")
            findViewById<CalendarView>(R.id.calendarView)!!.scrollToCalendar(split[0].toInt(), split[1].toInt(), split[2].toInt())
            findViewById<TextView>(R.id.tvYear)!!.text = split[0] + "年"
            // Day of week for the initial date, 0 for Sunday through 6 for Saturday. For example,
            // 2024-03-15 gives 5, which is "五", and 15 March 2024 was a Friday.
            val week = java.util.GregorianCalendar(split[0].toInt(), split[1].toInt() - 1, split[2].toInt())
                    .get(java.util.Calendar.DAY_OF_WEEK) - 1
            findViewById<TextView>(R.id.tvTime)!!.text = split[1] + "月" + split[2] + "日" + " 周" + weekName(week)
            findViewById<TextView>(R.id.tvYearMonth)!!.text = split[0] + "年" + split[1] + "月"

            // Year and month are compared together here. When they are equal, the arrow state set
            // above stays as it is.
            if (yearMonthKey.toInt() > split[0].toInt() * 100 + split[1].toInt()) {
                findViewById<ImageView>(R.id.ivRight)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivLeft)!!.visibility = View.GONE
            } else if (yearMonthKey.toInt() < split[0].toInt() * 100 + split[1].toInt()) {
                findViewById<ImageView>(R.id.ivRight)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.ivLeft)!!.visibility = View.VISIBLE
            }

        }


        // A click updates the year and date headers and selectedDate. Every non-null selection
        // updates the month header.
        findViewById<CalendarView>(R.id.calendarView)!!
            .setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
                // Selections outside the range set by setRange are ignored here.
                override fun onCalendarOutOfRange(calendar: Calendar) {

                }

                @SuppressLint("SetTextI18n")
                override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                    if (calendar != null) {
                        val month = if (calendar.month < 10) {
                            "" + calendar.month
                        } else {
                            "" + calendar.month
                        }
                        if (isClick) {
                            findViewById<TextView>(R.id.tvYear)!!.text = calendar.year.toString() + "年"
                            findViewById<TextView>(R.id.tvTime)!!.text =
                                    "" + calendar.month + "月" + calendar.day + "日" + " 周" + weekName(calendar.week)
                            val day = if (calendar.day < 10) {
                                "0" + calendar.day
                            } else {
                                "" + calendar.day
                            }
                            // Keeps the Calendar object passed in by the view; onSureClick
                            // forwards it unchanged.
                            selectedDate = calendar
                        }
                        findViewById<TextView>(R.id.tvYearMonth)!!.text =
                                calendar.year.toString() + "年" + calendar.month + "月"
                    }
                }
            })
        // Month changes, whether from the arrows or from swiping, go to onMonthChanged to refresh
        // the header and arrows.
        findViewById<CalendarView>(R.id.calendarView)!!
            .setOnMonthChangeListener { year, month -> onMonthChanged(year, month) }
    }

    /**
     * Sends whatever selectedDate holds, possibly null, and then closes through cancel.
     */
    private fun onSureClick(v: View) {
        listener?.onDateSelected(selectedDate)
        cancel()
    }

    private fun onCancelClick(v: View) {
        cancel()
    }

    /**
     * Steps to the neighbouring month, with no animation.
     */
    private fun onPrevMonthClick(v: View) {
        findViewById<CalendarView>(R.id.calendarView)!!.scrollToPre(false)
    }

    private fun onNextMonthClick(v: View) {
        findViewById<CalendarView>(R.id.calendarView)!!.scrollToNext(false)
    }

    @SuppressLint("SetTextI18n")
    private fun onMonthChanged(year: Int, month: Int) {
        findViewById<TextView>(R.id.tvYearMonth)!!.text = "$year" + "年$month" + "月"
        // Built the same way as yearMonthKey, so the integer comparison orders by year and then
        // month.
        val key = if (month < 10) {
            "$year" + "0$month"
        } else {
            "$year$month"
        }
        if (isBackward) {
            if (yearMonthKey!!.toInt() <= key.toInt()) {
                findViewById<ImageView>(R.id.ivRight)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.ivLeft)!!.visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivRight)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivLeft)!!.visibility = View.GONE
            }
        } else {
            if (yearMonthKey!!.toInt() >= key.toInt()) {
                findViewById<ImageView>(R.id.ivRight)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivLeft)!!.visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.ivRight)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.ivLeft)!!.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Receives the clicked day, or null if none was clicked.
     */
    interface DateSelectListener {
        fun onDateSelected(date: Calendar?)
    }
}
