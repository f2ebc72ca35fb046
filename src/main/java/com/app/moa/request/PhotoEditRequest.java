package com.app.moa.request;


import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collection;

/**
 * Uploads a new avatar via PersonalPhoto_Edit_V6, then drops cached copies of the avatar.
 */
public class PhotoEditRequest extends BaseCallTask{
  public String picContentType;
  public String picContent;
  
  public PhotoEditRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("picContentType", picContentType);
    json.addProperty("picContent", picContent);
    JsonObject result = AvatarAction.callService(json, "PersonalPhoto_Edit_V6");
    
    //delete cache
    ImageLoader imageLoader = ImageLoader.getInstance();
    String url = AvatarAction.getAvatarUrl();
    Collection<String> memKeySet = imageLoader.getMemoryCache().keys();
    // Matching with contains removes every memory entry whose key includes the avatar URL, not
    // just an exact key, so every variant keyed on that URL is removed too. A removed bitmap may
    // still be on screen, so it is left to the garbage collector rather than recycled.
    for (String key : memKeySet) {
      if (key.contains(url)) {
        imageLoader.getMemoryCache().remove(key);
      }
    }
    File file = imageLoader.getDiskCache().get(url);
    file.delete();
    imageLoader.getDiskCache().remove(url);
    
    // The cache is cleared whatever the service returned, and the result is passed back as is.
    return result;
  }
  
}
