/*
 * Shows an app update prompt built from an UpdateBean passed in the arguments. The update button
 * starts an APK download, and the download's listener callbacks (downloading, done and error)
 * drive the progress bar and the button label. When updateType is 2, the close button is hidden,
 * tapping the card does not dismiss, and destroying the dialog before a download was started ends
 * the process. After destruction, a download that is still running shows a rate-limited toast,
 * which shares its last time and text with ToastUtils.
 */
package app.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.UpdateBean
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.manager.DownloadManager
import java.io.File
import kotlin.system.exitProcess

class UpdateDialog : BaseDialogFragment(), View.OnClickListener, OnDownloadListener {
    private var updateInfo: UpdateBean? = null
    var downloadStarted = false//是否开始下载
    override fun getLayoutId() = R.layout.dialog_update

    override fun cancel() {
        Log.i("UpdateTag", "cancel")
    }

    override fun start() {
        Log.i("UpdateTag", "start")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivCard -> {
                if (updateInfo?.updateType != 2) {
                    dismiss()
                }
            }
            R.id.ivClose -> {
                dismiss()
            }
            R.id.tvUpdateBtn -> {
                try {
                    // The download runs with no background toast and no notification, and it opens
                    // the install page when finished. This dialog is its own listener, so progress
                    // comes back through downloading, done and error.
                    val configuration = UpdateConfiguration()
                    configuration.setShowBgdToast(false)
                    configuration.setJumpInstallPage(true)
                    configuration.setOnDownloadListener(this)
                    configuration.setShowNotification(false)
                    val manager = DownloadManager.getInstance(context)
                    manager.setApkName("MiteBex.apk")
                    manager.setApkUrl(updateInfo?.downloadUrl)
                    manager.setSmallIcon(R.mipmap.ic_launcher)
                    manager.setConfiguration(configuration)
                    manager.download()
                    // This is set only when the block above did not throw.
                    // onDestroy reads it to decide whether to exit the process.
                    downloadStarted = true
                } catch (e: Exception) {
                    // A failure during setup reuses the download error path, so the button shows
                    // the error text and downloadStarted stays false.
                    error(e)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // For a forced update, leaving without having started the download ends the whole process
        // with status 0.
        if (updateInfo?.updateType == 2) {
            if (!downloadStarted) {
                exitProcess(0)
            }
        }
        if (DownloadManager.getInstance(context).isDownloading) {
            val ctx = context
            val message = ctx?.resources?.getString(R.string.update_downloading_background)
            if (ctx != null && !TextUtils.isEmpty(message)) {
                Log.i("ToastUtils", "show msg:$message")
                val now = System.currentTimeMillis()
                // For example, if the last toast was 1200 ms ago, a different text shows now, but
                // the same text waits until 3000 ms have passed. Anything within 500 ms is
                // skipped. Each shown toast updates the shared ToastUtils fields, so later toasts
                // are throttled against it.
                val elapsed = now - ToastUtils.lastToastTime
                // 0.5 秒内不重复弹出，3 秒内不重复弹出相同内容
                if (elapsed >= 500 && (elapsed >= 3000 || message != ToastUtils.lastToastText)) {
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                    ToastUtils.lastToastTime = now
                    ToastUtils.lastToastText = message!!
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ivCard = view.findViewById<View>(R.id.ivCard)
        val tvLabel = view.findViewById<TextView>(R.id.tvLabel)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val btnUpdate = view.findViewById<TextView>(R.id.tvUpdateBtn)
        val ivClose = view.findViewById<View>(R.id.ivClose)

        ivCard?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        btnUpdate?.setOnClickListener(this)

        // If the bean is absent or of another type, updateInfo stays null. The dialog then keeps
        // the non-forced layout, and a card tap dismisses it.
        updateInfo = arguments?.getSerializable("update_bean") as? UpdateBean
        tvLabel?.text = StringBuilder().apply {
            append(context?.getText(R.string.app_live_label))
            append(updateInfo?.version)
        }
        tvContent?.text = updateInfo?.updateContent

        if (updateInfo?.updateType == 2/*强制*/) {
            ivClose?.visibility = View.GONE
            btnUpdate?.text = context?.resources?.getString(R.string.update_reboot_install)
        }
        // The bar starts full and only drops once downloading reports a value.
        view.findViewById<ProgressBar>(R.id.pbUpdateBar)?.progress = 100
        super.onViewCreated(view, savedInstanceState)
    }

    override fun done(file: File?) {
        Log.i("UpdateTag", "done apk:${file?.path}")

        // The label switches to the launch text, and the dialog closes only while it is still
        // visible.
        view?.findViewById<TextView>(R.id.tvUpdateBtn)?.text = context?.getString(R.string.update_launch)

        if (isVisible) {
            dismiss()
        }
    }

    override fun downloading(max: Int, progress: Int) {
        Log.i("UpdateTag", "downloading max:$max progress:$progress")

        // The percent is computed in Long, so progress * 100 cannot overflow Int, and it is then
        // clamped to 0..100. For example, max 2000 and progress 500 gives 500*100/2000 = 25, so
        // the bar is set to 25 and the button shows the downloading text followed by " 25%".
        var fraction = progress * 100L / max

        if (fraction < 0) {
            fraction = 0
        }
        if (fraction > 100) {
            fraction = 100
        }
        view?.findViewById<ProgressBar>(R.id.pbUpdateBar)?.progress = fraction.toInt()

        view?.findViewById<TextView>(R.id.tvUpdateBtn)?.text = StringBuilder().apply {
            append(context?.getString(R.string.update_downloading))
            append(" ")
            append(fraction)
            append("%")
        }
    }

    override fun error(e: Exception?) {
        Log.i("UpdateTag", "error")
        e?.printStackTrace()

        // On error the bar is refilled to 100, as in the starting state. downloadStarted is left
        // as it was.
        view?.findViewById<ProgressBar>(R.id.pbUpdateBar)?.progress = 100

        view?.findViewById<TextView>(R.id.tvUpdateBtn)?.text = context?.getString(R.string.download_error)
    }
}
