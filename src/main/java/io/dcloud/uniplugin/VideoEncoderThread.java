/*
 * Encodes camera preview frames as H.264 and passes the encoded output to a MediaMuxerThread as
 * track 0. Callers push NV21 frames through add(), which queues each frame in arrival order. A
 * three-thread pool rotates each frame, draws an optional watermark and marks it valid. This
 * thread's run loop encodes only the head of the queue, and only once that frame is valid, so
 * frames leave in the order they came. The codec starts only after setMuxerReady(true) wakes the
 * loop, and exit() or release() ends the loop; lock guards the wait on these flags.
 */
package io.dcloud.uniplugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.renderscript.Allocation;
import android.util.Log;

import io.dcloud.feature.uniapp.utils.UniLogUtils;
import io.dcloud.uniplugin.entity.EncoderEntity;
import io.dcloud.uniplugin.util.SYUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoEncoderThread extends Thread {

    /**
     * Monitor the run loop waits on while the muxer is not ready; setMuxerReady and exit notify
     * it.
     */
    private final Object lock = new Object();
    private WeakReference<MediaMuxerThread> mediaMuxer;

    /**
     * Frames in arrival order; the run loop removes only index 0, and only after a pool task has
     * set that frame's valid flag.
     */
    private volatile Vector<EncoderEntity> frameBytes;  //缓存帧数据
    private volatile boolean isStart = false;

    private volatile boolean isExit = false;
    private volatile boolean isMuxerReady = false;

    private MediaCodec mMediaCodec;
    // 参数设置
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int FRAME_RATE = 30; // 30fps
    private static final int IFRAME_INTERVAL = 1; // 1 second between I-frames

    /**
     * Static and recomputed by each constructor, e.g. a 640x480 preview gives 640*480*5 =
     * 1,536,000 bits per second.
     */
    private static int BIT_RATE;
    /**
     * In microseconds, so each dequeue of an input or output buffer waits at most 10 ms.
     */
    private static final int TIMEOUT_USEC = 10000; //表示多长时间操作不成功，退出

    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * One reused semi-planar buffer the size of a frame, filled in encodeFrame on the run loop
     * thread.
     */
    private byte[] mFrameData;

    private MediaFormat mediaFormat;

    /**
     * Byte size of one YUV 4:2:0 frame, width*height*3/2; for 640x480 that is 460,800, and add()
     * drops a frame of any other size.
     */
    private int length;

    ExecutorService scheduler;

    /**
     * Read from App on every call, so sizes here follow the current preview size rather than one
     * fixed at construction.
     */
    public int getW() {
        return App.previewWidth;
    }

    public int getH() {
        return App.previewHeight;
    }

    public VideoEncoderThread(WeakReference<MediaMuxerThread> mediaMuxer) {
        this.mediaMuxer = mediaMuxer;
        frameBytes = new Vector<>();

        scheduler = Executors.newFixedThreadPool(3);

        length = getW() * getH() * 3 / 2;

        mFrameData = new byte[length];

        BIT_RATE = getH() * getW() * 5;

        paint.setColor(Color.WHITE);
        paint.setTextSize(25);

        // The format is built here, but the codec itself is created only once the run loop sees
        // the muxer ready.
        prepare();
    }

    /**
     * 准备，毋庸置疑的东东
     */
    private void prepare() {
        mBufferInfo = new MediaCodec.BufferInfo();
        // Width and height are passed swapped because each frame is rotated by 90 or 270 degrees
        // before encoding, so a 640x480 preview is encoded as 480 wide and 640 tall.
        mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, getH(), getW());

        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
    }


    /**
     * 激活编码器
     */
    private void startMediaCodec() throws IOException {
        // 创建编码器
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // isStart is set only after start() returns, so add() and the run loop never feed a codec
        // that is not running.
        mMediaCodec.start();

        isStart = true;

    }

    public void setMuxerReady(boolean isMuxerReady) {
        synchronized (lock) {
            Log.e("=====视频录制", Thread.currentThread().getId() + " video -- setMuxerReady..." + isMuxerReady);
            // Clearing this makes add() drop new frames; it does not stop a codec that is already
            // running.
            this.isMuxerReady = isMuxerReady;
            lock.notifyAll();
        }
    }

    /**
     * 添加帧数据
     *
     * @param data yuv帧
     */
    public void add(byte[] data, Bitmap waterMark) {
        UniLogUtils.e("子线程 添加到待处理队列中！！！" + isMuxerReady + ":" + isStart);
        // Frames of the wrong size are dropped before any state check, so nothing of a size other
        // than mFrameData reaches the encoder.
        if (data.length != length) {
            UniLogUtils.e("遇到不一样长度的了: 长度：" + length + "  实际长度：" + data.length);
            return;
        }
        UniLogUtils.e("长度：" + length + "  实际长度：" + data.length);
        // 开始编码录制
        if (frameBytes == null || !isMuxerReady || !isStart) {
            return;
        }

        EncoderEntity encoder = new EncoderEntity();
        encoder.data = data;
        encoder.waterMark = waterMark;
        // The entity is queued before its task is submitted, so its place in line is fixed by
        // arrival even if a later frame's task finishes first.
        frameBytes.add(encoder);

        // 在线程池中完成旋转和水印处理
        scheduler.execute(new FrameTask(encoder));
    }

    private class FrameTask implements Runnable {


        EncoderEntity encoder;

        FrameTask(EncoderEntity encoder) {
            this.encoder = encoder;
        }

        @Override
        public void run() {
            // A frame reaching a pool thread after exit or while the codec is stopped keeps valid
            // false and is never taken from the queue head.
            if (!isExit) {
                if (isStart) {
                    //子线程把旋转和添加水印的操作放到这里来处理
                    encoder.data = dealByteWait(encoder);
                    // Set only after data has been replaced with the processed bytes, which the
                    // run loop reads once it sees valid.
                    encoder.valid = true;
                    UniLogUtils.e("子线程处理完毕并添加到主队列" + Thread.currentThread().getName());
                }
            }
        }
    }

    /**
     * Counts queued frames whether or not they are processed yet; returns -1 once release has
     * dropped the queue.
     */
    public int sizeOfFrame() {
        if (frameBytes == null) {
            return -1;
        }
        return frameBytes.size();
    }

    @Override
    public void run() {
        super.run();

        while (!isExit) {

            if (isStart) {
                // 按顺序编码队列最前面的帧，未处理完的帧等待下一轮
                if (!frameBytes.isEmpty()) {
                    EncoderEntity encoder = frameBytes.get(0);
                    // An unprocessed head holds back every frame behind it, which keeps the output
                    // order equal to the arrival order at the cost of waiting.
                    if (encoder != null && encoder.valid) {
                        frameBytes.remove(0);
                        UniLogUtils.e("宿主子线程 总元素：" + frameBytes.size() + "  isExit=" + isExit);
                        encodeFrame(encoder.data);
                    }
                    try {
                        // The short sleep keeps the loop from spinning on the CPU while the head
                        // frame is still being processed.
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (isStart) {
                        UniLogUtils.e("子线程 库存已经取用完 ");
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Does nothing to a codec already released, but always clears isStart, so each
                // pass here leads back to the muxer check.
                stopMediaCodec();
                synchronized (lock) {
                    // Checked under the lock, so a setMuxerReady or exit in between is not missed.
                    if (!isMuxerReady && !isExit) {
                        try {
                            // 写入混合器完成前都一直等
                            Log.e("=====视频录制", "video -- 等待混合器准备...");
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // 起飞！
                if (isMuxerReady) {
                    try {
                        Log.e("=====视频录制", "video -- startMediaCodec...");
                        startMediaCodec();
                    } catch (IOException e) {
                        // With isStart false, the next pass finds the muxer still ready and
                        // retries startMediaCodec, pausing 5 ms after each failure.
                        isStart = false;
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
            }
        }

        Log.e("=====视频录制", "Video 录制线程 退出...");
    }

    /**
     * 退出
     */
    public void exit() {
        synchronized (lock) {
            // Set under the lock, so a run loop about to wait either sees the flag or is woken by
            // the notify.
            isExit = true;
            lock.notifyAll();
        }
    }

    //耗时
    private byte[] dealByteWait(EncoderEntity frame) {
        // Fresh buffers for each frame: the pool's workers run side by side, and the returned
        // nv21 waits in the queue until it is encoded.
        byte[] nv21 = new byte[getH() * getW() * 3 / 2];
        // Sized for one frame, e.g. 460,800 bytes and 307,200 ints for 640x480, and passed to
        // bitmapToNv21 below.
        int[] argb = new int[getH() * getW()];
        byte[] output = new byte[getH() * getW() + getH() * getW() / 2];

        byte[] rotated;
        // The back camera's frames are turned by 90 degrees, the front camera's by 270.
        if (BaseCamera.cameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // The source width and height are given unrotated; the rotated frame lands in output,
            // which is as large as one frame.
            rotated = SYUtils.rotateYUV420Degree90(frame.data, output, getW(), getH());
        } else {
            rotated = SYUtils.rotateYUV420Degree270(frame.data, output, getW(), getH());
        }

        // The bitmap takes the rotated size, height by width, matching the swapped size set in
        // prepare.
        Bitmap mBitmap = Bitmap.createBitmap(getH(), getW(), Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(mBitmap);

        Allocation mAllocation = LuanQingCamera.yuvToRgbConverter.nv21ToBitmap(rotated, getH(), getW());
        if (mAllocation != null) {
            mAllocation.copyTo(mBitmap);
        } else {
            // A null result makes encodeFrame skip the frame, which is still taken off the queue
            // because FrameTask sets valid afterwards.
            return null;
        }

        if (frame.waterMark != null) {
            // The watermark is drawn at the top-left corner over the converted frame, and the
            // bitmap is then turned back into NV21 for the encoder.
            mCanvas.drawBitmap(frame.waterMark, 0, 0, paint);
        }

        byte[] bytes = SYUtils.bitmapToNv21(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), nv21, argb);

        mBitmap.recycle();
        mCanvas.setBitmap(null);

        if (frame != null) {
            if (frame.waterMark != null) {
                // The watermark bitmap is recycled here, so one bitmap cannot be passed to add()
                // for more than one frame.
                frame.waterMark.recycle();
            }
            // Drops the reference to the raw bytes; FrameTask then stores the returned buffer in
            // the same field.
            frame.data = null;
        }

        return bytes;

    }

    /**
     * Shared by every pool thread for drawing watermarks; set up once in the constructor and not
     * changed afterwards.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 编码NV21格式数据
     *
     * @param rotatedNv21 NV21数据
     */
    private void encodeFrame(byte[] rotatedNv21) {

        Log.w("=====视频录制", "VideoEncoderThread.encodeFrame()");

        // Null when dealByteWait could not convert the frame.
        if (rotatedNv21 == null) {
            return;
        }
        //yuv420 格式转换
        SYUtils.NV21toI420SemiPlanar(rotatedNv21, mFrameData, getW(), getH());

        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

        // If no input buffer frees up within 10 ms the frame is lost, but the output is still
        // drained below.
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer =
                inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            // The presentation time is the clock in microseconds at queue time, and the
            // end-of-stream flag is set once exit has been requested.
            inputBuffer.put(mFrameData);
            //添加一个帧数据
            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, mFrameData.length,
                System.nanoTime() / 1000, isExit ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        } else {
            Log.e("=====视频录制", "input buffer not available");
        }

        // Draining repeats until the codec has nothing ready within the timeout; any other
        // negative status also ends the loop.
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        // 拿到输出的帧数据
        while (outputBufferIndex >= 0 || outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mMediaCodec.getOutputFormat();

                // The format change arrives before the first encoded buffer, and the muxer gets
                // the video track format from it.
                MediaMuxerThread muxerThread = mediaMuxer.get();
                if (muxerThread != null) {
                    // 0: 视频轨
                    muxerThread.addTrackIndex(0, format);
                }
            } else {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    mBufferInfo.size = 0;
                }
                boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;

                Log.i("子线程关键帧", "is key frame :%s" + isKeyFrame);

                // Only non-empty buffers are written, and only while the muxer is started;
                // otherwise the encoded data is dropped when the buffer is released.
                if (mBufferInfo.size != 0) {
                    // 写入到文件
                    MediaMuxerThread muxerThread = mediaMuxer.get();
                    if (muxerThread!=null&&muxerThread.isMuxerStart()) {
                        muxerThread.addMuxerData(new MediaMuxerThread.MuxerData(
                                0,
                                outputBuffer, mBufferInfo));
                    }
                }
                // releasing buffer is important
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            }
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        }
    }

    /**
     * 停止编码器
     */
    private void stopMediaCodec() {
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }

        // Cleared even when there was no codec, so the run loop goes back to waiting for the
        // muxer.
        isStart = false;
        Log.e("=====视频录制", "stop video 录制...");
    }

    /**
     * 停止编码
     */
    public void release() {
        // The run loop is let end first, so the codec and the queue are not taken from under it.
        exit();
        // A join from the encoder thread itself would never return, so that case skips the wait.
        if (Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        stopMediaCodec();

        try {
            // Tasks already queued still run after shutdown; those that have not checked isExit
            // yet skip their work.
            scheduler.shutdown();
            scheduler = null;
        } catch (Exception e) {
        }

        mFrameData = null;

        if (frameBytes != null) {
            // Cleared only after the join, once the run loop has stopped reading it; sizeOfFrame
            // then returns -1.
            frameBytes.clear();
            frameBytes = null;
        }
    }
}
