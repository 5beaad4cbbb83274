package io.dcloud.uniplugin;

/**
 * Sizes and paths that the camera, the photo and video savers and the watermarks share.
 */
public class App {
    /** Size of the photos and of the watermark renders, from the preview surface. */
    public static int saveWidth, saveHeight;
    /** Size of the page's window in px. */
    public static int windowWidth, windowHeight;
    /** Preview size that the camera delivers its frames in. */
    public static int previewWidth, previewHeight;
    /** The current photo's and video's file, kept until BaseCamera.resetFullPath. */
    public static String imageFullPath, videoFullPath;
}
