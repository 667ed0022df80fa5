/*
 * Constants shared by the chooser: a 96×96 default size, mime-type prefixes and request codes.
 * MediaSelectorActivity.onActivityResult matches REQUEST_TAKE_PHOTO and REQUEST_TAKE_VIDEO to
 * handle capture results.
 */
package com.pelnetro.app.widget.photochooser;

public class PhotoConstants {
    public final static int DEFAULT_WIDTH = 96;
    public final static int DEFAULT_HEIGHT = 96;


    public static class MimeType {
        public static final String MIME_TYPE_IMAGE = "image";
        public static final String MIME_TYPE_VIDEO = "video";
        public static final String MIME_TYPE_AUDIO = "audio";
        public static final String MIME_TYPE_AUDIO_TWO = "video/3gpp";
    }

    /**
     * 文件类型，定义常量统一管理
     */
    public static class FileType {
        public static final int REQUEST_TAKE_PHOTO = 0;
        public static final int REQUEST_TAKE_VIDEO = 1;
        public static final int REQUEST_TAKE_SOUND = 2;
        public static final int REQUEST_TAKE_ATTACHMENT = 3;
        public static final int REQUEST_TAKE_PHOTOS = 4;
    }
}
