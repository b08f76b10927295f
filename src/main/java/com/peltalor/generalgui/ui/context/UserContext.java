package com.peltalor.generalgui.ui.context;

/**
 * A <code>UserContext</code> holds the PADS user name and the logout order action.
 */
public class UserContext {

    private String userName;
    private int logoutOrderAction;

    /**
     * Both values are set only here, and the class has no setters.
     */
    public UserContext(String userName, int logoutOrderAction) {
        this.userName = userName;
        this.logoutOrderAction = logoutOrderAction;
    }

    public String getUserName() {
        return userName;
    }

    public int getLogoutOrderAction() {
        return logoutOrderAction;
    }
}
