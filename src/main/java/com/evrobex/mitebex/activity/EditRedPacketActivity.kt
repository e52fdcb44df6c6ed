/*
 * Lets an anchor build and send a red packet by choosing a send type, a message title from a
 * server list, a packet count and a total amount. loadData2 restores the last title index from an
 * encrypted MMKV store, loads the title list (cache first, then network) and asks how many packets
 * were already sent, to work out the remaining allowance. The click handlers only fill in
 * selectedIndex, sendType and packetCount. onSubmitClick later checks these fields and packs them
 * into GetRedEnvelopesParams. A message can only be picked or submitted once the title list has
 * arrived.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.anchor.detail.BaseActivity
import app.anchor.detail.RedEnvelopeSubmitCallback
import app.ui.dialog.SingleChoiceDialog
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.lzy.okgo.cache.CacheMode
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.GetRedEnvelopesParams
import com.evrobex.mitebex.model.GetRedEnvelopesResult
import com.evrobex.mitebex.model.RedEnvelopesTitleBean
import com.evrobex.mitebex.model.RedEnvelopesTitlesResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.widgets.RedPacketItemView

// Encryption key of the MMKV store
private const val CRYPT_KEY = "<MMKV_CRYPT_KEY>"

// Red packets an anchor may send before the server count is subtracted
private const val ANCHOR_MAX_SENDS = 5

class EditRedPacketActivity : BaseActivity() {
    /**
     * Null until the first cached or network response arrives; the message dialog and submit both
     * read it.
     */
    private var titles: List<RedEnvelopesTitleBean>? = null
    /**
     * May point past the end of titles when restored from MMKV or set before titles load, so
     * readers fall back to index 0.
     */
    private var selectedIndex = 0
    /**
     * Stays 0 until a count is picked, so submitting without a pick fails the count check.
     */
    private var packetCount = 0 // 红包个数
    private val lastIndexKey = "last_index"
    // 1 for the first option of the type dialog, 2 for the second
    private var sendType = 1
    /**
     * Starts at the full allowance, so submitting still works if the timesOfSend request fails or
     * returns non-numeric data.
     */
    private var remainingSends = ANCHOR_MAX_SENDS
    override fun initView() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { _ -> onBackClick() }
        findViewById<RedPacketItemView>(R.id.rivType)!!.setOnClickListener { _ -> onTypeClick() }
        findViewById<RedPacketItemView>(R.id.rivMessage)!!.setOnClickListener { _ -> onMessageClick() }
        findViewById<RedPacketItemView>(R.id.rivNum)!!.setOnClickListener { _ -> onCountClick() }
        findViewById<TextView>(R.id.tvSubmit)!!.setOnClickListener { view -> onSubmitClick(view) }
    }

    override fun loadData2() {
        // decodeInt gives 0 for an absent key, so the first visit selects the first title.
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
        selectedIndex = mmkv.decodeInt(lastIndexKey)

        // With FIRST_CACHE_THEN_REQUEST the list can be delivered twice, first cached and then
        // fresh, and each delivery re-applies selectedIndex to the newer list.
        LiveApi.requestCached<RedEnvelopesTitlesResult>(
            this,
            "live-order-api/v2.3.0/RedEnvelopesTitle/list",
            null,
            CacheMode.FIRST_CACHE_THEN_REQUEST,
            object : ResultCallback<RedEnvelopesTitlesResult>(RedEnvelopesTitlesResult::class.java) {
                override fun handleData(response: RedEnvelopesTitlesResult) {
                    titles = response.data
                    selectTitle(selectedIndex)
                }

                // Same update as handleData, but a null response is skipped so any earlier list
                // stays in place.
                override fun onResult(response: RedEnvelopesTitlesResult?) {
                    if (response != null) {
                        titles = response.data
                        selectTitle(selectedIndex)
                    }
                }
            }
        )

        LiveApi.postRequest(
            this,
            "live-api/v2.3.0/redEnvelopesLog/timesOfSend",
            null,
            null,
            object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                override fun handleData(response: StringDataResult) {
                    val sentTimes = response.data
                    // Only a numeric string changes the allowance; otherwise remainingSends and
                    // the label keep their starting values.
                    if (!sentTimes.isNullOrEmpty() && sentTimes.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$".toRegex())) {
                        // For example, "3" gives 5 - 3 = 2, while "7" gives -2, which is clamped
                        // to 0 so submit stops at the limit check.
                        remainingSends = ANCHOR_MAX_SENDS - sentTimes.toInt()
                        if (remainingSends < 0) {
                            remainingSends = 0
                        }
                        val tvRemainRedPacketTime = findViewById<TextView>(R.id.tvRemainRedPacketTime)!!
                        tvRemainRedPacketTime.text =
                            """$remainingSends${getString(2131821545)}"""
                    }
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492915)
    }

    /**
     * Resolves an index to a valid title, shows it and persists the resolved index. An index past
     * the end becomes 0: a stored 4 with a 3-item list shows item 0. Does nothing while titles is
     * null or empty.
     */
    private fun selectTitle(index: Int) {
        if (titles.isNullOrEmpty()) return
        val idx = if (index >= titles!!.size) 0 else index
        val text = titles!![idx].title
        // A null title leaves the previously shown text but still moves the selection.
        if (text != null) {
            findViewById<RedPacketItemView>(R.id.rivMessage)?.setTitle(text)
        }
        selectedIndex = idx

        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
        mmkv.encode(lastIndexKey, idx)
    }

    private fun onBackClick() {
        finish()
    }

    private fun onTypeClick() {
        val items = listOf(
            getString(2131821508),
            getString(2131821514)
        )
        val dialog = SingleChoiceDialog(
            this,
            getString(2131821523),
            items.toTypedArray<String>()
        )
        dialog.listener = object : SingleChoiceDialog.ItemSelectedListener {
            override fun onItemSelected(which: Int) {
                val rivType = findViewById<RedPacketItemView>(R.id.rivType)!!
                rivType.setContent(items[which])
                // Dialog position 1 maps to type 2, and every other position maps to type 1.
                sendType = if (which == 1) 2 else 1
            }
        }
        dialog.show()
    }

    private fun onMessageClick() {
        val titleList = mutableListOf<String>()
        // Titles with a null title are left out; before the list loads, the dialog opens with no
        // options.
        for (item in titles ?: emptyList()) {
            val itemTitle = item.title
            if (itemTitle != null) {
                titleList.add(itemTitle)
            }
        }
        val dialog = SingleChoiceDialog(
            this,
            getString(2131821522),
            titleList.toTypedArray<String>()
        )
        dialog.listener = object : SingleChoiceDialog.ItemSelectedListener {
            override fun onItemSelected(which: Int) {
                selectTitle(which)
            }
        }
        dialog.show()
    }

    private fun onCountClick() {
        val counts = mutableListOf<Int>()
        // Offers 10 through 99 inclusive, 90 options, so position 0 maps to 10 and position 89 to
        // 99.
        for (number in 10..99) {
            counts.add(number)
        }
        val items = counts.map { it.toString() }.toTypedArray<String>()
        val dialog = SingleChoiceDialog(this, getString(2131821521), items)
        dialog.listener = object : SingleChoiceDialog.ItemSelectedListener {
            override fun onItemSelected(which: Int) {
                val value = counts[which]
                val rivNum = findViewById<RedPacketItemView>(R.id.rivNum)!!
                rivNum.setContent(counts[which].toString())
                rivNum.setContentColor(
                    resources.getColor(2131099941)
                )
                // This field, not the row text, is what submit validates.
                packetCount = value
            }
        }
        dialog.show()
    }

    private fun onSubmitClick(view: View?=null) {
        // Hides the soft keyboard opened by the amount field before any toast appears.
        if (view!=null){
            try{
                val imm = view.context?.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        var tip: Int
        // Checks run in order and stop at the first failure with a toast: remaining allowance,
        // room id, count of at least 10, integer amount of at least 10, amount not below count,
        // then a title with an id and non-blank text.
        try {
            // 发送数量
            if (remainingSends <= 0) {
                tip = 2131821506
                ToastUtils.showToast(tip)
                return
            }
            // 直播id
            val liveId = getIntent().getLongExtra("ANCHOR_ROOM_ID", 0L)
            if (liveId == 0L) {
                tip = 2131821505
                ToastUtils.showToast(tip)
                return
            }

            // 红包个数
            if (packetCount < 10) {
                tip = 2131821504
                ToastUtils.showToast(tip)
                return
            }

            // 红包金额
            val etAmount = findViewById<EditText>(R.id.etAmount)!!
            val amountStr = etAmount.text.toString()
            if (amountStr.isEmpty()) {
                tip = 2131821502
                ToastUtils.showToast(tip)
                return
            }
            // Text that is not an int, or that overflows one, makes toInt throw, and the catch at
            // the end handles it.
            val amount = amountStr.toInt()
            if (amount < 10) {
                tip = 2131821502
                ToastUtils.showToast(tip)
                return
            }
            // The total must cover the count: 20 packets with amount 15 is rejected, while amount
            // 20 passes.
            if (amount < packetCount) {
                tip = 2131821503
                ToastUtils.showToast(tip)
                return
            }

            val title: RedEnvelopesTitleBean?
            if (titles.isNullOrEmpty()) {
                title = null
            } else {
                // Same out-of-range fallback to index 0 that selectTitle uses.
                if (selectedIndex < titles!!.size) {
                    title = titles!![selectedIndex]
                } else {
                    title = titles!![0]
                }
            }
            if (title == null) {
                tip = 2131821522
                ToastUtils.showToast(tip)
                return
            }
            if (title.id == null) {
                tip = 2131821507
                ToastUtils.showToast(tip)
                return
            }
            if (title.title.isNullOrBlank()) {
                tip = 2131821507
                ToastUtils.showToast(tip)
                return
            }
            val params =
                GetRedEnvelopesParams(packetCount, liveId, amount, title.id, title.title, sendType)

            // 禁止点击
            val tvRepair = findViewById<TextView>(R.id.tvSubmit)!!
            // Keeps further taps from posting a second request while this one is running.
            tvRepair.isEnabled = false
            // The outcome is handled by RedEnvelopeSubmitCallback, which receives the params and
            // this activity.
            LiveApi.giveRedEnvelopes(
                this,
                params,
                RedEnvelopeSubmitCallback(params,this, GetRedEnvelopesResult::class.java)
            )
        } catch (e: Exception) {
            // Any exception from the checks or from starting the request ends here with a single
            // generic toast.
            tip = 2131820630
            e.printStackTrace()
            ToastUtils.showToast(tip)
        }

    }
}
