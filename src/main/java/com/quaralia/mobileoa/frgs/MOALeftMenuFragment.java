/*
 * Shows the left menu: the user's display name, the app name with its version, and an avatar, with
 * rows that open the settings and collection screens and an avatar tap that opens the user info
 * screen. Views are looked up and wired once in onActivityCreated. onResume reapplies the theme
 * background and reloads the avatar on every return, so theme or avatar changes made elsewhere
 * show up.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.app.AppUpdater;
import com.quaralia.frame.app.ServiceHelper;
import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.utils.resource.ResourceUtils;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOAUserInfoShowActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 左侧菜单的Fragment
 *
 */
public class MOALeftMenuFragment extends MOABaseFragment implements View.OnClickListener{

    TextView tvName, tvInfo;

    RoundedImageView headImageView;

    ImageLoader imageLoader;

    LinearLayout setItem,collectionItem;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getNbBar().hide();

        setLayout(R.layout.moa_leftmenu_fragment);

        headImageView= (RoundedImageView) findViewById(R.id.headImageView);
        headImageView.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(MOABaseInfo.getUserDisplayName());

        tvInfo = (TextView) findViewById(R.id.tvInfo);
        // Joins the app name, V and the version with no spaces between them.
        tvInfo.setText(getString(R.string.app_name) + "V" + AppUpdater.getAppVersion());


        imageLoader = ImageLoader.getInstance();
        setItem= (LinearLayout) findViewById(R.id.setItem);
        collectionItem= (LinearLayout) findViewById(R.id.collectionItem);
        collectionItem.setOnClickListener(this);
        setItem.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The background drawable is looked up by the theme name from StartupHelper on each
        // resume.
        findViewById(R.id.leftContent).setBackgroundResource(ResourceUtils.getDrawableId(StartupHelper.getInstance().theme));
        displayPhoto();
    }

    /**
     * Loads the avatar from AvatarAction's URL, with img_man_head_bg passed to the display options
     * as the placeholder.
     */
    public void displayPhoto(){

        imageLoader.displayImage( AvatarAction.getAvatarUrl(),
                headImageView,
                ServiceHelper.createDisplayOptions(0,R.drawable.img_man_head_bg,false,false));

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; a click from any other view
        // leaves intent null and does nothing.
        Intent intent=null;
        if(v==setItem){
            intent=new Intent(getActivity(), MOASettingActivity.class);
        }else if(v==collectionItem){
            intent=new Intent(getActivity(), MOACollectionActivity.class);
        }else if (v==headImageView){
            intent=new Intent(getActivity(), MOAUserInfoShowActivity.class);
        }
        if(intent==null){
            return;
        }
        startActivity(intent);
    }
}
