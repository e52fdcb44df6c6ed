/*
 * Shows a title header above a text field. initView registers the activity as click listener for
 * the save and clear controls, and onClick dispatches by view id. Tapping the clear icon empties
 * the field.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.anchor.detail.BaseActivity
import com.evrobex.mitebex.R
import com.evrobex.mitebex.widgets.SettingBackgroundView

class EditRoomTitleActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        // Each lookup uses a safe call, so a layout without one of these views simply skips that
        // setup.
        val sbvTitleView = findViewById<SettingBackgroundView>(R.id.sbvTitleView)
        sbvTitleView?.setTitle(getString(2131820618))
        val tvSave = findViewById<TextView>(R.id.tvSave)
        tvSave?.setOnClickListener(this)
        val ivDeleteInput = findViewById<ImageView>(R.id.ivDeleteInput)
        ivDeleteInput?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvSave -> {}
            R.id.ivDeleteInput -> {
                // Clearing goes through setText, so any text watchers on the field also see the
                // change.
                findViewById<AppCompatEditText>(R.id.acetNickName)?.setText("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492914)
    }
}
