/*
 * Logs the user in to a web reports server on a background thread and opens the resulting session
 * in the desktop browser. run() normalises the URL, registers a custom https socket factory, and
 * posts the username and password to the login-check path. On a 302 response it takes the
 * JSESSIONID from Set-Cookie and passes a URL carrying that id to the Windows URL handler. Any
 * failure becomes a warning posted on the Swing event thread plus a log entry.
 */
package com.peltalor.generalgui.util;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;

import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.log4j.Logger;

public class LaunchReportsTask extends Thread {
    private Logger logger = Logger.getLogger(LaunchReportsTask.class);
    private String url;
    private String username;
    private String password;
    /**
     * rundll32 with url.dll's FileProtocolHandler opens the URL with the default Windows handler.
     */
    private static final String WIN_PATH = "rundll32";
	private static final String WIN_FLAG = "url.dll,FileProtocolHandler";

    public LaunchReportsTask(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }
    
    @Override
	public void run() {
	    try {
	        if (url != null && !url.equals("")) {
	            if (!url.endsWith("/")){
	                url += "/";
	            }
	            HttpClient client = new HttpClient();
	            
	            ProtocolSocketFactory customSSLSocketFact = new CustomSSLProtocolSocketFactory();
	            // Protocol.registerProtocol is static, so from here on this socket factory serves
	            // https on default port 443 for every HttpClient in the JVM.
	            Protocol.registerProtocol("https", new Protocol("https", customSSLSocketFact, 443));
	            PostMethod method = new PostMethod(url + "j_acegi_security_check");
	            method.addParameter("j_username", username);
	            method.addParameter("j_password", password);
	            
	            int statusCode = client.executeMethod(method);
	            // Only a 302 redirect with a Set-Cookie header counts as a successful login;
	            // anything else reaches the HttpException below.
	            if (statusCode == 302) {
		            
	            	Header cookieHeader = method.getResponseHeader("Set-Cookie");
		            if (cookieHeader != null) {
			            String setCookie = cookieHeader.getValue();
			            String sessionIdCookie = "JSESSIONID=";
			            // The session id runs from just after "JSESSIONID=" to the next ';'. For
			            // example, "JSESSIONID=ABC; Path=/" gives firstIndex 11, lastIndex 14 and
			            // the id "ABC".
			            int firstIndex = setCookie.indexOf(sessionIdCookie) + sessionIdCookie.length();
			            int lastIndex = setCookie.indexOf(";", firstIndex);
			            // the session cookie may be the last attribute, with no trailing ';'
			            if (lastIndex < 0) {
			                lastIndex = setCookie.length();
			            }
			            String sessionId = setCookie.substring(firstIndex, lastIndex);
		               
			            String browserURL = url + "j_acegi_security_check?sessionId="+sessionId;
			            launchBrowser(browserURL);
	            		return;
		            }
	            }
	            
	            throw new HttpException("Unable to connect to reports server. HTTP status code " + statusCode);
	        }
	        else
	        {
	        	// A missing or empty URL is reported to the user through the same path as a
	        	// connection error.
	        	throw new IllegalArgumentException("Please set the Web Reports URL in settings");
	        }
		} catch (IllegalArgumentException e) {
			String errMsg = e.getLocalizedMessage();
			displayError(errMsg);
			logger.error(errMsg, e);
		} catch (HttpException e) {
			String errMsg = e.getLocalizedMessage();
			displayError(errMsg);
			logger.error(errMsg, e);
		} catch (IOException e) {
			String errMsg = e.getLocalizedMessage();
			displayError(errMsg);
			logger.error(errMsg, e);
		}
	}

    private void launchBrowser(String url) {
    	String[] browserCommand = new String[] { WIN_PATH, WIN_FLAG, url };
        try {
        	// exec does not wait for the browser; the catch only covers a process that fails to
        	// start.
        	Runtime.getRuntime().exec(browserCommand);
        } catch (IOException e) {
        	String errMsg = "Unable to launch browser.";
        	displayError(errMsg);
        	logger.error(errMsg, e);
        }
    }
    
    private void displayError(final String errorMsg) {
        // The warning is posted on the event thread because run() executes on this background
        // thread.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                MessagePoster.warn(errorMsg, ProMarkMessageSubTypes.API, 0);
            }
        });
    }
}
