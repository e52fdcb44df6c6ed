// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    public int level;

    public V2TIMUserFullInfo(String userID, String nickName, String faceUrl, int level) {
        super(userID, nickName, faceUrl);
        this.level = level;
    }
}
