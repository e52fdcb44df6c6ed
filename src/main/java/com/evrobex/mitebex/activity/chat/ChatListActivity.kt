/*
 * Shows the conversation list by putting a new TUIConversationFragment into this activity's
 * container on creation.
 */
package com.evrobex.mitebex.activity.chat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment

class ChatListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492909)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // replace removes any fragment already in that container, so a re-created activity still
        // holds one list.
        transaction.replace(2131296734, TUIConversationFragment())
        transaction.commit()
    }
}
