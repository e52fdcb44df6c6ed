// Stand-in for WeBank face verification (WbCloudFaceLiveSdk): the listener of a verification.
package com.webank.facelight.listerners;

import com.webank.facelight.process.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
