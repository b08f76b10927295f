/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the factory of
   the session with the stand-in trading host (the system bundle's sessionFactory names this class). */
package com.peltalor.api.japi;

import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;

public class JSessionFactory extends SessionFactory {

    private JSession session;

    public synchronized Session getSession() {
        if (session == null) {
            session = new JSession();
        }
        return session;
    }
}
