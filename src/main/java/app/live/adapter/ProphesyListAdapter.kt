/*
 * Renders prophecy items in one of three layouts chosen by item type, with two, three or four
 * option containers. On each bind it builds fresh rounded backgrounds, computes the time left from
 * offTime and the server clock offset, and fills in the option texts. It then colors every
 * container: gold for the option the user picked, blue for all of them when betting is open and
 * nothing is picked, and gray otherwise. The option containers are registered as child click
 * views, so taps reach the adapter's child click listener. ProphesyMultiItem wraps each bean with
 * its layout type.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import app.live.util.LiveApi
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.ProphesyListBeanItem

class ProphesyListAdapter : BaseMultiItemQuickAdapter<ProphesyListAdapter.ProphesyMultiItem, BaseViewHolder>() {

    /**
     * Child click ids from all three layouts are registered together, so a listener has to check
     * which id was tapped.
     */
    init {
        addItemType(ProphesyMultiItem.TYPE_NORMAL, R.layout.item_prophesy_normal)
        addItemType(ProphesyMultiItem.TYPE_NORMAL_THREE, R.layout.item_prophesy_normal_three)
        addItemType(ProphesyMultiItem.TYPE_NORMAL_FOUR, R.layout.item_prophesy_normal_four)
        addChildClickViewIds(R.id.layout_prophesy_option_container, R.id.layout_prophesy_option_container_2,
            R.id.layout_three_prophesy_option_container,
            R.id.layout_four_prophesy_option_container, R.id.layout_four_prophesy_option_container_2
        )
    }

    /**
     * These colors serve the status label and the option texts: primary and dark blue while open,
     * grays when closed or not picked, and gold shades for the picked option.
     */
    private val colorPrimary = Color.parseColor("#4F90F9")

    private val colorTextGray = Color.parseColor("#999999")

    private val colorDarkBlue = Color.parseColor("#0048B9")

    private val colorDisabledGray = Color.parseColor("#C1C1C1")

    private val colorDarkGold = Color.parseColor("#9C6600")

    private val colorGold = Color.parseColor("#AC762C")

    override fun convert(holder: BaseViewHolder, multiItem: ProphesyMultiItem) {
        // New drawables are created on every bind. Within one row, the same instance is set on
        // several containers.
        val selectGold = GradientDrawable()
        selectGold.shape = GradientDrawable.RECTANGLE
        selectGold.cornerRadius = 10f + 0
        // Three equal stops give a solid fill despite the gradient settings.
        selectGold.colors = intArrayOf(
            Color.parseColor("#FFE8AD"),
            Color.parseColor("#FFE8AD"),
            Color.parseColor("#FFE8AD")
        )
        selectGold.gradientType = GradientDrawable.LINEAR_GRADIENT
        selectGold.orientation = GradientDrawable.Orientation.BOTTOM_TOP

        val selectBlue = GradientDrawable()
        selectBlue.shape = GradientDrawable.RECTANGLE
        selectBlue.cornerRadius = 10f + 0
        selectBlue.colors = intArrayOf(Color.parseColor("#EBEEFC"), Color.parseColor("#F4F7FF"))
        selectBlue.gradientType = GradientDrawable.LINEAR_GRADIENT
        selectBlue.orientation = GradientDrawable.Orientation.BOTTOM_TOP

        val grayBg = GradientDrawable()
        grayBg.shape = GradientDrawable.RECTANGLE
        grayBg.cornerRadius = 10f + 0
        grayBg.colors = intArrayOf(Color.parseColor("#F7F7F7"), Color.parseColor("#F7F7F7"))
        grayBg.gradientType = GradientDrawable.LINEAR_GRADIENT
        grayBg.orientation = GradientDrawable.Orientation.BOTTOM_TOP
        val item = multiItem.data
        val offTime = item.offTime ?: 0L
        val serverTimeOffset = LiveApi.serverTimeOffset
        val currentTimeMillis = System.currentTimeMillis()
        // Seconds until cut-off. offTime is in epoch seconds, and the local clock, corrected by
        // serverTimeOffset in milliseconds, is converted to seconds. Example: offTime 1000 and a
        // corrected time of 995000 ms give lastTime 5.
        val lastTime = offTime - ((currentTimeMillis + serverTimeOffset) / 1000)
        // Formats lastTime as HH:MM:SS and pads each part below 10 with a zero. Example: 3725
        // gives hour 1, then 125 / 60 = 2, then 5, so the result is 01:02:05. Hours above 99 keep
        // all their digits. A negative value gives the closed label instead.
        val leftTime =
            if (lastTime < 0) "已截止" else {
                var leftTime1 = ""
                // hour is reused for the minutes and then for the seconds.
                var hour = lastTime / 3600
                leftTime1 += if (hour < 10) "0$hour" + ":" else "$hour" + ":"
                hour = lastTime % 3600 / 60
                leftTime1 += if (hour < 10) "0$hour" + ":" else "$hour" + ":"
                hour = lastTime % 60
                leftTime1 += if (hour < 10) "0$hour" else "$hour"
                leftTime1
            }
        val layoutPrOptionContainerFirst = holder.getView<LinearLayout>(R.id.layout_prophesy_option_container)
        val layoutPrOptionContainerSecond = holder.getView<LinearLayout>(R.id.layout_prophesy_option_container_2)

        // A null optionData gives null here, but an empty list throws IndexOutOfBoundsException.
        var optionDataFirst = item.optionData?.get(0)

        // The second shared container takes index 1 for two or four options and the last option
        // for three. In the three-option layout, index 1 therefore goes to the extra container
        // filled below.
        var optionDataSecond = when (item.optionData?.size) {
            2 -> item.optionData?.get(1)
            3 -> item.optionData?.get(2)
            4 -> item.optionData?.get(1)
            else -> null
        }

        holder.setText(R.id.tv_title, item.title)

        holder.setText(R.id.tv_prophesy_option_content, optionDataFirst?.content)
        holder.setText(R.id.tv_prophesy_option_rate, optionDataFirst?.rate)
        holder.setText(R.id.tv_prophesy_option_content_2, optionDataSecond?.content)
        holder.setText(R.id.tv_prophesy_option_rate_2, optionDataSecond?.rate)

        // These branches read fixed indices. A three-type item needs at least two options and a
        // four-type item at least four, or get throws.
        if (multiItem.itemType == ProphesyMultiItem.TYPE_NORMAL_THREE) {
            val optionDataThree = item.optionData?.get(1)
            holder.setText(R.id.tv_three_prophesy_option_content, optionDataThree?.content)
            holder.setText(R.id.tv_three_prophesy_option_rate, optionDataThree?.rate)


        } else if (multiItem.itemType == ProphesyMultiItem.TYPE_NORMAL_FOUR) {
            // In the four-option layout, indices 0 and 1 fill the shared pair and indices 2 and 3
            // fill the extra pair.
            var optionData4 = item.optionData?.get(2)
            holder.setText(R.id.tv_four_prophesy_option_content, optionData4?.content)
            holder.setText(R.id.tv_four_prophesy_option_rate, optionData4?.rate)
            optionData4 = item.optionData?.get(3)
            holder.setText(R.id.tv_four_prophesy_option_content_2, optionData4?.content)
            holder.setText(R.id.tv_four_prophesy_option_rate_2, optionData4?.rate)

        }
        //不可投注状态
        if (item.yesNum != 0 || lastTime <= 0) {
            holder.setText(R.id.tv_prophesy_status_label, if (item.yesNum == -1) "流局" else "已截止")
            holder.setTextColor(R.id.tv_prophesy_status_label, colorTextGray)
            holder.setBackgroundColor(R.id.left_view, colorDisabledGray)
        } else {
            holder.setText(R.id.tv_prophesy_status_label, "截止时间 $leftTime")
            holder.setTextColor(R.id.tv_prophesy_status_label, colorPrimary)
            holder.setBackgroundColor(R.id.left_view, colorDarkBlue)
        }
        //是否已投注
        if ((item.optionNum ?: 0) > 0) {
            layoutPrOptionContainerFirst.background =
                if (item.optionNum == optionDataFirst?.num) selectGold else grayBg
            layoutPrOptionContainerSecond.background =
                if (item.optionNum == optionDataSecond?.num) selectGold else grayBg
            holder.setTextColor(
                R.id.tv_prophesy_option_content,
                if (item.optionNum == optionDataFirst?.num) colorDarkGold else colorTextGray
            )
            holder.setTextColor(
                R.id.tv_prophesy_option_rate,
                if (item.optionNum == optionDataFirst?.num) colorGold else colorTextGray
            )
            holder.setTextColor(
                R.id.tv_prophesy_option_content_2,
                if (item.optionNum == optionDataSecond?.num) colorDarkGold else colorTextGray
            )
            holder.setTextColor(
                R.id.tv_prophesy_option_rate_2,
                if (item.optionNum == optionDataSecond?.num) colorGold else colorTextGray
            )
            // The extra containers follow the same gold-or-gray rule and look up their options by
            // the same indices used when their texts were filled.
            if (multiItem.itemType == ProphesyMultiItem.TYPE_NORMAL_THREE) {

                val layoutOption2 = holder.getView<LinearLayout>(R.id.layout_three_prophesy_option_container)
                val optionContent2 = item.optionData?.get(1)
                layoutOption2.background =
                    if (item.optionNum == optionContent2?.num) selectGold else grayBg
                holder.setTextColor(
                    R.id.tv_three_prophesy_option_content,
                    if (item.optionNum == optionContent2?.num) colorDarkGold else colorTextGray
                )
                holder.setTextColor(
                    R.id.tv_three_prophesy_option_rate,
                    if (item.optionNum == optionContent2?.num) colorGold else colorTextGray
                )
            } else if (multiItem.itemType == ProphesyMultiItem.TYPE_NORMAL_FOUR) {

                val layoutOption3 = holder.getView<LinearLayout>(R.id.layout_four_prophesy_option_container)
                val layoutOption4 = holder.getView<LinearLayout>(R.id.layout_four_prophesy_option_container_2)

                val optionContent3 = item.optionData?.get(2)
                val optionContent4 = item.optionData?.get(3)
                layoutOption3.background =
                    if (item.optionNum == optionContent3?.num) selectGold else grayBg
                layoutOption4.background =
                    if (item.optionNum == optionContent4?.num) selectGold else grayBg
                holder.setTextColor(
                    R.id.tv_four_prophesy_option_content,
                    if (item.optionNum == optionContent3?.num) colorDarkGold else colorTextGray
                )
                holder.setTextColor(
                    R.id.tv_four_prophesy_option_rate,
                    if (item.optionNum == optionContent3?.num) colorGold else colorTextGray
                )
                holder.setTextColor(
                    R.id.tv_four_prophesy_option_content_2,
                    if (item.optionNum == optionContent4?.num) colorDarkGold else colorTextGray
                )
                holder.setTextColor(
                    R.id.tv_four_prophesy_option_rate_2,
                    if (item.optionNum == optionContent4?.num) colorGold else colorTextGray
                )
            }

        } else {
            // True only when time remains and yesNum is 0. In that case every container turns blue
            // to show it can be picked; otherwise all of them go gray.
            val showSelectColor = lastTime > 0 && (item.yesNum != -1) && item.yesNum == 0

            layoutPrOptionContainerFirst.background = if (showSelectColor) selectBlue else grayBg
            layoutPrOptionContainerSecond.background = if (showSelectColor) selectBlue else grayBg

            holder.setTextColor(
                R.id.tv_prophesy_option_content,
                if (showSelectColor) colorDarkBlue else colorTextGray
            )
            holder.setTextColor(
                R.id.tv_prophesy_option_rate,
                if (showSelectColor) colorDarkBlue else colorTextGray
            )
            holder.setTextColor(
                R.id.tv_prophesy_option_content_2,
                if (showSelectColor) colorDarkBlue else colorTextGray
            )
            holder.setTextColor(
                R.id.tv_prophesy_option_rate_2,
                if (showSelectColor) colorDarkBlue else colorTextGray
            )
            // Every container in the row gets a background and text colors in each branch, so a
            // recycled view never keeps colors from an earlier item.
            if (multiItem.itemType == ProphesyMultiItem.TYPE_NORMAL_THREE) {

                val layoutOption2 = holder.getView<LinearLayout>(R.id.layout_three_prophesy_option_container)

                layoutOption2.background = if (showSelectColor) selectBlue else grayBg

                holder.setTextColor(
                    R.id.tv_three_prophesy_option_content,
                    if (showSelectColor) colorDarkBlue else colorTextGray
                )
                holder.setTextColor(
                    R.id.tv_three_prophesy_option_rate,
                    if (showSelectColor) colorDarkBlue else colorTextGray
                )

            } else if (multiItem.itemType == ProphesyMultiItem.TYPE_NORMAL_FOUR) {

                val layoutOption3 = holder.getView<LinearLayout>(R.id.layout_four_prophesy_option_container)
                val layoutOption4 = holder.getView<LinearLayout>(R.id.layout_four_prophesy_option_container_2)

                layoutOption3.background = if (showSelectColor) selectBlue else grayBg
                layoutOption4.background = if (showSelectColor) selectBlue else grayBg

                holder.setTextColor(
                    R.id.tv_four_prophesy_option_content,
                    if (showSelectColor) colorDarkBlue else colorTextGray
                )
                holder.setTextColor(
                    R.id.tv_four_prophesy_option_rate,
                    if (showSelectColor) colorDarkBlue else colorTextGray
                )
                holder.setTextColor(
                    R.id.tv_four_prophesy_option_content_2,
                    if (showSelectColor) colorDarkBlue else colorTextGray
                )
                holder.setTextColor(
                    R.id.tv_four_prophesy_option_rate_2,
                    if (showSelectColor) colorDarkBlue else colorTextGray
                )
            }
        }
    }

    /**
     * Pairs a bean with the item type that picks its layout. The type constants equal the number
     * of options each layout shows.
     */
    class ProphesyMultiItem(override val itemType: Int, val data: ProphesyListBeanItem) :
        MultiItemEntity {

        companion object {
            const val TYPE_NORMAL = 2
            const val TYPE_NORMAL_THREE = 3
            const val TYPE_NORMAL_FOUR = 4
        }
    }
}
