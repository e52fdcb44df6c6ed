/*
 * Checks how LiveApi wraps calls for the gateway, using the mock server that ApiServerRule starts
 * and selects before each test. Each test queues an answer and makes one call. It then takes the
 * recorded request, decrypts its data query value (and, for POST, its body) and compares the
 * gateway path, the real path and the parameters.
 */
package app.live.util

import app.common.util.ListUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evrobex.mitebex.model.BaseResult
import com.lzy.okgo.cache.CacheMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiveApiTest {
    @get:Rule
    val api = ApiServerRule()

    /**
     * Both the query value and the POST body go through this one helper: ListUtils decrypts them
     * and the text is parsed as a JSON object.
     */
    private fun decrypt(text: String) = JSON.parseObject(ListUtils.decrypt(text, "REPLACE_WITH_ENCRYPTION_KEY"))

    @Test
    fun getSendsPathAndParametersEncryptedInData() {
        api.answer("""{"code":200}""")
        LiveApi.getRoomList(null, 3L, 2, 20, CacheMode.NO_CACHE, ResultCallback<BaseResult>(BaseResult::class.java))
        // takeRequest gives null if no request comes within 5 s, so the !! fails the test instead
        // of letting it hang.
        val request = api.server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("GET /v1.5.9/system/get", request.method + " " + request.requestUrl.encodedPath())
        val data = decrypt(request.requestUrl.queryParameter("data")!!)
        assertEquals("live-api/v1.5.9/rooms/app", data.getString("url"))
        // The name/value array is turned into a map, so order does not matter. clientType, channel
        // and version are expected besides the three values passed.
        assertEquals(
            mapOf("liveTypeId" to "3", "page" to "2", "size" to "20", "clientType" to "1", "channel" to "Official", "version" to "2.4.5"),
            data.getJSONArray("parameters").map { it as JSONObject }.associate { it.getString("name") to it.getString("value") }
        )
    }

    @Test
    fun postSendsPathInDataAndParametersEncryptedInBody() {
        api.answer("""{"code":200}""")
        LiveApi.setChatPassword(null, null, "secret", null)
        val request = api.server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST /v1.5.9/system/post", request.method + " " + request.requestUrl.encodedPath())
        assertEquals("live-api/v2.0.0/chatsetting/setPassword", decrypt(request.requestUrl.queryParameter("data")!!).getString("url"))
        // The body is expected to hold only password, so the three null arguments must not be
        // sent.
        assertEquals(mapOf("password" to "secret"), decrypt(request.body.readUtf8()))
    }
}
