/*
 * Builds and starts requests for the personal profile: loading details, uploading a photo,
 * changing the password and editing a contact entry. Each request gets the owning activity cast to
 * BaseCallTask.Callback2, so the activity must implement that interface, and it receives every
 * response there. For photos, cropImage asks the crop activity to return the bitmap in the result
 * extras. handleImageResult reads those extras first, falls back to a content URI, and passes a
 * Base64 JPEG string to uploadPhoto.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.app.moa.request.PasswordEditRequest;
import com.app.moa.request.PersonalContactEditRequest;
import com.app.moa.request.PersonalDetailRequest;
import com.app.moa.request.PhotoEditRequest;
import com.quaralia.frame.core.security.PasswordEncryptor;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.file.FileUriUtils;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class PhotoAction extends ActionBase
{
    public PhotoAction(MOABaseActivity activity) {
        super(activity);
    }
    
    public void requestCamera(){
        // Starts the detail request with no fields set; the response arrives through the
        // activity's Callback2 methods.
        new PersonalDetailRequest(1, (BaseCallTask.Callback2) activity).start();
    }

    /** 处理拍照照片信息 */
    public void handleImageResult(Intent data) {
        Bitmap photo = null;
        Bundle extras = data.getExtras();
        // A result with extras is expected to hold the bitmap under "data", as cropImage asks with
        // return-data; if extras exist but lack that entry, photo stays null and nothing is
        // uploaded.
        if (extras != null) {
            photo = extras.getParcelable("data");
        } else {
            // Without extras the image is read from the result URI through the content resolver; a
            // read failure is only printed and leaves photo null.
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    photo = MediaStore.Images.Media.getBitmap(
                            activity.getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (photo != null) {
            // 合成图片数据流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks; the string goes
            // into picContent as it is.
            String photoDatas = new String(Base64.encodeToString(bytes, 0));
            // 加载动画
            this.uploadPhoto(photoDatas);
            // The request holds only the encoded string, so the bitmap can be recycled once the
            // upload has started.
            photo.recycle();
        }
    }

    /** 上传图片操作 */
    public void uploadPhoto(String userPhoto) {
        // The loading indicator is shown before the request starts; nothing in this class hides it
        // again.
        activity.showLoading();
        PhotoEditRequest request=new PhotoEditRequest(4, (BaseCallTask.Callback2) activity);
        // The type is sent as a file extension, which matches the JPEG compression in
        // handleImageResult.
        request.picContentType=".jpg";
        request.picContent=userPhoto;
        
        request.start();
    }

    /**
     * 裁剪图片方法实现
     * 
     * @param path
     */
    public void cropImage(String path) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(FileUriUtils.getUriForFile(new File(path)),
                "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        // return-data asks for the cropped bitmap in the result extras, which is the first source
        // handleImageResult checks.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        // From API 24 on, the receiving activity needs these URI grants to read the source image
        // and write its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The result comes back to the activity's onActivityResult with request code 11.
        activity.startActivityForResult(intent, 11);
    }
    
    /** 修改密码 */
    public void changePassword(String newPassword, String oldPassword) {
        PasswordEditRequest req=new PasswordEditRequest(3, (BaseCallTask.Callback2) activity);
        // The login id is read from the stored config, so it must have been saved before this
        // call.
        req.loginId=ConfigManager.getConfigValue("MOA_KEY_LoginId");
        // Both passwords go through PasswordEncryptor, so neither raw value is set on the request.
        req.newPassword= PasswordEncryptor.encrypt(newPassword);
        req.oldPassword= PasswordEncryptor.encrypt(oldPassword);
        req.start();
    }
    
    public void submitUpdate(String key , String value) {
        PersonalContactEditRequest req=new PersonalContactEditRequest(2, (BaseCallTask.Callback2) activity);
        // Both strings are sent as given, without checks.
        req.contactType=key;
        req.contactValue=value;
        req.start();
    }
}
