// Stand-in for com.quadebex.common.aws.S3ClientUtil, the maker's own Amazon S3 helper (not in the tree,
// not in any registry). UbiService and DeleteTask find it by reflection when ubiservice.xml has
// <S3Info useS3="true" .../>. This stand-in keeps every bucket as a folder on the local disk:
//   <root>/<bucketName>/<object key>
// where <root> is the system property "S3ClientUtil.root" (default: <java.io.tmpdir>/s3-standin).
// doesBucketExist is true only when <root>/<bucketName> exists, so create that folder to turn S3 on.
// Keys are '/'-separated; a leading '/' is ignored, so "/results/a" and "results/a" name one object.
// The access and secret keys are not checked.
package com.quadebex.common.aws;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class S3ClientUtil {

	public static final String ROOT_PROPERTY = "S3ClientUtil.root";

	private final File root;

	public S3ClientUtil(String accessKey, String secretKey) {
		String dir = System.getProperty(ROOT_PROPERTY);
		if (dir == null || dir.trim().length() == 0) {
			dir = System.getProperty("java.io.tmpdir") + File.separator + "s3-standin";
		}
		this.root = new File(dir.trim());
	}

	public boolean doesBucketExist(String bucketName) {
		return bucketDir(bucketName).isDirectory();
	}

	/** True when the key names a stored object, or is a prefix ("folder") holding at least one object. */
	public boolean doesObjectExist(String bucketName, String key) {
		File f = objectFile(bucketName, key);
		if (f.isFile()) {
			return true;
		}
		return f.isDirectory() && hasFile(f);
	}

	/** Copies every object under keyPrefix to localDir, keeping the key path below the prefix. */
	public void fileDownloadAll(String bucketName, String keyPrefix, String localDir) throws IOException {
		File src = objectFile(bucketName, keyPrefix);
		File dst = new File(localDir);
		if (src.isFile()) {
			copy(src, new File(dst, src.getName()));
		} else if (src.isDirectory()) {
			copyTree(src, dst);
		}
	}

	/** Stores every file under localDir as an object under keyPrefix, keeping the relative path. */
	public void fileUploadAll(String bucketName, String keyPrefix, String localDir) throws IOException {
		File src = new File(localDir);
		if (src.isDirectory()) {
			copyTree(src, objectFile(bucketName, keyPrefix));
		}
	}

	/** Stores one file as the object keyPrefix/<file name>. */
	public void fileUpload(String bucketName, String keyPrefix, File file) throws IOException {
		copy(file, new File(objectFile(bucketName, keyPrefix), file.getName()));
	}

	/** Copies the object keyPrefix/fileName to localDir/fileName. */
	public void fileDownload(String bucketName, String keyPrefix, String fileName, String localDir) throws IOException {
		copy(new File(objectFile(bucketName, keyPrefix), fileName), new File(localDir, fileName));
	}

	/**
	 * Deletes the objects under prefix last modified more than maxAgeMillis before now (every object
	 * when maxAgeMillis is 0), then the folders left empty below the prefix.
	 */
	public void deleteFileTask(String bucketName, String prefix, long now, long maxAgeMillis) {
		File dir = objectFile(bucketName, prefix);
		if (dir.isFile()) {
			if (expired(dir, now, maxAgeMillis)) {
				dir.delete();
			}
		} else if (dir.isDirectory()) {
			deleteExpired(dir, now, maxAgeMillis);
		}
	}

	private boolean expired(File f, long now, long maxAgeMillis) {
		return maxAgeMillis == 0 || now - f.lastModified() > maxAgeMillis;
	}

	private void deleteExpired(File dir, long now, long maxAgeMillis) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				deleteExpired(f, now, maxAgeMillis);
				String[] left = f.list();
				if (left != null && left.length == 0) {
					f.delete();
				}
			} else if (expired(f, now, maxAgeMillis)) {
				f.delete();
			}
		}
	}

	private File bucketDir(String bucketName) {
		return new File(root, checkSegments(bucketName == null ? "" : bucketName.trim()));
	}

	private File objectFile(String bucketName, String key) {
		String k = key == null ? "" : key.replace('\\', '/');
		while (k.startsWith("/")) {
			k = k.substring(1);
		}
		while (k.endsWith("/")) {
			k = k.substring(0, k.length() - 1);
		}
		File bucket = bucketDir(bucketName);
		return k.length() == 0 ? bucket : new File(bucket, checkSegments(k));
	}

	/** Refuses names that would leave the bucket folder. */
	private static String checkSegments(String name) {
		String[] parts = name.split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("..")) {
				throw new IllegalArgumentException("Invalid key: " + name);
			}
		}
		return name;
	}

	private static boolean hasFile(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() || (files[i].isDirectory() && hasFile(files[i]))) {
				return true;
			}
		}
		return false;
	}

	private static void copyTree(File src, File dst) throws IOException {
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				copyTree(f, new File(dst, f.getName()));
			} else {
				copy(f, new File(dst, f.getName()));
			}
		}
	}

	private static void copy(File src, File dst) throws IOException {
		File parent = dst.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent);
		}
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
