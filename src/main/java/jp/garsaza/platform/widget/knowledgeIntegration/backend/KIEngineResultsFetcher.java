/*
 * Sends text queries to the WA engine and checks application IDs stored in files. Construction
 * first builds the engine, taking a proxy from the given ProxySettings, else from a proxy.settings
 * file in the working directory, else connecting directly. It then reads the ID from the first
 * line of the ID file and enables plaintext and image output. performQuery reuses that engine,
 * while isFileOk and checkIDValidity test an ID with a separate engine that has no proxy.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.backend;

import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAEngineCustom;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import jp.garsaza.garuda.backend.net.proxy.ProxySettings;

import org.apache.commons.io.IOUtils;

public class KIEngineResultsFetcher {
	
	private String APPID = null;
	private WAEngineCustom waEngine;
	private String idFile = null;
	private final static int MAX_NUM_QUERIES = 1999;
	private ProxySettings proxySettings;
	private Properties knowledgeIntegrationProps; 
	private static final String PROXY_SETTINGS_FILE = "proxy.settings";
	private static final String PROXY_SETTINGS_HOST ="HOST:";
	private static final String PROXY_SETTINGS_PORT = "PORT:"; 

	

	public KIEngineResultsFetcher(String idFile) throws IOException {
		
			this.idFile = idFile;
			System.out.println(idFile);
			initializeEngine();
	}
	
	
	public KIEngineResultsFetcher(String idFile, ProxySettings proxySettings) throws IOException {
		
		// The proxy settings must be stored before initializeEngine, because initWAEngine reads
		// them to pick the connection.
		this.proxySettings = proxySettings;
		this.idFile = idFile;
		System.out.println(idFile);
		initializeEngine();
	}
	
	
	
	private void initializeEngine() throws IOException
	{
		// The engine has to exist before the ID and formats are set on it, so this call comes
		// first.
		initWAEngine();
		APPID = readIDFromFile(idFile);
		waEngine.setAppID(APPID);
		waEngine.addFormat("plaintext");
		waEngine.addFormat("image");
		
	}
	
	// The id is taken from the first line, after the first ':'
	private static String readIDFromFile(String filename) throws IOException {
		
		String fileContents;
		try (FileInputStream fis = new FileInputStream(new File(filename))) {
			// For a first line "ID:abc" the result is "abc"; with no ':' indexOf gives -1, so the
			// whole line is kept, and an empty file makes get(0) throw IndexOutOfBoundsException.
			fileContents = IOUtils.readLines(fis).get(0);
		}
		return fileContents.substring(fileContents.indexOf(":")+1);
	}

	public WAQueryResult performQuery(String searchClause) throws WAException {
		
		WAQuery query = waEngine.createQuery();
		query.setInput(searchClause);
		WAQueryResult result = waEngine.performQuery(query);
		// A result flagged as an error becomes a WAException, so callers only receive results that
		// are not errors.
		if(result.isError())
			throw new WAException("Error in results");
		return result;
			
	}
	
	public static boolean isFileOk(String aFile) throws IOException
	{
		// Only the first line of the file is tested, using the same parsing as construction.
		return checkIDValidity(readIDFromFile(aFile));
	}


	public static boolean checkIDValidity(String waID) {
		
		// Builds a throwaway engine that ignores any proxy settings and sends the query "hello";
		// the ID counts as valid when the answer is not an error, and any WAException yields
		// false.
		WAEngine waEngine = new WAEngine();
		waEngine.setAppID(waID);
		waEngine.addFormat("plaintext");
		WAQuery query;
		WAQueryResult result;
		
		try{
		query = waEngine.createQuery("hello");
		result = waEngine.performQuery(query);
		System.out.println(result.getNumPods());
		return (!result.isError());
		}
		catch(WAException wae){
			
			return false;
		}
		
		
	}

	private void initWAEngine() {
		
		File proxySettingsFile = new File(PROXY_SETTINGS_FILE);
		// Explicit settings win over the file. Host, non-zero port and username give an
		// authenticated proxy; host with port 0 and no credentials gives a host-only proxy; host
		// and non-zero port with no credentials gives host and port; any other mix, such as a
		// username with port 0 or a password without a username, falls back to a direct engine.
		if(proxySettings != null)
		{
		  if(proxySettings.getHost()!= null && proxySettings.getPort() != 0 && proxySettings.getUsername() != null)
		  {
			  if(proxySettings.getPassword() != null)
		          waEngine = new WAEngineCustom (proxySettings.getHost(), proxySettings.getPort(), proxySettings.getUsername(), proxySettings.getPassword());
			  else
				  waEngine = new WAEngineCustom (proxySettings.getHost(), proxySettings.getPort(), proxySettings.getUsername(), "");
		  }
		  
		  else if(proxySettings.getHost() != null && proxySettings.getPort() == 0 && proxySettings.getUsername() == null && proxySettings.getPassword() == null )
			  waEngine = new WAEngineCustom(proxySettings.getHost());
		  
		  else if(proxySettings.getHost() != null && proxySettings.getPort() != 0 && proxySettings.getUsername() == null && proxySettings.getPassword() == null )
			  waEngine = new WAEngineCustom(proxySettings.getHost(), proxySettings.getPort());
		  else 
		  {
			  System.out.println("proxy conditions not met, creating default.");
			  waEngine = new WAEngineCustom();
		  }
		}
		
		else if(proxySettingsFile.exists())
		{
			try (FileInputStream fis = new FileInputStream(proxySettingsFile)) {
				List<String> lines = IOUtils.readLines(fis);
				// The file must begin with "HOST:" on the first line and "PORT:" on the second; a
				// file with fewer than two lines gives a direct engine.
				if ( lines.size() > 1 && lines.get(0).startsWith(PROXY_SETTINGS_HOST) && lines.get(1).startsWith(PROXY_SETTINGS_PORT)){
				    String host = lines.get(0).substring(lines.get(0).indexOf(":")+1);
				    int port;
				    if(host != null && !host.equals("")) {
					    try{
					        // Example: "HOST:h" and "PORT:8080" give host "h" and port 8080;
					        // "PORT: 8080" with a space fails to parse and, like a port outside 1
					        // to 65535, falls back to a direct engine.
					        port = Integer.valueOf(lines.get(1).substring(lines.get(1).indexOf(":")+1));
					        if(port < 1 || port > 65535)
					        	waEngine = new WAEngineCustom();
					        else
					        	waEngine = new WAEngineCustom(host, port);
					    }catch(NumberFormatException exc){
					    	waEngine = new WAEngineCustom();
					    }
				    }else
					    waEngine = new WAEngineCustom();
				}else
					waEngine = new WAEngineCustom();
			} catch (FileNotFoundException e) {
				// Read failures also fall back to a direct engine rather than failing
				// construction.
				waEngine = new WAEngineCustom();
			} catch (IOException e) {
				waEngine = new WAEngineCustom();
			}
		}
		else
			waEngine = new WAEngineCustom();//no proxy requested
	}

	
}
