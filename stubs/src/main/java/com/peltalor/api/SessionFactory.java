/* Stand-in for the maker's com.peltalor.api client library (absent from this source): creates the session of the program. The factory class is named by the system property
   com.peltalor.api.SessionFactory (Main sets it from the system bundle's key sessionFactory). */
package com.peltalor.api;

public abstract class SessionFactory {

    public static final String PROPERTY = "com.peltalor.api.SessionFactory";

    private static SessionFactory factory;

    /** The factory named by the system property; the japi factory when none is named. */
    public static synchronized SessionFactory getSessionFactory() {
        if (factory == null) {
            String name = System.getProperty(PROPERTY, "com.peltalor.api.japi.JSessionFactory");
            try {
                factory = (SessionFactory) Class.forName(name.trim()).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the session factory " + name, e);
            }
        }
        return factory;
    }

    /** The session; the same one for every call. */
    public abstract Session getSession();
}
