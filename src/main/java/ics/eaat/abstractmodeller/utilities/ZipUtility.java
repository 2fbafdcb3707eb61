/*
 * Unpacks each entry of a zip archive into a new temporary folder and returns the extracted files
 * in archive order; on an I/O error it prints the trace and returns the files extracted so far.
 */
package ics.eaat.abstractmodeller.utilities;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class ZipUtility {

	/** The temporary folder goes at exit, once its files are deleted. */
	public static ArrayList<File> getFileFromZipFile(File zipFile) {
		ArrayList<File> files = new ArrayList<File>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			File folder = Files.createTempDirectory("eaat").toFile();
			folder.deleteOnExit();
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// Only the entry name's last part is kept, so nested entries land flat in one
				// folder; a repeated name makes Files.copy fail, which ends the loop.
				File file = new File(folder, new File(entry.getName()).getName());
				Files.copy(in, file.toPath());
				files.add(file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return files;
	}
}
