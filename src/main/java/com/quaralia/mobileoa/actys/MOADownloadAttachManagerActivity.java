/*
 * Shows two lists in one ListView: attachment categories found as folders on storage (the finished
 * tab) and the download tasks not yet finished (the downloading tab), switched by swapping between
 * two adapters. initData builds the category lists, loads the unfinished tasks from the helper and
 * seeds two progress-text maps keyed by download id. The download callbacks update those maps and
 * post messages to the handler, which reloads the tasks and redraws the list. isFinish records
 * which tab is showing; it decides what a row click does and which tab-underline animation may
 * run. A file picked through a category's list is passed back to the caller as this screen's
 * result.
 */
package com.quaralia.mobileoa.actys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.download.DownloadInfo;
import com.quaralia.frame.download.DownloadListener;
import com.quaralia.frame.download.DownloadManager;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.file.FileUriUtils;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileoa.action.AttachDownloadHelper;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MOADownloadAttachManagerActivity extends MOABaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        DownloadListener {
    /**
     * Tab bar, the two tabs, the shared list, and the two underline layouts; the second layout's x
     * position is where the underline slides to for the downloading tab.
     */
    LinearLayout llTop, finishTab, downloadTab, finishLine, finishLine1;
    ListView listView;

    private AttachAdapter adapter;
    private AttachDownloadAdapter downloadAdapter;

    private AttachDownloadHelper downLoadAction;
    /**
     * titles and iconRes are parallel lists: index i in both describes row i of the finished tab,
     * and that row's position is also used to index titles on click.
     */
    private List<String> titles = new ArrayList<String>();
    private List<Integer> iconRes = new ArrayList<Integer>();
    /**
     * Replaced by a fresh list from the helper on every LIST_REFRESH; row positions in the
     * downloading tab index into it.
     */
    private ArrayList<DownloadInfo> downLoadModels;
    /**
     * Icon used when a file-type asset decodes to nothing; stays null if its own asset cannot be
     * opened.
     */
    private Bitmap defaultBitmap;

    /**
     * Percent text for each download id, seeded from bytes already on disk in initData and updated
     * by onPercent.
     */
    private HashMap<Long, String> idKeyAndPercentValue = new HashMap<Long, String>();
    /**
     * "x/y" size text for each download id, kept the same way as the percent map.
     */
    private HashMap<Long, String> idKeyAndPercentSizeValue = new HashMap<Long, String>();

    /**
     * True while the finished tab is showing. The animation methods read it before it is changed,
     * so they can tell which way the underline must move.
     */
    private boolean isFinish;

    /**
     * Must run before initView, which registers this screen as the download listener whose
     * callbacks use the helper and the maps filled here.
     */
    private void initData() {
        String startPath = AppUtil.getStoragePath();
        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File f) {
                // Only subfolders become categories; plain files directly under the attach folder
                // are skipped.
                return f.isDirectory();
            }
        };
        // listFiles gives null when the folder is missing or unreadable, and the loop condition
        // then adds no categories.
        File[] files = new File(startPath + "/attach/").listFiles(filter);
        for (int i = 0; files != null && i < files.length; i++) {
            titles.add(files[i].getName());
            String fname = files[i].getName();
            // Known folder names get their own icon; any other name gets the generic icon, so
            // iconRes always grows by one entry per title.
            switch (fname) {
                case "待办":
                    iconRes.add(R.drawable.moa_attacth_icon_todo);
                    break;
                case "邮件":
                    iconRes.add(R.drawable.moa_attacth_icon_mail);
                    break;
                case "分类信息":
                    iconRes
                            .add(R.drawable.moa_attacth_icon_classify);
                    break;
                case "网络硬盘":
                    iconRes
                            .add(R.drawable.moa_attacth_icon_netdisk);
                    break;
                default:
                    iconRes.add(R.drawable.moa_attacth_icon_other);
                    break;
            }
        }
        // Chat files sit in a per-user folder under im; that category is added only if the folder
        // exists, and it goes after all attach folders.
        File imsource = new File(startPath + "/im/" + MOABaseInfo.getUserGuid());
        if (imsource.exists()) {
            titles.add("微消息");
            iconRes.add(R.drawable.moa_attacth_icon_other);
        }

        try {
            defaultBitmap = BitmapFactory.decodeStream(getResources()
                    .getAssets().open("imgRes/attachicon/ico_article_large@2x.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        isFinish = true;
        adapter = new AttachAdapter();

        downLoadAction = new AttachDownloadHelper(this);
        downLoadModels = downLoadAction.getUnfinishedTasks();
        downloadAdapter = new AttachDownloadAdapter();

        // Opens on the downloading tab when the caller passes Download=true. Because isFinish is
        // already true, the ANIM_DOWNLOAD_FINISH path just sets the adapter with no animation.
        if (getIntent().getBooleanExtra("Download", false)) {
            handler.sendEmptyMessageDelayed(ANIM_DOWNLOADING, 500);
        } else {
            handler.sendEmptyMessageDelayed(ANIM_DOWNLOAD_FINISH, 500);
        }

        // Progress for each unfinished task is worked out from the length of its partial local
        // file.
        for (DownloadInfo mode : downLoadModels) {
            File xFile = new File(mode.localPath);
            // An empty size becomes "0" so formatSize and parseInt get a number.
            if ("".equals(mode.fileSize)) {
                mode.fileSize = "0";
            }
            // E.g. a 1024-byte partial file of a 4096-byte attachment gives formatSize("1024") +
            // "/" + formatSize("4096").
            String size = FileOpener.formatSize("" + xFile.length()) + "/" + FileOpener.formatSize(mode.fileSize);
            idKeyAndPercentSizeValue.put(mode.downloadId, size);

            String percent = downLoadAction.getPercent((int) xFile.length(), Integer.parseInt(mode.fileSize));
            idKeyAndPercentValue.put(mode.downloadId,
                    percent);
        }
    }

    private void initView() {
        getNbBar().setNBTitle("附件管理");
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        finishTab = (LinearLayout) findViewById(R.id.moa_attach_manager_finish_tab);
        downloadTab = (LinearLayout) findViewById(R.id.moa_attach_manager_download_tab);
        listView = (ListView) findViewById(R.id.moa_attach_manager_listview);
        finishLine = (LinearLayout) findViewById(R.id.moa_attach_manager_finish_line);
        finishLine1 = (LinearLayout) findViewById(R.id.moa_attach_manager_finish_line1);

        finishTab.setOnClickListener(this);
        downloadTab.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // 下载监听事件
        DownloadManager.getInstance(this).setListener(this);
        // A non-empty "from" extra hides the tab bar. The same value is forwarded to the category
        // list in onItemClick.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            llTop.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the category list started from onItemClick. Its localPath is returned
        // to the caller under "path", and this screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String localPath = data.getStringExtra("localPath");
            Intent intent = new Intent(this, IMChattingActivity.class);
            intent.putExtra("path", localPath);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // 已经完成事件
        if (v == finishTab) {
            listView.setAdapter(adapter);
            startDownloadToFinishAnim();
            isFinish = true;
        }
        // 下载事件
        else if (v == downloadTab) {
            listView.setAdapter(downloadAdapter);
            startFinishToDownloadAnim();
            isFinish = false;
        }
        // 下载里面点击暂停/继续按钮事件
        else if (v instanceof ImageView) {
            long id = (Long) v.getTag();
            DownloadInfo task = downLoadAction.getTaskById(id);
            // Same rule as tapping a download row: status 0 calls cancelTask, and any other status
            // calls resumeTask.
            if (task.status == 0) {
                downLoadAction.cancelTask(task.downloadId);
            } else {
                downLoadAction.resumeTask(id);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_attach_manager);
        // The data (and the helper the download callbacks use) come first: initView makes this
        // screen the download listener.
        initData();
        initView();
    }

    /**
     * The toast and the list refresh both go through the handler, so they run on the thread that
     * owns it.
     */
    @Override
    public void onError(long downloadId, String error) {
        Message msgToast = new Message();
        msgToast.obj = error;
        msgToast.what = DOWNLOAD_ERROR_TOAST;
        handler.sendMessage(msgToast);

        handler.sendEmptyMessage(LIST_REFRESH);

    }

    /**
     * After a finish, the list refreshes at 300 ms and switches to the finished tab at 500 ms. The
     * category list for the task's type opens, then the file itself opens 500 ms later.
     */
    @Override
    public void onFinish(long downloadId, String localPath) {

        handler.sendEmptyMessageDelayed(LIST_REFRESH, 300);

        handler.sendEmptyMessageDelayed(ANIM_DOWNLOAD_FINISH, 500);

        final DownloadInfo downloadInfo = downLoadAction.getTaskById(downloadId);

        Intent intent = new Intent(this,
                MOADownloadAttachListActivity.class);
        intent.putExtra("viewtitle", downloadInfo.type);
        intent.putExtra("type", downloadInfo.type);
        startActivity(intent);

        Message msg = new Message();
        msg.obj = downloadInfo;
        msg.what = OPEN_FILE;
        handler.sendMessageDelayed(msg, 500);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On the finished tab, position indexes titles, and the list is started with request code
        // 0 so its result reaches onActivityResult.
        if (isFinish) {
            Intent intent = new Intent(this,
                    MOADownloadAttachListActivity.class);
            intent.putExtra("viewtitle", titles.get(position));
            intent.putExtra("type", titles.get(position));
            intent.putExtra("from", getIntent().getStringExtra("from"));
            startActivityForResult(intent, 0);
        } else {
            DownloadInfo task = downLoadModels.get(position);
            if (task.status == 0) {
                downLoadAction.cancelTask(task.downloadId);
            } else {
                downLoadAction.resumeTask(task.downloadId);
            }
        }

    }

    /**
     * Long press is consumed on both tabs, so onItemClick does not also fire; on the finished tab
     * it does nothing else.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // 取消并删除下载和下载纪录
        if (isFinish) {
            return true;
        }
        DownloadInfo dm = downLoadModels.get(position);
        File file = new File(dm.localPath);
        // Partial file, stored record and running task are all removed before the row leaves the
        // in-memory list and the adapter redraws.
        file.delete();
        downLoadAction.removeTaskRecord(dm.downloadId);
        downLoadAction.cancelTask(dm.downloadId);
        downLoadModels.remove(dm);
        downloadAdapter.notifyDataSetChanged();
        ToastUtil.showShort(getActivity(), "取消下载");
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download manager outlives this screen: it stops calling a screen that is gone.
        DownloadManager.getInstance(this).removeListener(this);
    }

    @Override
    public void onPaused(long downloadId) {
        handler.sendEmptyMessage(LIST_REFRESH);
    }

    /**
     * Caches the size text as total then downloadSize, and the percent from the helper, under the
     * download id, then asks the handler to redraw.
     */
    @Override
    public void onPercent(long downloadId, int total, int downloadSize) {
        String size = FileOpener.formatSize("" + total) + "/"
                + FileOpener.formatSize("" + downloadSize);
        idKeyAndPercentSizeValue.put(downloadId, size);

        String percent = downLoadAction.getPercent(total, downloadSize);
        idKeyAndPercentValue.put(downloadId, percent);
        handler.sendEmptyMessage(LIST_REFRESH);
    }

    @Override
    public void onStart(long downloadId, int contentLength) {
        handler.sendEmptyMessage(LIST_REFRESH);

    }

    /**
     * Rows of the finished tab, built from titles and iconRes; an item and its id are just the
     * position.
     */
    public class AttachAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, keeping the looked-up child
            // views in the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.moa_netdisk_rootfolder_adapter, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText(titles.get(position));
            holder.iv.setImageResource(iconRes.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView tv;
            ImageView iv;
        }

    }

    /**
     * Message codes for handler; LIST_REFRESH is also what each download callback posts.
     */
    final int LIST_REFRESH = 0;
    final int ANIM_DOWNLOADING = 1;
    final int ANIM_DOWNLOAD_FINISH = 2;
    final int DOWNLOAD_ERROR_TOAST = 3;
    final int OPEN_FILE = 4;

    /**
     * Created as the activity is built, so it handles messages on the main thread whatever thread
     * posted them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LIST_REFRESH:
                    // The download callbacks run on the download threads, so the list is read
                    // again here, on the UI thread, right before the adapter is told.
                    downLoadModels = downLoadAction.getUnfinishedTasks();
                    downloadAdapter.notifyDataSetChanged();
                    break;
                case ANIM_DOWNLOADING:
                    // The underline animation runs before isFinish changes, because the animation
                    // methods check the previous tab.
                    listView.setAdapter(downloadAdapter);
                    startFinishToDownloadAnim();
                    isFinish = false;
                    break;
                case ANIM_DOWNLOAD_FINISH:
                    listView.setAdapter(adapter);
                    startDownloadToFinishAnim();
                    isFinish = true;
                    break;
                case DOWNLOAD_ERROR_TOAST:
                    String str = (String) msg.obj;
                    ToastUtil.showShort(getContext(), str);
                    break;
                case OPEN_FILE:
                    DownloadInfo info = (DownloadInfo) msg.obj;
                    // msg.obj is the task looked up in onFinish.
                    FileUriUtils.openFile(getActivity(), info.localPath);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rows of the downloading tab, read from downLoadModels and the two progress maps.
     */
    public class AttachDownloadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return downLoadModels.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.moa_download_adapter, null);
                holder = new DownloadViewHolder();
                holder.fileTypeIcon = (ImageView) convertView
                        .findViewById(R.id.moa_download_adapter_filetype_icon);
                holder.titleTv = (TextView) convertView
                        .findViewById(R.id.moa_download_adapter_filename);
                holder.sizeTv = (TextView) convertView
                        .findViewById(R.id.moa_download_adapter_size);
                holder.percentTv = (TextView) convertView
                        .findViewById(R.id.moa_download_adapter_percent);
                holder.statusBtn = (ImageView) convertView
                        .findViewById(R.id.moa_download_adapter_status_icon);
                convertView.setTag(holder);
            } else {
                holder = (DownloadViewHolder) convertView.getTag();
            }

            // downLoadModels can be swapped for a shorter list between getCount and getView; an
            // out-of-range position returns the row as it is.
            if (position >= downLoadModels.size()) {
                return convertView;
            }

            DownloadInfo downloadInfo = downLoadModels.get(position);

            // The id stored here is what onClick reads back when the status button is tapped.
            holder.statusBtn.setTag(downloadInfo.downloadId);
            holder.statusBtn.setOnClickListener(MOADownloadAttachManagerActivity.this);
            // Status 0 shows the start icon, status 3 the wait icon, and any other status the stop
            // icon.
            if (downloadInfo.status == 0) {
                holder.statusBtn.setImageResource(R.drawable.moa_download_start);
            } else if (downloadInfo.status == 3) {
                holder.statusBtn.setImageResource(R.drawable.moa_download_wait);
            } else {
                holder.statusBtn
                        .setImageResource(R.drawable.moa_download_stop);
            }

            holder.titleTv.setText(downloadInfo.name);

            // A task with no cached progress yet shows an empty size and a bare "%".
            String size = idKeyAndPercentSizeValue.get(downloadInfo.downloadId);
            holder.sizeTv.setText(size == null ? "" : size);

            String percent = idKeyAndPercentValue.get(downloadInfo.downloadId);
            holder.percentTv.setText((percent == null ? "" : percent) + "%");

            // Takes the text after the last dot; a name with no dot gives the whole name.
            String fileType = downloadInfo.name.substring(downloadInfo.name.lastIndexOf(".") + 1);
            try {
                Bitmap map = BitmapFactory.decodeStream(getResources()
                        .getAssets().open("imgRes/attachicon/ico_" + fileType + "_large@2x.png"));
                if (map == null) {
                    map = defaultBitmap;
                }
                holder.fileTypeIcon.setImageBitmap(map);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class DownloadViewHolder {
            ImageView fileTypeIcon;
            ImageView statusBtn;
            TextView titleTv;
            TextView sizeTv;
            TextView percentTv;
        }

    }

    /**
     * Runs only when leaving the downloading tab. It slides the underline's translationX from its
     * current x back to 0 over 300 ms.
     */
    void startDownloadToFinishAnim() {
        if (isFinish) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(finishLine,
                "translationX", finishLine.getX(), 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator);
        set.start();
    }

    /**
     * Runs only when leaving the finished tab. It slides the underline from 0 to the second
     * underline's x over 300 ms.
     */
    void startFinishToDownloadAnim() {
        if (!isFinish) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(finishLine, "translationX",
                0, finishLine1.getX());
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator);
        set.start();
    }
}
