/*
 * Filters UPnP device add and remove events down to media renderers and passes each one on to
 * CastScreenManager.deviceListener as a CastScreenDeviceBean built from the device UDN and
 * friendly name. Every event is logged first, whatever its type. Forwarding is posted to
 * CastScreenManager.mainHandler through runSafely, so the listener runs on the main thread and an
 * Exception it throws is printed rather than propagated. When no listener is set, the posted work
 * does nothing.
 */
package app.live.util

import android.util.Log
import com.evrobex.mitebex.model.CastScreenDeviceBean
import org.cybergarage.upnp.Device
import org.cybergarage.upnp.device.DeviceChangeListener

class CastDeviceListener : DeviceChangeListener {

    companion object {
        private const val TAG = "CastScreenManager"
        /**
         * The match is exact, version 1 included, so renderers that report any other type string
         * are ignored.
         */
        private const val UPNP_MEDIA_RENDERER_DEV_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1"

        private fun notifyAdded(device: Device) {
            CastScreenManager.deviceListener?.onDeviceAdded(
                CastScreenDeviceBean(
                    device.udn,
                    device.friendlyName
                )
            )
        }

        private fun notifyRemoved(device: Device) {
            CastScreenManager.deviceListener?.onDeviceRemoved(
                CastScreenDeviceBean(
                    device.udn,
                    device.friendlyName
                )
            )
        }
    }

    override fun deviceAdded(device: Device?) {
        Log.i(
            TAG, "$TAG: Device war added, device name is " +
                    "${device?.friendlyName}, type is :${device?.deviceType}"
        )
        // 发现指定设备
        if (device == null || UPNP_MEDIA_RENDERER_DEV_TYPE != device.deviceType) {
            // 非媒体渲染设备
            return
        }
        // The posted Runnable captures the Device, so the bean is built when the main thread runs
        // it, not when the device was found.
        CastScreenManager.mainHandler.post(CastScreenManager.runSafely(Runnable {
            notifyAdded(device)
        }))
    }

    override fun deviceRemoved(device: Device?) {
        Log.i(
            TAG, "$TAG: Device war removed, device name is " +
                    "${device?.friendlyName}, type is :${device?.deviceType}"
        )
        // 发现指定设备
        if (device == null || UPNP_MEDIA_RENDERER_DEV_TYPE != device.deviceType) {
            // 非媒体渲染设备
            return
        }
        CastScreenManager.mainHandler.post(CastScreenManager.runSafely(Runnable {
            notifyRemoved(device)
        }))
    }
}
