package com.dorrarex.SDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipUnpacker {
	/**
	 * Unzip a file on a background thread.
	 * 
	 * @param archFile
	 *            zip file
	 * @param destDir
	 *            dest directory
	 * @param completion
	 *            run when unzipping ends, also after an I/O error
	 */
	@SuppressWarnings("rawtypes")
	public static void unzip(final File archFile, final File destDir, final Runnable completion) {
		// Returns at once and does the work on a new thread. completion runs on that thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Open archive file
				InputStream closeablesInput = null;
				OutputStream closeablesOutput = null;
				ZipFile zipFile = null;
				try {
					// if dest not exists, create it
					if (!destDir.exists()) destDir.mkdirs();
					
					zipFile = new ZipFile(archFile);
					// The trailing separator stops a sibling such as /a/bc from passing the prefix
					// check for dest /a/b.
					final String destPath = destDir.getCanonicalPath() + File.separator;
					
					// Traverse all entries of archive
					for (Enumeration enumeration = zipFile.entries(); enumeration.hasMoreElements();) {
						final ZipEntry entry = (ZipEntry) enumeration.nextElement();
						// If current entry is directory, ignore it
						if (entry.isDirectory()) {
							Logger.debug("Dorrarex", entry.getName() + "is dir");
							continue;
						}

						// The entry name as the archive decoded it; re-encoding it would turn
						// non-Latin characters into question marks.
						String entryName = destDir.getAbsolutePath() + File.separator + entry.getName();
						// Open file for entry as output stream
						File outFile = new File(entryName);

						// Entries must resolve to a location inside the dest directory
						if (!outFile.getCanonicalPath().startsWith(destPath)) {
							Logger.debug("Dorrarex", entry.getName() + " is outside dest dir");
							continue;
						}

						// Open entry as input stream
						closeablesInput = zipFile.getInputStream(entry);

						// Parent directories are created before the output stream opens the file.
						if (!outFile.exists()) {
							File parent = outFile.getParentFile();
							if (!parent.exists()) parent.mkdirs();
							if (!outFile.isDirectory()) outFile.createNewFile();
						}
						
						closeablesOutput = new FileOutputStream(outFile);
						// Transfer bytes from entry input stream to file output stream
						final byte buffer[] = new byte[1024 * 1024];
						while (true) {
							final int length = closeablesInput.read(buffer);
							if (length <= 0) break;
							closeablesOutput.write(buffer, 0, length);
						}
						closeablesInput.close();
						closeablesInput = null;
						closeablesOutput.close();
						closeablesOutput = null;
					}

					// Runs here on success and in the catch after an IOException. A runtime
					// exception skips it.
					if (completion != null) {
						completion.run();
					}

				} catch (IOException ioException) {
					// Closed early so completion sees a closed archive. Closing again in finally
					// has no effect.
					if (zipFile != null) {
						try {
							zipFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (completion != null) {
						completion.run();
					}
					ioException.printStackTrace();
				} finally {
					if (closeablesInput != null) {
						try {
							closeablesInput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (closeablesOutput != null) {
						try {
							closeablesOutput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (zipFile != null) {
						try {
							zipFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		thread.start();
	}
}
