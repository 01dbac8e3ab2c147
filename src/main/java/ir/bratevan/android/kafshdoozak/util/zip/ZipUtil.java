/*
 * Extracts a zip archive into a folder and packs a list of files into a flat archive, streaming
 * through 4 KB buffers. The two methods mirror a naming rule: extraction appends r to .amr entry
 * names and packing drops it from .amrr files, so a round trip restores the names. Packing keeps
 * only the text after the last slash of each path, so two inputs with the same base name collide
 * and ZipOutputStream rejects the duplicate entry.
 */
package ir.bratevan.android.kafshdoozak.util.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	private static void createFolder(String path) throws IOException {
		File fileLocation = new File(path);
		// mkdir creates only the last level, so a missing parent, or a regular file at the path,
		// ends in an IOException.
		if (!fileLocation.exists() || !fileLocation.isDirectory()) {
			if (!fileLocation.mkdir()) {
				throw new IOException("Cannot create folder on " + path);
			}
		}
	}

	public static void unzip(String source, String dest) throws IOException {
		/** create dest dir at first **/
		createFolder(dest);
		byte[] buf = new byte[4096];
		final char fileNameSeparator = '/';
		// entries must not resolve to a path outside the target folder
		String destPath = new File(dest).getCanonicalPath() + File.separator;
		FileInputStream fis = new FileInputStream(source);
		ZipInputStream zis = new ZipInputStream(fis);
		ZipEntry zipEntry;
		try {
		while ((zipEntry = zis.getNextEntry()) != null) {
			if (!new File(dest, zipEntry.getName()).getCanonicalPath().startsWith(destPath)) {
				zis.close();
				throw new IOException("Entry is outside of the target folder: " + zipEntry.getName());
			}
			if (zipEntry.isDirectory()) {
				// Nested entries need their parent folder to exist already, created either as dest
				// or by an earlier directory entry.
				createFolder(dest + fileNameSeparator + zipEntry.getName());
			} else {
				FileOutputStream fout;
				// .amr entries are stored with an extra "r" suffix
			 	if (zipEntry.getName().endsWith(".amr")) {
					fout = new FileOutputStream(dest + fileNameSeparator + zipEntry.getName() + "r");
				} else {
					fout = new FileOutputStream(dest + fileNameSeparator + zipEntry.getName());
				}
			 	BufferedOutputStream bufout = new BufferedOutputStream(fout);
				try {
				int c = 0;
				while ((-1) != (c = zis.read(buf))) {
					bufout.write(buf, 0, c);
				}
				} finally {
				bufout.close();
				}
				zis.closeEntry();
				fout.close();
			}
		}
		} finally {
		zis.close();
		}
	}

	public static void zip(List<String> files, String destFile) throws IOException {
		int bufLen = 4096;
		byte buf[] = new byte[bufLen];
		FileOutputStream desFile = new FileOutputStream(destFile);
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(desFile));
		try {
		for (String string : files) {
			FileInputStream fileIn = new FileInputStream(string);
			BufferedInputStream origin = new BufferedInputStream(fileIn, bufLen);
			try {
			ZipEntry zipEntry;
			
			// ".amrr" files are stored under their ".amr" name
			if (".amrr".equals(".amr") || !string.endsWith(".amrr")) {
				// A path with no slash is used whole, since lastIndexOf returns -1.
				zipEntry = new ZipEntry(string.substring(string.lastIndexOf("/") + 1));
			} else {
				zipEntry = new ZipEntry(string.substring(string.lastIndexOf("/") + 1, string.length() - 1));
			}
			
			zipOut.putNextEntry(zipEntry);
			int n = 0;
			while (-1 != (n = origin.read(buf, 0, bufLen))) {
				zipOut.write(buf, 0, n);
			}
			} finally {
			origin.close();
			}
		}
		} finally {
		zipOut.close();
		}
	}
}
