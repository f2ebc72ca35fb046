/*
 * Lets the user browse external storage one folder at a time and returns the absolute path of a
 * tapped file to the caller as the "path" extra with RESULT_OK. loadFiles turns a folder into row
 * maps keyed by type, path, name and icon. The field items holds the current rows, and FileAdapter
 * reads that field on every call, so navigation replaces items and then notifies the adapter.
 * pathStack records each folder the user opens, and backLogic pops it to go up a level, or closes
 * the screen when it is empty.
 */
package com.briralin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.utils.resource.ResourceUtils;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.file.FileSorter;
import com.quaralia.resource.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileChooseActivity extends BaseActivity {
    private ListView listView;
    private FileAdapter adapter;
    private List<Map<String, Object>> items;
    private String rootPath;
    private ArrayList<String> pathStack;

    /**
     * Builds the rows for one folder: a back row first, then every subfolder, then every other
     * entry, each group in the order FileSorter returns. An empty path instead yields a single row
     * that points at rootPath. The back row's path is left empty because clicks are routed by
     * type, and a back row goes to backLogic.
     */
    private List<Map<String, Object>> loadFiles(final String filePath) {
        List<Map<String, Object>> lstItem = new ArrayList<>();
        List<File> files = FileSorter.listSortedFiles(filePath);
        if (filePath.equals("")) {
            //显示根
            Map<String, Object> rootItem = new HashMap<>();
            rootItem.put("type", "dir");
            rootItem.put("path", rootPath);
            rootItem.put("name", "SD卡");
            rootItem.put("icon", R.drawable.img_fc_sdcard);
            lstItem.add(rootItem);
        } else {
            Map<String, Object> backItem = new HashMap<>();
            backItem.put("type", "back");
            backItem.put("path", "");
            // The back row carries the current folder's own name, e.g. /sdcard/Download shows
            // Download. At rootPath it shows the storage label instead.
            if (!filePath.equals(rootPath)) {
                backItem.put("name", new File(filePath).getName());
            } else {
                backItem.put("name", "SD卡");
            }
            backItem.put("icon", R.drawable.img_fc_back);
            lstItem.add(backItem);
            //列出文件夹
            for (File item : files) {
                if (item.isDirectory()) {
                    Map<String, Object> mfolder = new HashMap<>();
                    mfolder.put("type", "dir");
                    mfolder.put("path", item.getAbsolutePath());
                    mfolder.put("name", item.getName());
                    mfolder.put("icon", R.drawable.img_fc_dir);
                    lstItem.add(mfolder);
                }
            }
            //列出文件
            for (File item : files) {
                if (!item.isDirectory()) {
                    Map<String, Object> mfile = new HashMap<>();
                    mfile.put("type", "file");
                    mfile.put("path", item.getAbsolutePath());
                    mfile.put("name", item.getName());
                    mfile.put("icon", R.drawable.img_fc_file);
                    lstItem.add(mfile);
                }
            }
        }
        return lstItem;
    }


    /**
     * The adapter has no list of its own and reads the activity's items field, so it shows
     * whatever list was last assigned there. getItem and getItemId return placeholders, and the
     * click handler indexes items by position itself.
     */
    public class FileAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the list has no recycled view. The ViewHolder stored as
            // the tag lets recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.frm_listviewfile, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.fc_img);
                holder.title = (TextView) convertView.findViewById(R.id.fc_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon entry is a drawable resource id boxed as an Integer, and it is unboxed
            // here, so every row map must carry one.
            holder.icon.setBackgroundResource((Integer) items.get(position).get("icon"));
            holder.title.setText((String) items.get(position).get("name"));
            return convertView;
        }
    }

    /**
     * The bar's back button is hidden, and the bar is styled from the launch extras. With no
     * topbarImage it gets a fixed color; otherwise it gets the named drawable. A non-empty
     * topbarFilterColor names a color resource used for the title text.
     */
    private void setupTopBar() {
        getNbBar().nbBack.setVisibility(View.GONE);

        String topbarImage = getIntent().getStringExtra("topbarImage");
        if (TextUtils.isEmpty(topbarImage)) {
            getNbBar().root.setBackgroundColor(Color.parseColor("#1CA8EC"));
        } else {
            getNbBar().setNBBackground(ResourceUtils.getDrawableId(topbarImage));
        }

        String topbarFilterColor = getIntent().getStringExtra("topbarFilterColor");
        if (!TextUtils.isEmpty(topbarFilterColor)) {
            int color = getResources().getColor(ResourceUtils.getColorId(topbarFilterColor));
            getNbBar().nbTitle.setTextColor(color);
        }
    }

    /**
     * Opens the chooser for a result. Either extra may be null, and TextUtils.isEmpty then sends
     * setupTopBar to its default styling.
     */
    public static void start(Activity activity, int requestCode, String topbarImage, String topbarFilterColor) {
        Intent intent = new Intent(activity, FileChooseActivity.class);
        intent.putExtra("topbarImage", topbarImage);
        intent.putExtra("topbarFilterColor", topbarFilterColor);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity overload, but the result is delivered to the fragment's
     * onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode, String topbarImage, String topbarFilterColor) {
        Intent intent = new Intent(fragment.getActivity(), FileChooseActivity.class);
        intent.putExtra("topbarImage", topbarImage);
        intent.putExtra("topbarFilterColor", topbarFilterColor);
        fragment.startActivityForResult(intent, requestCode);
    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    /**
     * Goes up one level. With an empty stack the screen closes; with one entry rootPath is
     * reloaded; otherwise the second-to-last entry is loaded, and then the top entry is popped.
     * Example: the stack [/s/a, /s/a/b] loads /s/a and leaves [/s/a], and [/s/a] then loads
     * rootPath and leaves the stack empty.
     */
    public void backLogic() {
        String fp = "";
        if (pathStack.size() == 0) {
            finish();
            return;
        }
        if (pathStack.size() == 1) {
            fp = rootPath;
        } else {
            fp = pathStack.get(pathStack.size() - 2);
        }
        items = loadFiles(fp);
        //在路径向量中清除当前的路径
        if (pathStack.size() > 0) {
            pathStack.remove(pathStack.size() - 1);
        }
        // Must come after items is reassigned, since the adapter only re-reads that field when
        // notified.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initNB() {
        setupTopBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_filechooseview);
        getNbBar().setNBTitle("本地文件");
        pathStack = new ArrayList<>();
        // items must be set before the adapter is attached, because getCount calls items.size().
        // When the storage path is empty, an empty list is used and a toast is shown.
        rootPath = Environment.getExternalStorageDirectory().getPath();
        if (!TextUtils.isEmpty(rootPath)) {
            items = loadFiles(rootPath);
        } else {
            items = new ArrayList<>();
            ToastUtil.showShort(this, "sd卡路径获取失败");
        }

        // The list view's id is resolved from the name "lv" through ResourceUtils.
        listView = (ListView) findViewById(ResourceUtils.getViewId("lv"));
        adapter = new FileAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Rows are dispatched by type. A folder is pushed onto pathStack and listed, a
                    // back row goes up a level, and any other row is a file whose absolute path is
                    // returned to the caller.
                    if (items.get(position).get("type").equals("dir")) {
                        String fp = items.get(position).get("path").toString();
                        pathStack.add(fp);
                        items = loadFiles(fp);
                        adapter.notifyDataSetChanged();
                    } else if (items.get(position).get("type").equals("back")) {
                        backLogic();
                    } else {
                        String fileName = items.get(position).get("path").toString();
                        Intent intent = new Intent();
                        intent.putExtra("path", fileName);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        });
    }
}
