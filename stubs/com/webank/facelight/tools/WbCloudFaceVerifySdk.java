// Stand-in for WeBank face verification (WbCloudFaceLiveSdk). The SDK's login checks the
// parameters the app hands in; a face can't be captured or checked here (no camera, no
// liveness service), so every verification finishes unverified.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.process.WbFaceVerifyResult;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /**
     * The real SDK's login calls the face verification service over the network. This stub makes
     * no call and only checks that faceId, openApiAppId, openApiSign and keyLicence are non-empty.
     */
    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        Object input = data == null ? null : data.getSerializable("inputData");
        InputData inputData = input instanceof InputData ? (InputData) input : null;
        if (inputData == null || TextUtils.isEmpty(inputData.faceId) || TextUtils.isEmpty(inputData.openApiAppId)
                || TextUtils.isEmpty(inputData.openApiSign) || TextUtils.isEmpty(inputData.keyLicence)) {
            WbFaceError error = new WbFaceError("WBFaceErrorDomainParams", "11000", "invalid parameters", "传入参数有误");
            handler.post(() -> listener.onLoginFailed(error));
        } else {
            handler.post(listener::onLoginSuccess);
        }
    }

    /**
     * The real SDK opens its camera screen to check a live face. Here no screen opens, and every
     * call finishes with success false.
     */
    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        WbFaceError error = new WbFaceError("WBFaceErrorDomainNativeProcess", "41000", "no face captured", "未检测到人脸");
        handler.post(() -> listener.onFinish(new WbFaceVerifyResult(false, error)));
    }

    public static class InputData implements Serializable {
        public final String faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}
