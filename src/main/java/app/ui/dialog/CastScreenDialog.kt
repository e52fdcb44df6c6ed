/*
 * Lists devices found by a UPnP search and casts a video URL to the one the user taps.
 * onViewCreated installs a fresh MediaController as CastScreenManager.controlPoint, starts the
 * search off the main thread and registers CastCallback as the manager's deviceListener, which
 * adds and removes rows. With a room id, a tap first asks the server for a projection URL.
 * onDismiss stops the search and detaches the listener. The companion's cachedDevices carries the
 * last found list into the next dialog.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CastScreenDeviceBean
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.TvPlayEvent
import org.cybergarage.upnp.std.av.controller.MediaController
import app.live.adapter.CastScreenDeviceAdapter
import app.live.util.LiveApi
import app.live.util.CastDeviceListener
import app.live.util.CastScreenManager
import app.live.util.ItemSpacingDecoration
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.TextLinkUtils
import app.live.util.UserSession
import org.greenrobot.eventbus.EventBus

class CastScreenDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return 2131493287
    }

    private var loadingView: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without url_key the method returns at once, so no list, search or listener is set up.
        val url = arguments?.getString("url_key") ?: return
        // containsKey keeps an absent room id as null, since getLong alone would return 0. A null
        // id selects the direct-cast path below.
        val roomId = arguments?.takeIf { it.containsKey("room_id_key") }?.getLong("room_id_key")
        loadingView = view.findViewById(R.id.search_loading)
        val operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_loading_rotate)
        loadingView?.startAnimation(operatingAnim)
        val recycleView: RecyclerView = view.findViewById(R.id.content_view)!!
        recycleView.layoutManager = LinearLayoutManager(view.context)
        recycleView.addItemDecoration(
            ItemSpacingDecoration(view.context, leftRes = 2131165346, rightRes = 2131165346))
        // Starts with the devices cached by a previous dialog, or with an empty list.
        val adapter = CastScreenDeviceAdapter(cachedDevices.orEmpty())
        recycleView.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            try {
                // Any failure here, such as a row that is not a CastScreenDeviceBean, is only
                // printed, and the dialog is still dismissed.
                val device = adapter.data[position] as CastScreenDeviceBean
                if (roomId == null) {
                    castToDevice(device, url)
                } else {
                    // Room casting needs a logged-in user. Otherwise the login page opens and
                    // nothing is cast.
                    if (UserSession.instance.hasUserInfo()) {
                        LiveApi.postRequest<StringDataResult>(
                            context,
                            "live-api/v1.5.9/room/getProjectionUrl",
                            linkedMapOf<String, Any>().apply {
                                put("roomId", roomId)
                            },
                            CacheMode.NO_CACHE,
                            object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                                // On a request error the original url is cast after the default
                                // error toast.
                                override fun showErrorToast(code: Int?, msg: String?) {
                                    super.showErrorToast(code, msg)
                                    castToDevice(device, url)
                                }

                                override fun handleData(result: StringDataResult) {
                                    val playUrl = TextLinkUtils.linkify(result.data)
                                    // If linkify returns null for the server data, the original
                                    // url is cast instead.
                                    if (playUrl == null) {
                                        castToDevice(device, url)
                                    } else {
                                        castToDevice(device, playUrl)
                                    }
                                }
                            }
                        )
                    } else {
                        context?.also { OnePassLoginHelper.goToLoginPage(it) }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The dialog closes right after the request is sent, so the server callback runs after
            // the dialog has closed.
            dismiss()
        }

        CastScreenManager.controlPoint = MediaController()
        CastScreenManager.runInBackground { CastScreenManager.startSearch() }
        CastScreenManager.controlPoint.apply {
            addNotifyListener(CastScreenManager::onNotifyReceived)
            addSearchResponseListener(CastScreenManager::onSearchResponseReceived)
            // 监听设备事件
            addDeviceChangeListener(CastDeviceListener())
            addEventListener(CastScreenManager::onEventReceived)
        }
        // From here on, device events update this dialog's adapter until onDismiss clears the
        // listener.
        CastScreenManager.deviceListener = CastCallback(adapter, this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // the search is only stopped once a control point has been created
        if (CastScreenManager.isControlPointInitialized) {
            CastScreenManager.runInBackground { CastScreenManager.stopSearch() }
        }
        CastScreenManager.deviceListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class CastCallback(private val adapter: CastScreenDeviceAdapter,
                               private val dialog: CastScreenDialog): CastScreenManager.DeviceListener {

        override fun onDeviceRemoved(dev: CastScreenDeviceBean) {
            val pos: Int = adapter.data.indexOf(dev)
            if (pos != -1) {
                adapter.removeAt(pos)
            }
        }

        /**
         * The loading spinner is hidden from the first device found on.
         */
        override fun onDeviceAdded(dev: CastScreenDeviceBean) {
            // Removing an equal entry before adding keeps each device once and moves a
            // re-announced device to the end.
            val pos: Int = adapter.data.indexOf(dev)
            if (pos != -1) {
                adapter.removeAt(pos)
            }
            adapter.addData(dev)
            dialog.loadingView?.clearAnimation()
            dialog.loadingView?.visibility = View.GONE
            // The shared cache is only updated while the fragment is attached.
            if (dialog.isAdded) {
                cachedDevices = adapter.data
            }
        }
    }

    private fun castToDevice(device: CastScreenDeviceBean, playUrl: String) {
        // Playback starts at position 0 on a background thread. TvPlayEvent is posted at once,
        // without waiting for the cast.
        CastScreenManager.runInBackground { CastScreenManager.playOnDevice(device, playUrl, 0L) }
        EventBus.getDefault().post(TvPlayEvent(device))
    }

    companion object {
        private var cachedDevices: List<CastScreenDeviceBean>? = null

        fun newInstance(roomId: Long?, url: String): CastScreenDialog {
            return CastScreenDialog().apply {
                arguments = Bundle().apply {
                    // A null roomId leaves room_id_key out, which onViewCreated reads back as
                    // null.
                    if (roomId != null) {
                        putLong("room_id_key", roomId)
                    }
                    putString("url_key", url)
                }
            }
        }
    }
}
