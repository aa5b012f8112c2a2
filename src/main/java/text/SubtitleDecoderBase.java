/*
 * Subclasses implement decode; the base only keeps the name it was built with, public and final.
 */
package text;

/**
 * Base of the subtitle decoders: each turns one sample of encoded bytes into a decoded subtitle.
 */
public abstract class SubtitleDecoderBase {
    public final String name;

    public SubtitleDecoderBase(String name) {
        this.name = name;
    }

    public abstract DecodedSubtitle decode(byte[] bytes, int size, boolean reset);
}
