/*
 * Stand-in for the maker's licence-file reader (licensing.LicenseReader / app.license.LicenseReader,
 * one class), whose code and keys are not available. It reads the licence file and always
 * refuses it: nothing passes the check.
 */
package app.license;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class LicenseReader {

	public String serviceType = "";
	public String domainName = "";
	public String licenseType = "";
	public String issueDate = "";
	public String expireDate = "";
	public String productName = "";
	public String comment = "";
	public String errorMessage = "";

	private final File licenseFile;
	private String serverName;

	public LicenseReader(String hostName, File licenseFile) {
		this.licenseFile = licenseFile;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/** Reads the file, then refuses: no licence key is available to this build. */
	public void validate() {
		try {
			Files.readAllBytes(licenseFile.toPath());
			errorMessage = "ER0102#License refused: it cannot be verified by this build.";
		} catch (IOException e) {
			errorMessage = "ER0103#License file unreadable: " + e.getMessage();
		}
	}

	public boolean isValid() {
		return false;
	}
}
