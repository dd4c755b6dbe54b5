package item;

/**
 * The page settings of a form: paper, margins and orientation. Sizes are in points (1/72 inch);
 * the default is A4 portrait.
 */
public class PrintSettings implements Cloneable {

	public static final String PORTRAIT = "Portrait";
	public static final String LANDSCAPE = "Landscape";

	private String paperName = "A4";
	private String paperSize = "A4";
	private double paperWidth = 595;
	private double paperHeight = 842;
	private double marginLeft = 20;
	private double marginTop = 20;
	private double marginRight = 20;
	private double marginBottom = 20;
	private String orientation = PORTRAIT;
	private String orientationMode = "D";
	private int pageCount = 1;
	private String title = "";
	private String printOptions = "";

	public PrintSettings() {
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	/** Paper size name as the writers take it ("A4", "A3", "LETTER", ...). */
	public String getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	public double getPaperWidth() {
		return paperWidth;
	}

	public void setPaperWidth(double paperWidth) {
		this.paperWidth = paperWidth;
	}

	public double getPaperHeight() {
		return paperHeight;
	}

	public void setPaperHeight(double paperHeight) {
		this.paperHeight = paperHeight;
	}

	public double getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}

	public double getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}

	public double getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}

	public double getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}

	/** "Portrait" or "Landscape". */
	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/** The viewer's page orientation mode code ("D" = as the form says). */
	public String getOrientationMode() {
		return orientationMode;
	}

	public void setOrientationMode(String orientationMode) {
		this.orientationMode = orientationMode;
	}

	/** Number of copies to print. */
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Free-form print options carried into URF documents. */
	public String getPrintOptions() {
		return printOptions;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
