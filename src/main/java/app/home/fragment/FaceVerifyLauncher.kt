/*
 * Builds the face verification SDK's input from the fragment's face info in reflection mode and
 * starts SDK initialization with a FaceVerifyLoginListener for the same fragment and info.
 */
package app.home.fragment

import android.os.Bundle

import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus

/**
 * 使用实名信息初始化人脸核身SDK
 */
class FaceVerifyLauncher(private val realNameFragment: RealNameFragment) : Function0<Unit> {
    override fun invoke() {
        // When faceInfo is still null, invoke returns without touching the SDK, so it only has an
        // effect after faceInfo has been set.
        realNameFragment.faceInfo?.let {

            val faceInfo = it
            val bundle = Bundle()
            val inputData = WbCloudFaceVerifySdk.InputData(
                faceInfo.faceId,  //faceid 唯一标识
                faceInfo.agreementNo,
                faceInfo.openApiAppId,
                faceInfo.openApiAppVersion,  //版本号
                faceInfo.openApiNonce,
                faceInfo.openApiUserId,
                faceInfo.openApiSign,
                FaceVerifyStatus.Mode.REFLECTION, //反光模式
                faceInfo.keyLicence
            )

            // initSdk receives the InputData inside this bundle under the "inputData" key.
            bundle.putSerializable("inputData", inputData)

            // The fragment's context is null while the fragment is detached.
            WbCloudFaceVerifySdk.getInstance()
                .initSdk(
                    realNameFragment.context,
                    bundle,
                    FaceVerifyLoginListener(realNameFragment, faceInfo)
                )

        }
    }
}
