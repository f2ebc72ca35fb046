/*
 * Interprets a JSON reply and routes it to the caller's callbacks or to default UI: handleResponse
 * reads ReturnInfo.Code first and, when it is 1, BusinessInfo.Code next. Each optional callback
 * replaces a default status screen or toast on the activity, except success, which has no default.
 */
package com.quaralia.frame.app;

import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.ToastUtil;
import com.google.gson.JsonObject;

public class ResponseHandler {
    BaseActivity activity;
    JsonObject response;
    OnSuccessCallback successCallback;
    OnMessageCallback messageCallback;
    OnErrorCallback errorCallback;
    OnOkCallback okCallback;

    public ResponseHandler(BaseActivity activity, JsonObject response, OnSuccessCallback successCallback, OnMessageCallback messageCallback, OnErrorCallback errorCallback, OnOkCallback okCallback) {
        this.activity = activity;
        this.response = response;
        this.successCallback = successCallback;
        this.messageCallback = messageCallback;
        this.errorCallback = errorCallback;
        this.okCallback = okCallback;
    }

    public void handleResponse() {
        // A null response means no reply arrived: errorCallback runs if given, otherwise the
        // activity shows the startup error title and message.
        if (response == null) {
            if (errorCallback == null) {
                activity.showStatus(StartupHelper.getErrorTitle(), StartupHelper.getErrorMessage());
            } else {
                errorCallback.deal();
            }
        } else {
            String returnCode = response.get("ReturnInfo").getAsJsonObject().get("Code").getAsString();
            // ReturnInfo.Code 0 runs okCallback when present; without one, the ReturnInfo
            // Description is shown under the failure title.
            if (returnCode.equals("0")) {
                if (okCallback == null) {
                    String description = response.get("ReturnInfo").getAsJsonObject().get("Description").getAsString();
                    activity.showStatus(StartupHelper.getFailureTitle(), description);
                } else {
                    okCallback.deal();
                }
            } else if (returnCode.equals("1")) {
                JsonObject businessInfo = response.getAsJsonObject("BusinessInfo").getAsJsonObject();
                String code = businessInfo.get("Code").getAsString();
                // BusinessInfo.Code 1 is success, and 0 carries a Description passed to
                // messageCallback or shown as a short toast; any other code, at either level, does
                // nothing.
                if (code.equals("1")) {
                    if (successCallback != null) {
                        successCallback.deal();
                    }
                } else if (code.equals("0")) {
                    String message = businessInfo.get("Description").getAsString();
                    if (messageCallback == null) {
                        showMessage(message);
                    } else {
                        messageCallback.deal(message);
                    }
                }
            }
        }
    }

    /**
     * Default for business messages when no messageCallback is set.
     */
    public void showMessage(String message) {
        ToastUtil.showShort(activity, message);
    }

    public interface OnSuccessCallback {
        void deal();
    }

    public interface OnMessageCallback {
        /**
         * @param message 来自Description
         */
        void deal(String message);
    }

    public interface OnErrorCallback {
        void deal();
    }

    public interface OnOkCallback {
        void deal();
    }
}
