// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    public final String userID;

    public V2TIMFriendInfo(String userID) {
        this.userID = userID;
    }
}
