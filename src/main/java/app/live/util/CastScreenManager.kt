/*
 * Holds the UPnP MediaController used to find and control cast targets, plus the listener that
 * CastDeviceListener notifies. controlPoint is lateinit, so it must be assigned before
 * startSearch, stopSearch, stopCast or playOnDevice, or Kotlin throws
 * UninitializedPropertyAccessException; callers can check isControlPointInitialized first.
 * playOnDevice records the device it played on in currentDevice, and stopCast stops that device
 * and clears the record. The event, notify and search-response hooks only log or do nothing.
 */
package app.live.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evrobex.mitebex.model.CastScreenDeviceBean
import org.cybergarage.upnp.ssdp.SSDPPacket
import org.cybergarage.upnp.std.av.controller.MediaController
import org.cybergarage.upnp.std.av.server.`object`.item.ItemNode
import org.cybergarage.upnp.std.av.server.`object`.item.ResourceNode

object CastScreenManager {

    private const val TAG = "CastScreenManager"

    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    lateinit var controlPoint: MediaController
    val isControlPointInitialized: Boolean
        get() = ::controlPoint.isInitialized
    private var currentDevice: CastScreenDeviceBean? = null
    var deviceListener: DeviceListener? = null

    interface DeviceListener {

        fun onDeviceAdded(device: CastScreenDeviceBean)

        fun onDeviceRemoved(device: CastScreenDeviceBean)
    }

    fun onEventReceived(uuid: String?, seq: Long, varName: String?, value: String?) {
        Log.i(
            TAG,
            "$TAG: Event uuid:$uuid seq:$seq name:$varName value:$value"
        )
    }

    fun onNotifyReceived(packet: SSDPPacket?) {
    }

    fun onSearchResponseReceived(packet: SSDPPacket) {
        Log.i(
            TAG,
            "$TAG: A new device war searched, remoteAddress is ${packet.remoteAddress}"
        )
    }

    fun startSearch() {
        // 启动服务
        controlPoint.start()
        // 搜索设备列表
        controlPoint.search()
    }

    fun stopSearch() {
        controlPoint.stop()
    }

    fun stopCast() {
        // Nothing happens unless playOnDevice has run since the last stopCast.
        val device = currentDevice ?: return
        val target = controlPoint.getDevice(device.devUdn)
        controlPoint.stop(target)
        currentDevice = null
    }

    fun playOnDevice(
        device: CastScreenDeviceBean,
        url: String,
        seekTo: Long
    ) {
        // The item carries a single resource whose value is the URL; no title or other metadata is
        // set.
        val mediaObject = ItemNode()
        val mediaResource = ResourceNode()
        mediaResource.value = url
        mediaObject.addResourceNode(mediaResource)
        val dmrDevice = controlPoint.getDevice(device.devUdn)
        controlPoint.play(dmrDevice, mediaObject)
        // 设置当前设备
        currentDevice = device
        // 用户进度
        if (seekTo > 0) {
            val currentPosition = seekTo / 1000
        }
    }

    /**
     * Each call starts a new thread; an Exception thrown by r is printed, not rethrown.
     */
    fun runInBackground(r: Runnable) {
        Thread(runQuietly(r)).start()
    }

    /**
     * Only Exception is caught, so an Error thrown by r still propagates.
     */
    fun runSafely(r: Runnable): Runnable {
        return Runnable {
            try {
                r.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun runQuietly(r: Runnable): Runnable {
        return Runnable {
            try {
                r.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
