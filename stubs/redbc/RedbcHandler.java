// Stand-in for the third-party Redbc DRM add-on handler (redbc.RedbcHandler). UbiViewer only declares
// a field of this type; the vendor's library is not available, so the class is empty.
package redbc;

public class RedbcHandler {

	public RedbcHandler() {
	}
}
