// Stand-in for WeBank face verification (WbCloudFaceLiveSdk): the verification modes.
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode { ACT, NUM, REFLECTION }
}
