package com.app.moa.request;

import com.quaralia.frame.http.HttpUtil;
import com.quaralia.frame.common.bean.XmlBeanParser;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.CommonAppAction;
import com.quaralia.mobileoa.model.MOACommonAppModel;

/**
 * Fetches the common app list with HttpUtil.request and parses the XML into MOACommonAppModel.
 */
public class CommonAppLoadRequest  extends BaseTask{

  @Override
  public Object execute() {
    String url = CommonAppAction.getCommonAppUrl();
    String result = HttpUtil.request(url);
    // A null response returns null without parsing, so callers must handle null.
    if (result == null) {
      return null;
    }
    return XmlBeanParser.parse(result, MOACommonAppModel.class);
  }
  
}
