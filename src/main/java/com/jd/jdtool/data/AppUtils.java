/*
 * Static helpers that share one stored application context: the device id, a default member dated
 * today, MIME types and thumbnails chosen by file extension, and dp-to-pixel conversion. init must
 * run before getDeviceId or getDefaultMember, because both read that context.
 */
package com.jd.jdtool.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    private static Context context;

    //Manage启动时传入
    public static void init(Context ctx) {
        // The application context lives as long as the app, so this static field does not keep the
        // passed-in activity alive.
        context = ctx.getApplicationContext();
    }

    //本设备标识
    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //本设备默认会员(与createUser注册的相同),不含付费或试用时间
    public static Member getDefaultMember() {
        Member member = new Member();
        member.uid = getDeviceId();
        member.pwd = "123";
        member.imei = member.uid;
        try {
            SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting and then parsing back drops the time of day, which leaves local midnight
            // today. If this fails, the error is logged and all three dates stay null.
            Date today = formater1.parse(formater1.format(new Date()));
            member.createDate = today;
            member.expireDate = today;
            member.trialDate = today;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return member;
    }

    //按扩展名获取MIME类型
    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        return type == null ? "*/*" : type;
    }

    //图片或视频帧缩略图
    public static Bitmap getThumbnail(String path, int width, int height) {
        Bitmap source = FileTransfer.isVideoFile(path)
                ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                : BitmapFactory.decodeFile(path);
        // Returns null when the file can't be decoded. Otherwise the image is scaled and
        // centre-cropped to width by height.
        return source == null ? null : ThumbnailUtils.extractThumbnail(source, width, height);
    }

    //扩展名,小写
    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        // A dot at or before the last slash belongs to a folder name, and no dot gives -1. So
        // "a.b/c" and "c" give "", and "pic.PNG" gives "png".
        return dot <= name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
