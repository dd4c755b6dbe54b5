/*
 * Holds the server's path settings and loads a ReportConfig from the ubiserver.xml file. When
 * their argument is empty, setLibPath and readVersion derive directories from basePath, so
 * setBasePath must run before them. refresh loads the configuration from the libPath set earlier
 * and fills blank license, log and XSL directories with defaults under basePath/ubi4. It also
 * records the file's modification time, which isModified compares against. isModified needs
 * refresh to have run once, because configFile is created there.
 */
package app.report3;

import com.quadebex.common.util.ByteUtils;

import java.io.File;
import java.util.jar.JarFile;

import app.report2.ConfigProvider;
import app.report2.ReportConfig;

public class ServerConfig implements ConfigSource, ConfigProvider {
	private final String serverJarName = "UbiServer.jar";
	private final String configFileName = "ubiserver.xml";
	private final String licenseFileName = "License.xml";

	private String basePath = null;
	private String libPath = null;
	private String jarDir = null;
	private String version = "4,0,0,0";
	private String licenseName = null;
	private String licenseDir = null;
	private String licenseFile = null;
	private ReportConfig reportConfig;
	private long lastModifiedTime = 0L;
	private File configFile = null;

	public ServerConfig() {
	}

	public final ReportConfig getPaths() {
		return reportConfig;
	}

	public final boolean isModified() {
		boolean result = false;

		if (configFile.exists() && lastModifiedTime < configFile.lastModified()) {
			result = true;
		}

		return result;
	}

	public final void refresh() {
		// The ReportConfig and File are created on the first call only; later calls reload into
		// the same object, so callers of getPaths keep seeing the current instance.
		if (reportConfig == null) {
			reportConfig = new ReportConfig();
			configFile = new File(libPath);
		}

		reportConfig.load(libPath);

		lastModifiedTime = configFile.lastModified();
		String dir = reportConfig.getEnvironment().getLicensePath();

		// A blank configured license path falls back to basePath/ubi4/license; for example,
		// basePath "/srv/app" gives "/srv/app/ubi4/license" before normalizing.
		if (ByteUtils.isEmpty(dir) && !ByteUtils.isEmpty(basePath)) {
			dir = basePath + "/" + "ubi4" + "/" + "license";
		}

		if (!ByteUtils.isEmpty(dir)) {
			dir = ByteUtils.normalizePath(dir);
		}

		// Unlike the log and XSL entries, which stay directories, the license entry is stored as a
		// full file path ending in License.xml.
		reportConfig.getEnvironment().setLicensePath(dir + "/" + licenseFileName);

		dir = reportConfig.getLogInfo().getLogPath();

		if (ByteUtils.isEmpty(dir) && !ByteUtils.isEmpty(basePath)) {
			dir = basePath + "/" + "ubi4" + "/" + "logs";
		}

		if (!ByteUtils.isEmpty(dir)) {
			dir = ByteUtils.normalizePath(dir);
		}

		reportConfig.getLogInfo().setLogPath(dir);

		dir = reportConfig.getEnvironment().getXslPath();

		if (ByteUtils.isEmpty(dir) && !ByteUtils.isEmpty(basePath)) {
			dir = basePath + "/" + "ubi4" + "/" + "xsl";
		}

		if (!ByteUtils.isEmpty(dir)) {
			dir = ByteUtils.normalizePath(dir);
		}

		reportConfig.getEnvironment().setXslPath(dir);
	}

	public final void setBasePath(String aPath) {
		if (!ByteUtils.isEmpty(aPath)) {
			basePath = ByteUtils.normalizePath(aPath);
		} else {
			basePath = ByteUtils.nvl(aPath, "");
		}
	}

	public final String getBasePath() {
		return basePath;
	}

	/**
	 * libPath ends up holding the config file path rather than a directory: with aPath empty and
	 * basePath "/srv/app" it becomes "/srv/app/WEB-INF/lib/ubiserver.xml", with the directory
	 * normalized first.
	 */
	public final void setLibPath(String aPath) {
		if (ByteUtils.isEmpty(aPath) && !ByteUtils.isEmpty(basePath)) {
			libPath = basePath + "/" + "WEB-INF" + "/" + "lib";
		} else {
			libPath = aPath;
		}

		if (!ByteUtils.isEmpty(libPath)) {
			libPath = ByteUtils.normalizePath(libPath);
		} else {
			libPath = ByteUtils.nvl(libPath, "");
		}

		libPath = libPath + '/' + configFileName;
	}

	public final String getLibPath() {
		return libPath;
	}

	public final void readVersion(String aPath) {
		JarFile jarFile = null;

		if (ByteUtils.isEmpty(aPath) && !ByteUtils.isEmpty(basePath)) {
			jarDir = basePath + "/" + "WEB-INF" + "/" + "lib";
		} else {
			jarDir = aPath;
		}

		if (!ByteUtils.isEmpty(jarDir)) {
			jarDir = ByteUtils.normalizePath(jarDir);
		} else {
			jarDir = ByteUtils.nvl(jarDir, "");
		}

		try {
			jarFile = new JarFile(jarDir + '/' + serverJarName);
			// Reads the manifest's "version" main attribute; a missing attribute sets version to
			// null, while any exception keeps the previous value, initially "4,0,0,0".
			version = jarFile.getManifest().getMainAttributes().getValue("version");
		} catch (Exception ex) {
		} finally {
			try {
				if (jarFile != null) jarFile.close();
			} catch (Exception ex) {
			}
		}
	}

	public final String getVersion() {
		return version;
	}

	public final void setLicenseName(String licNm) {
		licenseName = licNm;
	}

	public final String getLicenseName() {
		return licenseName;
	}

	public final void setLicenseDir(String licDir) {
		licenseDir = licDir;
	}

	public final String getLicenseDir() {
		return licenseDir;
	}

	public final void setLicenseFile(String licFile) {
		licenseFile = licFile;
	}
}
