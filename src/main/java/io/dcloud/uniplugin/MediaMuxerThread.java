package io.dcloud.uniplugin;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Writes the samples that VideoEncoderThread encodes into the current video file (MPEG-4), in
 * the order they come.
 */
public class MediaMuxerThread extends Thread {

    private static final String TAG = "=====视频录制";
    /** How long stopMuxer waits for the encoder to take the frames still queued. */
    private static final long DRAIN_TIMEOUT_MS = 5000;

    private static volatile MediaMuxerThread mediaMuxerThread;

    private final Vector<MuxerData> muxerDatas = new Vector<>();
    private MediaMuxer mediaMuxer;
    private VideoEncoderThread videoThread;
    private volatile boolean isMuxerStart = false;
    private volatile boolean isExit = false;

    public static synchronized void startMuxer() {
        if (mediaMuxerThread != null) {
            return;
        }
        MediaMuxerThread thread = new MediaMuxerThread();
        try {
            thread.mediaMuxer = new MediaMuxer(App.videoFullPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "MediaMuxer: " + e);
            return;
        }
        thread.videoThread = new VideoEncoderThread(new WeakReference<>(thread));
        // Ready before it runs, so its run loop starts the codec at once.
        thread.videoThread.setMuxerReady(true);
        thread.videoThread.start();
        mediaMuxerThread = thread;
        thread.start();
    }

    public static void addVideoFrameData(byte[] data, Bitmap waterMark) {
        MediaMuxerThread thread = mediaMuxerThread;
        if (thread != null) {
            thread.videoThread.add(data, waterMark);
        }
    }

    public static synchronized void stopMuxer() {
        MediaMuxerThread thread = mediaMuxerThread;
        if (thread == null) {
            return;
        }
        mediaMuxerThread = null;
        VideoEncoderThread encoder = thread.videoThread;
        long end = System.currentTimeMillis() + DRAIN_TIMEOUT_MS;
        try {
            // The encoder ends after the frame in hand, so it is let through the queue first.
            while (encoder.sizeOfFrame() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            // release ends the encoder's run loop and waits for it before freeing the codec.
            encoder.release();
            thread.isExit = true;
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void addTrackIndex(int index, MediaFormat format) {
        if (isMuxerStart) {
            return;
        }
        int track = mediaMuxer.addTrack(format);
        Log.e(TAG, "addTrack " + index + " -> " + track);
        mediaMuxer.start();
        isMuxerStart = true;
    }

    public boolean isMuxerStart() {
        return isMuxerStart;
    }

    public void addMuxerData(MuxerData data) {
        muxerDatas.add(data);
    }

    @Override
    public void run() {
        while (!isExit || !muxerDatas.isEmpty()) {
            if (muxerDatas.isEmpty()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            MuxerData data = muxerDatas.remove(0);
            mediaMuxer.writeSampleData(data.trackIndex, data.byteBuf, data.bufferInfo);
        }
        if (isMuxerStart) {
            mediaMuxer.stop();
        }
        mediaMuxer.release();
        Log.e(TAG, "muxer 退出");
    }

    /**
     * One encoded sample. It keeps its own copy of the bytes and the info, since the encoder
     * releases its buffer and reuses its BufferInfo right after handing them.
     */
    public static class MuxerData {
        final int trackIndex;
        final ByteBuffer byteBuf;
        final MediaCodec.BufferInfo bufferInfo;

        public MuxerData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
            this.trackIndex = trackIndex;
            ByteBuffer src = buffer.duplicate();
            src.position(info.offset);
            src.limit(info.offset + info.size);
            byteBuf = ByteBuffer.allocate(info.size);
            byteBuf.put(src);
            byteBuf.flip();
            bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        }
    }
}
