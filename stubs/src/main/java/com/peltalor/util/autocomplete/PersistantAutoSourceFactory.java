/* Stand-in for the maker's com.peltalor.util library (absent from this source): named suggestion sources (e.g. order references) kept in the preferences between sessions. */
package com.peltalor.util.autocomplete;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class PersistantAutoSourceFactory {

    /** Entries kept per source. */
    public static final int MAX_ENTRIES = 50;

    private static final String NODE = "autoComplete";
    private static final PersistantAutoSourceFactory INSTANCE = new PersistantAutoSourceFactory();

    private final Map<String, PersistantAutoSource> sources = new LinkedHashMap<String, PersistantAutoSource>();

    private PersistantAutoSourceFactory() {
    }

    public static PersistantAutoSourceFactory getInstance() {
        return INSTANCE;
    }

    /** The source of that name (made empty the first time). */
    public synchronized AutoSource getAutoSource(String name) {
        PersistantAutoSource source = sources.get(name);
        if (source == null) {
            source = new PersistantAutoSource();
            sources.put(name, source);
        }
        return source;
    }

    /** Stores every source's entries under the node's "autoComplete" child. */
    public synchronized void saveState(Preferences node) throws BackingStoreException {
        Preferences root = node.node(NODE);
        for (Map.Entry<String, PersistantAutoSource> e : sources.entrySet()) {
            Preferences p = root.node(e.getKey());
            p.clear();
            List<String> entries = e.getValue().getEntries();
            for (int i = 0; i < entries.size(); i++) {
                p.put(String.valueOf(i), entries.get(i));
            }
        }
    }

    /** Reads the sources stored by saveState (replacing the entries of sources already made). */
    public synchronized void loadState(Preferences node) throws BackingStoreException {
        if (!node.nodeExists(NODE)) {
            return;
        }
        Preferences root = node.node(NODE);
        String[] names = root.childrenNames();
        for (int i = 0; i < names.length; i++) {
            Preferences p = root.node(names[i]);
            List<String> entries = new ArrayList<String>();
            for (int j = 0; j < MAX_ENTRIES; j++) {
                String value = p.get(String.valueOf(j), null);
                if (value == null) {
                    break;
                }
                entries.add(value);
            }
            ((PersistantAutoSource) getAutoSource(names[i])).setEntries(entries);
        }
    }

    /** Most recently used entries first; at most MAX_ENTRIES. */
    private static class PersistantAutoSource implements AutoSource {
        private final LinkedList<String> entries = new LinkedList<String>();

        public synchronized List<String> getMatches(String prefix) {
            List<String> result = new ArrayList<String>();
            String p = prefix == null ? "" : prefix.toLowerCase(Locale.ENGLISH);
            for (String entry : entries) {
                if (entry.toLowerCase(Locale.ENGLISH).startsWith(p)) {
                    result.add(entry);
                }
            }
            return result;
        }

        public synchronized void add(String entry) {
            if (entry == null || entry.trim().length() == 0) {
                return;
            }
            entries.remove(entry);
            entries.addFirst(entry);
            while (entries.size() > MAX_ENTRIES) {
                entries.removeLast();
            }
        }

        public synchronized boolean contains(String entry) {
            return entries.contains(entry);
        }

        synchronized List<String> getEntries() {
            return new ArrayList<String>(entries);
        }

        synchronized void setEntries(List<String> list) {
            entries.clear();
            for (Iterator<String> it = list.iterator(); it.hasNext() && entries.size() < MAX_ENTRIES;) {
                String s = it.next();
                if (!entries.contains(s)) {
                    entries.add(s);
                }
            }
        }
    }
}
