/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the parameters of a login, filled in by the login screen. */
package com.peltalor.api;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StartupParams {

    /** The application kind (Config.getApplication()). */
    public String type;
    public String userName;
    public String password;
    /** A new password to set with the login, or null/empty to keep the password. */
    public String newPassword;
    public String oneTimePassword;
    /** The trading servers, "socket://host:port" or "host:port"; the first that connects is used. */
    public List<String> servers = new ArrayList<String>();
    public List<String> reportServers = new ArrayList<String>();
    public boolean useSecureConnection;
    public boolean usePddSecureConnection;
    public boolean useKeepAlives;
    /** Seconds between keep-alives, and seconds without an answer before the link is taken as lost. */
    public int handshakeInterval;
    public int handshakeTimeout;
    public int pddHandshakeInterval;
    public int pddHandshakeTimeout;
    /** What to do when the link is lost (the login screen's logout action). */
    public int disconnectMode;
    public String applicationID;
    public String applicationVersion;
    public String loginCerts;
    public String loginClientAuth;
    public boolean reportsRequested;
    /** Where the session writes the lines it exchanges with the host, or null. */
    public OutputStream stasLog;
    public OutputStream priceLog;
    public Apim apim;
    public String senderLocationID;
    public String continiousTrading;
    public String optionRange;
}
