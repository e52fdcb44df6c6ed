// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    public final String userID;
    public final int resultCode;

    public V2TIMFriendOperationResult(String userID, int resultCode) {
        this.userID = userID;
        this.resultCode = resultCode;
    }
}
