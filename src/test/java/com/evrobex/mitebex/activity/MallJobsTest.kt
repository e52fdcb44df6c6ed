/*
 * Drives the wallet, mall, feedback, share and web-bridge screens end to end under Robolectric.
 * Each test starts from a reset RoomTabs state with a logged-in AppServer session, taps real
 * views, then checks both what the screens show and what the server now reports through
 * RoomTabs.ask. Screen hops are followed by popping the next started intent from the shadow
 * application and building that activity by hand, so each navigation step must consume its intent
 * in order. Server replies arrive asynchronously, so checks on loaded data poll through
 * AppServer.runUntil rather than asserting at once.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.home.fragment.FeedbackFragment2
import app.home.fragment.FeedbackListFragment
import app.home.fragment.MinePageFragment
import app.bridge.JsBridge
import app.live.adapter.CategoryAdapter
import app.live.adapter.RechargeAdapter
import app.live.util.KeyAccessChecker
import app.ui.dialog.ShareQrCodeFragment
import app.live.util.ToastUtils
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ExchangeManagerResult
import com.evrobex.mitebex.model.FeedbackBean
import com.evrobex.mitebex.model.FeedbacksResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.view.h5.H5Activity
import com.evrobex.mitebex.widgets.dsbridge.DWebView
import com.evrobex.mitebex.widgets.TaskCenterInputView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import localserver.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The recharge screen, the mine tab's exchange mall, feedback, share and in-app web jobs, against the local server. */
@RunWith(RobolectricTestRunner::class)
class MallJobsTest {
    /**
     * Started intents and toasts are read from this application object's shadow.
     */
    private val app = RoomTabs.app

    @Before
    fun logIn() {
        // The reset runs before logIn, so the session is set up after whatever the reset clears.
        RoomTabs.reset()
        AppServer.logIn()
    }

    /**
     * Robolectric removes the intent it returns, so each call pops the oldest unread started
     * intent, or null when none is queued.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    /** The next screen started, once the request before it has answered. */
    private fun started(): Intent {
        // Polls because some taps start their screen only after a server reply. The intent is kept
        // from inside the lambda, since a second next() would pop a different one.
        var intent: Intent? = null
        assertTrue(AppServer.runUntil { next()?.also { intent = it } != null })
        return intent!!
    }

    /**
     * Launches MainActivity with the navigation extra set to "4" and returns its MinePageFragment;
     * single() fails if there is none or more than one.
     */
    private fun mine() = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putStringArrayListExtra("navigate_to_main_fragments", arrayListOf("4"))).setup().get()
        .supportFragmentManager.fragments.filterIsInstance<MinePageFragment>().single()

    /**
     * RecyclerView creates holders only during layout, so it is measured and laid out in a
     * 1000x4000 box first; a position with no holder in that box makes the !! throw.
     */
    private fun RecyclerView.holder(i: Int): View {
        measure(0, 0); layout(0, 0, 1000, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The balance comes from the server rather than the screen, so on-screen figures can be
     * checked against it; the data string is parsed and throws if it is not a whole number.
     */
    private fun balance() = RoomTabs.ask("live-passport/v1.5.9/wallet/getCurrentUserBalance", emptyMap(), StringDataResult::class.java) { it.data }!!.toInt()

    /**
     * Joins the first 20 exchange records as "name:receivedName:mobile" items separated by ", ",
     * or gives null when the reply has no rows; the test below expects the latest exchange first.
     */
    private fun exchanges() = RoomTabs.ask("live-api/v2.3.0/exchange/listByUser", mapOf("page" to 1, "size" to 20), ExchangeManagerResult::class.java) { r ->
        r.data?.rows?.joinToString { "${it.name}:${it.receivedName}:${it.mobile}" } }

    /**
     * Reaches the mall as a user does: the mine tab's recharge entry starts TaskCenterActivity,
     * whose exchange button starts ExchangeMallActivity. The controller is returned, not just the
     * activity, so a test can pause and resume it; this returns only after the prize list holds 3
     * items.
     */
    private fun mall(): Pair<org.robolectric.android.controller.ActivityController<ExchangeMallActivity>, RecyclerView> {
        mine().requireView().findViewById<View>(R.id.tvRechargeDiamond)!!.performClick()
        val tasks = Robolectric.buildActivity(TaskCenterActivity::class.java, next()).setup().get()
        tasks.findViewById<View>(R.id.tvExchange)!!.performClick()
        val mall = Robolectric.buildActivity(ExchangeMallActivity::class.java, next()).setup()
        val prizes = mall.get().findViewById<RecyclerView>(R.id.rvExchangeGoodsList)!!
        assertTrue(AppServer.runUntil { mall.get().prizeAdapter.data.size == 3 })
        return mall to prizes
    }

    /**
     * Types into the inner EditText of each TaskCenterInputView, then taps submit; the form's own
     * checks decide whether anything is sent.
     */
    private fun ExchangeGoodsActivity.fill(name: String, tel: String, area: String, addr: String) {
        mapOf(R.id.tivName to name, R.id.tivTel to tel, R.id.tivArea to area, R.id.tivAddr to addr).forEach { (id, text) ->
            findViewById<TaskCenterInputView>(id)!!.findViewById<EditText>(R.id.etInput)!!.setText(text)
        }
        findViewById<View>(R.id.tvSubmit)!!.performClick()
    }

    @Test
    fun exchangesSpendTheBalanceAndRealGoodsAreShippedToTheSavedAddress() {
        val (mall, prizes) = mall()
        // Read after the mall has loaded, so the price header must already show this same figure.
        val coins = balance()
        assertEquals("$coins", mall.get().findViewById<TextView>(R.id.ctvPrice)!!.text.toString())

        // a virtual prize: charged on the server, the success screen, the mall shows the new balance
        prizes.holder(1).findViewById<View>(R.id.view_bg)!!.performClick()
        // The prize at position 1 is virtual, and the later balance check shows that it costs 100.
        val done = started()
        assertEquals(ExchangeSuccessActivity::class.java.name, done.component?.className)
        assertTrue(done.getBooleanExtra("is_virtual", false))
        // The header is expected to refresh on resume; the poll waits until it shows coins - 100.
        mall.pause().resume()
        assertTrue(AppServer.runUntil { mall.get().findViewById<TextView>(R.id.ctvPrice)!!.text.toString() == "${coins - 100}" })

        // real goods: the shipping address is asked for and saved on the server
        prizes.holder(0).findViewById<View>(R.id.view_bg)!!.performClick()
        // This screen starts only after the server answers the tap, hence started() and not
        // next().
        val goods = Robolectric.buildActivity(ExchangeGoodsActivity::class.java, started()).setup().get()
        goods.fill("王小明", "13812345678", "广东省深圳市", "南山区科技园1号")
        assertEquals(ExchangeSuccessActivity::class.java.name, started().component?.className)
        assertTrue(goods.isFinishing)
        // 400 spent in all: 100 for the virtual prize and 300 for the real one, so a balance of
        // 1000 would end at 600.
        assertEquals(coins - 400, balance())
        // The newest record is the real prize, carrying the name and phone the form sent; the
        // virtual one follows it.
        assertTrue(exchanges()!!.startsWith("球队围巾:王小明:13812345678, 7天会员"))

        // my exchanges
        mall.get().findViewById<View>(R.id.tvExchangeManagement)!!.performClick()
        // This screen opens straight from the tap, so next() needs no polling.
        val mine = Robolectric.buildActivity(ExchangeManagerActivity::class.java, next()).setup().get()
        assertTrue(AppServer.runUntil { mine.transactionAdapter.data.map { it.name }.take(2) == listOf("球队围巾", "7天会员") })
    }

    @Test
    fun aDearPrizeIsRefusedAndTheAddressIsCheckedBeforeItIsSent() {
        val (_, prizes) = mall()
        val coins = balance()
        prizes.holder(2).findViewById<View>(R.id.view_bg)!!.performClick() // 5000, more than the balance
        // The refusal is only a toast: no screen starts and the balance stays the same.
        assertTrue(AppServer.runUntil { ShadowToast.getTextOfLatestToast() == "余额不足" })
        assertEquals(null, next())
        assertEquals(coins, balance())

        // Built directly with goods_id 1, so the form's checks can be tried without buying
        // anything.
        val goods = Robolectric.buildActivity(ExchangeGoodsActivity::class.java,
            Intent(app, ExchangeGoodsActivity::class.java).putExtra("goods_id", 1L)).setup().get()
        // Cleared before each submit so the previous toast's time does not hold back the next
        // message.
        ToastUtils.lastToastTime = 0L
        // A five-digit phone number is refused with text_login39.
        goods.fill("王小明", "12345", "广东省深圳市", "南山区")
        assertEquals(app.getString(R.string.text_login39), ShadowToast.getTextOfLatestToast())
        ToastUtils.lastToastTime = 0L
        // With a valid phone, an empty name is refused with task_text_17; neither refusal closes
        // the screen.
        goods.fill("", "13812345678", "广东省深圳市", "南山区")
        assertEquals(app.getString(R.string.task_text_17), ShadowToast.getTextOfLatestToast())
        assertTrue(!goods.isFinishing)
    }

    @Test
    fun theRechargeScreenShowsThePackagesAndTheBalanceAndAlipayPaysOnlyWhenInstalled() {
        val coins = balance()
        val screen = launch(RechargeActivity::class.java, Intent(app, RechargeActivity::class.java))
        val packages = screen.v<RecyclerView>(R.id.rvRechargeList)
        // The three packages must load before prices and the balance are read.
        assertTrue(AppServer.runUntil { (packages.adapter as RechargeAdapter).data.size == 3 })
        assertEquals("$coins", screen.v<TextView>(R.id.tvUserDiamond).text.toString())
        // Position 1 is the ¥30 package; selecting it puts "30" between the pay button's prefix
        // and suffix strings.
        assertEquals("¥30", packages.holder(1).v<TextView>(R.id.package_price).text.toString())
        packages.holder(1).performClick()
        val pay = screen.v<TextView>(R.id.tvPayBtn)
        assertEquals(app.getString(R.string.recharge_pay_prefix) + "30" + app.getString(R.string.recharge_pay_suffix), pay.text.toString())

        // the pay button follows the agreement's tick: untick it and a tap does nothing
        screen.v<View>(R.id.llAlipayContainer).performClick()
        screen.v<View>(R.id.clAgreementContainer).performClick()
        assertTrue(!pay.isEnabled && screen.v<View>(R.id.ivPaymentAgreementSelected).visibility == View.INVISIBLE)
        // Toasts are cleared so the count after the tap shows that the disabled button did
        // nothing.
        freshToasts()
        AppServer.tap(pay)
        assertEquals(0, ShadowToast.shownToastCount())

        // ticked again, with Alipay not installed: said so
        screen.v<View>(R.id.clAgreementContainer).performClick()
        assertTrue(pay.isEnabled && screen.v<View>(R.id.ivPaymentAgreementSelected).visibility == View.VISIBLE)
        AppServer.tap(pay)
        // Installation is judged by whether a VIEW intent with the alipays scheme resolves; the
        // activity registered below is what makes it resolve.
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast())

        // installed: the prepay goes to Alipay, which answers unpaid, and the balance stays
        val alipay = ComponentName("alipay.test", "alipay.test.PayActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(alipay)
        shadowOf(app.packageManager).addIntentFilterForActivity(alipay, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("alipays") })
        freshToasts()
        AppServer.tap(pay)
        // The condition never holds, so this only lets up to a second pass for the prepay request
        // and the hand-off to complete.
        AppServer.runUntil(timeoutMs = 1000) { false }
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(coins, balance())

        // Transaction details opens straight from the tap, so next() reads it without polling.
        screen.v<View>(R.id.tvTransactionDetails).performClick()
        assertEquals(TransactionListActivity::class.java.name, next()!!.component?.className)
    }

    @Test
    fun feedbackIsSubmittedListedAndItsRecordOpens() {
        mine().requireView().findViewById<View>(R.id.llMyFeedback)!!.performClick()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, next()).setup().get()
        val form = screen.supportFragmentManager.fragments.filterIsInstance<FeedbackFragment2>().single()
        val categories = form.requireView().findViewById<RecyclerView>(R.id.rvCategory)!!
        // Three categories must load before the first can be picked.
        assertTrue(AppServer.runUntil { (categories.adapter as CategoryAdapter).data.size == 3 })
        categories.holder(0).performClick()
        form.requireView().findViewById<EditText>(R.id.acetFeedbackContent)!!.setText("希望增加夜间模式")
        // two pictures picked in the gallery come back as the picker hands its selection back
        val pictures = listOf(1, 2).map { n -> File(app.cacheDir, "feedback$n.png").apply { writeBytes(byteArrayOf(1, 2, n.toByte())) } }
        form.requireView().findViewById<View>(R.id.tvFeedbackImagesTitle)!!.performClick()
        // Hands the activity the picker's result as if the gallery had returned these two
        // LocalMedia items; the form then lists them as file URIs in pick order.
        shadowOf(screen).receiveResult(next(), Activity.RESULT_OK, PictureSelector.putIntentResult(ArrayList(pictures.map { LocalMedia().apply { path = it.path } })))
        assertEquals(pictures.map { Uri.fromFile(it).toString() }, form.imageAdapter.data)
        form.requireView().findViewById<View>(R.id.tvConfirm)!!.performClick()
        // Submitting closes the screen; the server's newest record is then read for its text and
        // images.
        assertTrue(AppServer.runUntil { screen.isFinishing })
        assertEquals("希望增加夜间模式", RoomTabs.ask("live-api/v1.5.9/userfeedback/getFeedbacks", mapOf("page" to 1, "size" to 20), FeedbacksResult::class.java) { it.data.rows.first().content })
        val images = RoomTabs.ask("live-api/v1.5.9/userfeedback/getFeedbacks", mapOf("page" to 1, "size" to 20), FeedbacksResult::class.java) { it.data.rows.first().images?.joinToString(" ") }
        // Each stored image URL is fetched and compared byte for byte with its source file.
        assertEquals(pictures.map { it.readBytes().toList() }, images!!.split(" ").map { URL(it).readBytes().toList() })

        // A fresh screen without an intent; moving its pager to page 1 shows the list, and the
        // fixed wait lets that page attach before it is looked up.
        val again = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        again.findViewById<ViewPager2>(R.id.vpContentViewPager)!!.currentItem = 1
        AppServer.runUntil(stepMs = 50, timeoutMs = 500) { false }
        val list = again.supportFragmentManager.fragments.filterIsInstance<FeedbackListFragment>().single()
        // The new record is listed before the one already on the server.
        assertTrue(AppServer.runUntil { list.feedbackAdapter?.data?.map { (it as FeedbackBean).content } == listOf("希望增加夜间模式", "直播偶尔卡顿") })
        // Row 1 is the older record, whose detail shows the server's reply.
        list.requireView().findViewById<RecyclerView>(R.id.rvFeedbackList)!!.holder(1).performClick()
        val detail = Robolectric.buildActivity(FeedbackDetailActivity::class.java, next()).setup().get()
        assertTrue(AppServer.runUntil { detail.findViewById<TextView>(R.id.tvFeedbackDetailReplyContent)!!.text.toString() == "已优化线路，感谢反馈" })
    }

    @Test
    fun theShareSheetShowsTheServersLinkAsAQrCodeAndCopiesIt() {
        // Both KeyAccessChecker flags are cleared before the tap.
        KeyAccessChecker.prtKeyFlag = false
        KeyAccessChecker.exKeyFlag = false
        val mine = mine()
        mine.requireView().findViewById<View>(R.id.llMyShare)!!.performClick()
        // The condition never holds, so this only gives the sheet up to 300 ms to be added under
        // its tag.
        AppServer.runUntil(timeoutMs = 300) { false }
        val sheet = mine.childFragmentManager.findFragmentByTag("share_fragment") as ShareQrCodeFragment
        // The QR code counts as drawn once its ImageView has a drawable.
        assertTrue(AppServer.runUntil { sheet.view?.findViewById<ImageView>(R.id.ivQrCode)?.drawable != null })
        sheet.requireView().findViewById<View>(R.id.tvShareCopy)!!.performClick()
        // Copy puts the local server's base address plus /share/app on the clipboard as the first
        // item.
        assertEquals("${LocalApiServer.base}/share/app", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun theH5BridgeGivesThePageTheUserFlagOnlyWhenItHasOneAndClosesTheScreen() {
        // Opens the H5 screen on about:blank with the given user flag and returns it paired with
        // the JsBridge registered under the DWebView's empty namespace.
        fun bridge(flag: String?) = Robolectric.buildActivity(H5Activity::class.java, Intent(app, H5Activity::class.java)
            .putExtra("WEB_VIEW_URL_KEY", "about:blank").putExtra("H5_USER_FLAG", flag)).setup().get()
            .let { it to (it.findViewById<DWebView>(R.id.dWebView)!!.namespaceInterfaces[""] as JsBridge) }
        val (page, withFlag) = bridge("U100000010001")
        assertTrue(withFlag.getUserFlag("") != "null")
        val signed = withFlag.getUserFlag("{\"timestamp\":\"1700000000\",\"nonce\":\"abc\"}")
        // A JSON argument with timestamp and nonce yields a reply of 32 lowercase hex digits, then
        // {app_}, then a value that is not null.
        assertTrue(signed.substringBefore("{app_}").matches(Regex("[0-9a-f]{32}")) && !signed.endsWith("{app_}null")) // signed with the user's uid
        ToastUtils.lastToastTime = 0L
        // Without a flag the bridge answers the string "null" and shows user_biz_params_invalid.
        assertEquals("null", bridge(null).second.getUserFlag(""))
        assertEquals(app.getString(R.string.user_biz_params_invalid), ShadowToast.getTextOfLatestToast())
        // The bridge's finish call closes the hosting screen.
        withFlag.finishActivity("")
        assertTrue(page.isFinishing)
    }
}
