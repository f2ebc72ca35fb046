/*
 * Helpers for the frame web service: image display options for Universal Image Loader, the service
 * address from MOABaseInfo settings, an encrypted credential, XML wrapping, and parsing of replies
 * into ServiceResult.
 */
package com.quaralia.frame.app;

import android.graphics.Bitmap;

import com.quaralia.frame.core.security.SecurityUtil;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ServiceHelper {

    public static DisplayImageOptions createDisplayOptions(int imageRes) {
        // No loading image, imageRes for both empty URI and failure, memory cache on, disk cache
        // off.
        return createDisplayOptions(0, imageRes, true, false);
    }

    public static DisplayImageOptions createDisplayOptions(int loadingImage, int imageRes, boolean cacheInMemory, boolean cacheOnFile) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(loadingImage);
        builder.showImageForEmptyUri(imageRes);
        builder.showImageOnFail(imageRes);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnFile);
        // RGB_565 uses two bytes per pixel instead of four, halving bitmap memory at the cost of
        // alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    public static String getNamespace() {
        return "http://tempuri.org/";
    }

    public static String getServiceUrl() {
        return MOABaseInfo.getSetting("FrameServiceUrl");
    }

    public static String getPassword() {
        String password = "YOUR_PASSWORD";
        String clientId = "YOUR_CLIENT_ID";
        return SecurityUtil.encrypt(clientId, password);
    }

    /**
     * Wraps text in a Parent element, for example <A/> becomes <Parent><A/></Parent>; the inner
     * text is not escaped.
     */
    public static String wrapParent(String innerXml) {
        String result = "<Parent>";
        result += innerXml;
        result += "</Parent>";
        return result;
    }

    /**
     * 请求结果
     */
    public static ServiceResult parseResult(String xml) {
        ServiceResult result = new ServiceResult();
        String returnInfoXml = XmlUtils.getElementText(xml, "ReturnInfo");
        // An empty ReturnInfo leaves code at the ServiceResult default of -3; Status true in any
        // letter case gives 1, false gives -2, and any other Status also keeps -3.
        if (returnInfoXml.length() > 0) {
            int code;
            String status = XmlUtils.getElementText(returnInfoXml, "Status");
            if (status.toLowerCase().equals("true")) {
                code = 1;
            } else if (status.toLowerCase().equals("false")) {
                String msg = XmlUtils.getElementText(returnInfoXml, "Description");
                code = -2;
            } else {
                return result;
            }
            result.code = code;
        }
        return result;
    }
}
