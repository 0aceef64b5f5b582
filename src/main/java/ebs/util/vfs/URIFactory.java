/*
 * Builds location URI strings from a protocol prefix, credentials, server, port and path. A
 * registry maps each prefix to whether it may carry user info and a host. The static initializer
 * registers sftp, ftp and smb with both, and file and tmp with neither. getURI appends encoded
 * user and password, then host and port, then the path. Any lookup with an unregistered prefix
 * throws IllegalArgumentException.
 */
package ebs.util.vfs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.vfs.provider.UriParser;

public class URIFactory {

	/**
	 * Keys are whole prefixes including "://".
	 */
	private Map<String,URIDefinition> definitions = new HashMap<String,URIDefinition>();

	// Characters that end or split the user info of a URI; they are percent-encoded in user and password.
	private static final char[] USER_INFO_RESERVED = {':', '@', '/', '?', '#'};

	private static URIFactory instance;
	static {
		// Runs at class load, so the five prefixes exist before any caller builds a URI.
		URIFactory f = getSingleton();
		f.addProtocol("sftp://", true, true);
		f.addProtocol("ftp://", true, true);
		f.addProtocol("smb://", true, true);
		f.addProtocol("file://", false, false);
		f.addProtocol("tmp://",false, false);
	}

	public static URIFactory getSingleton() {
		if (instance==null)
			instance=new URIFactory();
		return instance;
	}

	private URIFactory() {}

	String getURI(String protocol, String user, String password, String server, String port, String path) {
		String result = protocol;
		if (isLoginAllowed(protocol)) {
			if (user!=null && !user.trim().equals("")) {
				result += UriParser.encode(user, USER_INFO_RESERVED);
				if (password!=null && !password.trim().isEmpty())
					result += ":"+UriParser.encode(password, USER_INFO_RESERVED);
				result += "@";
			}
		}
		if (isServerAllowed(protocol)) {
			if (server!=null && !server.trim().equals("")) {
				result += server;
				if (port!=null && !port.trim().isEmpty())
					result += ":"+port;
			}
		}
		// The path is appended unchanged, so it needs its own leading "/"; a null path would add
		// the text "null".
		result +=path;


		return result;
	}



	public boolean isLoginAllowed(String protocol) {
		URIDefinition def = definitions.get(protocol);
		if (def==null) throw new IllegalArgumentException("unknown protocol: "+protocol);
		return def.loginAllowed;
	}

	public boolean isServerAllowed(String protocol) {
		URIDefinition def = definitions.get(protocol);
		if (def==null) throw new IllegalArgumentException("unknown protocol: "+protocol);
		return def.serverAllowed;
	}

	private class URIDefinition {
		public URIDefinition(boolean loginAllowed, boolean serverAllowed) {
			this.loginAllowed = loginAllowed;
			this.serverAllowed = serverAllowed;
		}
		boolean loginAllowed=false;
		boolean serverAllowed=false;
	}

	/**
	 * @return the registered protocol keys (such as "ftp://"), sorted
	 */
	public Set<String> getProtocols() {
		// Returns a sorted copy, so changing it leaves the registry untouched.
		return new TreeSet<String>(definitions.keySet());
	}

	public void addProtocol(String protocol, boolean loginAllowed, boolean serverAllowed) {
		URIDefinition def = new URIDefinition(loginAllowed, serverAllowed);
		// An existing key is replaced by the new definition.
		definitions.put(protocol,def);
	}
}
