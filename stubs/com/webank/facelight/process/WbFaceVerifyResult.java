// Stand-in for WeBank face verification (WbCloudFaceLiveSdk): the result of a verification.
package com.webank.facelight.process;

import com.webank.facelight.contants.WbFaceError;

public class WbFaceVerifyResult {
    private final boolean success;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, WbFaceError error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() { return success; }

    public WbFaceError getError() { return error; }
}
