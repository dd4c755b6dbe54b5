package document;

/**
 * Print setup of the spreadsheet pages: orientation, paper size (Excel's PrintSetup codes: 1
 * Letter, 5 Legal, 8 A3, 9 A4, 11 A5) and margins in inches.
 */
public class PageSettings {
	String orientation = "portrait";
	int paperSize = 9;
	double topMargin = 0.75;
	double bottomMargin = 0.75;
	double leftMargin = 0.7;
	double rightMargin = 0.7;
	/** Pages across / down the sheet is fitted to when printed (0 = not fitted). */
	int fitWidth = 0;
	int fitHeight = 0;

	public PageSettings() {
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public void setTopMargin(double inches) {
		this.topMargin = inches;
	}

	public void setBottomMargin(double inches) {
		this.bottomMargin = inches;
	}

	public void setLeftMargin(double inches) {
		this.leftMargin = inches;
	}

	public void setRightMargin(double inches) {
		this.rightMargin = inches;
	}

	/** Fits the printed sheet to this many pages across and down (0 = any). */
	public void setFitToPage(int width, int height) {
		this.fitWidth = width;
		this.fitHeight = height;
	}

	boolean isLandscape() {
		return "landscape".equalsIgnoreCase(orientation);
	}
}
