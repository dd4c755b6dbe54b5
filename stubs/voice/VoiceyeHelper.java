// Stand-in for the third-party "Voiceye" accessibility-code add-on (voice.VoiceyeHelper). The vendor's
// library is not available; this plain version accepts the document content and does nothing with it.
package voice;

import com.quadebex.viewer.report.preview.UbiViewer;

public class VoiceyeHelper {

	public VoiceyeHelper(UbiViewer viewer) {
	}

	/** Receives the loaded document's content; the real add-on would prepare its codes from it. */
	public void prepare(Object content) {
	}
}
