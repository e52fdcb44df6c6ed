/*
 * Shows long Toasts through the application context, throttled by shared state: a message is
 * dropped if any toast was shown under 500 ms ago, or the same text under 3 s ago.
 */
package app.live.util

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.evrobex.mitebex.app.MiteBexApplication

class ToastUtils {

    companion object {

        // The throttle that every toast shares, including callers that show their own.
        var lastToastTime:Long=0
        var lastToastText:String=""


        @JvmStatic
        fun showToast(msgRes: Int?) {
            if (msgRes == null) {
                return;
            }
            // The resource id is resolved to text and then goes through the same throttle.
            showToast(MiteBexApplication.getInstance().getString(msgRes))
        }

        /**
         * 显示吐司
         */
        @JvmStatic
        fun showToast(msg: String?) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            val currentTime = System.currentTimeMillis();
            Log.d("ToastUtils","show msg:"+msg);
            // Timing counts from the last shown toast, since dropped ones update nothing. Example:
            // after "A" is shown at 0 ms, "B" at 400 ms is dropped, "A" at 2000 ms is dropped, and
            // "B" at 2000 ms is shown.
            if(currentTime - lastToastTime < 500){
                return;
            }
            if(currentTime - lastToastTime < 3000 && msg.equals(lastToastText)){
                return;
            }
            val toast: Toast = Toast.makeText(
                MiteBexApplication.getInstance(),
                msg,
                Toast.LENGTH_LONG
            )
            toast.show()
            lastToastTime = currentTime;
            lastToastText = msg!!;
        }
    }
}
