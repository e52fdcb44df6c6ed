/*
 * Shows a shipping-address form for redeeming one goods item, or the same form filled in and
 * read-only when an existing exchange record is passed in. initView picks the mode from the intent
 * extras and wires the submit button. submitExchange checks the fields in a fixed order and hands
 * them to SubmitReceiveAddressAction through UserSession. dispatchTouchEvent hides the keyboard
 * when a tap lands outside the focused field, and every view lookup goes through findCachedView,
 * which keeps results in viewCache.
 */
package com.evrobex.mitebex.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.anchor.detail.BaseActivity
import app.anchor.detail.SubmitReceiveAddressAction
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ExchangeManagerBean
import com.evrobex.mitebex.widgets.TaskCenterInputView
import java.util.regex.Pattern

/**
 * 兑换商品页面
 */
class ExchangeGoodsActivity : BaseActivity() {
    /**
     * Maps a view id to the view found for it; findCachedView fills it on first lookup.
     */
    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    companion object {
        // Intent extra keys used when no full record is passed; ExchangeSuccessActivity also reads
        // goodsImgKey.
        val goodsImgKey = "goods_img"
        val goodsIdKey = "goods_id"
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (v is EditText) {
                val location = intArrayOf(0, 0)
                v.getLocationInWindow(location)
                val left = location[0]
                val top = location[1]
                val bottom = top + v.getHeight()
                val right = left + v.getWidth()
                // True when the touch lies outside the field's rectangle in the window. The
                // comparisons are strict, so a tap exactly on an edge counts as outside. Example:
                // a 300x60 field at (40, 200) spans x 40..340 and y 200..260, so a tap at (100,
                // 300) hides the keyboard.
                !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
            } else {
                false
            }.also {
                // Hiding the keyboard is best effort: a missing service or any exception is
                // printed and ignored.
                if (it && v != null) {
                    try {
                        (v.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                            ?.hideSoftInputFromWindow(v.windowToken, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // The event is always passed on, so the tap still reaches its target after the keyboard
        // closes.
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_goods)
    }

    override fun initView() {
        // Any extra that is not an ExchangeManagerBean, including a missing one, leaves the page
        // editable.
        val exchangeManagerBean = intent.getSerializableExtra("goods_info").let {
            if (it is ExchangeManagerBean) {
                it
            } else {
                null
            }
        }
        // With a record, each field shows its saved value and is locked, and the subtitle and
        // submit button are hidden, so the page only displays the address.
        exchangeManagerBean?.let {
            findCachedView<TaskCenterInputView>(R.id.tivName)?.content = it.receivedName
            findCachedView<TaskCenterInputView>(R.id.tivTel)?.content = it.mobile
            findCachedView<TaskCenterInputView>(R.id.tivArea)?.content = it.receivedLocation
            findCachedView<TaskCenterInputView>(R.id.tivAddr)?.content = it.address
            findCachedView<TaskCenterInputView>(R.id.tivRemark)?.content = it.remark

            findCachedView<TaskCenterInputView>(R.id.tivName)?.setContentEnable(false)
            findCachedView<TaskCenterInputView>(R.id.tivTel)?.setContentEnable(false)
            findCachedView<TaskCenterInputView>(R.id.tivArea)?.setContentEnable(false)
            findCachedView<TaskCenterInputView>(R.id.tivAddr)?.setContentEnable(false)
            findCachedView<TaskCenterInputView>(R.id.tivRemark)?.setContentEnable(false)

            findCachedView<TextView>(R.id.tvSubtitle)?.visibility = View.GONE
            findCachedView<TextView>(R.id.tvSubmit)?.visibility = View.GONE
        }
        // The record's image and pid take priority; otherwise the plain extras are used, with id 0
        // when goodsIdKey is absent.
        val img = exchangeManagerBean?.img ?: intent.getStringExtra(goodsImgKey)
        val id = exchangeManagerBean?.pid ?: intent.getLongExtra(goodsIdKey, 0)
        findCachedView<SimpleDraweeView>(R.id.sdvGoodsImage)?.setImageURI(img)
        // The listener is set in both modes, but with a record the button is hidden.
        findCachedView<TextView>(R.id.tvSubmit)?.setOnClickListener { view ->
            submitExchange(id, img, view)
        }
    }

    /**
     * 兑换实体
     */
    private fun submitExchange(id: Long, img: String?, view: View) {
        // Every input view must exist here, since !! throws otherwise.
        val receivedName =
            findCachedView<TaskCenterInputView>(R.id.tivName)!!.content  // 收件人
        val mobile =
            findCachedView<TaskCenterInputView>(R.id.tivTel)!!.content // 收件人手机号码
        val receivedLocation =
            findCachedView<TaskCenterInputView>(R.id.tivArea)!!.content // 收件人地区
        val address =
            findCachedView<TaskCenterInputView>(R.id.tivAddr)!!.content // 收件人详细地址
        val remark = findCachedView<TaskCenterInputView>(R.id.tivRemark)!!.content // 留言
        // Checks run in order, and the first failing field shows its toast and stops the submit;
        // remark may be empty. The mobile number must also match the pattern, which only accepts
        // 11 characters starting with 1.
        if (receivedName.isNullOrEmpty() || receivedName.isBlank()) {
            ToastUtils.showToast(R.string.task_text_17)
        } else if (TextUtils.isEmpty(mobile) ||
            !Pattern.compile("^1[3|4|5|6|7|8|9][0-9]\\d{8}\$").matcher(mobile).matches()
        ) {
            ToastUtils.showToast(R.string.text_login39)
        } else if (receivedLocation.isNullOrEmpty() || receivedLocation.isBlank()) {
            ToastUtils.showToast(R.string.task_text_16)
        } else if (address.isNullOrEmpty() || address.isBlank()) {
            ToastUtils.showToast(R.string.task_text_15)
        } else {
            // showLoading runs before the request, and a null image is sent as an empty string.
            showLoading()
            UserSession.instance.fetchUserFlag(
                this, SubmitReceiveAddressAction(
                    this,
                    address,
                    id,
                    mobile,
                    receivedLocation,
                    receivedName,
                    remark,
                    img ?: ""
                )
            )
        }
    }

    override fun <T : View?> findCachedView(viewId: Int): T? {
        // getOrPut treats a stored null as absent, so ids that were not found are looked up again
        // on each call. The cast is unchecked, so asking for the wrong view type fails where the
        // result is used.
        return viewCache.getOrPut(viewId) {
            val findViewById = findViewById<T?>(viewId)
            findViewById
        } as T?
    }
}
