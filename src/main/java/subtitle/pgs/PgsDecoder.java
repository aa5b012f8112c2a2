/*
 * Decodes a buffer of PGS subtitle sections into bitmap cues. decode optionally inflates zlib data
 * into inflatedBuffer, resets the shared DecoderState, then calls decodeSegment once per section
 * header until fewer than 3 bytes remain. Palette, bitmap and identifier sections only accumulate
 * data in the state. An end section turns that state into at most one cue and then resets it, so
 * each display set is built from the sections that came before its end section. The cues are
 * returned in section order, wrapped in an unmodifiable list inside a CueSubtitle.
 */
package subtitle.pgs;

import android.graphics.Bitmap;

import captions.CueSubtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import text.DecodedSubtitle;
import text.SubtitleCue;
import text.SubtitleDecoderBase;

import util.ByteReader;
import util.MediaUtil;

/**
 * Décodeur PGS.
 */
public final class PgsDecoder extends SubtitleDecoderBase {
    /**
     * Section type codes taken from the first byte of each section header; decodeSegment's default
     * case skips any other type whole.
     */
    private static final int SECTION_TYPE_PALETTE = 0x14;
    private static final int SECTION_TYPE_BITMAP_PICTURE = 0x15;
    private static final int SECTION_TYPE_IDENTIFIER = 0x16;
    private static final int SECTION_TYPE_END = 0x80;

    /**
     * Points straight at the caller's array for the current call, and is repointed at the inflated
     * data when inflation succeeds.
     */
    public final ByteReader inputBuffer;
    /**
     * Target of inflation; it is kept across calls so its array can be reused.
     */
    public final ByteReader inflatedBuffer;
    /**
     * Shared by every section of one decode call; it is cleared at the start of each call and
     * after each end section.
     */
    public final DecoderState state;

    /**
     * Created on the first compressed input and reused by later calls.
     */
    public Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
        inputBuffer = new ByteReader();
        inflatedBuffer = new ByteReader();
        state = new DecoderState();
    }

    /**
     * Parses the first size bytes of the array; a buffer shorter than one 3-byte section header
     * yields an empty cue list.
     */
    @Override
    public DecodedSubtitle decode(byte[] bytes, int size, boolean reset) {
        inputBuffer.data = bytes;
        inputBuffer.limit = size;
        inputBuffer.position = 0;
        // zlib-compressed input starts with 0x78
        if (inputBuffer.bytesLeft() > 0 && (inputBuffer.peekUnsignedByte() == 0x78)) {
            if (inflater == null) inflater = new Inflater();
            // When inflate returns false the raw bytes are parsed as they are.
            if (MediaUtil.inflate(inputBuffer, inflatedBuffer, inflater))
                inputBuffer.reset(inflatedBuffer.data, inflatedBuffer.limit);
        }
        // Clearing here keeps a half-built bitmap or an old palette flag from a previous call out
        // of this one.
        state.reset();
        List<SubtitleCue> cues = new ArrayList<>();
        // Three bytes are the type byte plus the 2-byte length; a trailing one or two bytes are
        // ignored.
        while (inputBuffer.bytesLeft() >= 3) {
            SubtitleCue cue = decodeSegment(inputBuffer, state);
            if (cue != null) cues.add(cue);
        }
        return new CueSubtitle(Collections.unmodifiableList(cues), 2);
    }

    /**
     * Reads one section header, a 1-byte type and an unsigned 2-byte length, and handles the body
     * by type. It always finishes by seeking to the computed section end, so a case that reads
     * fewer bytes than the length, or breaks out early on a bad length, cannot leave the reader
     * out of step. Returns a cue only from an end section whose state is complete; all other paths
     * return null.
     */
    private static SubtitleCue decodeSegment(ByteReader inputBuffer, DecoderState state) {
        int limit = inputBuffer.limit;
        int sectionType = inputBuffer.readUnsignedByte();
        int sectionLength = inputBuffer.readUnsignedShort();
        int nextSectionPosition = inputBuffer.position + sectionLength;
        SubtitleCue cue = null;
        // A body running past the data is dropped and the reader jumps to the limit, which ends
        // decode's loop; for example position 3 with length 20 against limit 10 gives 23, which is
        // past 10.
        if (nextSectionPosition > limit) {
            inputBuffer.setPosition(limit);
            return null;
        }
        switch (sectionType) {
            case SECTION_TYPE_PALETTE:
                // The body must be 2 leading bytes plus 5 bytes per entry; a length of 12 gives 2
                // entries, while 13 is rejected and leaves the previous palette in place.
                if ((sectionLength % 5) != 2) break;
                inputBuffer.skipBytes(2);
                // Indices not listed in this section stay 0, which is a fully transparent ARGB
                // value.
                Arrays.fill(state.palette, 0);
                int entryCount = sectionLength / 5;
                for (int i = 0; i < entryCount; i++) {
                    int index = inputBuffer.readUnsignedByte();
                    int y = inputBuffer.readUnsignedByte();
                    int cr = inputBuffer.readUnsignedByte();
                    int cb = inputBuffer.readUnsignedByte();
                    int a = inputBuffer.readUnsignedByte();
                    // Converts Y, Cr, Cb to RGB with the BT.601 full-range coefficients. Neutral
                    // chroma, such as y=128, cr=128, cb=128, gives grey 128,128,128. Out-of-range
                    // results are clamped, for example y=255 with cr=255 gives r of about 433,
                    // which becomes 255.
                    double r = y + (1.402 * (cr - 128));
                    double g = y - (0.34414 * (cb - 128)) - (0.71414 * (cr - 128));
                    double b = y + (1.772 * (cb - 128));
                    // Packs the colour as ARGB with the alpha byte on top, as
                    // Bitmap.Config.ARGB_8888 expects.
                    state.palette[index] =
                            (a << 24) | (MediaUtil.clamp((int) r, 0, 255) << 16)
                                    | (MediaUtil.clamp((int) g, 0, 255) << 8)
                                    | MediaUtil.clamp((int) b, 0, 255);
                }
                state.hasPalette = true;
                break;
            case SECTION_TYPE_BITMAP_PICTURE:
                if (sectionLength < 4) break;
                inputBuffer.skipBytes(3); // object id and version
                // When the 0x80 flag bit is set, the section starts a new object and carries a
                // 3-byte total length plus the width and height. Without it, the body is appended
                // to the buffer already started.
                boolean hasFragments = (inputBuffer.readUnsignedByte() & 0x80) != 0;
                int dataSize = sectionLength - 4;
                if (hasFragments) {
                    if (dataSize < 7) break;
                    int totalSize = inputBuffer.readUnsignedInt24();
                    if (totalSize < 4) break;
                    state.objectWidth = inputBuffer.readUnsignedShort();
                    state.objectHeight = inputBuffer.readUnsignedShort();
                    // The total length includes the 4 bytes of width and height, so 104 leaves 100
                    // bytes of pixel data; dataSize drops by the 7 header bytes (3+2+2).
                    totalSize -= 4;
                    // The existing array is reused when it is large enough; the buffer limit then
                    // marks the expected pixel-data length, and position counts the bytes received
                    // so far.
                    byte[] data = state.buffer.data;
                    if (data.length < totalSize)
                        data = new byte[totalSize];
                    state.buffer.reset(data, totalSize);
                    dataSize -= 7;
                }
                // Copies no more than the space left before the limit; with limit 100, position 90
                // and dataSize 30, only 10 bytes are copied and the rest is skipped by the final
                // seek.
                int bufferLimit = state.buffer.limit;
                if (state.buffer.position < bufferLimit && dataSize > 0) {
                    int readableBytes = Math.min(dataSize, bufferLimit - state.buffer.position);
                    inputBuffer.readBytes(state.buffer.data, state.buffer.position, readableBytes);
                    state.buffer.setPosition(state.buffer.position + readableBytes);
                }
                break;
            case SECTION_TYPE_IDENTIFIER:
                // 19 bytes cover video width and height (2+2), 11 skipped bytes, and the x and y
                // position (2+2).
                if (sectionLength < 19) break;
                state.videoWidth = inputBuffer.readUnsignedShort();
                state.videoHeight = inputBuffer.readUnsignedShort();
                inputBuffer.skipBytes(11);
                state.positionX = inputBuffer.readUnsignedShort();
                state.positionY = inputBuffer.readUnsignedShort();
                break;
            case SECTION_TYPE_END:
                // A cue is built only when both sizes are known, every expected pixel byte has
                // arrived and a palette was seen; otherwise the state is simply discarded by the
                // reset below.
                if (state.videoWidth != 0
                        && state.videoHeight != 0
                        && state.objectWidth != 0
                        && state.objectHeight != 0
                        && state.buffer.limit != 0
                        && state.buffer.position == state.buffer.limit
                        && state.hasPalette) {
                    // Rewinds so the run-length data is read from its first byte.
                    state.buffer.setPosition(0);
                    int[] bitmapData = new int[state.objectWidth * state.objectHeight];
                    int bitmapDataIndex = 0;
                    // A non-zero byte is a single pixel's palette index. A zero byte is followed
                    // by a code: a code of 0 writes nothing. Otherwise, bit 0x40 selects a 14-bit
                    // length using one more byte, and bit 0x80 selects a palette colour from a
                    // further byte instead of 0. For example 00 05 writes five 0 pixels, and 00 C1
                    // 2C 07 writes (0x01<<8)|0x2C = 300 pixels of palette[7].
                    while (bitmapDataIndex < bitmapData.length) {
                        int pixelValue = state.buffer.readUnsignedByte();
                        if (pixelValue != 0) bitmapData[bitmapDataIndex++] = state.palette[pixelValue];
                        else {
                            int code = state.buffer.readUnsignedByte();
                            if (code == 0) continue;
                            int runLength;
                            if ((code & 0x40) == 0)
                                runLength = code & 0x3F;
                            else
                                runLength = (code & 0x3F) << 8 | state.buffer.readUnsignedByte();
                            pixelValue = (code & 0x80) == 0 ? 0 : state.palette[state.buffer.readUnsignedByte()];
                            // Caps a run at the pixels left, so with 10 slots remaining a run of
                            // 300 fills only 10.
                            runLength = Math.min(runLength, bitmapData.length - bitmapDataIndex);
                            Arrays.fill(
                                    bitmapData, bitmapDataIndex, bitmapDataIndex + runLength, pixelValue);
                            bitmapDataIndex += runLength;
                        }
                    }
                    Bitmap bitmap =
                            Bitmap.createBitmap(
                                    bitmapData, state.objectWidth, state.objectHeight, Bitmap.Config.ARGB_8888);
                    // Position and size are given as fractions of the video frame; x 480 and width
                    // 960 in a 1920-wide video give 0.25 and 0.5.
                    float horizontalRatio = (float) state.positionX / state.videoWidth;
                    float verticalRatio = (float) state.positionY / state.videoHeight;
                    float horizontalScaleRatio = (float) state.objectWidth / state.videoWidth;
                    float verticalScaleRatio = (float) state.objectHeight / state.videoHeight;
                    cue =
                            new SubtitleCue(
                                    null,
                                    null,
                                    null,
                                    bitmap,
                                    verticalRatio,
                                    0,
                                    0,
                                    horizontalRatio,
                                    0,
                                    Integer.MIN_VALUE,
                                    -3.4028235E38F,
                                    horizontalScaleRatio,
                                    verticalScaleRatio,
                                    false,
                                    0xFF000000,
                                    Integer.MIN_VALUE,
                                    0.0F,
                                    null);
                }
                // Runs whether or not a cue was produced. The palette array keeps its values, but
                // with hasPalette false a new palette section is needed before the next cue.
                state.reset();
                break;
            default:
                break;
        }
        // Always seeks to the computed end of the section, however much of the body the case read.
        inputBuffer.setPosition(nextSectionPosition);
        return cue;
    }

    /**
     * Accumulates the parts of one display set across sections until an end section consumes them.
     */
    public static final class DecoderState {
        /**
         * Holds the reassembled pixel data; its limit is the expected size and its position the
         * bytes received.
         */
        public final ByteReader buffer;
        /**
         * 256 ARGB entries, so any palette index read from one unsigned byte is in range.
         */
        public final int[] palette;
        public boolean hasPalette;
        public int objectWidth;
        public int videoWidth;
        public int positionX;
        public int objectHeight;
        public int videoHeight;
        public int positionY;

        public DecoderState() {
            buffer = new ByteReader();
            palette = new int[256];
        }

        /**
         * Clears the sizes, positions, buffer bounds and palette flag; the palette values and the
         * buffer's array are left as they are, so the array's capacity is reused.
         */
        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            positionX = 0;
            positionY = 0;
            objectWidth = 0;
            objectHeight = 0;
            buffer.limit = 0;
            buffer.position = 0;
            hasPalette = false;
        }
    }
}
