/*
 * The result of SubtitleDecoderBase.decode: the cues it produced.
 */
package text;

import java.util.List;

public interface DecodedSubtitle {
    List<SubtitleCue> getCues();
}
