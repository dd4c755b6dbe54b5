package imaging;

import java.awt.Component;

/**
 * A bare component for the MediaTracker that waits for images to load (works headless).
 */
class TrackerComponent extends Component {
	private static final long serialVersionUID = 1L;
}
