/*
 * Asks the user API for the login status of userKey and returns it as text, with "0" returned for
 * any failed or rejected request.
 */
package com.app.im.task;

import com.im.storage.ApiUrls;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.frame.text.XmlUtils;

public class LoginStatusTask extends BaseCallTask {
    /**
     * Must be set before execute runs, because it is sent as the useridorname parameter.
     */
    public String userKey;
    
    public LoginStatusTask(int taskID, Callback2 callback) {
        super(taskID, callback);
    }
    
    // 获取登录状态
    @Override
    public Object execute() {
        String loginstatusResult = HttpUtil
                .request(ApiUrls.buildUserApiUrl("getuserloginstatus", userKey));
        if (null != loginstatusResult
                && loginstatusResult.contains("errorcode")
                && "0".equals(XmlUtils.getElementText(loginstatusResult,
                        "errorcode"))
                && loginstatusResult.contains("loginstatus")) {
            String loginstatus = XmlUtils.getElementText(loginstatusResult,
                    "loginstatus");
            return loginstatus;
        }
        return "0";
    }
}
