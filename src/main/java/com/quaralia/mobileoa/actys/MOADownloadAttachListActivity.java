/*
 * Shows the finished attachment downloads of the category given by the "type" extra, with six tab
 * layouts that filter by file kind and an underline view slid under the chosen tab. The data list
 * is shared with the adapter: every tab change, delete, rename or clear reloads it from
 * AttachDownloadHelper and then calls notifyDataSetChanged. A row's button stores its DownloadInfo
 * in selectDownloadModel and opens an action sheet, whose choice is handled by onItemClick(int).
 * Tapping a row opens the file, or, when a non-empty "from" extra is present, returns the file's
 * local path to the caller.
 */
package com.quaralia.mobileoa.actys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.actionsheet.widget.ActionSheetDialog;
import com.quaralia.frame.R;
import com.quaralia.frame.download.DownloadInfo;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.file.FileUriUtils;
import com.quaralia.mobileoa.action.AttachDownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MOADownloadAttachListActivity extends MOABaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ActionSheetDialog.OnItemClickListener
{
    AttachDownloadHelper downLoadAction;
    /**
     * Read directly by the adapter, so each reload assigns a new list here and must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<DownloadInfo> data;
    /**
     * An empty string means all kinds, and the unfiltered getFinishedByType is used; otherwise a
     * FILE_TYPE_ string is passed to getFinishedByTypeAndFileType.
     */
    String currentFileType;
    String currentType;
    AttachDownloadAdapter adapter;

    @InjectView(R.id.moa_attach_manager_listview)
    ListView listView;
    @InjectView(R.id.moa_attach_manager_finish_line_all)
    LinearLayout line;
    @InjectView(R.id.moa_attach_manager_list_all)
    LinearLayout allLayout;
    @InjectView(R.id.moa_attach_manager_list_doc)
    LinearLayout docLayout;
    @InjectView(R.id.moa_attach_manager_list_photo)
    LinearLayout photoLayout;
    @InjectView(R.id.moa_attach_manager_list_music)
    LinearLayout musicLayout;
    @InjectView(R.id.moa_attach_manager_list_video)
    LinearLayout videoLayout;
    @InjectView(R.id.moa_attach_manager_list_other)
    LinearLayout otherLayout;

    @InjectView(R.id.moa_attach_manager_finish_line_doc)
    LinearLayout docLine;
    @InjectView(R.id.moa_attach_manager_finish_line_photo)
    LinearLayout photoLine;
    @InjectView(R.id.moa_attach_manager_finish_line_music)
    LinearLayout musicLine;
    @InjectView(R.id.moa_attach_manager_finish_line_video)
    LinearLayout videoLine;
    @InjectView(R.id.moa_attach_manager_finish_line_other)
    LinearLayout otherLine;
    /**
     * Set by a row's button before the action sheet opens; every action-sheet branch works on it.
     */
    DownloadInfo selectDownloadModel;


    /**
     * data must be assigned before setAdapter, because the list view asks getCount, which
     * dereferences data.
     */
    void initData()
    {
        adapter = new AttachDownloadAdapter();
        data = downLoadAction.getFinishedByType(currentType);
        listView.setAdapter(adapter);
    }

    void initViews()
    {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The "all" tab uses the unfiltered query and returns early, so the filtered reload at the
        // end is skipped.
        if (v == allLayout)
        {
            currentFileType = "";
            data = downLoadAction.getFinishedByType(currentType);
            adapter.notifyDataSetChanged();
            startAnimToLayout(line);
            return;
        }
        else if (v == docLayout)
        {
            currentFileType = "FILE_TYPE_OFFICE";
            startAnimToLayout(docLine);
        }
        else if (v == photoLayout)
        {
            currentFileType = "FILE_TYPE_PHOTO";
            startAnimToLayout(photoLine);
        }
        else if (v == musicLayout)
        {
            currentFileType = "FILE_TYPE_MUSIC";
            startAnimToLayout(musicLine);
        }
        else if (v == videoLayout)
        {
            currentFileType = "FILE_TYPE_VIDEO";
            startAnimToLayout(videoLine);
        }
        else if (v == otherLayout)
        {
            currentFileType = "FILE_TYPE_OTHER";
            startAnimToLayout(otherLine);
        }
        // A view matching no tab reaches here with the previous currentFileType, so it just
        // reloads the current filter.
        data = downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_attach_manager_list);
        setTheme(R.style.ActionSheetStyleIOS7);
        allLayout.setOnClickListener(this);
        docLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);


        Intent i = getIntent();
        currentType = i.getStringExtra("type");
        currentFileType = "";
        // The helper must exist before initData, which queries it immediately.
        downLoadAction = new AttachDownloadHelper(this);
        initViews();
        initData();
    }

    public class AttachDownloadAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position rather than the DownloadInfo; callers read data.get(position)
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            DownloadViewHolder holder;
            // View-holder pattern: a recycled row reuses its looked-up children through the tag
            // instead of calling findViewById again.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.moa_download_adapter, null);
                holder = new DownloadViewHolder();

                holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.moa_download_adapter_filetype_icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.moa_download_adapter_filename);
                holder.sizeTv = (TextView) convertView.findViewById(R.id.moa_download_adapter_size);
                holder.opBtn = (ImageView) convertView.findViewById(R.id.moa_download_adapter_status_icon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (DownloadViewHolder) convertView.getTag();
            }
            DownloadInfo model = data.get(position);

            holder.titleTv.setText(model.name);
            holder.sizeTv.setText(FileOpener.formatSize(model.fileSize));
            holder.opBtn.setImageResource(R.drawable.moa_updown_choose_btn);
            // The row's model is tagged on the button, so the click listener reads the item from
            // the view it was given rather than from a captured position.
            holder.opBtn.setTag(model);
            holder.opBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectDownloadModel = (DownloadInfo) v.getTag();
                    // The order of these labels must match the position checks in
                    // onItemClick(int): 0 deletes, 1 opens, 2 renames, 3 clears the shown list.
                    String[] item = new String[]{"删除", "打开", "重命名", "清空列表"};
                    ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
                    dialog.setCancelButtonTitle("取消");
                    dialog.addItems(item);
                    dialog.setItemClickListener(MOADownloadAttachListActivity.this);
                    dialog.setCancelable(true);
                    dialog.show();


                }
            });

            String filePath = model.name;
            String filetype = filePath.substring(filePath.lastIndexOf(".") + 1);

            try
            {
                Bitmap bitmap = BitmapFactory.decodeStream(getResources().getAssets().open("imgRes/attachicon/ico_" + filetype + "_large@2x.png"));
                holder.fileTypeIcon.setImageBitmap(bitmap);
            }
            catch (IOException e)
            {
                // When no icon asset exists for the extension, open throws, and the icon view is
                // left unchanged.
                e.printStackTrace();
            }
            return convertView;
        }

        class DownloadViewHolder
        {
            TextView titleTv;
            TextView sizeTv;
            ImageView opBtn;
            ImageView fileTypeIcon;
        }

    }

    @Override
    public void onItemClick(int position)
    {
        // Removes the task record and the local file, then reloads with the same filter rule used
        // by the tabs.
        if (position == 0)
        {
            downLoadAction.removeTaskRecord(selectDownloadModel.downloadId);
            File file = new File(selectDownloadModel.localPath);
            if (file.exists())
            {
                file.delete();
            }
            data = "".equals(currentFileType) ? downLoadAction.getFinishedByType(currentType) : downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
        }
        else if (position == 1)
        {
            // Returns before the refresh at the end, since opening changes nothing in the list.
            FileUriUtils.openFile(this, selectDownloadModel.localPath);
            return;
        }
        else if (position == 2)
        {
            final EditText reNameET = new EditText(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            reNameET.setLayoutParams(params);
            reNameET.setText(selectDownloadModel.name);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle("请输入新的文件名");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String nameLog = "name=" + reNameET.getText();
                    File file = new File(selectDownloadModel.localPath);
                    // The new path is fileDir joined to the typed text; the record and the list
                    // are updated only if renameTo reports success.
                    String newFilePath = selectDownloadModel.fileDir + "/" + reNameET.getText();
                    String newFilePathLog = "newFilePath=" + newFilePath;
                    boolean isOk = file.renameTo(new File(newFilePath));
                    if (isOk)
                    {
                        selectDownloadModel.localPath = newFilePath;
                        downLoadAction.updateTaskName(reNameET.getText().toString(), selectDownloadModel);
                        data = "".equals(currentFileType) ? downLoadAction.getFinishedByType(currentType) : downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
                        adapter.notifyDataSetChanged();
                    }
                }
            }).setView(reNameET);
            builder.show();
            return;
        }
        else if (position == 3)
        {
            // Walks the currently shown list, so only the items of the active filter are removed.
            for (DownloadInfo info : data)
            {
                downLoadAction.removeTaskRecord(info.downloadId);
                File file = new File(info.localPath);
                if (file.exists())
                {
                    file.delete();
                }
            }
            data = "".equals(currentFileType) ? downLoadAction.getFinishedByType(currentType) : downLoadAction.getFinishedByTypeAndFileType(currentType, currentFileType);
        }
        else
        {
            // Any other position gets no refresh.
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DownloadInfo model = data.get(position);
        // A non-empty "from" extra switches a row tap from opening the file to returning its path.
        boolean fromCompose = !TextUtils.isEmpty(getIntent().getStringExtra("from"));
        if (!fromCompose)
        {

            FileUriUtils.openFile(this, model.localPath);

        }
        else
        {
            // Only localPath is put into the result; the target class just builds the Intent that
            // carries it.
            Intent i = new Intent(MOADownloadAttachListActivity.this, MOADownloadAttachManagerActivity.class);

            i.putExtra("localPath", model.localPath);
            setResult(RESULT_OK, i);

            finish();
        }
    }

    /**
     * Moves the single underline view, line; it is never swapped for the per-tab line views.
     */
    void startAnimToLayout(LinearLayout target)
    {
        AnimatorSet animatorSet;
        // Targeting line itself means the "all" tab, so translationX returns to 0.
        if (line == target)
        {
            ObjectAnimator moveIn = ObjectAnimator.ofFloat(line, "translationX", line.getX(), 0f);
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.playTogether(moveIn);
        }
        else
        {
            // Starts at line.getX(), its left plus current translation, and ends at the target's
            // x, over 200 ms.
            ObjectAnimator moveIn = ObjectAnimator.ofFloat(line, "translationX", line.getX(), target.getX());
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.playTogether(moveIn);
        }
        animatorSet.start();
    }
}
