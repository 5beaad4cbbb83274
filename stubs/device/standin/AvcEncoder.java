/*
 * Stand-in for the device's H.264 encoder under Robolectric (ShadowMediaCodec's codec): it hands
 * each input frame on unchanged as its encoded sample.
 */
package standin;

import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

public class AvcEncoder implements ShadowMediaCodec.CodecConfig.Codec {

    /** Registers it for video/avc, with buffers of frameBytes. */
    public static void register(int frameBytes) {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, new AvcEncoder()));
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        out.put(in);
    }
}
