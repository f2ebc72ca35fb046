/*
 * Builds a sample app-menu reply as JSON text and parses it into a Gson JsonObject instead of
 * calling a server. Every entry's icon is the avatar address and its url is the APK download
 * address.
 */
package com.quaralia.frame.webapi;

import com.quaralia.frame.app.AppUpdater;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 应用菜单请求
 */
public class AppMenuRequest extends BaseTask
{
    /**
     * addExtraItems acts as a flag that only takes effect when it is 1, and itemCount is the total
     * number of entries wanted in that case.
     */
    public int addExtraItems, itemCount;

    @Override
    public Object execute()
    {
        String url = AvatarAction.getAvatarUrl();
        String appurl = AppUpdater.getApkDownloadUrl();
        String first = "{\"BusinessInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"UserArea\":{\"InfoList\":[{\"Info\":{\"name\":\"测试first\",\"icon\":\""
                + url + "\",\"url\":\"" + appurl + "\"}},";
        String middle = "{\"Info\":{\"name\":\"测试middle\",\"icon\":\"" + url + "\",\"url\":\"" + appurl + "\"}},";
        String last = "{\"Info\":{\"name\":\"测试last\",\"icon\":\"" + url + "\",\"url\":\"" + appurl + "\"}}]}}";
        //start add extra item
        if (addExtraItems == 1)
        {
            // Three entries are fixed, so itemCount - 3 are added: 20 gives 17 extra entries, 20
            // in all. An itemCount of 3 or less adds none.
            for (int i = 0; i < itemCount - 3; i++)
            {
                middle += "{\"Info\":{\"name\":\"测试" + i + "\",\"icon\":\"" + url + "\",\"url\":\"" + appurl
                        + "\"}},";
            }
        }
        // Each extra entry ends with a comma and last closes the array, so the joined text is
        // valid JSON.
        String result = first + middle + last;
        //end add extra item
        JsonElement je = new JsonParser().parse(result);
        // The result has UserArea.InfoList as an array of Info objects, each with name, icon and
        // url.
        return je.getAsJsonObject();
    }
}
