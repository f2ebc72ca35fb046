/*
 * Sends user feedback to the platform web service as a SOAP feedBack call and returns a Boolean
 * that is true only on success.
 */
package com.quaralia.frame.webapi;

import com.quaralia.mobileoa.utils.MOABaseInfo;

import com.quaralia.frame.http.SoapClient;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.text.XmlUtils;

public class FeedbackRequest extends BaseTask
{
    public String content;

    @Override
    public Object execute()
    {
        String webapi = MOABaseInfo.getPlatformWebservice();
        // The web service address comes from MOABaseInfo. The third argument is the SOAP
        // namespace.
        SoapClient client = new SoapClient(webapi, "feedBack", "http://server.service.axis2");
        //call parameter
        client.addParameter("userId", MOABaseInfo.getUserDisplayName());
        client.addParameter("content", content);
        client.addParameter("appGuid", MOABaseInfo.getAppGuid());
        client.addParameter("versionFlag", MOABaseInfo.getMobileVersion());
        //call service
        String callResult = client.callService();
        String returnval = XmlUtils.getElementText(callResult, "Status");
        // Only the exact text "True" in the Status element counts as success; any other case or a
        // missing element gives false.
        return "True".equals(returnval);
    }
}
