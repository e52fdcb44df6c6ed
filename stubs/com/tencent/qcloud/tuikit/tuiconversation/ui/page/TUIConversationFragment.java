// Stand-in for Tencent TUIKit TUIConversation's conversation list: one line per C2C conversation
// that the (in-process) IM SDK holds for the signed-in user, latest first, with its unread count;
// a tap opens the chat with that user.
package com.tencent.qcloud.tuikit.tuiconversation.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.TUICore;

import java.util.ArrayList;
import java.util.List;

public class TUIConversationFragment extends Fragment {
    private final List<V2TIMConversation> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private final V2TIMConversationListener listener = new V2TIMConversationListener() {
        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(shown.get(position)));
        V2TIMManager.getConversationManager().addConversationListener(listener);
        refresh();
        return list;
    }

    @Override
    public void onDestroyView() {
        V2TIMManager.getConversationManager().removeConversationListener(listener);
        super.onDestroyView();
    }

    /**
     * Each row here is one plain text line, while TUIKit's conversation list also shows each
     * peer's avatar and the time of the last message.
     */
    private void refresh() {
        shown.clear();
        shown.addAll(V2TIMManager.getConversationManager().getConversations());
        adapter.clear();
        for (V2TIMConversation conversation : shown) {
            V2TIMMessage last = conversation.getLastMessage();
            String unread = conversation.unreadCount > 0 ? " (" + conversation.unreadCount + ")" : "";
            adapter.add(conversation.showName + ": " + (last.text != null ? last.text : "[自定义消息]") + unread);
        }
    }

    private void open(V2TIMConversation conversation) {
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", V2TIMConversation.V2TIM_C2C);
        bundle.putString("chatId", conversation.userID);
        bundle.putString("chatName", conversation.showName);
        TUICore.startActivity("TUIC2CChatActivity", bundle);
    }
}
