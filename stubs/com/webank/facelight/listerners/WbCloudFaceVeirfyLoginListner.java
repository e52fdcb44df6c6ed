// Stand-in for WeBank face verification (WbCloudFaceLiveSdk): the listener of the SDK's login.
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
