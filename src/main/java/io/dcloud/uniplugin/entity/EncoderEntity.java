package io.dcloud.uniplugin.entity;

import android.graphics.Bitmap;

/**
 * One preview frame waiting in VideoEncoderThread's queue, with its watermark overlay.
 */
public class EncoderEntity {
    public byte[] data;
    public Bitmap waterMark;
    /** Set once the frame has been turned and watermarked and may be encoded. */
    public volatile boolean valid;
}
