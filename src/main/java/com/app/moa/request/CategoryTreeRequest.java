/*
 * Task that returns the child categories of a parent key. It reads them either from the local copy
 * kept by WebInfoAction or after refreshing that copy from the WebInfo_GetCateGoryTree_V6 service.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.WebInfoAction;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.google.gson.JsonObject;

import java.util.List;

public class CategoryTreeRequest extends BaseCallTask {
	public CategoryTreeRequest(int what, Callback2 callback) {
		super(what, callback);
	}

	public boolean useCache = true;
	public String categoryKey = "";

	@Override
	public Object execute() {
		// A null key is turned into an empty string before either branch uses it.
		if (categoryKey == null) {
			categoryKey = "";
		}
		if (useCache) {// 返回本地列表
			return WebInfoAction.getCategoriesByParent(categoryKey);
		} else {// 获取最新再返回
			JsonObject postData = new JsonObject();
			postData.addProperty("UserGuid",
					ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
			JsonObject result = AvatarAction.callService(postData,
					"WebInfo_GetCateGoryTree_V6");
			// A failed service call returns null and leaves the stored list untouched.
			if (result == null) {
				return null;
			}
			WebInfoAction.saveCategoryList(result);
			List<MOAWebInfoCateGoryModel> ll = WebInfoAction
					.getCategoriesByParent(categoryKey);
			// When the refreshed store gives null for the key, the raw service response is
			// returned instead, so the result may be a List or a JsonObject.
			if (ll != null) {
				return ll;
			}
			return result;
		}
	}
}
