/*
 * Builds the settings screen as a RecyclerView of action items: account security only while a user
 * session exists, the agreement and policy web page, and three developer entries shown while the
 * persisted "dev_mode_open" flag is set. Ten taps on a hidden view flip that flag, adding or
 * removing the developer entries in place. The server entry opens a ListChoiceFragment whose
 * choice comes back through onItemSelected, which switches DomainManager's environment, clears the
 * chat session and finishes with a result. initView looks views up with findViewById, so it needs
 * the layout from onCreate to be set first.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.text.util.StringUtils
import app.anchor.detail.BaseActivity
import app.live.adapter.ActionItemAdapter
import app.live.adapter.ActionItemAdapter.ActionItem
import app.ui.dialog.ListChoiceFragment
import app.live.util.ChatImManager
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.utils.DomainManager

class SettingActivity : BaseActivity(), View.OnClickListener, ListChoiceFragment.ChoiceListener {
    /**
     * Taps on the hidden view since the last toggle; it is reset at 10, so every run of ten taps
     * flips developer mode exactly once.
     */
    private var clickCount: Int = 0

    /**
     * Backing list shared with menuAdapter: rows are added or removed here and then the adapter is
     * notified, and onMenuItemClick indexes it by adapter position, so its order must match what
     * is shown.
     */
    private val menuItems: ArrayList<ActionItem> = ArrayList()
    private var menuAdapter: ActionItemAdapter? = null

    /**
     * Developer items are built once and kept so they can be removed by identity and added back
     * later; serverItem's subtitle is also rewritten after a server switch.
     */
    private var serverItem: ActionItem? = null
    private var devModeItem: ActionItem? = null
    private var officialItem: ActionItem? = null

    override fun initView() {
        findViewById<TextView>(R.id.tvLogout)?.setOnClickListener(this)
        findViewById<View>(R.id.vOpenDevBtn)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSettingAbout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvLogout)?.visibility =
            if (UserSession.instance.hasUserInfo()) View.VISIBLE else View.GONE

        if (UserSession.instance.hasUserInfo()) {
            val item = ActionItem(
                title = getString(R.string.account_security),
                clickListener = { v: View -> this.openSafeManager(v) }
            )
            menuItems.add(item)
        }

        val item2 = ActionItem(
            title = getString(R.string.host_agreement_and_policy),
            clickListener = { v: View -> this.openWebPage(v) }
        )
        menuItems.add(item2)

        // Developer items go after the regular entries, so removing them never shifts the
        // positions of the others; the !! holds because initDevModeItems assigns all three.
        MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "<mmkv-crypt-key>").let {
            if (it.decodeBool("dev_mode_open")) {
                initDevModeItems()
                menuItems.add(this.serverItem!!)
                menuItems.add(this.devModeItem!!)
                menuItems.add(this.officialItem!!)
            }
        }

        findViewById<RecyclerView>(R.id.llSettings)?.layoutManager = LinearLayoutManager(this)
        this.menuAdapter = ActionItemAdapter(menuItems)
        findViewById<RecyclerView>(R.id.llSettings)?.adapter = menuAdapter
        // Each row click runs that item's own clickListener; items built without one, such as the
        // version and official rows, do nothing when tapped.
        this.menuAdapter?.setOnItemClickListener { adapter, view, position -> onMenuItemClick(adapter, view, position) }
    }

    /**
     * The server subtitle is the environment name at build time; onItemSelected updates it after a
     * switch.
     */
    private fun initDevModeItems() {
        this.serverItem = ActionItem(
                getString(R.string.server_address),
                DomainManager.instance.currentTypeName,
                { v -> showServerDialog(v) })
        val str = "2.4.5(39)"
        this.devModeItem = ActionItem(
                getString(R.string.app_version),
                str
        )
        this.officialItem =
            ActionItem(getString(R.string.official_name), "Official")
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_setting)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.vOpenDevBtn) {
            // For example, taps one to nine only count up; the tenth tap runs the toggle below and
            // sets the count back to 0.
            this.clickCount++
            if (this.clickCount == 10) {
                MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "<mmkv-crypt-key>").let { mmkv ->
                    if (mmkv.decodeBool("dev_mode_open")) {
                        val msg = "已关闭开发者模式"
                        if (!TextUtils.isEmpty(msg)) {
                            val now = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
                            val elapsed = now - ToastUtils.lastToastTime
                            // Skip toasts within 500 ms, and the same message within 3 s
                            if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                                StringUtils.showToast(msg, 1)
                                ToastUtils.lastToastTime = now
                                ToastUtils.lastToastText = msg
                            }
                        }
                        // Turning developer mode off also forces the production domain, so a
                        // non-production choice does not outlive the hidden menu.
                        DomainManager.instance.setDomainType(DomainManager.DomainType.PRO)
                        mmkv.remove("dev_mode_open")
                        this.serverItem?.let {
                            this.menuItems.remove(it)
                        }
                        this.devModeItem?.let {
                            this.menuItems.remove(it)
                        }
                        this.officialItem?.let {
                            this.menuItems.remove(it)
                        }
                        this.menuAdapter?.notifyDataSetChanged()
                    } else {
                        val msg = "已启用开发者模式"
                        if (!TextUtils.isEmpty(msg)) {
                            val now = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
                            val elapsed = now - ToastUtils.lastToastTime
                            // Skip toasts within 500 ms, and the same message within 3 s
                            if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                                StringUtils.showToast(msg, 1)
                                ToastUtils.lastToastTime = now
                                ToastUtils.lastToastText = msg
                            }
                        }
                        mmkv.encode("dev_mode_open", true)
                        // Items built on an earlier toggle are reused, so later removals by
                        // identity hit the same objects that were added.
                        if (this.serverItem == null) {
                            initDevModeItems()
                        }
                        this.menuItems.add(this.serverItem!!)
                        this.menuItems.add(this.devModeItem!!)
                        this.menuItems.add(this.officialItem!!)
                        this.menuAdapter?.notifyDataSetChanged()
                    }
                }
                this.clickCount = 0
            }
        } else if (id == R.id.tvLogout) {
            UserSession.instance.logout()
            // The screen closes right after logout.
            finish()
        } else if (id == R.id.llSettingAbout) {
            startActivity(Intent(this, AboutActivity::class.java))
        }
    }

    private fun showServerDialog(view: View) {
        // Choice order PRO, UAT, TEST must match indices 0, 1 and 2 in onItemSelected, which
        // receives the pick because this activity implements ChoiceListener.
        val fragment = ListChoiceFragment.newInstance(
            getString(R.string.server_address),
            arrayOf(
                DomainManager.instance.getTypeName(DomainManager.DomainType.PRO),
                DomainManager.instance.getTypeName(DomainManager.DomainType.UAT),
                DomainManager.instance.getTypeName(DomainManager.DomainType.TEST)
            )
        )
        fragment.show(supportFragmentManager, "change_server_fragment")
    }

    private fun openSafeManager(view: View) {
        startActivity(Intent(this, SafeManagerActivity::class.java))
    }

    private fun openWebPage(view: View) {
        val url = DomainManager.instance.getPolicyUrl(1)
        val title = getString(R.string.host_agreement_and_policy)
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("WEB_VIEW_URL_KEY", url)
        intent.putExtra("WEB_VIEW_TITLE", title)
        this.startActivity(intent)
    }

    override fun onItemSelected(index: Int) {
        // This relies on domainType.value using the same 0 to 2 numbering as the dialog; picking
        // the current server returns with nothing changed.
        if (DomainManager.instance.domainType.value == index) {
            return
        }
        // An index outside 0 to 2 sets no domain but still runs the refresh, toast and finish
        // below.
        when (index) {
            0 -> {
                DomainManager.instance.setDomainType(DomainManager.DomainType.PRO)
            }
            1 -> {
                DomainManager.instance.setDomainType(DomainManager.DomainType.UAT)
            }
            2 -> {
                DomainManager.instance.setDomainType(DomainManager.DomainType.TEST)
            }
        }
        val serverName = DomainManager.instance.currentTypeName
        this.serverItem?.subtitle = serverName
        // Only the server row is redrawn, found by its current position in menuItems.
        this.menuAdapter?.notifyItemChanged(this.menuItems.indexOf(serverItem))
        val msg = "已切换至${serverName}环境，请重启应用"
        if (!TextUtils.isEmpty(msg)) {
            val now = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
            val elapsed = now - ToastUtils.lastToastTime
            // Skip toasts within 500 ms, and the same message within 3 s
            if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                StringUtils.showToast(msg, 1)
                ToastUtils.lastToastTime = now
                ToastUtils.lastToastText = msg
            }
        }
        // After the switch the chat session is cleared, and RESULT_OK with environment_changed set
        // to true is handed to the calling activity before this screen closes.
        ChatImManager.clearImSession()
        val intent = Intent()
        intent.putExtra("environment_changed", true)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onMenuItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position maps straight onto menuItems because the adapter was built over this same
        // list.
        val item = this.menuItems[position]
        item.clickListener?.onClick(view)
    }
}
