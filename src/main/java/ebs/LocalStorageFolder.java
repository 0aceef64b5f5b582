/*
 * Adapts the application framework's LocalStorage to the LocalFolder interface, passing each file
 * name unchanged to the matching storage call.
 */
package ebs;

import ebs.persistence.LocalFolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdesktop.application.LocalStorage;

public class LocalStorageFolder implements LocalFolder {
	/**
	 * Set only by the constructor; every open call delegates to it.
	 */
	LocalStorage storage;
	public LocalStorageFolder(LocalStorage storage) {
		this.storage = storage;
	}
	@Override
	public InputStream openInputFile(String file) throws IOException {
		return storage.openInputFile(file);
	}

	@Override
	public OutputStream openOutputFile(String file) throws IOException {
		return storage.openOutputFile(file);
	}
}
