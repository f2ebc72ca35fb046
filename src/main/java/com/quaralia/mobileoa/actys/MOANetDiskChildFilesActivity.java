/*
 * Shows the contents of one net-disk folder and lets the user open subfolders, download files,
 * upload files, create folders, share items and delete them. Requests go out through
 * MOANetDiskAction, and their replies come back to refresh, which branches on the reply's task id:
 * 2 replaces the list, 9 carries an upload slot and starts the real upload, 8 reloads after an
 * upload, and 5, 6 and 7 show toasts. The backlogic list works as a stack of folder guids.
 * onCreate pushes the first guid, opening a subfolder pushes another, and backLogic pops one and
 * reloads the folder now on top. CurrentFileName and CurrentFilePath are set when a file is picked
 * in onActivityResult and read again when the task 9 reply arrives.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.AdapterView;

import com.actionsheet.widget.ActionSheetDialog;
import com.ixsalio.ui.adapter.NetDiskFileAdapter;
import com.quaralia.frame.R;
import com.quaralia.frame.app.ResponseHandler;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.download.DownloadInfo;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.IconPopup;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileoa.action.AttachDownloadHelper;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.MediaPickerHelper;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.briralin.FileChooseActivity;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 网络硬盘子文件列表
 *
 * @类名称 MOANetDiskChildFilesActivity.java
 * @类描述 网络硬盘子文件列表
 */
public class MOANetDiskChildFilesActivity extends MOABaseActivity implements MOAChooseAttachListActivity.CheckFileCallBack, BaseCallTask.Callback2, AdapterView.OnItemClickListener {

    /**
     * List of the folder's items; it gets swipe menus only when FileType is "user" or "myshare".
     */
    SwipeMenuListView mlistview;

    /**
     * Stack of folder guids. Element 0 is the folder this screen was opened with, and the last
     * element is always the folder being shown.
     */
    public List<String> backlogic = new ArrayList<String>();// 返回逻辑

    MOANetDiskAction moaNetDiskAction;
    /**
     * Backing list handed to madapter. It is changed in place (clear/addAll/remove) so the adapter
     * keeps seeing the same object; assigning a new list here would leave the adapter on the old
     * one.
     */
    public List<MOANetDiskFileInfoModel> netDiskFilesLst = new ArrayList<MOANetDiskFileInfoModel>();
    /**
     * Guid of the folder on screen; it is sent with the listing, create-folder and upload
     * requests.
     */
    public String CurrentParentGuid = "";
    /**
     * Filled once in onCreate from the same "folderid" extra as the first CurrentParentGuid.
     * "user" and "myshare" turn on the swipe menus and the share choices, and only "user" shows
     * the add button.
     */
    public String FileType = "";

    NetDiskFileAdapter madapter;


    @Override
    @SuppressWarnings({"unchecked"})
    public void refresh(int taskid, Object obj) {
        // Any reply ends the wait, so both indicators are hidden before branching. Cases 2, 5, 6,
        // 7 and 9 go through ResponseHandler, which runs deal on success; cases 8 and default
        // return before handleResponse.
        hideLoading();
        hideProgress();
        ResponseHandler rh;
        switch (taskid) {
            case 2:

                rh = new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                    @Override
                    public void deal() {
                        // Clear plus addAll replaces the rows but keeps the list object the
                        // adapter holds.
                        netDiskFilesLst.clear();

                        netDiskFilesLst.addAll(moaNetDiskAction.parseFileList((JsonObject) obj));
                        madapter.notifyDataSetChanged();
                    }
                }, null, null, null);
                break;
            case 5:

                rh = new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                    @Override
                    public void deal() {
                        // delete() already took the row off the screen, so the reply only shows a
                        // toast.
                        ToastUtil.showShort(getActivity(), "删除成功!");

                    }
                }, null, null, null);
                break;
            case 6:

                rh = new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                    @Override
                    public void deal() {
                        ToastUtil.showShort(getActivity(), "共享成功!");

                    }
                }, null, null, null);
                break;
            case 7:

                rh = new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                    @Override
                    public void deal() {
                        ToastUtil.showShort(getActivity(), "取消共享成功!");
                        // Cancelling a share closes this screen instead of refreshing it.
                        finish();
                    }
                }, null, null, null);
                break;
            case 9:
                rh = new ResponseHandler(this, (JsonObject) obj, new ResponseHandler.OnSuccessCallback() {
                    @Override
                    public void deal() {
                        // From the upload-slot reply, UserArea.ClientGuid becomes the first
                        // argument of uploadFile and UserArea.AttachGuid becomes the "attachGuid"
                        // entry.
                        JsonObject jb = ((JsonObject) obj).get("UserArea").getAsJsonObject();
                        String filePath = jb.get("ClientGuid").getAsString();
                        String fileGuid = jb.get("AttachGuid").getAsString();

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // These fields were set by onActivityResult just before applyUpload. If
                        // another pick happens before this reply, the newer file's name and path
                        // are used.
                        map.put("name", CurrentFileName);
                        map.put("path", CurrentFilePath);
                        map.put("attachGuid", fileGuid);
                        showLoading();
                        moaNetDiskAction.uploadFile(filePath, map);
                    }
                }, null, null, null);
                break;
            // Upload replies skip ResponseHandler. Any id 8 reply shows the toast and reloads the
            // current folder.
            case 8:
                ToastUtil.showShort(getActivity(), "上传成功!");
                showLoading();
                getFilesTask(CurrentParentGuid);
                return;
            default:
                return;
        }
        rh.handleResponse();

    }

    /**
     * Built on the first tap of the right button and reused on later taps.
     */
    IconPopup popupWindow;

    @Override
    public void onNBRight() {
        if (popupWindow == null) {
            String items[] = new String[]{"创建文件夹", "上传文件"};
            int icons[] = new int[]{R.drawable.moa_netdisk_createfile, R.drawable.moa_netdisk_uploadfile};

            popupWindow = new IconPopup(getActivity(), getNbBar().nbRight, items, icons, new IconClickListener() {

                @Override
                public void iconClick(int index) {
                    switch (index) {
                        case 0:
                            // The create-folder screen reports back through onActivityResult;
                            // request code 14 with RESULT_OK reloads the list.
                            moaNetDiskAction.openCreateFolder(CurrentParentGuid);
                            break;
                        case 1:
                            UploadFileAlter(CurrentParentGuid);
                            break;
                        default:
                            break;
                    }
                }
            });
            popupWindow.setColumnCount(2);
        }
        popupWindow.toggle();

    }

    /**
     * Tag handed to the attach chooser and compared in checkedCallBack, so selections made under
     * any other tag are ignored.
     */
    private final String CHOOSE_FILE_TAG_NetDisk = "CHOOSE_FILE_TAG_NetDisk";

    /**
     * The row is removed locally at once without waiting for the server. The task 5 reply only
     * shows a toast and does not restore the row if deletion fails.
     */
    public void delete(MOANetDiskFileInfoModel model) {
        moaNetDiskAction.deleteFile(model.Guid);
        netDiskFilesLst.remove(model);
        madapter.notifyDataSetChanged();
    }

    public void setShare(final MOANetDiskFileInfoModel moaNetDiskFileInfoModel) {

        // The swipe menu, the only caller in this class, exists only for "user" and "myshare", so
        // one of these two branches sets items.
        String[] items = null;
        if (FileType.equals("user")) {
            items = new String[]{"仅对本部门", "完全公开",};
        } else if (FileType.equals("myshare")) {
            items = new String[]{"取消共享",};
        }
        // Final copy so the click listener can map the clicked index back to its label.
        final String[] shareItems = items;
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.setCancelButtonTitle("取消");
        dialog.addItems(items);
        dialog.setItemClickListener(new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Matching on the label rather than the index lets the same listener serve both
                // item sets. For example, index 0 is "仅对本部门" for "user" but "取消共享" for "myshare".
                String onItem = shareItems[i];
                if (onItem.equals("仅对本部门")) {
                    moaNetDiskAction.shareFile(moaNetDiskFileInfoModel.Guid, false);
                }
                if (onItem.equals("完全公开")) {
                    moaNetDiskAction.shareFile(moaNetDiskFileInfoModel.Guid, true);
                }
                if (onItem.equals("取消共享")) {
                    moaNetDiskAction.cancelShare(moaNetDiskFileInfoModel.Guid);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Every choice only starts a picker. Camera, album and local-file results arrive in
     * onActivityResult, and attach-library picks arrive in checkedCallBack.
     */
    private void UploadFileAlter(final String parentGuid) {
        String[] items = new String[]{"拍照", "相册", "附件库", "本地文件"};

        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.setCancelButtonTitle("取消");
        dialog.addItems(items);
        dialog.setItemClickListener(new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                switch (i) {
                    case 0:
                        //调用相机
                        MediaPickerHelper.takePhoto(getActivity(), new File(moaNetDiskAction.getCameraFilePath()));
                        break;
                    case 1:
                        //调用android系统相册
                        MediaPickerHelper.pickFromAlbum(getActivity());
                        break;
                    case 2:
                        // 从附件库中选择
                        Intent intent = new Intent(getActivity(), MOAChooseAttachManagerActivity.class);
                        // Both statics must be set before the chooser starts, so it reports to
                        // this instance under CHOOSE_FILE_TAG_NetDisk.
                        MOAChooseAttachListActivity.checkFileCallBack = MOANetDiskChildFilesActivity.this;
                        MOAChooseAttachListActivity.tag = CHOOSE_FILE_TAG_NetDisk;
                        startActivity(intent);
                        break;
                    case 3:
                        //调用手机本地文件
                        FileChooseActivity.start(getActivity(), 2, StartupHelper.getInstance().fileChooseRoot, StartupHelper.getInstance().fileChooseFilter);
                        break;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Request code whose result is read as an album image Uri.
     */
    private final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * Path and name of the most recently picked file, kept for the task 9 reply.
     */
    public String CurrentFilePath = "";
    public String CurrentFileName = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the create-folder screen. It reloads on RESULT_OK and never starts an
        // upload.
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                getFilesTask(CurrentParentGuid);
            }
            return;
        }

        // Each branch below either sets fileSize or returns, so applyUpload is reached only with a
        // measured file.
        long fileSize = 0;
        // Camera result: the size is read from the photo file, and no size limit is applied.
        if (requestCode == 0) {
            if (resultCode != RESULT_OK) {
                return;
            }
            CurrentFilePath = moaNetDiskAction.getCameraFilePath();
            CurrentFileName = new File(CurrentFilePath).getName();
            File f = new File(CurrentFilePath);
            fileSize = f.length();
        } else if (requestCode == 2) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            CurrentFilePath = data.getStringExtra("path");
            CurrentFileName = new File(CurrentFilePath).getName();
            fileSize = new File(CurrentFilePath).length();
            //限制文件大小
            if (fileSize > 8405000) {
                ToastUtil.showShort(this, "文件过大,无法上传!");
                return;
            }
        } else if (REQUEST_CODE_PICK_IMAGE == requestCode) {
            if (resultCode == RESULT_OK) {
                Uri originalUri = data.getData(); // 获得图片的uri
                String[] proj = new String[]{MediaColumns.DATA};
                // The content Uri is resolved to a file path through its MediaStore DATA column. A
                // null cursor means nothing is uploaded.
                Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                if (cursor == null) {
                    return;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
                // An empty result set also ends without uploading.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    CurrentFilePath = cursor.getString(column_index);
                    CurrentFileName = new File(CurrentFilePath).getName();
                    File f = new File(CurrentFilePath);
                    fileSize = f.length();
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // Asks the server for an upload slot. The real upload starts only when the task 9 reply
        // arrives.
        moaNetDiskAction.applyUpload(CurrentFileName, fileSize, CurrentParentGuid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before the layout is set, so the views created from it use this
        // style.
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);

        setLayout(R.layout.moa_netdisk_layout);
        moaNetDiskAction = new MOANetDiskAction(this);


        mlistview = (SwipeMenuListView) this.findViewById(R.id.lvNetDisk);


        // One extra serves as both the starting folder guid and the list type compared below.
        CurrentParentGuid = this.FileType = getIntent().getStringExtra("folderid");
        getNbBar().setNBTitle("网络硬盘");

        // Swipe actions are only offered for these two types.
        if (this.FileType.equals("user") || this.FileType.equals("myshare")) {
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "share" item
                    SwipeMenuItem shareItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    // The order of addMenuItem fixes the indexes: share is index 0 and delete is
                    // index 1, which is what onMenuItemClick switches on.
                    shareItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                            0xCE)));
                    // set item width
                    shareItem.setWidth(MOANetDiskAction.dip2px(90,
                            MOANetDiskChildFilesActivity.this.getActivity()));
                    // set item title
                    shareItem.setTitle("共享");
                    shareItem.setTitleSize(18);
                    shareItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(shareItem);
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));

                    // set item width
                    deleteItem.setWidth(MOANetDiskAction.dip2px(90,
                            MOANetDiskChildFilesActivity.this.getActivity()));
                    // set a icon
                    deleteItem.setIcon(R.drawable.ic_delete);

                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };


            // set creator
            mlistview.setMenuCreator(creator);

            // listen for menu item clicks
            mlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu,
                                            int index) {
                    // position indexes netDiskFilesLst directly because the adapter is built on
                    // that same list.
                    MOANetDiskFileInfoModel item = netDiskFilesLst
                            .get(position);
                    switch (index) {
                        case 0:
                            // share.
                            setShare(item);
                            break;
                        case 1:
                            // delete
                            delete(item);
                            break;
                    }
                }
            });

            // set SwipeListener
            mlistview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                }
            });
        }


        // Only the "user" type gets the button that opens the create/upload popup.
        if (this.FileType.equals("user")) {
            getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
            getNbBar().nbRight.setVisibility(View.VISIBLE);
        }


        madapter = new NetDiskFileAdapter(netDiskFilesLst, this.getActivity());
        mlistview.setAdapter(madapter);
        mlistview.setOnItemClickListener(this);

        // Hidden again in refresh when the first listing reply arrives.
        showProgress();

        getFilesTask(CurrentParentGuid);

        // The starting guid is the bottom of the back stack; backLogic finishes the screen when
        // only it is left.
        backlogic.add(CurrentParentGuid);


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MOANetDiskFileInfoModel model = netDiskFilesLst.get(position);
        // IsFolder "1" means a folder to open; anything else is a file to download.
        if (model.IsFolder.equals("1")) {
            // 进入下一级文件夹
            CurrentParentGuid = model.Guid;
            backlogic.add(CurrentParentGuid);
            showLoading();
            getFilesTask(CurrentParentGuid);
        } else {
            // 下载文件
            String path = model.DownLoadUrl;
            AttachDownloadHelper helper = new AttachDownloadHelper(this);
            //路径特殊处理
            if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
                // 不作操作
            } else if (path != null) {
                path = "" + AvatarAction.getBaseUrl("") + File.separator + path;
            } else {
                return;
            }
            helper.downloadAttach(path, model.Name, "网络硬盘", false);
        }

    }

    private void getFilesTask(String parentGuid) {
        moaNetDiskAction.getFiles(parentGuid);
    }


    @Override
    public void onNBBack() {
        backLogic();
    }

    /**
     * Example: with the stack [root, A, B], the current folder becomes A, B is popped and A is
     * reloaded. With only [root] left, the screen closes.
     */
    private void backLogic() {
        if (backlogic.size() == 1) {
            finish();
        } else {
            CurrentParentGuid = backlogic.get(backlogic.size() - 2);
            backlogic.remove(backlogic.size() - 1);
            showLoading();
            getFilesTask(CurrentParentGuid);
        }
    }

    @Override
    public void checkedCallBack(String tag, ArrayList<DownloadInfo> checkedapps,
                                HashMap<Integer, DownloadInfo> checkmap) {
        // Selections are ignored unless they carry this screen's tag.
        if (CHOOSE_FILE_TAG_NetDisk.equals(tag)) {
            if (checkedapps.size() > 0) {
                for (DownloadInfo f : checkedapps) {

                    String localPath = f.localPath;
                    String fileName = new File(localPath).getName();
                    // Each picked attachment gets a new random guid and is uploaded straight into
                    // the current folder, with no applyUpload step. An empty selection does
                    // nothing.
                    String attachGuid = UUID.randomUUID().toString();

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", fileName);
                    map.put("path", localPath);
                    map.put("attachGuid", attachGuid);

                    moaNetDiskAction.uploadFile(CurrentParentGuid, map);
                }
            }
        }
    }
}
