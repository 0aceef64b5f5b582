/*
 * Holds the connection details for one remote or local location: protocol prefix, credentials,
 * server, port, folder, file, passive mode, user-dir-as-root and timeout. getFolderURI hands
 * protocol, credentials, server, port and folder to the shared URIFactory, which builds the folder
 * URI string. The protocol must be a prefix registered in URIFactory, or URI building throws
 * IllegalArgumentException. equals compares every declared field by reflection through
 * Util.equals, and hashCode mixes the same ten fields.
 */
package ebs.util.vfs;

/**
 * Settings necessary to open a file.
 *
 */
public class FtpSettings {

	private String userName;
	private String password;
	private String protocol = "sftp://";
	private String server;
	/**
	 * Kept as text and appended after ":" only when not blank.
	 */
	private String port;
	private String folder;
	private String file;
	private boolean passiveMode=true;
	private boolean userDirIsRoot=true;
	private Integer timeoutInSeconds;


	public FtpSettings() {
	}

	/**
	 * Copy constructor.
	 * @param s settings to copy
	 */
	public FtpSettings(FtpSettings s) {
		// Each field is copied by reference; a new field must be added here and to hashCode,
		// because equals already compares every declared field.
		this.userName = s.userName;
		this.password = s.password;
		this.protocol = s.protocol;
		this.server = s.server;
		this.port = s.port;
		this.folder = s.folder;
		this.file = s.file;
		this.passiveMode = s.passiveMode;
		this.userDirIsRoot = s.userDirIsRoot;
		this.timeoutInSeconds = s.timeoutInSeconds;
	}


	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isPassiveMode() {
		return passiveMode;
	}

	public void setPassiveMode(boolean passiveMode) {
		this.passiveMode = passiveMode;
	}

	public boolean getUserDirIsRoot() {
		return userDirIsRoot;
	}

	public void setUserDirIsRoot(boolean userDirIsRoot) {
		this.userDirIsRoot = userDirIsRoot;
	}

	public Integer getTimeoutInSeconds() {
		return timeoutInSeconds;
	}

	public void setTimeoutInSeconds(Integer timeoutInSeconds) {
		this.timeoutInSeconds = timeoutInSeconds;
	}


	public String getFolderURI() {
		String path = folder!=null?folder:"";
		return URIFactory.getSingleton().getURI(protocol, userName, password, server,port,path);
	}

	public String getFolderURI(boolean ignoreUser, boolean obscurePassword) {
		String pwd = password;
		if (obscurePassword && pwd!=null && !pwd.trim().isEmpty())
			pwd="****";

		String user = ignoreUser?"":userName;
		String path = folder!=null?folder:"";
		return URIFactory.getSingleton().getURI(protocol, user, pwd, server,port,path);
	}

	/**
	 * Refer to {@link Util#equals(Object, Object)} for details on this
	 */
	@Override
	public boolean equals(Object obj){
		// False for a null argument, a different class or any differing field.
		return  Util.equals(this, obj);
	}

	@Override
	public int hashCode() {
		// Covers the same fields that equals compares, so equal settings give equal hashes.
		int hash = 7;
		hash = 29 * hash + (this.userName != null ? this.userName.hashCode() : 0);
		hash = 29 * hash + (this.password != null ? this.password.hashCode() : 0);
		hash = 29 * hash + (this.protocol != null ? this.protocol.hashCode() : 0);
		hash = 29 * hash + (this.server != null ? this.server.hashCode() : 0);
		hash = 29 * hash + (this.port != null ? this.port.hashCode() : 0);
		hash = 29 * hash + (this.folder != null ? this.folder.hashCode() : 0);
		hash = 29 * hash + (this.file != null ? this.file.hashCode() : 0);
		hash = 29 * hash + (this.passiveMode ? 1 : 0);
		hash = 29 * hash + (this.userDirIsRoot ? 1 : 0);
		hash = 29 * hash + (this.timeoutInSeconds != null ? this.timeoutInSeconds.hashCode() : 0);
		return hash;
	}
}
