// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMGroupListener {
    public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {}
}
