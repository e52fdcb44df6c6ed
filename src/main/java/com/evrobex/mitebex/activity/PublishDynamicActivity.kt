/*
 * Lets the user write and publish a diary post with a title, content, optional images and one of
 * four visibility categories. initView wires the category buttons, the character counters and the
 * key input. loadData2 fetches the fee options and fills the amount grid in the same order as
 * configItems, so a grid position maps to a fee id. onImageAddClick checks the inputs for the
 * chosen category and builds the request, hashing the key for category 3 or sending the fee id for
 * category 4. It uploads any selected images first; createDiary then posts, broadcasts a
 * list-refresh event and closes the screen.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.PublishDynamicConfigBeanResult
import com.evrobex.mitebex.model.PublishDynamicConfigItem
import com.evrobex.mitebex.view.ZEditText
import app.anchor.detail.ImagePickerActivity
import app.live.adapter.SelectableNumberAdapter
import app.live.util.ActivityHelper
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.SimpleTextWatcher
import app.live.util.ToastUtils
import app.live.widget.GridSpacingItemDecoration
import net.lucode.hackware.magicindicator.buildins.UIUtil
import kotlinx.android.synthetic.main.activity_publish_dynamic.*
import java.security.MessageDigest
import org.greenrobot.eventbus.EventBus

/**
 * 发布动态页
 */
class PublishDynamicActivity : ImagePickerActivity() {
    /**
     * Set only through selectCategory; the default 1 is also applied to the buttons in initView.
     */
    private var viewCategory = 1 //1免费  2关注  3钥匙  4付费
    /**
     * Holds the last completed key entry; it must be exactly 4 characters at submit, and only its
     * hash goes into the request.
     */
    private var password = ""   //密码
    /**
     * Fee amounts shown in the grid, appended in the same order as configItems.
     */
    private val moneyList = mutableListOf<Int>()    //金钱列表
    private lateinit var moneyAdapter: SelectableNumberAdapter

    /**
     * Fee configs indexed like the grid, so configItems[selectedMoneyIndex] gives the chosen fee's
     * id at submit.
     */
    private var configItems = ArrayList<PublishDynamicConfigItem>()

    override fun initView() {
        super.initView()

        ActivityHelper.register(this, 20)

        moneyAdapter = SelectableNumberAdapter()

        rvMoney.layoutManager = GridLayoutManager( getContext(), 4 )
        rvMoney.addItemDecoration( GridSpacingItemDecoration(4, UIUtil.dip2px( getContext(), 8.0 ), false) )
        rvMoney.adapter = moneyAdapter

        // The selection is kept twice: in the adapter for highlighting and in selectedMoneyIndex
        // for submission; the full refresh redraws both the old and the new highlight.
        moneyAdapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            moneyAdapter.selectedPosition = position
            moneyAdapter.notifyDataSetChanged()
            selectedMoneyIndex = position
        })

        //默认免费
        selectCategory( tvFree,viewCategory )

        tvFree.setOnClickListener { selectCategory(it,1) }
        tvFollow.setOnClickListener { selectCategory(it,2) }
        tvKey.setOnClickListener { selectCategory(it, 3) }
        tvPaid.setOnClickListener { selectCategory(it,4) }

        etTitle.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Only reports the current length against 50; nothing here blocks longer text.
                tvTitleNum?.text = "${s?.length}/50"
            }
        })

        etRemark.addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(s: Editable?) {
                tvRemarkNumber?.text = "${s?.length}/30"
            }
        })

        // The key is stored only when editing completes, so text typed without completing leaves
        // the previous value; the keyboard is then hidden, and any failure there is caught and
        // logged.
        etKey.setOnEditCompleteListener(object : ZEditText.OnEditCompleteListener {
            override fun onEditComplete(str: String) {
                password = str
                val keyView: View? = etKey
                try {
                    keyView?.context?.getSystemService(INPUT_METHOD_SERVICE)?.let {
                        if (it is InputMethodManager) {
                            it.hideSoftInputFromWindow(keyView.windowToken, 0)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun loadData2() {
        // The loading indicator stays until the callback's onFinish hides it.
        showLoading()

        val params = mutableMapOf<String, Any>()

        val callback = object : ResultCallback<PublishDynamicConfigBeanResult>(PublishDynamicConfigBeanResult::class.java) {
            override fun handleData(t: PublishDynamicConfigBeanResult) {
                configItems.clear()
                // Each config's amount is added to moneyList in response order, keeping grid
                // indexes aligned with configItems.
                t.data?.let { dataList ->
                    configItems.addAll( dataList )
                    dataList.forEach {
                        moneyList.add( it.amount )
                    }
                }
                moneyAdapter.setList( moneyList )
            }

            override fun onFinish() {
                hideLoading()
            }
        }
        // The fee list is fetched through a cached request with no parameters.
        LiveApi.requestCached(
            getContext(),
            "live-api/v1.3/userDiary/getFees",
            params,
            null,
            callback
        )
    }

    //选择动态付费类型
    private fun selectCategory(view: View?, category: Int) {
        try {
            // Hides the keyboard of the tapped view before switching category.
            view?.context?.getSystemService(INPUT_METHOD_SERVICE)?.let {
                if (it is InputMethodManager) {
                    it.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        viewCategory = category

        // All four are cleared before one is set, so a category outside 1–4 leaves none selected.
        tvFree.isSelected = false
        tvFollow.isSelected = false
        tvKey.isSelected = false
        tvPaid.isSelected = false

        when (category) {
            1 -> tvFree.isSelected = true
            2 -> tvFollow.isSelected = true
            3 -> tvKey.isSelected = true
            4 -> tvPaid.isSelected = true
        }

        // Category 4 shows the amount grid and category 3 shows the remark and key inputs;
        // categories 1 and 2 show neither.
        if (category == 4) {
            rvMoney.visibility = View.VISIBLE
        } else {
            rvMoney.visibility = View.GONE
        }

        if (category == 3) {
            tvRemark.visibility = View.VISIBLE
            rlRemark.visibility = View.VISIBLE
            tvKeyTitle.visibility = View.VISIBLE
            etKey.visibility = View.VISIBLE
        } else {
            tvRemark.visibility = View.GONE
            rlRemark.visibility = View.GONE
            tvKeyTitle.visibility = View.GONE
            etKey.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_dynamic)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityHelper.unregister(this)
    }

    /**
     * -1 means no amount has been picked. Switching category does not reset it, so an earlier pick
     * still counts if the user returns to paid.
     */
    private var selectedMoneyIndex = -1

    /**
     * Acts as the submit handler. It checks the title, then the content, then the
     * category-specific fields; the first failure shows a toast and returns before the send button
     * is disabled.
     */
    override fun onImageAddClick() {
        val title = etTitle?.text
        if (title.isNullOrEmpty()) {
            showToast("请输入标题")
            return
        }
        
        val content = etContent?.text
        if (content.isNullOrEmpty()) {
            ToastUtils.showToast(R.string.please_enter_content)
            return
        }
        
        when (viewCategory) {
            //钥匙
            3 -> {
                val remark = etRemark?.text
                if (remark.isNullOrEmpty()) {
                    showToast("请输入备注信息")
                    return
                }

                // The key must be exactly 4 characters; for example, a 3-character entry is
                // rejected.
                if (password.length != 4) {
                    showToast("请输入密钥")
                    return
                }
            }
            //付费
            4 -> {
                if (selectedMoneyIndex == -1) {
                    showToast("请选择金额")
                    return
                }
            }
        }

        // Send is disabled before the async work starts and is enabled again in createDiary's
        // onFinish.
        findViewById<TextView>(R.id.tvSend)!!.isEnabled = false
        showLoading()

        val params = mutableMapOf<String, Any>()

        params["title"] = etTitle.text.toString()
        params["content"] = etContent.text.toString()
        params["viewCategory"] = viewCategory

        when (viewCategory) {
            //钥匙
            3 -> {
                val remark = etRemark?.text.toString()
                params["remark"] = remark

                // MD5 of salt + key as lowercase hex, empty on failure
                var encrypted: String
                try {
                    val md = MessageDigest.getInstance("MD5")
                    // The digest input is the fixed prefix followed by the key, encoded by
                    // toByteArray as UTF-8.
                    val encodeStr = md.digest(("YOUR_SALT$password").toByteArray())

                    val builder = StringBuilder()
                    var strTemp: String?
                    for (aB in encodeStr) {
                        // Masking with 0xFF maps a signed byte to 0–255: byte -1 gives "ff", and
                        // byte 10 gives "a", which has length 1, so a 0 digit is added first to
                        // make "0a". The 16 digest bytes always yield 32 characters.
                        strTemp = Integer.toHexString((0xFF and aB.toInt()))
                        if (strTemp.length < 2) {
                            builder.append(0x00)
                        }
                        builder.append(strTemp)
                    }
                    encrypted = builder.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    encrypted = ""
                }

                params["viewCategoryValue"] = encrypted
            }
            //付费
            4 -> {
                // The index is in range because category 4 was refused while it was -1, and grid
                // positions match configItems.
                val configItem = configItems[selectedMoneyIndex]
                params["viewCategoryValue"] = configItem.id
            }
        }

        if (getSelectedFiles().size > 0) {
            // With images, createDiary runs inside the upload callback; a null upload result still
            // posts, just without imageInfos.
            uploadImages {
                it?.let {
                    params["imageInfos"] = it
                }
                createDiary(params)
            }
        } else {
            createDiary(params)
        }
    }

    private fun createDiary(params: Map<String, Any>) {
        LiveApi.postRequestDefault(
            getContext(),
            "live-api/v2.2/userDiary/create",
            params,
            object : ResultCallback<BaseResult>(BaseResult::class.java) {
                // On success the server message is shown, the list screen is notified over
                // EventBus to refresh, and this screen closes.
                override fun handleData(response: BaseResult) {
                    showToast(response.msg)
                    EventBus.getDefault().post(EventMsg("NOTIFY_FRAGMENT_DYNAMIC_LIST", "成功发布动态刷新列表"))
                    finish()
                }

                override fun onFinish() {
                    hideLoading()
                    // Re-enables the send button that onImageAddClick disabled.
                    findViewById<TextView>(R.id.tvSend)!!.isEnabled = true
                }
            })
    }

    // The same message is shown at most once every 3 s, any message at most once every 500 ms
    private fun showToast(msg: String?) {
        // Example: "A" at 0 ms is shown; "A" again at 1000 ms is dropped (same text, under 3000
        // ms); "B" at 1200 ms is shown (different text, at least 500 ms later); any message at
        // 1400 ms is dropped (only 200 ms after "B"). The timing state lives in ToastUtils fields
        // rather than in this activity.
        if (!TextUtils.isEmpty(msg)) {
            Log.d("ToastUtils", "show msg:$msg")
            val now = System.currentTimeMillis()
            val lastTime = ToastUtils.lastToastTime
            if (now - lastTime >= 500L && (now - lastTime >= 3000L || msg != ToastUtils.lastToastText)) {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
                ToastUtils.lastToastTime = now
                ToastUtils.lastToastText = msg!!
            }
        }
    }
}
