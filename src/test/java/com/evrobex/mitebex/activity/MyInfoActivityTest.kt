/*
 * Exercises the profile screen against the local AppServer. Before each test the stored user is
 * cleared and loginAs signs in again. The avatar test writes a three-byte file, passes it to
 * PictureSelectionConfig.listener as the cropped result, and waits for the uploaded path to reach
 * the session. Gender is then picked from the list_fragment dialog. The nickname and signature
 * tests open their edit screens from the Intents that MyInfoActivity started for a result, and
 * check what the session holds after each save.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.util.UserSession
import app.ui.dialog.ListChoiceFragment
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyInfoActivityTest {
    @Before
    fun server() {
        AppServer.start()
        // Clears the stored user so that loginAs starts with no session.
        UserSession.instance.saveUserInfo(null)
        loginAs("13900139000", "qwe456")
    }

    @Test
    fun avatarIsPickedCroppedAndUploadedAndGenderIsChosen() {
        val info = launch(MyInfoActivity::class.java)
        AppServer.tap(info.v(R.id.llUserAvatar))
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", shadowOf(info).nextStartedActivity.component!!.className)
        val cropped = File(info.cacheDir, "crop.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Calls the selector's result listener directly with the file as cutPath, so the upload
        // runs without the selector screen.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { cutPath = cropped.path }))
        // The session's image path must contain the avatar file named for this user's uid.
        assertTrue(AppServer.runUntil { UserSession.instance.getUserInfo()!!.user_img!!.contains("/files/avatar-100000010002") })

        AppServer.tap(info.v(R.id.llUserGender))
        val choice = info.supportFragmentManager.findFragmentByTag("list_fragment") as ListChoiceFragment
        // Position 1 in the choice list must set gender 2, which is shown as the female label.
        choice.requireView().v<RecyclerView>(R.id.rvItems).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(AppServer.runUntil { UserSession.instance.getUserInfo()!!.gender == 2 })
        assertEquals(info.getString(R.string.gender_female), info.v<TextView>(R.id.tvGender).text)
    }

    @Test
    fun nicknameAndSignatureAreCheckedAndSaved() {
        val info = launch(MyInfoActivity::class.java)
        AppServer.tap(info.v(R.id.llUserNickName))
        val edit = launch(EditNicknameActivity::class.java, shadowOf(info).nextStartedActivityForResult.intent)
        val input = edit.v<EditText>(R.id.acetNickName)
        // Each rejected name has its own toast: empty, a symbol, the same as the current nickname,
        // and too short.
        for ((name, toast) in listOf("" to R.string.nickname_cant_be_empty, "老李!" to R.string.nickname_cant_contains_ts_symbol,
            "篮球老李" to R.string.nickname_not_changed, "a李" to R.string.nickname_min_length_hint)) {
            input.setText(name)
            freshToasts()
            AppServer.tap(edit.v(R.id.tvSave))
            assertEquals(edit.getString(toast), ShadowToast.getTextOfLatestToast())
        }
        input.setText("老李看球")
        AppServer.tap(edit.v(R.id.tvSave))
        assertTrue(AppServer.runUntil { edit.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("老李看球", UserSession.instance.getUserInfo()!!.nickname)

        AppServer.tap(info.v(R.id.llUserSignature))
        val sign = launch(EditSignatureActivity::class.java, shadowOf(info).nextStartedActivityForResult.intent)
        sign.v<EditText>(R.id.acetSignature).setText("周末看球")
        // The counter shows typed characters against the limit of 100, so four characters give
        // "4/100".
        assertEquals("4/100", sign.v<TextView>(R.id.tvTextNum).text)
        AppServer.tap(sign.v(R.id.tvSave))
        assertTrue(AppServer.runUntil { sign.isFinishing })
        assertEquals("周末看球", UserSession.instance.getUserInfo()!!.signature)
    }
}
