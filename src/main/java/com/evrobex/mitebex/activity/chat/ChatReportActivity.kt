/*
 * Hosts a CategoryFragment for reporting a chat room and passes it the room id from the intent as
 * a fragment argument. Tapping the rlChatReportBg layout closes the screen.
 */
package com.evrobex.mitebex.activity.chat

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.anchor.detail.BaseActivity
import app.home.fragment.CategoryFragment
import com.evrobex.mitebex.R

class ChatReportActivity : BaseActivity() {
    private fun onBackClick(it: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492910)
        // A missing ANCHOR_ROOM_ID extra gives 0, and that 0 is still passed on to the fragment as
        // room_id_param.
        val roomId = intent.getLongExtra("ANCHOR_ROOM_ID", 0)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val categoryFragment = CategoryFragment()
        val bundle = Bundle()
        bundle.putLong("room_id_param", roomId)
        categoryFragment.arguments = bundle
        fragmentTransaction.replace(2131296742, categoryFragment)
        fragmentTransaction.commit()
        findViewById<RelativeLayout>(R.id.rlChatReportBg)?.setOnClickListener {
            onBackClick(
                it
            )
        }
    }
}
