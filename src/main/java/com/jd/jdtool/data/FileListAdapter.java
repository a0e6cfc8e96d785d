/*
 * Lists the contents of one directory for an Android list view, files first and folders after,
 * each group newest first, and tracks which entries the user has ticked. The constructor reads the
 * directory once into visibleFiles. getView binds each row from that list, starts a ThumbnailTask
 * for image and video files and wires the checkbox to selectedFiles. Tapping an icon or a name
 * goes through openItem, which hands folders to the hosting activity by reflection and asks the
 * system to view files through a content URI. selectedFiles is shared by the row checkboxes,
 * selectAll, invertSelection and getSelectedFiles.
 */
package com.jd.jdtool.data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jd.jdtool.Manage;
import com.jd.jdtool.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    /**
     * Entries the user has ticked, matched with File.equals, so two File objects with the same
     * path count as one entry.
     */
    List<File> selectedFiles = new ArrayList<>();
    private String directoryPath;
    /**
     * Display order is every file, then every folder; each row position indexes into this list.
     */
    private List<File> visibleFiles = new ArrayList<>();
    /**
     * Working lists filled only by the constructor; anything listFiles returns that is not a
     * regular file lands in folders.
     */
    private List<File> files = new ArrayList<>();
    private List<File> folders = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;

    public FileListAdapter(Activity ac, String dP, List<File> selectedFiles) {
        File dir;
        File[] fileList;
        directoryPath = dP;
        dir = new File(dP);
        activity = ac;

        // Copying means later ticks never change the caller's list.
        this.selectedFiles.addAll(selectedFiles);
        // A missing directory is created so it lists as empty; the mkdirs result is not checked,
        // so a failed create falls through to the null case below.
        if (!dir.exists()) {
            dir.mkdirs();

        }
        fileList = dir.listFiles();
        if (fileList == null) {//无法读取的目录
            fileList = new File[0];
        }
        for (int i = 0, count = fileList.length; i < count; i++) {
            if (fileList[i].isFile()) {//文件类型
                files.add(fileList[i]);
            } else {//目录
                folders.add(fileList[i]);
            }

        }
        // Newest first: a larger lastModified sorts earlier, so times 300, 100, 200 come out 300,
        // 200, 100; equal times keep their order because Collections.sort is stable.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                }
                return 1;
            }
        });

        // Folders use the same newest-first order.
        Collections.sort(folders, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                }
                return 1;
            }
        });

        // Files are added before folders, so folders always sit at the end of the list.
        visibleFiles.addAll(files);
        visibleFiles.addAll(folders);

        inflater = LayoutInflater.from(activity);

    }

    //文件夹或文件打开点击事件
    private void openItem(int position) {
        // Folders go to the activity's public method named b with the absolute path; any failure,
        // including an activity that is not a Manage so the reflective invoke throws, is only
        // printed and the tap does nothing.
        try {
            if (visibleFiles.get(position).isDirectory()) {
                //文件夹
                Manage.class.getMethod("b", String.class).invoke(activity, visibleFiles.get(position).getAbsolutePath());

            } else {
                //文件
                openFile(visibleFiles.get(position).getAbsolutePath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //文件打开方法
    private void openFile(String path) {
        // A file that vanished since the listing is ignored; otherwise the path becomes a content
        // URI under the app's FileProvider authority, so the viewing app reads it through the
        // granted URI, not the raw path.
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }

            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; the outer catch swallows it.
            Uri uri = FileProvider.getUriForFile(activity, "com.jd.jdtool.fileprovider", new File(path));
            //调用系统应用打开该文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, AppUtils.getMimeType(path));
            // Without this flag the receiving app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // If no installed app handles the type, the tap simply does nothing.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //获取选中文件列表

    public List<File> getSelectedFiles() {
        // Returns the live list, not a copy; invertSelection replaces the object, so a reference
        // held from before an inversion stops tracking the selection.
        return selectedFiles;
    }
    //全选

    public void selectAll() {
        // Adds only entries not yet selected, so no duplicates arise; rows are not redrawn here,
        // so checkboxes catch up the next time getView binds them.
        for (File f : visibleFiles) {
            if (!selectedFiles.contains(f)) {
                selectedFiles.add(f);
            }
        }

    }

    //反选

    public void invertSelection() {
        // Builds a new list of the visible entries that were not selected: visible A, B, C with B
        // selected gives A, C, and any selected entry outside visibleFiles is dropped.
        List<File> tmp = new ArrayList<>();
        for (File f : visibleFiles) {
            if (!selectedFiles.contains(f)) {
                tmp.add(f);
            }
        }
        selectedFiles = tmp;
    }

    @Override
    public int getCount() {
        return visibleFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; visibleFiles only changes in the constructor, so ids stay
        // fixed for the adapter's life.
        return position;
    }

    //生成view
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView brings its ViewHolder back from the tag, otherwise list_item is
        // inflated; every text, listener and check state is rebound on each call because a
        // recycled row still carries the previous position's values.
        SimpleDateFormat formater1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item, null);
            holder.iconView = convertView.findViewById(R.id.img);
            holder.nameView = convertView.findViewById(R.id.lbl);
            holder.checkBox = convertView.findViewById(R.id.chk);

            convertView.setTag(holder);
        }
        String subTitle = "";
        // Tagging the icon with this row's path lets a ThumbnailTask started for an earlier
        // position see that the row has since been reused.
        holder.iconView.setTag(visibleFiles.get(position).getAbsolutePath());

        if (visibleFiles.get(position).isFile()) {

            // Thumbnail decoding runs off the main thread; other files get the generic file icon
            // at once.
            if (FileTransfer.isImageFile(visibleFiles.get(position).getName()) || FileTransfer.isVideoFile(visibleFiles.get(position).getName())) {

                new ThumbnailTask(holder.iconView).execute(visibleFiles.get(position).getAbsolutePath());

            } else {

                holder.iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.raw.file));
            }
            subTitle = visibleFiles.get(position).getName() + "\n" + formater1.format(visibleFiles.get(position).lastModified()) + "\t";
            // Size unit by threshold: under 1024 in bytes, under 1048576 in K with one decimal,
            // else M, so 1023 gives 1023B, 1536 gives 1.5K and 3145728 gives 3.0M.
            if (visibleFiles.get(position).length() < 1024) {
                subTitle += " ，" + visibleFiles.get(position).length() + "B";
            } else {
                if (visibleFiles.get(position).length() < 1048576) {
                    subTitle += " ，" + String.format("%.1f", visibleFiles.get(position).length() * 1.0 / 1024) + "K";
                } else {
                    subTitle += " ，" + String.format("%.1f", visibleFiles.get(position).length() * 1.0 / (1024 * 1024)) + "M";
                }
            }
        } else {
            holder.iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.raw.folder));
            File[] items = visibleFiles.get(position).listFiles();
            // Counts the folder's direct children; an unreadable folder, whose listFiles is null,
            // shows 0.
            subTitle = visibleFiles.get(position).getName() + "\n" + formater1.format(visibleFiles.get(position).lastModified()) + " ，" + (items == null ? 0 : items.length) + "项";
        }

        holder.nameView.setText(subTitle);
        // Captured for the listener below; by the time onClick runs the checkbox has already
        // toggled, so isChecked gives the new state.
        final CheckBox checkBox = holder.checkBox;
        //选择框单击事件
        convertView.findViewById(R.id.chk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {

                    if (!selectedFiles.contains(visibleFiles.get(position))) {
                        selectedFiles.add(visibleFiles.get(position));
                    }

                } else {

                    if (selectedFiles.contains(visibleFiles.get(position))) {
                        selectedFiles.remove(visibleFiles.get(position));
                    }
                }
            }
        });

        // Set after the listener is attached; setChecked does not fire an OnClickListener, so
        // restoring the state leaves selectedFiles untouched.
        if (selectedFiles.contains(visibleFiles.get(position))) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        //文件打开事件
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            // Both the icon and the name open the item; a ThumbnailTask may later replace the
            // icon's listener with a direct openFile.
            @Override
            public void onClick(View v) {
                openItem(position);
            }
        });
        //文件打开事件
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(position);
            }
        });

        return convertView;
    }


    /**
     * Caches the row's three child views in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    public final class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;
    }


    /**
     * Decodes a 60 dp square thumbnail in the background and applies it only if the icon's tag
     * still equals the path the task was started for.
     */
    class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {


        ImageView imageView;
        String filePath;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            // Stored for onPostExecute, which runs after this returns.
            filePath = params[0];
            return AppUtils.getThumbnail(params[0], AppUtils.dpToPx(60), AppUtils.dpToPx(60));


        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                //行未被复用时,显示缩略图并设置点击打开文件
                if (this.imageView != null && bitmap != null && filePath.equals(imageView.getTag())) {

                    imageView.setImageBitmap(bitmap);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFile(filePath);
                        }
                    });


                }
            } catch (Exception ex) {
                // Errors here go to ErrorLogger rather than only to the console.
                ErrorLogger.log(ex);
            }
        }

    }

}
