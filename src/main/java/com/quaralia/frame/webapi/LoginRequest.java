/*
 * Logs a user in through the UserLogin2 SOAP call and returns the parsed ServiceResult. On success
 * it saves the user info to UserSession; on any other outcome it clears it.
 */
package com.quaralia.frame.webapi;

import android.text.TextUtils;

import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.app.ServiceResult;
import com.quaralia.frame.app.UserSession;
import com.quaralia.frame.core.security.SecurityUtil;
import com.quaralia.frame.http.SoapClient;
import com.quaralia.frame.common.bean.XmlBeanParser;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.frame.webapi.model.UserAreaInfo;

public class LoginRequest extends BaseCallTask
{
    public String loginId, password;

    /**
     * callId is passed to the base task with the callback, so the caller can tell this call's
     * result from others.
     */
    public LoginRequest(Callback2 callback, int callId)
    {
        super(callId, callback);
    }

    @Override
    public Object execute()
    {
        //prepare parameter
        String webapi = ServiceHelper.getPassword();
        String namespace = ServiceHelper.getNamespace();
        // the login id is escaped so that it cannot alter the xml structure
        String paras = String.format(
                "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><LoginID>%s</LoginID><Password>%s</Password></paras>",
                loginId == null ? null : TextUtils.htmlEncode(loginId), SecurityUtil.hash(password));
        SoapClient client = new SoapClient(ServiceHelper.getServiceUrl(), "UserLogin2", namespace);
        client.addParameter("ValidateData", webapi);
        client.addParameter("ParasXml", paras);
        //call service
        String callResult = client.callService();
        ServiceResult result = ServiceHelper.parseResult(callResult);
        // Code 1 is the only outcome that parses user data, and even then the valid field decides
        // whether the session is saved.
        if (result.code == 1)
        {
            UserAreaInfo userInfo = XmlBeanParser.parse(
                    ServiceHelper.wrapParent(XmlUtils.wrapElement(callResult, "UserArea")), UserAreaInfo.class).get(0);
            result.data = userInfo;
            // valid is compared without regard to case, so "True" and "TRUE" also count.
            if ("true".equals(userInfo.valid.toLowerCase()))
            {
                // The login id and password as entered are stored in the saved session, not values
                // from the reply.
                userInfo.loginId = loginId;
                userInfo.password = password;
                UserSession.saveUserInfo(userInfo);
                return result;
            }
        }
        // Reached when the code is not 1 or valid is not true, so a failed login never leaves an
        // earlier session saved. The result still carries any parsed user info.
        UserSession.clearUserInfo();
        return result;
    }
}
