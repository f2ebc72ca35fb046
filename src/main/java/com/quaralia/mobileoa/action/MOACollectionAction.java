/*
 * Sends the favourites service's requests for one screen. Each public request method fills a JSON
 * body and passes it, with a fixed id and an action name, to call. call adds the user's guid and
 * runs the POST in a BaseCallTask whose reply goes to the screen as Callback2. The parse methods
 * turn a reply's UserArea list into models, so a screen calls them from its refresh once the reply
 * for the matching id arrives.
 */
package com.quaralia.mobileoa.action;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;

/**
 * Favourites folders and the favourites in them. Each reply goes to the screen's refresh under
 * the id noted at the call: 1 list, 2 create, 3 update, 4 folders, 5 collect, 6 delete one,
 * 7 delete folder.
 */
public class MOACollectionAction extends ActionBase {

    public MOACollectionAction(MOABaseActivity activity) {
        super(activity);
    }

    /**
     * The activity must implement BaseCallTask.Callback2, or the cast throws ClassCastException on
     * the first request. UserGuid is added to every body here, so the request methods never set it
     * themselves.
     */
    private void call(int what, final String action, final JsonObject json) {
        json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        new BaseCallTask(what, (BaseCallTask.Callback2) activity) {
            @Override
            public Object execute() {
                return AvatarAction.callService(json, action);
            }
        }.start();
    }

    public void getCategoryList() {
        call(4, "Collect_GetCategoryList_V6", new JsonObject());
    }

    @SuppressWarnings("unchecked")
    public List<MOACollectCategoryInfoModel> parseCategoryList(JsonObject response) {
        // toModelList takes the first array in UserArea, looking one object deep as well, and
        // makes each item a MOACollectCategoryInfoModel; the cast is unchecked.
        return (List<MOACollectCategoryInfoModel>) AvatarAction.toModelList(response, MOACollectCategoryInfoModel.class);
    }

    /**
     * The key CateGoryName keeps the service's own spelling; parentGuid names the folder that the
     * new one goes under.
     */
    public void createCategory(String name, String des, String parentGuid) {
        JsonObject json = new JsonObject();
        json.addProperty("CateGoryName", name);
        json.addProperty("CategoryDes", des);
        json.addProperty("ParentCategoryGuid", parentGuid);
        call(2, "Collect_AddCategory_V6", json);
    }

    /**
     * Sends the same fields as createCategory plus the guid of the folder being changed.
     */
    public void updateCategory(String categoryGuid, String name, String des, String parentGuid) {
        JsonObject json = new JsonObject();
        json.addProperty("CateGoryGuid", categoryGuid);
        json.addProperty("CateGoryName", name);
        json.addProperty("CategoryDes", des);
        json.addProperty("ParentCategoryGuid", parentGuid);
        call(3, "Collect_UpdateCategory_V6", json);
    }

    public void deleteCategory(String categoryGuid) {
        JsonObject json = new JsonObject();
        json.addProperty("CateGoryGuid", categoryGuid);
        call(7, "Collect_DeleteCategory_V6", json);
    }

    /**
     * Only the folder's guid and the favourite's name, type and relation guid are sent.
     */
    public void collectToCategory(MOACollectCategoryInfoModel category, MOAFavModel fav) {
        JsonObject json = new JsonObject();
        json.addProperty("CateGoryGuid", category.CateGoryGuid);
        json.addProperty("FavName", fav.FavName);
        json.addProperty("FavType", fav.FavType);
        json.addProperty("RelationGuid", fav.RelationGuid);
        call(5, "Collect_AddFav_V6", json);
    }

    /**
     * The service takes the page index and size as strings, so both numbers are converted; keyWord
     * is sent as given.
     */
    public void queryFavList(String categoryGuid, int pageIndex, int pageSize, String keyWord) {
        JsonObject json = new JsonObject();
        json.addProperty("CateGoryGuid", categoryGuid);
        json.addProperty("CurrentPageIndex", String.valueOf(pageIndex));
        json.addProperty("PageSize", String.valueOf(pageSize));
        json.addProperty("KeyWord", keyWord);
        call(1, "Collect_GetFavList_V6", json);
    }

    @SuppressWarnings("unchecked")
    public List<MOAFavModel> parseFavList(JsonObject response) {
        return (List<MOAFavModel>) AvatarAction.toModelList(response, MOAFavModel.class);
    }

    /**
     * A favourite is removed by its relation guid, the same value that collectToCategory sends as
     * RelationGuid.
     */
    public void deleteFav(String relationGuid) {
        JsonObject json = new JsonObject();
        json.addProperty("RelationGuid", relationGuid);
        call(6, "Collect_DeleteFav_V6", json);
    }
}
