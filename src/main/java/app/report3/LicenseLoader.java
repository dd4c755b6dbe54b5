/*
 * Validates a license file and reports the outcome through two public static fields that callers
 * read after loadLicense returns. A missing file, a failed validation, a product name other than
 * UbiGateway, or any exception each sets an error-coded message. Whenever that message is
 * non-empty, licenseValid is forced false and the message goes to ServerLog.logError.
 */
package app.report3;

import com.quadebex.common.util.ByteUtils;

import java.io.File;

import app.report2.ConfigProvider;
import app.license.LicenseReader;

public class LicenseLoader implements ConfigProvider {
	public static boolean licenseValid = false;
	public static String licenseError = "";

	public final static void loadLicense(String licensePath, String serverHostname, String nonSocketHost) {
		// Cleared first so that an error from a previous call does not linger.
		licenseError = "";

		try {
			File licenseFile = new File(licensePath);
			if (licenseFile.exists()) {
				LicenseReader license = new LicenseReader(ByteUtils.nvl(serverHostname, "QuadeBex_Tmp_Hostname"), licenseFile);
				license.setServerName(nonSocketHost);
				license.validate();
				licenseValid = license.isValid();
				if (licenseValid && !ByteUtils.nvl(license.productName, "").equals("UbiGateway")) {
					licenseError = "ER0106#Invalid License.";
				} else if (!licenseValid) {
					licenseError = ByteUtils.nvl(license.errorMessage, "");
				}
			} else {
				licenseError = "ER0101#License not found.";
			}
		} catch (Exception ex) {
			licenseError = "ER0109#" + ex.getMessage();
		}

		if (!ByteUtils.isEmpty(licenseError)) {
			licenseValid = false;
			ServerLog.logError(licenseError);
		}

	}
}
