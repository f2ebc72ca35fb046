/*
 * Downloads the version XML and maps its version, download address and description into an
 * UpdateInfo. It returns null when the download fails or no version is present.
 */
package com.quaralia.frame.webapi;

import com.quaralia.frame.app.AppUpdater;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.frame.model.UpdateInfo;

public class AppVersionRequest extends BaseTask
{
    @Override
    public Object execute()
    {
        //请求xml文件
        String xmlUrl = AppUpdater.getVersionXmlUrl();
        // A null response means the request failed, and it yields null before any parsing.
        String hasNew = HttpUtil.request(xmlUrl);
        if (hasNew == null)
        {
            return null;
        }
        else
        {
            UpdateInfo info = new UpdateInfo();
            info.version = XmlUtils.getElementText(hasNew, "version");
            XmlUtils.getElementText(hasNew, "updatetitle");
            XmlUtils.getElementText(hasNew, "confirmtitle");
            XmlUtils.getElementText(hasNew, "updatetime");
            XmlUtils.getElementText(hasNew, "must");
            // The apk download address is read from the updateurl element.
            info.apkUrl = XmlUtils.getElementText(hasNew, "updateurl");
            // The description shown to the user is read from the updateinfo element.
            info.description = XmlUtils.getElementText(hasNew, "updateinfo");
            // An empty version tag also yields null, so callers get an UpdateInfo only when
            // the document carries a version.
            if (info.version.equals(""))
            {
                return null;
            }
            else
            {
                return info;
            }
        }
    }
}
