package dev.ralnotor.Virtual_DJ_Remix_Studio_2019;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.util.Arrays;

/**
 * Robolectric's Equalizer keeps a band's default level in 4 bytes where getBandLevel reads a
 * short (2 bytes) and throws. This shadow answers an unset band level with 0 mB; levels the app
 * sets are read back as stored.
 */
@Implements(Equalizer.class)
public class ShadowBandEqualizer extends ShadowEqualizer {
    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        try {
            return super.native_getParameter(psize, param, vsize, value);
        } catch (ArrayIndexOutOfBoundsException e) {
            Arrays.fill(value, (byte) 0);
            return vsize;
        }
    }
}
