/*
 * Opens each name directly as a file-system path, resolving relative names against the working
 * directory.
 */
package ebs;

import ebs.persistence.LocalFolder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SystemFolder implements LocalFolder {
	@Override
	public InputStream openInputFile(String file) throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream openOutputFile(String file) throws IOException {
		// Creates the file, or truncates an existing one.
		return new FileOutputStream(file);
	}
	
}
