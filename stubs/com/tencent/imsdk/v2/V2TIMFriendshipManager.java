// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Each user's black list; a blocked user's messages don't reach them. */
public class V2TIMFriendshipManager {
    static final V2TIMFriendshipManager INSTANCE = new V2TIMFriendshipManager();
    private final Map<String, Set<String>> blackLists = new HashMap<>();

    private Set<String> own() {
        String user = V2TIMManager.getInstance().loginUser;
        Set<String> set = blackLists.get(user);
        if (set == null) blackLists.put(user, set = new LinkedHashSet<>());
        return set;
    }

    boolean blocked(String owner, String sender) {
        Set<String> set = blackLists.get(owner);
        return set != null && set.contains(sender);
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        // Unlike change below, this has no sign-in check, so a signed-out call succeeds with a
        // list kept under a null user, where the real SDK reports an error.
        V2TIMManager.getInstance().handler.post(() -> {
            List<V2TIMFriendInfo> list = new ArrayList<>();
            for (String id : own()) list.add(new V2TIMFriendInfo(id));
            callback.onSuccess(list);
        });
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        change(userIDList, true, callback);
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        change(userIDList, false, callback);
    }

    private void change(List<String> userIDList, boolean add, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.getInstance().handler.post(() -> {
            if (V2TIMManager.getInstance().loginUser == null) {
                callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                boolean done = id != null && (add ? own().add(id) : own().remove(id));
                results.add(new V2TIMFriendOperationResult(id, done ? 0 : V2TIMManager.ERR_INVALID_PARAMETERS));
            }
            callback.onSuccess(results);
        });
    }
}
