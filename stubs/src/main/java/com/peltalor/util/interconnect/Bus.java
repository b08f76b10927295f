/* Stand-in for the maker's com.peltalor.util library (absent from this source): a publish/subscribe bus, keyed by any object or by type. */
package com.peltalor.util.interconnect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Listeners are called on the posting thread, in the order they were added; a listener may
 * remove itself (or others) while being called.
 */
public final class Bus {

    private static final Logger logger = Logger.getLogger(Bus.class);

    /** Receives what is posted under the key it listens to. */
    public interface Listener {
        void grab(Object key, Object value);
    }

    private static final Accessor ACCESSOR = new Accessor();
    private static final TypedAccessor TYPED_ACCESSOR = new TypedAccessor();

    private Bus() {
    }

    /** The bus keyed by any object (usually a String). */
    public static Accessor getAccessor() {
        return ACCESSOR;
    }

    /** The bus keyed by classes: a value reaches the listeners of its class and supertypes. */
    public static TypedAccessor getTypedAccessor() {
        return TYPED_ACCESSOR;
    }

    /** Listeners by key. */
    private static class Registry {
        private final Map<Object, List<Listener>> listeners = new LinkedHashMap<Object, List<Listener>>();

        synchronized void add(Object key, Listener listener) {
            List<Listener> list = listeners.get(key);
            if (list == null) {
                list = new CopyOnWriteArrayList<Listener>();
                listeners.put(key, list);
            }
            list.add(listener);
        }

        synchronized void remove(Listener listener) {
            Iterator<List<Listener>> it = listeners.values().iterator();
            while (it.hasNext()) {
                List<Listener> list = it.next();
                list.remove(listener);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }

        synchronized List<Listener> get(Object key) {
            List<Listener> list = listeners.get(key);
            return list == null ? new ArrayList<Listener>() : new ArrayList<Listener>(list);
        }

        void deliver(Object key, Object value) {
            for (Listener l : get(key)) {
                try {
                    l.grab(key, value);
                } catch (RuntimeException e) {
                    logger.error("Bus listener failed for " + key, e);
                }
            }
        }
    }

    /** The bus keyed by objects. */
    public static final class Accessor {
        private final Registry registry = new Registry();

        private Accessor() {
        }

        public void addListener(Object key, Listener listener) {
            registry.add(key, listener);
        }

        /** Removes the listener from every key. */
        public void removeListener(Listener listener) {
            registry.remove(listener);
        }

        public void post(Object key) {
            post(key, null);
        }

        public void post(Object key, Object value) {
            registry.deliver(key, value);
        }
    }

    /** The bus keyed by classes. */
    public static final class TypedAccessor {
        private final Registry registry = new Registry();

        private TypedAccessor() {
        }

        public void addListener(Class type, Listener listener) {
            registry.add(type, listener);
        }

        /** Removes the listener from every type. */
        public void removeListener(Listener listener) {
            registry.remove(listener);
        }

        /** Posts the value to the listeners of its class, superclasses and interfaces. */
        public void post(Object value) {
            if (value != null) {
                post(value.getClass(), value);
            }
        }

        /** Posts the value to the listeners of the type, its superclasses and interfaces. */
        public void post(Class type, Object value) {
            for (Class c : typesOf(type)) {
                registry.deliver(c, value);
            }
        }

        private static Set<Class> typesOf(Class type) {
            Set<Class> types = new LinkedHashSet<Class>();
            List<Class> todo = new ArrayList<Class>();
            todo.add(type);
            while (!todo.isEmpty()) {
                Class c = todo.remove(0);
                if (c == null || !types.add(c)) {
                    continue;
                }
                todo.add(c.getSuperclass());
                Class[] interfaces = c.getInterfaces();
                for (int i = 0; i < interfaces.length; i++) {
                    todo.add(interfaces[i]);
                }
            }
            return types;
        }
    }
}
