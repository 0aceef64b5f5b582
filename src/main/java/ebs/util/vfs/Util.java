package ebs.util.vfs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.auth.StaticUserAuthenticator;
import org.apache.commons.vfs.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs.impl.DefaultFileSystemManager;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.commons.vfs.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * Class to hold utility FTP like methods
 *
 */
public class Util {

	boolean visualResponse=false;


	private static DefaultFileSystemManager manager;

	public Util(boolean visualError) {
		this.visualResponse=visualError;
	}




	/**
	 * The field is cleared before closing so the next getManager call builds a new manager.
	 */
	public static synchronized void stop() {
		if (manager==null) return;
		DefaultFileSystemManager h = manager;
		manager = null;
		h.close();
	}

	/**
	 * Get a file system manager object.
	 * @return the shared file system manager
	 */
	private static synchronized FileSystemManager getManager() {
		// One manager is shared by all Util instances.
		if (manager==null) {
			try {
				manager = new StandardFileSystemManager();
				manager.init();
			} catch (FileSystemException ex) {
				Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
				// A manager that failed to initialise is not kept, so the next call builds a new one.
				manager = null;
			}
		}
		return manager;
	}

	/**
	 * Get a list of filenames in the folder referenced by the setting
	 * @param settings Ftp server settings.
	 * @return A list of all files in the folder or null in case of an error
	 */
	public List<String> listFiles(FtpSettings settings)  {
		List<String> result = new ArrayList<String>();
		FileObject file = null;
		try {
			try {
				FileSystemOptions opts = buildFileSystemOptions(settings);
				FileSystemManager mgr = getManager();
				// The user is left out of the URI because credentials reach the server through the
				// authenticator in opts.
				String folderURI = settings.getFolderURI(true, false);

				file = mgr.resolveFile(folderURI, opts);
				// An existing path that is not a readable folder yields an empty list; a missing
				// path or any exception yields null.
				if (file.exists()) {
					if (file.getType().equals(FileType.FOLDER) && file.isReadable()) {
						FileObject []children = file.getChildren();
						for (FileObject child : children) {
							if (!child.isHidden())
								result.add(child.getName().getBaseName());
						}
					}

				} else {
					showMessage(folderURI,"Unknown Folder");
					return null;
				}

			} catch (FileSystemException ex) {
				showAndLogException(ex,"File System Exception");
				return null;
			}

		} catch (Exception ex) {
			showAndLogException(ex, "Login error");
			return null;
		} finally {
			if (file!=null) try {
				file.close();
			} catch (FileSystemException ex) {
				showAndLogException(ex, "Exception on closing file");
			}
		}
		return result;
	}

	/**
	 * Write a file to the FTP server.
	 * @param src File object to be written.
	 * @param dstFile Name of the file to be written.
	 * @param settings FTP server settings.
	 * @param compressed Whether to write the file compressed or not.
	 * @param force Overwrite the destination file if it already exists.
	 * @return True if an error occurred, false otherwise.
	 * @throws FileNotFoundException
	 */
	public boolean writeFile(File src, String dstFile, FtpSettings settings,
			boolean compressed, boolean force) throws FileNotFoundException {
		// A missing source throws here, before anything is opened; after that writeInputStream
		// owns the stream and closes it.
		InputStream is = new FileInputStream(src);
		return writeInputStream(is, dstFile, settings, compressed, force);
	}


	/**
	 * Write a string to a FTP server, encoded as UTF-8.
	 * @param src String object to be written.
	 * @param dstFile Name of the file to be written.
	 * @param settings FTP server settings.
	 * @param compressed Whether to write the file compressed or not.
	 * @param force Overwrite the destination file if it already exists.
	 * @return True if an error occurred, false otherwise.
	 */
	public boolean writeString(String src, String dstFile, FtpSettings settings,
			boolean compressed, boolean force) {
		InputStream is = new ByteArrayInputStream(src.getBytes(StandardCharsets.UTF_8));
		return writeInputStream(is, dstFile, settings, compressed, force);
	}

	/**
	 * Write an InputStream to an FTP server.
	 * @param src InputStream to be written.
	 * @param dstFile Name of the file to be written.
	 * @param settings FTP server settings.
	 * @param compressed Whether to write the file compressed or not.
	 * @param force Overwrite the destination file if it already exists.
	 * @return True if an error occurred, false otherwise.
	 */
	public boolean writeInputStream(InputStream src, String dstFile, FtpSettings settings,
			boolean compressed,boolean force)  {

		OutputStream output=null;
		FileObject file =null;
		// Inverted flag: it stays true unless the whole copy succeeds, and it is what the method
		// returns.
		boolean error=true;
		try {

			try {
				FileSystemOptions opts = buildFileSystemOptions(settings);
				FileSystemManager mgr = getManager();

				String uri = settings.getFolderURI(true, false)+"/"+dstFile;

				file = mgr.resolveFile(uri, opts);

				// An existing file with force false is left untouched and reported as an error,
				// with no message.
				if (!file.exists() || file.exists() && force) {
					try {
						output = file.getContent().getOutputStream();

						if (compressed)
							output = new GZIPOutputStream(output);

						byte[] buf = new byte[4096];

						int len;
						// read returns -1 at end of stream, which ends the loop.
						while ((len = src.read(buf)) > 0) {
							output.write(buf, 0, len);
						}
						// Finishing here writes the gzip trailer inside the try, so a failure
						// counts as an error rather than surfacing only on close.
						if (compressed)
							((GZIPOutputStream)output).finish();

						error=false;

					} catch (IOException ex) {
						showAndLogException(ex, "IO Exception");
					}
				}
			} catch (FileSystemException ex) {
				showAndLogException(ex, "File System Exception");
			}
		} finally {
			if (output!=null) try {
				output.close();
			} catch (IOException ex) {
				showAndLogException(ex, "Exception on closing output");
			}

			if (file!=null) try {
				file.close();
			} catch (FileSystemException ex) {
				showAndLogException(ex, "Exception on closing file");
			}

			// The source is closed in every case, including when nothing was written.
			if (src!=null) try {
				src.close();
			} catch (IOException ex) {
			}
		}
		return error;
	}

	private void showAndLogException(Exception e, String title){
		Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null,e.getMessage());
		showMessage(e.getMessage(),title);
	}
	private void showMessage(String message, String title) {

		// The dialog appears only in visual mode; the warning is logged either way.
		if (visualResponse)
			JOptionPane.showMessageDialog(null, message, title,JOptionPane.ERROR_MESSAGE);
		Logger.getLogger("EBS").log(Level.WARNING, "{0}:{1}",new Object[]{title,message});
	}

	/**
     * Build the FileSystemOptions based on the FtpSettings.
     *
     * @param settings Settings to be used for building the FileSystemOptions.
     *
     * @return A FileSystemOptions
     */
    private FileSystemOptions buildFileSystemOptions(final FtpSettings settings)
            throws FileSystemException {

    	String userName = settings.getUserName();
    	String password = settings.getPassword();
    	// Without a user name no authenticator is set, and a password on its own is ignored.
    	StaticUserAuthenticator auth = userName!=null?new StaticUserAuthenticator(null, userName, password):null;

        final FileSystemOptions opts = new FileSystemOptions();
        if (auth!=null) DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(opts, auth);
        // User-dir-as-root applies to both FTP and SFTP; passive mode affects only FTP.
        FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(opts, settings.getUserDirIsRoot());
        SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(opts, settings.getUserDirIsRoot());
        FtpFileSystemConfigBuilder.getInstance().setPassiveMode(opts, settings.isPassiveMode());

        return opts;
    }


	/**
	 * Comparisons for two beans, field by field.
	 * @param bean1
	 * @param bean2
	 * @return true if both beans are of the same class and all declared fields are equal
	 */
	public static boolean equals(Object bean1, Object bean2) {

		// Null on either side gives false, even when both are null.
		if (bean1==null)
			return false;
		if (bean2==null)
			return false;

		Class clazz = bean1.getClass();
		if (!clazz.equals(bean2.getClass()))
			return false;

		// Only fields declared on the runtime class are compared, not inherited ones.
		Field[] fields = clazz.getDeclaredFields();
		for (int i=0;i<fields.length;i++) {
			// Needed to read private fields.
			fields[i].setAccessible(true);
			try {
				Object value1 = fields[i].get(bean1);
				Object value2 = fields[i].get(bean2);
				if ((value1==null) && (value2 != null) || (value1!=null) && value2==null)
					return false;
				if (value1 != null && value2!=null && !value1.equals(value2))
					return false;
			} catch (IllegalArgumentException ex) {
				// A field that cannot be read is skipped, so it never makes the beans unequal.
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}
}
