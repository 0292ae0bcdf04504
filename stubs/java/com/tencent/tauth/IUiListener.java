// Sign-in stand-in for the Tencent QQ Open SDK's result listener (com.tencent.tauth), which is
// not served. Only the callbacks the app implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
