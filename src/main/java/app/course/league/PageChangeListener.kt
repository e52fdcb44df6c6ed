package app.course.league

import android.content.Context
import androidx.viewpager2.widget.ViewPager2
import com.baidu.mobstat.StatService

/** Logs each page of a league screen that the user turns to. */
class PageChangeListener(private val eventParamsMap: MutableMap<String, String>, private val context: Context) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        eventParamsMap.clear()
        eventParamsMap["页面"] = position.toString()
        StatService.onEvent(context, "HomeDataPage", "资料库-联赛页", 1, eventParamsMap)
    }
}
