// Stand-in for the third-party copy-protection barcode component (drm.BarcodeMaker, Redbc DRM) used by
// the PDF export when UbiViewer.isRedbc is set. The vendor's library is not available: makeBarcode
// succeeds without drawing anything and finish does nothing.
package drm;

import com.quadebex.viewer.report.preview.UbiViewer;

public class BarcodeMaker {

	public BarcodeMaker(UbiViewer viewer) {
	}

	/** Prepares the DRM barcodes for pages up to lastPage; always succeeds here. */
	public boolean makeBarcode(int lastPage) throws Exception {
		return true;
	}

	/** Ends the DRM job after the last page. */
	public void finish() {
	}
}
