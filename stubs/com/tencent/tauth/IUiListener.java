// Stand-in for the QQ open SDK (com.tencent.tauth): the listener of a share or sign-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
