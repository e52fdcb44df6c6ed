/*
 * Lets the user stake points on one option of a prediction item, previews the rounded payout from
 * the option's rate, and submits the stake through LiveApi. onViewCreated reads the balance,
 * option index, minimum, item and preset amounts from arguments, then wires the preset grid,
 * buttons and a text watcher. Grid clicks and the watcher write tvPrincipal, and onSureClick reads
 * its value as the stake. After a successful submission, if auto-sync is selected and a user is
 * logged in, a summary layout is rendered offscreen to a JPEG and handed to CreateStickerActivity.
 * The auto-sync choice is stored in MMKV, and EventBus registration in onViewCreated is paired
 * with unregistration in onDismiss.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.ProphesyLogAdapter
import app.live.util.LiveApi
import app.live.util.MmkvStore
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.SimpleTextWatcher
import app.live.util.ToastUtils
import app.common.text.util.StringUtils
import app.live.util.UserSession
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.qcloud.tuicore.util.ScreenUtil
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CreateStickerActivity
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.ProphesyListBeanItem
import com.evrobex.mitebex.model.ProphesyLog
import com.evrobex.mitebex.model.UserPointsResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.content.DialogInterface
import java.io.File
import java.io.FileOutputStream
import kotlin.random.Random

class ProphesyIntegralDialog : BaseDialogFragment() {
    /**
     * Built in onViewCreated; its data holds the preset stake amounts as strings, and click
     * handling indexes into it.
     */
    lateinit var integralAdapter: IntegralAdapter
    /**
     * Balance passed in when the dialog opens; preset amounts above it are rejected, and
     * tvIntegral shows it for the fill-all button.
     */
    var integral: Int = 0
    /**
     * Index into prophesyItem.optionData selecting the chosen option; the listener receives it as
     * playPosition + 1.
     */
    var playPosition: Int = 0
    var prophesyItem: ProphesyListBeanItem? = null
    /**
     * Multiplier taken from the chosen option's rate; it stays 0.0 when the rate is missing, so
     * every profit preview then shows 0.
     */
    var oddsRate: Double = 0.0
    var listener: OnPointsUpdatedListener? = null
    /**
     * Default minimum stake, replaced from arguments in onViewCreated.
     */
    var minIntegral = 10

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        view?.findViewById<EditText>(R.id.edIntegral)?.let {
            // Input method failures are only logged so that dismissal still unregisters from
            // EventBus.
            try {
                (it.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                    it.windowToken,
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent?) {
        // Only login events carrying 2003, the code onAutoSyncClick passes to the login helper,
        // switch auto-sync on, both in the icon and in the stored flag.
        if (event?.requestCode == 2003) {
            view?.findViewById<ImageView>(R.id.ivAutoSync)?.let {
                it.isSelected = true
            }
            MmkvStore.currentUserStore().encode("mark_auto_sync_selected", true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard stops a recreated view from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Bundle.getInt returns 0 for an absent key, so these elvis fallbacks only take effect
        // when arguments itself is null.
        integral = arguments?.getInt("PROPHESY_INTEGRAL") ?: 0
        playPosition = arguments?.getInt("PROPHESY_PLAY_POSITION") ?: 0
        // With arguments present but the key absent, minIntegral becomes 0 rather than keeping the
        // default of 10.
        minIntegral = arguments?.getInt("PROPHESY_PLAY_MIN_INTEGRAL") ?: minIntegral
        prophesyItem = arguments?.getParcelable("PROPHESY_PLAY_ITEM_BEAN")

        requireView().findViewById<TextView>(R.id.tvIntegral)!!.text = integral.toString()
        requireView().findViewById<EditText>(R.id.edIntegral)!!
            .hint = "最低参与${minIntegral}Q券"
        // The saved auto-sync state is restored only for a logged-in user; otherwise the icon
        // keeps its layout default.
        if (UserSession.instance.hasUserInfo()) {
            requireView().findViewById<ImageView>(R.id.ivAutoSync)?.let {
                it.isSelected =
                    MmkvStore.currentUserStore().decodeBool("mark_auto_sync_selected")
            }
        }
        prophesyItem?.also {
            // The option picked here supplies oddsRate for every later profit preview and the
            // result text shown under the title.
            val optionDataBean = it.optionData?.get(playPosition)
            oddsRate = (optionDataBean?.rate?.toDouble()
                ?: 0.0)
            requireView().findViewById<TextView>(R.id.tvTitle)!!.text = it.title
            requireView().findViewById<TextView>(R.id.tvResult)!!.text = optionDataBean?.content ?: ""
        }

        integralAdapter = IntegralAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvIntegral)
            ?.layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rvIntegral)?.adapter = integralAdapter

        val list = arguments?.getStringArrayList("PROPHESY_PLAY_CONFIG")
        integralAdapter.setList(list)

        integralAdapter.setOnItemClickListener { adapter, view, position ->
            onIntegralItemClick(adapter, view, position)
        }
        requireView().findViewById<TextView>(R.id.tvAll)
            ?.setOnClickListener { onFillAllClick(it) }
        requireView().findViewById<TextView>(R.id.tvSure)
            ?.setOnClickListener { onSureClick(it) }
        requireView().findViewById<LinearLayout>(R.id.llProphesySync)
            ?.setOnClickListener { onAutoSyncClick(it) }
        // Keeps principal and profit in step with whatever is typed, including text set by grid
        // clicks and the fill-all button.
        requireView().findViewById<EditText>(R.id.edIntegral)!!
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.tvPrincipal)!!.text = "0"
                        requireView().findViewById<TextView>(R.id.tvProfit)!!.text = "0"
                    } else {
                        requireView().findViewById<TextView>(R.id.tvPrincipal)!!.text = s.toString()
                        // Adding 0.5 before toInt rounds half up for positive values: 15 at rate
                        // 1.25 gives 18.75, then 19.25, shown as 19.
                        val profit = s.toString().toDouble() * oddsRate
                        requireView().findViewById<TextView>(R.id.tvProfit)!!.text =
                            (profit + 0.5).toInt().toString()
                    }
                }
            })

    }

    private fun onIntegralItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = integralAdapter.data[position]
        // Checked against the balance from the arguments; it is not refreshed while the dialog is
        // open.
        if (item.toInt() > this.integral) {
            showThrottledToast("Q券不足")
        } else {
            requireView().findViewById<TextView>(R.id.tvPrincipal)!!.text = item
            val profit = item.toDouble() * oddsRate
            requireView().findViewById<TextView>(R.id.tvProfit)!!.text =
                (profit + 0.5).toInt().toString()
            // Setting the field also fires the text watcher, which recomputes the same principal
            // and profit.
            requireView().findViewById<EditText>(R.id.edIntegral)!!
                .setText(item)
        }
    }

    private fun onFillAllClick(view: View) {
        // Copies the shown balance into the field, so the watcher makes the whole balance the
        // stake.
        requireView().findViewById<EditText>(R.id.edIntegral)!!
            .setText(requireView().findViewById<TextView>(R.id.tvIntegral)!!.text)
    }

    private fun onSureClick(view: View) {
        // The stake comes from tvPrincipal, not the edit field, so it reflects the last value the
        // watcher or a grid click wrote.
        val point =
            requireView().findViewById<TextView>(R.id.tvPrincipal)!!.text.toString().toInt()
        if (point >= minIntegral) {
            prophesyItem?.also {
                val params = LinkedHashMap<String, Any>()
                params["id"] = it.id ?: ""
                params["point"] = requireView().findViewById<TextView>(R.id.tvPrincipal)!!.text.toString()
                // optionNum identifies the chosen option to the server, falling back to "0" when
                // it is missing.
                params["optionNum"] = it.optionData?.get(playPosition)?.num ?: "0"
                val roomId = arguments?.getLong("ANCHOR_ROOM_ID") ?: 0L
                // getLong yields 0 when the key is absent, so 0 is treated as no room and the key
                // is left out.
                if (roomId != 0L) params["roomId"] = roomId
                LiveApi.instance
                    .getMatchPredict(context, 4, params, object : ResultCallback<UserPointsResult>(
                        UserPointsResult::class.java
                    ) {
                        // Runs the base error handling, then shows the server message through the
                        // throttle.
                        override fun showErrorToast(errorCode: Int?, msg: String?) {
                            super.showErrorToast(errorCode, msg)
                            showThrottledToast(msg)
                        }

                        override fun handleData(data: UserPointsResult) {
                            // Reports the one-based option number and the server's new point
                            // balance, or "0" when the response lacks it.
                            listener?.onPointsUpdated(
                                playPosition + 1,
                                data.data?.userPoints ?: "0"
                            )
                            // Qualified with this@ProphesyIntegralDialog because a bare view here
                            // would be the clicked button passed to onSureClick.
                            if (this@ProphesyIntegralDialog.view?.findViewById<ImageView>(R.id.ivAutoSync)?.isSelected == true) {
                                if (UserSession.instance.hasUserInfo()) {
                                    // Inflated without a parent, so it must be measured and laid
                                    // out by hand before it can be drawn.
                                    val view = LayoutInflater.from(context).inflate(
                                        R.layout.layout_screenshot_prophesy_item, null
                                    )
                                    val awayName: String? = arguments?.getString("prophesy_away_team_name")
                                    val homeName: String? = arguments?.getString("prophesy_home_team_name")
                                    // Fills the screenshot layout through the same binder the log
                                    // list uses, stamping the entry with the current time in epoch
                                    // seconds and the stake read above.
                                    prophesyItem?.also { item ->
                                        ProphesyLogAdapter.bindItem(
                                            ProphesyLog(
                                                awayName,
                                                null,
                                                System.currentTimeMillis() / 1000,
                                                0,
                                                homeName,
                                                item.optionData?.get(playPosition)?.content ?: "",
                                                (item.optionData?.get(playPosition)?.rate?.toDouble()
                                                    ?: 0.0).toString(),
                                                point,
                                                0,
                                                item.title,
                                                UserSession.instance.getUserInfo()?.uid
                                            ), view
                                        )
                                    }
                                    // Forces the layout to exactly screen width and dp_265 height.
                                    view.measure(
                                        MeasureSpec.makeMeasureSpec(
                                            ScreenUtil.getScreenWidth(context),
                                            MeasureSpec.EXACTLY
                                        ),
                                        MeasureSpec.makeMeasureSpec(
                                            resources.getDimension(R.dimen.dp_265).toInt(),
                                            MeasureSpec.EXACTLY
                                        )
                                    )
                                    // Laying out at the origin sets width and height; without it
                                    // both stay 0 and no bitmap is made.
                                    view.layout(
                                        0,
                                        0,
                                        view.measuredWidth,
                                        view.measuredHeight
                                    )
                                    var viewBackgroundBitmap: Bitmap? = null
                                    val width = view.width
                                    val height = view.height
                                    if (width > 0 && height > 0) {
                                        viewBackgroundBitmap =
                                            Bitmap.createBitmap(
                                                width, height,
                                                Bitmap.Config.ARGB_8888
                                            )
                                        val canvas = Canvas(viewBackgroundBitmap!!)
                                        // The white fill gives transparent parts of the layout a
                                        // background in the JPEG, which has no alpha channel.
                                        canvas.drawColor(Color.WHITE)
                                        view.draw(canvas)
                                    }
                                    //图片路径 文件名
                                    var imgPath: String? = null
                                    // Masking with 0xffffffffL turns the signed random int into
                                    // its unsigned value, so -1 becomes 4294967295 and the name
                                    // never contains a minus sign.
                                    val fileName =
                                        "screen_capture_" + (Random(System.currentTimeMillis()).nextInt()
                                            .toLong() and 0xffffffffL) + ".jpg"
                                    // When no bitmap was drawn, imgPath stays null and the
                                    // activity below is still launched with it.
                                    if (viewBackgroundBitmap != null) {
                                        var fos: FileOutputStream? = null
                                        try {
                                            val rootDir: File? = context?.getExternalFilesDir(null)
                                            val dir: File? = File("${rootDir?.absolutePath}" + File.separator + "share_images" + File.separator)
                                            if (!dir!!.exists()) {
                                                dir.mkdirs()
                                            }
                                            val photoFile = File(dir.path, fileName)
                                            // A file left over with the same name is removed
                                            // before writing.
                                            if (photoFile.exists()) {
                                                photoFile.delete()
                                            }
                                            imgPath = photoFile.absolutePath
                                            fos = FileOutputStream(photoFile)
                                            // JPEG at quality 90.
                                            viewBackgroundBitmap.compress(
                                                Bitmap.CompressFormat.JPEG, 90, fos
                                            )
                                            fos.flush()
                                            fos.close()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            // Clearing the path keeps a partly written file from
                                            // being passed to the sticker screen.
                                            imgPath = null
                                        } finally {
                                            try {
                                                // Closes the stream again in case an exception
                                                // skipped the close in the try block.
                                                fos?.close()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                    // Launched whether or not the image was saved, receiving null
                                    // in the failure case.
                                    CreateStickerActivity.launch(
                                        requireContext(),
                                        imgPath
                                    )
                                }

                            }
                            // The success message and dismissal follow every successful
                            // submission, with or without auto-sync.
                            showThrottledToast("预言成功")
                            dismiss()
                        }
                    })

            }
        } else {
            showThrottledToast("最低参与${minIntegral}Q券")
        }
    }

    /**
     * When logged in, flips the icon and saves the new state; otherwise starts login with code
     * 2003, and onLoginEvent selects auto-sync once that login reports back.
     */
    private fun onAutoSyncClick(view: View) {
        if (UserSession.instance.hasUserInfo()) {
            requireView().findViewById<ImageView>(R.id.ivAutoSync)?.let {
                it.isSelected = !requireView().findViewById<ImageView>(R.id.ivAutoSync)!!
                    .isSelected
            }
            MmkvStore.currentUserStore().encode(
                "mark_auto_sync_selected",
                requireView().findViewById<ImageView>(R.id.ivAutoSync)?.isSelected == true
            )
        } else {
            OnePassLoginHelper.prefetchInBackground(
                requireContext(),
                true,
                2003
            )
        }
    }

    // Shows the message unless a toast was shown within 500ms, or the same one within 3s
    private fun showThrottledToast(msg: String?) {
        // Empty or null messages are ignored, and the timestamps live in ToastUtils, so throttling
        // also covers toasts from other code that updates them.
        if (!TextUtils.isEmpty(msg)) {
            Log.i("ToastUtils", "show msg:$msg")
            val now = System.currentTimeMillis()
            val elapsed = now - ToastUtils.lastToastTime
            // A different message 600ms after the last toast shows; the same message after 1s is
            // dropped, but after 3s it shows again.
            if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                StringUtils.showToast(msg, Toast.LENGTH_LONG)
                ToastUtils.lastToastTime = now
                ToastUtils.lastToastText = msg!!
            }
        }
    }

    /**
     * Layout the base dialog inflates for this fragment.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_prophesy
    }

    /**
     * Declared as a fun interface so callers can set listener with a lambda.
     */
    fun interface OnPointsUpdatedListener {
        fun onPointsUpdated(playId: Int, points: String)
    }

    /**
     * Shows each preset amount string as a cell in the stake grid.
     */
    class IntegralAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_layout_play_integral) {

        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.integralTv, item)
        }
    }
}
