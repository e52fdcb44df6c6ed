// Stand-in for Tencent TUIKit TUIChat's C2C chat page: the messages with one user (extra
// "chatId", titled "chatName"), read as they are shown, a box that sends a text to that user
// through the (in-process) IM SDK, and a settings button that opens the app's private-chat
// settings with the page's extras (jqUserInfo when the app opened the chat) and the user's id.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.evrobex.mitebex.activity.chat.PrivateChatSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class TUIC2CChatActivity extends Activity {
    private String chatId;
    private ArrayAdapter<String> adapter;
    private final V2TIMConversationListener listener = new V2TIMConversationListener() {
        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatId = getIntent().getStringExtra("chatId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("chatName"));
        Button settings = new Button(this);
        settings.setText("设置");
        settings.setOnClickListener(v -> startActivity(new Intent(this, PrivateChatSettingActivity.class)
                .putExtras(getIntent()).putExtra("jqUserId", chatId)));
        top.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        top.addView(settings);
        root.addView(top);
        ListView messages = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        messages.setAdapter(adapter);
        root.addView(messages, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> send(input));
        bar.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
        V2TIMManager.getConversationManager().addConversationListener(listener);
        refresh();
    }

    @Override
    protected void onDestroy() {
        V2TIMManager.getConversationManager().removeConversationListener(listener);
        super.onDestroy();
    }

    /**
     * Only text can be sent from this stub's page, while TUIKit's chat input also sends images,
     * voice, files and other kinds of message.
     */
    private void send(EditText input) {
        String text = input.getText().toString().trim();
        if (text.isEmpty() || chatId == null) return;
        V2TIMManager.getInstance().sendC2CTextMessage(text, chatId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                input.setText("");
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(TUIC2CChatActivity.this, desc, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the messages the in-process store holds for this run are listed, as plain lines;
     * TUIKit's chat page loads earlier history through the IM SDK and draws each message as a
     * bubble.
     */
    private void refresh() {
        adapter.clear();
        String self = V2TIMManager.getInstance().getLoginUser();
        for (V2TIMConversation conversation : V2TIMManager.getConversationManager().getConversations()) {
            if (!conversation.userID.equals(chatId)) continue;
            for (V2TIMMessage m : conversation.messages) {
                String who = m.sender.equals(self) ? "我" : (m.nickName != null ? m.nickName : m.sender);
                adapter.add(who + ": " + (m.text != null ? m.text : "[自定义消息]"));
            }
            if (conversation.unreadCount > 0) V2TIMManager.getMessageManager().markC2CMessageAsRead(chatId, null);
        }
    }
}
