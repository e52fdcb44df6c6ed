package app.live.util

import android.os.Looper
import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.model.ServerBean
import com.evrobex.mitebex.utils.DomainManager
import com.tencent.mmkv.MMKV
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** A local HTTP server that the app is pointed at through its saved server. */
class ApiServerRule : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        server.start()
        val url = server.url("").toString().removeSuffix("/")
        DomainManager.selectedServers.clear()
        MMKV.defaultMMKV().encode("domain_selected_save_key0", JSON.toJSONString(ServerBean().apply { api = url; score = url }))
    }

    override fun after() = server.shutdown()

    fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    /** Runs the main looper until done holds (the answer has been handed on). */
    fun until(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("no answer handed on")
    }
}
