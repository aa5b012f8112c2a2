/*
 * Holds the cues and kind it was built with; getCues returns that same list, not a copy, so any
 * change to it shows through.
 */
package captions;

import java.util.List;

import text.DecodedSubtitle;
import text.SubtitleCue;

/**
 * A decoded subtitle holding its cues as they were decoded.
 */
public final class CueSubtitle implements DecodedSubtitle {
    public final List<SubtitleCue> cues;
    public final int kind;

    public CueSubtitle(List<SubtitleCue> cues, int kind) {
        this.cues = cues;
        this.kind = kind;
    }

    @Override
    public List<SubtitleCue> getCues() {
        return cues;
    }
}
