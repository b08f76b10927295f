/*
 * Looks up the JNLP BasicService once at construction and keeps it, or null when unavailable, for
 * later calls. activateBaseURL and getCodebase both trim the codebase at the first "launch", and
 * activateBaseURL opens the result through activateURL.
 */
package com.peltalor.generalgui.ui.comp;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

/**
 * Opens URLs through the JNLP BasicService, when it is available.
 **/
public class JNLPActivator {

	private static Logger logger=Logger.getLogger(JNLPActivator.class);
	
	private static final String CODEBASE_URL_SPLIT_KEY = "launch";

	private BasicService basicService;

	public JNLPActivator() {
		try {
			basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
		} catch (UnavailableServiceException ex) {
			logger.warn(ex.getMessage());
			basicService = null;
		}
	}

	public boolean activateURL(URL url) {
		try {
			// Any failure, including a null service, is logged and reported as false.
			return basicService.showDocument(url);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			return false;
		}
	}

	public void activateBaseURL() {
		if (basicService != null) {
			URL url = basicService.getCodeBase();
			String s = url.toString();
			if (s.indexOf(CODEBASE_URL_SPLIT_KEY) > 0) {
				s = s.substring(0, s.indexOf(CODEBASE_URL_SPLIT_KEY));
			}
			try {
				url = new URL(s);
				activateURL(url);
			} catch (MalformedURLException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public String getCodebase() {
		// Yields null when there is no service or no codebase.
		if (basicService == null) return null;
		URL base = basicService.getCodeBase();
		String s = null;
		if (base != null) {
			s = base.toString();
			if (s.indexOf(CODEBASE_URL_SPLIT_KEY) > 0) {
				s = s.substring(0, s.indexOf(CODEBASE_URL_SPLIT_KEY));
			}
		}
		return s;
	}

}
