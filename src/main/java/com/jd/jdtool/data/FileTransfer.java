/*
 * Decides whether a file is an image or a video from its extension, lower-cased by
 * AppUtils.extension. "clip.MP4" counts as video, and a name with no extension counts as neither.
 */
package com.jd.jdtool.data;

import java.util.Arrays;
import java.util.List;

public class FileTransfer {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");

    //按扩展名判断图片文件
    public static boolean isImageFile(String name) {
        return IMAGE_EXTENSIONS.contains(AppUtils.extension(name));
    }

    //按扩展名判断视频文件
    public static boolean isVideoFile(String name) {
        return VIDEO_EXTENSIONS.contains(AppUtils.extension(name));
    }
}
