package cyvovik.web;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 *	Provides a proxy server for FileMaker Pro Web Companion script file.
 *
 */

public class FMProProxy {
	private URL myBaseURL;									// Points to FMPro script file
	private static final int BUFFSIZE = 8192;
	
	/**
	 *	Constructs a FMProProxy
	 *
	 **/
	public FMProProxy(URL baseURL) throws MalformedURLException {
		/**
		***	Only protocol, host and port of the given URL are kept.
		*** The file part is null on Java 1.0.x and an empty string otherwise.
		**/
		
		String jVersion = System.getProperty("java.version");
		
		if (jVersion.startsWith("1.0")) {
			// Java is 1.0.X
			myBaseURL = new URL(baseURL.getProtocol(), baseURL.getHost(), baseURL.getPort(), null);
		} else {
			// Java is > 1.0.X
			myBaseURL = new URL(baseURL.getProtocol(), baseURL.getHost(), baseURL.getPort(), new String());
		}
	}
	
	/**
	 *	Returns a base URL of corresponding direcory on the web server.
	 *
	 **/
	public URL getBaseURL() {
		return myBaseURL;
	}
	
	/**
	 *	Returns an array of databases available on the web server.
	 *
	 **/
	public String[] getDatabaseNames() throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-dbnames");
		
		// Send request to the server and get a response
		return getNames(url, null, null, null);
	}
	
	/**
	 *	Returns an array of databases available on the web server.
	 *
	 **/
	public String[] getDatabaseNames(StringBuffer encoding) throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-dbnames");
		
		// Send request to the server and get a response
		return getNames(url, null, null, encoding);
	}
	
	/**
	 *	Returns an array of databases available on the web server.
	 *
	 **/
	public String[] getDatabaseNames(String clientName, String clientPassword)
				throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-dbnames");
		
		// Send request to the server and get a response
		return getNames(url, clientName, clientPassword, null);
	}
	
	/**
	 *	Returns an array of databases available on the web server.
	 *
	 **/
	public String[] getDatabaseNames(String clientName, String clientPassword,
									StringBuffer encoding)
				throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-dbnames");
		
		// Send request to the server and get a response
		return getNames(url, clientName, clientPassword, encoding);
	}
	
	/**
	 *	Returns an array of layouts in the specified database.
	 *
	 **/
	public String[] getLayoutNames(String databaseName) throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&-layoutnames");
		
		// Send request to the server and get a response
		return getNames(url, null, null, null);
	}
	
	/**
	 *	Returns an array of layouts in the specified database.
	 *
	 **/
	public String[] getLayoutNames(String databaseName, StringBuffer encoding)
				throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&-layoutnames");
		
		// Send request to the server and get a response
		return getNames(url, null, null, encoding);
	}
	
	/**
	 *	Returns an array of layouts in the specified database.
	 *
	 **/
	public String[] getLayoutNames(String databaseName,
									String clientName, String clientPassword)
				throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&-layoutnames");
		
		// Send request to the server and get a response
		return getNames(url, clientName, clientPassword, null);
	}
	
	/**
	 *	Returns an array of layouts in the specified database.
	 *
	 **/
	public String[] getLayoutNames(String databaseName,
									String clientName, String clientPassword,
									StringBuffer encoding)
				throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&-layoutnames");
		
		// Send request to the server and get a response
		return getNames(url, clientName, clientPassword, encoding);
	}
	
	/**
	 *	Returns an array of scripts (that are available throught the Web)
	 *	in the specified database.
	 *
	 **/
	public String[] getScriptNames(String databaseName) throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&-scriptnames");
		
		// Send request to the server and get a response
		return getNames(url, null, null, null);
	}
	
	/**
	 *	Returns an array of scripts (that are available throught the Web)
	 *	in the specified database.
	 *
	 **/
	public String[] getScriptNames(String databaseName, StringBuffer encoding)
				throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&-scriptnames");
		
		// Send request to the server and get a response
		return getNames(url, null, null, encoding);
	}
	
	/**
	 *	Returns an array of scripts (that are available throught the Web)
	 *	in the specified database.
	 *
	 **/
	public String[] getScriptNames(String databaseName, String clientName,
									String clientPassword) throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&-scriptnames");
		
		// Send request to the server and get a response
		return getNames(url, clientName, clientPassword, null);
	}
	
	/**
	 *	Returns an array of scripts (that are available throught the Web)
	 *	in the specified database.
	 *
	 **/
	public String[] getScriptNames(String databaseName, String clientName,
									String clientPassword, StringBuffer encoding)
				throws IOException, FMProResponseException {
		// Create a URL
		URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&-scriptnames");
		
		// Send request to the server and get a response
		return getNames(url, clientName, clientPassword, encoding);
	}
	
	/**
	 *	Sends a request to the Web Companion Script File and returns the response.
	 *
	 **/
	public FMProResponse processRequest(FMProRequest req) throws IOException, FMProResponseException {
		StringBuffer encoding = new StringBuffer(10);
		// Process the request and get a response
		FMProResponse resp = new FMProResponse(sendHTTPRequest(new URL(myBaseURL, req.getRequestURL()),
												req.getUsername(), req.getClientPassword(), encoding));
		
		// Update FMProRequest field of the response
		resp.setFMProRequest(req);
		
		// Update FMProProxy field of the response
		resp.setFMProProxy(this);
		
		// Update character set of the response
		resp.setCharSet(encoding.toString());
		
		return resp;
	}
	
	/**
	 *	Get image from the specified record.
	 *
	 **/
	public Image getImage(String databaseName, String key) {
		Image img;
		
		if (key==null || key.length() == 0)
		    return null;	// Container field is empty
		
		try {
			// Let Java figure out if the image is JPEG or GIF or whatever
			URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&key="+key+"&-img");
			img = Toolkit.getDefaultToolkit().getImage(url);
		} catch(Exception e) {
			System.out.println("FMProProxy.getImage(): "+e);
			img = null;
		}
		
		return img;
	}

	/**
	 *	Get image from the specified record and return a byte array.
	 *
	 **/	
	public byte[] getImageAsBytes(String databaseName, String key) {
		
		return this.getImageAsBytes(databaseName, key, null, null);
		
	}
	
	/**
	 *	Get image from the specified record and return a byte array.
	 *
	 **/	
	public byte[] getImageAsBytes(String databaseName, String key,
									String clientName, String clientPassword) {
		byte[] img;
		
		// Empty container field
		if (key == null || key.length() == 0)	return null;
		
		try {
			// Create the URL
			URL url = new URL(myBaseURL, "FMPro?-db="+URLEncoder.encode(databaseName)+"&key="+key+"&-img");
			// Get the bytes of the file directly
			img = sendHTTPRequestByteArray(url, clientName, clientPassword, null);
		} catch (Exception e) {
			System.out.println("FMProProxy.getImageAsBytes(): "+e);
			img = null;
		}

		return img;
		
	}
	
	
	/**
	 *	Returns the field information of the specified database.
     *
     *	Client login name and password are optional.
	 *
	 **/
	public FMProResponse getFieldInfo(String DbName) throws IOException, FMProResponseException {
		return this.getFieldInfo(DbName, null, null, null);
	}
	
	/**
	 *	Returns the field information of the specified database.
     *
     *	Client login name and password are optional.
	 *
	 **/
	public FMProResponse getFieldInfo(String DbName, String clientName, String clientPassword) 
																throws IOException, FMProResponseException {
		return this.getFieldInfo(DbName, null, clientName, clientPassword);
	}
	
	/**
	 *	Returns the field information of the specified database and layout.
     *	To use the default layout leave Layout name blank.
     *
     *	Client login name and password are optional.
	 *
	 **/
	public FMProResponse getFieldInfo(String DbName, String layoutName) throws IOException, FMProResponseException {
		return this.getFieldInfo(DbName, layoutName, null, null);
	}
	
	/**
	 *	Returns the field information of the specified database and layout.
     *	To use the default layout leave Layout name blank.
     *
     *	Client login name and password are optional.
	 *
	 **/
	public FMProResponse getFieldInfo(String DbName, String layoutName,
										String clientName, String clientPassword) 
											throws IOException, FMProResponseException {
		
		FMProRequest req = new FMProRequest();
		
		// DbName is set
		req.setDatabaseName(DbName);
		req.setAction(FMProRequest.ACTION_FIELD_INFO);
		
		// Layout name is set
		if (layoutName != null && layoutName.length() > 0) {
			req.setLayoutName(layoutName);
		}
		
		// Client Name is set
		if (clientName != null && clientName.length() > 0) {
			req.setUsername(clientName);
		}
		
		// Client Password is set
		if (clientPassword != null && clientPassword.length() > 0) {
			req.setPassword(clientPassword);
		}
		
		
		StringBuffer encoding = new StringBuffer(10);
		// Process the request and get a response
		FMProResponse resp = new FMProResponse(sendHTTPRequest(new URL(myBaseURL, req.getRequestURL()),
												req.getUsername(), req.getClientPassword(), encoding));
		
		// Update FMProRequest field of the response
		resp.setFMProRequest(req);
		
		// Update FMProProxy field of the response
		resp.setFMProProxy(this);
		
		// Update character set of the response
		resp.setCharSet(encoding.toString());
		
		return resp;
		
	}
	
	private String[] getNames(URL url, String clientName,
								String clientPassword, StringBuffer charSet)
						throws IOException, FMProResponseException {
		
		/* separate a list of names */
		StringTokenizer st = new StringTokenizer(sendHTTPRequest(url, clientName, clientPassword, charSet), "\u000B\r\n");
		int count = (st.countTokens()) - 1;
		String[] names = new String[count];
		
		// Get an error code of the response
		int errorCode = Integer.parseInt(st.nextToken());
		
		if (errorCode != 0) {
			throw new FMProResponseException(errorCode);
		}
		
	    for (int i=0 ;i < count; i++) {
	    	names[i] = st.nextToken();
	    }
		
		return names;
		
	}

	
	private String sendHTTPRequest(URL url, String clientName, String clientPassword,
									StringBuffer charSet) throws IOException {
		
		// Always send byte arrays to avoid encoding issues
		byte[] bytes = sendHTTPRequestByteArray(url, clientName, clientPassword, charSet);
		
		if (charSet == null) {
			return new String(bytes, 0);
		} else {
			if ( charSet.toString().equals("iso-8859-1") ) {
				String encodedStr = new String(bytes, 0); /* Latin 1 character set */
				return CharConverter.FMLatin1ToUnicode(new StringBuffer(encodedStr));
			} else if ( charSet.toString().equals("x-sjis") ) {
				/* This will send back an array of Unicode characters */
				return CharConverter.SJISToUnicode(bytes);
			} else {
				/* Other character sets: each byte becomes one character */
				return new String(bytes, 0);
			}
		}
		
		
	}
	
	private byte[] sendHTTPRequestByteArray(URL url, String clientName,
											String clientPassword, StringBuffer charSet)
											throws IOException {
		// Buffer to store data
		byte[] buf = new byte[BUFFSIZE];
		// Temporary buffer used to copy data
		byte[] tbuf;
		
		// Open connection
		URLConnection uc = url.openConnection();
		// Disable caching
		uc.setUseCaches(false);
		uc.setAllowUserInteraction(true);
		
        if ((clientName != null) && (clientPassword != null)) {
			uc.setRequestProperty("Authorization", "Basic "+Base64Encoder.encodeUserPass(clientName+":"+clientPassword));
        }
		
		// Get input stream to read from
		InputStream is = uc.getInputStream();
		
		if (charSet != null) {
			// A header field will look like: "Content-Type: text/plain; charset=iso-8859-1"
			String contentType = uc.getContentType();
			
			int csPos = contentType.indexOf("charset=");			// csPos points at the start of "charset="
			
			// Prepare encoding - needed for encoding translation
			charSet.setLength(0);
			if (csPos > 0) {
				charSet.append(contentType.substring(csPos+8));	// 8 = "charset=".length
			} else {
				charSet.append("iso-8859-1");
			}
		}
		
		int i = 0, readLen;
		try {
			do {
				// Read next available portion of data
				readLen = is.read(buf, i, buf.length - i);
				
				if (readLen != -1) {			// -1 means EOF
					i += readLen;
					if (i==buf.length) {
						// Temporary buffer allocation
						tbuf = new byte[buf.length + BUFFSIZE];
						// Copy data from old buffer to temporary one
						System.arraycopy(buf,0,tbuf,0,buf.length);
						buf = tbuf;
					}
				}
			} while (readLen != -1);
		} finally {
			// Free resource
			is.close();
		}
		
		// Copy data to buffer of exact size
		tbuf = new byte[i];
		System.arraycopy(buf,0,tbuf,0,i);
		
		return tbuf;
		
	}
	
}
