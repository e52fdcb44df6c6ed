/*
 * Exposes methods to a WebView page through @JavascriptInterface: closing the host activity,
 * running a ten-step countdown, and returning a user flag read from the activity's launch intent.
 * getUserFlag tries to encrypt that flag with DES in CBC mode and Base64-encode it. When the page
 * passes a non-empty JSON string, the flag is added to that map and a signature computed over the
 * map is put in front of it. The callback overload does the same work and delivers the string
 * through JsCallback instead of returning it.
 */
package app.bridge

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import app.live.util.LiveApi
import app.live.util.Base64Codec
import app.live.util.ToastUtils
import app.ui.jsbridge.JsCallback
import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.R
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

class JsBridge(private val activity: Activity) {

    private val tag = "=========-----JsApi"


    @JavascriptInterface
    fun finishActivity(msg:Any){
        activity.finish();
    }

    @JavascriptInterface
    fun callProgress(msg:Any?,handler: JsCallback<Int>) {
        // Each call starts a separate countdown; earlier ones keep running and report to their own
        // handler.
        ProgressCountdown(handler).start()
    }


    @JavascriptInterface
    fun getUserFlag(msg:Any): String {
        Log.e(tag,"${msg}")
        // If the intent has no such extra, encryptedFlag stays null and is turned into the text
        // "null" below.
        var userFlag = activity.intent.getStringExtra("H5_USER_FLAG");
        var encryptedFlag: String? =
            userFlag
        if (userFlag != null) {
            // DES 加密后 Base64 编码；加密失败时保留原值
            try {
                val key = ""
                val keySpec = DESKeySpec(key.toByteArray(charset("utf-8")))
                val keyFactory = SecretKeyFactory.getInstance("DES")
                val secretKey = keyFactory.generateSecret(keySpec)
                val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
                val ivp = IvParameterSpec(
                    "12345678".toByteArray(
                        charset("utf-8")
                    )
                )
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivp)
                val encryptBytes = cipher.doFinal(
                    userFlag.toByteArray(
                        charset("utf-8")
                    )
                )
                encryptedFlag = String(Base64Codec.encode(encryptBytes),charset = Charsets.UTF_8);
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // encryptedFlag is null only when the extra was missing; the toast then fires for that
        // case and also for an extra whose value is literally "null".
        if (encryptedFlag == null) {
            encryptedFlag = "null"
        }
        if (encryptedFlag == "null"){
            ToastUtils.showToast(R.string.user_biz_params_invalid)
        }

        // An empty msg skips signing and returns the bare flag. A non-empty msg must parse as a
        // JSON object, and parseObject's exceptions are not caught here.
        if (msg.toString().length>0){
            val maps = JSON.parseObject(msg.toString()) as MutableMap<String, Any>
            // userFlag is put into the map before signing, so the signature covers it; a missing
            // timestamp or nonce key reaches generateSign as the text "null".
            maps["userFlag"] = encryptedFlag;

            val userSign = LiveApi.instance.generateSign(
                maps["timestamp"].toString(),
                maps["nonce"].toString(),
                maps
            )
            Log.e(tag,"======maps  $maps")
            Log.e(tag,"${userSign}{app_}${encryptedFlag}")
       // Shape is signature, the literal {app_}, then the flag; for example, sign abc and flag
       // Zm9v give "abc{app_}Zm9v".
       return "${userSign}{app_}${encryptedFlag}"
        }else{
            Log.e(tag,"======  msg null")
        }
        return encryptedFlag;
    }

    @JavascriptInterface
    fun getUserFlag(msg:Any,handler: JsCallback<String>) {
        Log.e("=========-----JsApi",msg.toString())
        // Calls the returning overload and completes the callback once, with no progress steps.
        handler.complete(getUserFlag(msg))
    }
}
