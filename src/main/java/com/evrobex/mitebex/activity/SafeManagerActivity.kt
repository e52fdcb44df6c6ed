/*
 * Security settings screen that shows the signed-in user's phone with its middle digits masked.
 * The activity is the click listener for both rows and dispatches on view id. Only the
 * change-password row navigates, to RetrieveActivity.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.anchor.detail.BaseActivity
import app.live.util.UserSession
import com.evrobex.mitebex.R

class SafeManagerActivity : BaseActivity() , View.OnClickListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_manager)
    }

    override fun initView() {
        val mobile = UserSession.instance.getUserInfo()?.phone
        findViewById<TextView>(R.id.tvOmittedPhoneNum)?.let {
            // Mask the middle digits of the phone number
            var omittedPhone: String? = null
            if (!TextUtils.isEmpty(mobile)) {
                try {
                    // This is the same masking as in RetrieveActivity: 11 digits become the first
                    // three, five stars, and the last three.
                    val start = Math.min(mobile!!.length - 1, 3)
                    val end = Math.min(mobile.length - 1, 8)
                    omittedPhone = StringBuilder(mobile).replace(start, end, "*****").toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // When the phone is missing or empty this sets null, leaving the text view blank.
            it.text = omittedPhone
        }

        findViewById<LinearLayout>(R.id.llPhoneNum)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llChangePwd)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.llPhoneNum ->{}
            R.id.llChangePwd ->{
                startActivity(Intent(this, RetrieveActivity::class.java))
            }
            else -> {}
        }
    }
}
