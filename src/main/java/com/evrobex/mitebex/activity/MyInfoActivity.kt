/*
 * Shows the signed-in user's cached profile (avatar, nickname, gender) and opens an editor from
 * each row: an image picker for the avatar, separate activities for nickname and signature, and a
 * list-choice dialog for gender. The cached user bean from UserSession is the shared state.
 * initView reads it, onActivityResult re-reads the nickname from it, and onItemSelected writes the
 * chosen gender back into it once the update call returns data. Gender is stored as a code: 1 and
 * 2 each have their own label, and any other value shows the third label.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.anchor.detail.AvatarPickCallback
import app.anchor.detail.BaseActivity
import app.ui.dialog.ListChoiceFragment
import app.live.util.ImageEngine
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult

class MyInfoActivity : BaseActivity(), View.OnClickListener, ListChoiceFragment.ChoiceListener {

    companion object {
        /**
         * Request codes for startActivityForResult; onActivityResult acts only on
         * NICKNAME_REQ_CODE, so a result from the signature editor causes no refresh here.
         */
        internal const val NICKNAME_REQ_CODE = 1
        internal const val SIGNATURE_REQ_CODE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492937)
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.llUserAvatar)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llUserNickName)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llUserGender)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llUserSignature)?.setOnClickListener(this)

        // With no cached user the rows keep their layout defaults but stay clickable.
        val bean = UserSession.instance.getUserInfo()
        if (bean != null) {
            findViewById<SimpleDraweeView>(R.id.sdvUserAvatar)?.setImageURI(bean.user_img)
            findViewById<TextView>(R.id.tvNickName)?.text = bean.nickname

            // A null gender is treated as 0, which setGenderText shows as the third, fallback
            // label.
            val gender = bean.gender ?: 0
            setGenderText(gender)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The new nickname is read from the session cache rather than from data, so it appears
        // only if the cache was updated before the editor returned OK.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == NICKNAME_REQ_CODE) {
            val bean = UserSession.instance.getUserInfo()
            if (bean != null) {
                findViewById<TextView>(R.id.tvNickName)?.text = bean.nickname
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llUserAvatar -> {
                // Single-image pick with a circular crop and compression at quality 60; the result
                // goes to AvatarPickCallback instead of onActivityResult.
                PictureSelector.create(this)
                    .themeStyle(2131886835)
                    .imageEngine(ImageEngine.getInstance())
                    .selectionMode(PictureConfig.SINGLE)
                    .circleDimmedLayer(true)
                    .isEnableCrop(true)
                    .setCircleStrokeWidth(6)
                    .synOrAsy(false)
                    .minimumCompressSize(1024)
                    .isCompress(true)
                    .compressQuality(60)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .isDragFrame(false)
                    .forResult(AvatarPickCallback(this))
            }
            R.id.llUserNickName -> {
                startActivityForResult(Intent(this, EditNicknameActivity::class.java), NICKNAME_REQ_CODE)
            }
            R.id.llUserGender -> {
                val title = getString(R.string.setting_my_info_choice_gender)
                // The order of these labels must match onItemSelected: index 0 maps to gender 1,
                // index 1 to gender 2 and index 2 to gender 0, using the same string ids as
                // setGenderText.
                val choiceItems = arrayOf(
                    getString(2131821604),
                    getString(2131821603),
                    getString(2131821605)
                )
                val fragment = ListChoiceFragment.newInstance(title, choiceItems)
                fragment.show(supportFragmentManager, "list_fragment")
            }
            R.id.llUserSignature -> {
                startActivityForResult(Intent(this, EditSignatureActivity::class.java), SIGNATURE_REQ_CODE)
            }
        }
    }

    private fun setGenderText(gender: Int) {
        // Code 1 and code 2 each get their own string; 0 or any unexpected value falls to the
        // third.
        findViewById<TextView>(R.id.tvGender)?.text = when (gender) {
            1 -> getString(2131821604)
            2 -> getString(2131821603)
            else -> getString(2131821605)
        }
    }

    override fun onItemSelected(index: Int) {
        // Converts the dialog index to a gender code, e.g. picking the second item (index 1) sends
        // gender 2; any index above 1 sends 0.
        val genderValue = when (index) {
            0 -> 1
            1 -> 2
            else -> 0
        }
        LiveApi.updateUserInfo(
            this,
            gender = genderValue,
            callback = object : ResultCallback<BaseResult>(BaseResult::class.java) {
                // The label and cache change only inside handleData, so they stay as they were
                // unless the callback delivers a result.
                override fun handleData(data: BaseResult) {
                    setGenderText(genderValue)
                    val cachedBean = UserSession.instance.getUserInfo()
                    if (cachedBean != null) {
                        cachedBean.gender = genderValue
                    }
                    val userManager = UserSession.instance
                    // Hands the same cached bean that was just modified to saveUserInfo.
                    userManager.saveUserInfo(userManager.getUserInfo())
                }
            }
        )
    }

}
