// Stand-in for the cloud handwriting recognizer that the pen practice page hands its strokes to;
// no registry serves it and its service can't be had. The strokes are kept as the page writes
// them ("x,y," per point, "-1,0," after each pen-up, "-1,-1" at the end); recognition answers
// that the service is unavailable (code "-1"), so the page asks for no model character.
package hwr;

import android.content.Context;

public class HandwritingRecognizer {

    /** The strokes of the written character, in the recognizer's point format. */
    public final StringBuilder strokes = new StringBuilder();

    public HandwritingRecognizer(Context context) {
    }

    /** Sends the strokes for recognition and returns the service's JSON reply. */
    public String recognize() {
        return "{\"code\":\"-1\",\"desc\":\"handwriting recognition service unavailable\",\"result\":\"\"}";
    }

    /** The first candidate of a recognition result: its characters before the first separator. */
    public String firstCandidate(String result) {
        if (result == null) {
            return null;
        }
        int end = result.indexOf(',');
        return end < 0 ? result : result.substring(0, end);
    }
}
