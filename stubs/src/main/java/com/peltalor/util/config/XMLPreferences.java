/* Stand-in for the maker's com.peltalor.util library (absent from this source): a preferences tree kept in memory and stored as one preferences XML file. */
package com.peltalor.util.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLPreferences extends AbstractPreferences {

    private static final Logger logger = Logger.getLogger(XMLPreferences.class);

    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, XMLPreferences> children = new LinkedHashMap<String, XMLPreferences>();

    /** The store of a root node; null for nodes below it and for a tree only held in memory. */
    private final File file;

    /** The name after setNodeName; null keeps the name the node was made with. */
    private String nodeName;

    private boolean dirty;

    /** A root node stored in the file (read now if it exists); a null file keeps it in memory only. */
    public XMLPreferences(File file) {
        super(null, "");
        this.file = file;
        if (file != null && file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    parse(in, this);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("Cannot read preferences file " + file, e);
            }
        }
        dirty = false;
    }

    protected XMLPreferences(XMLPreferences parent, String name) {
        super(parent, name);
        this.file = null;
        newNode = true;
    }

    /** Reads an exported preferences document into a new tree held in memory. */
    public static XMLPreferences read(InputStream in) throws IOException {
        XMLPreferences root = new XMLPreferences((File) null);
        parse(in, root);
        return root;
    }

    /** Gives this node another name (the name it is stored and exported under). */
    public void setNodeName(String name) {
        XMLPreferences parent = (XMLPreferences) parent();
        synchronized (lock) {
            String old = name();
            nodeName = name;
            if (parent != null) {
                synchronized (parent.lock) {
                    parent.children.remove(old);
                    parent.children.put(name, this);
                }
            }
            markDirty();
        }
    }

    public String name() {
        return nodeName != null ? nodeName : super.name();
    }

    public String absolutePath() {
        Preferences parent = parent();
        if (parent == null) {
            return "/";
        }
        String parentPath = parent.absolutePath();
        return parentPath.equals("/") ? "/" + name() : parentPath + "/" + name();
    }

    public String toString() {
        return "XML Preference Node: " + absolutePath();
    }

    /** Copies every value and child node of the other tree into this node. */
    public void copyNode(XMLPreferences other) throws BackingStoreException {
        copy(other, this);
    }

    /** Copies the values and, recursively, the child nodes of one node into another. */
    public static void copy(Preferences from, Preferences to) throws BackingStoreException {
        String[] keys = from.keys();
        for (int i = 0; i < keys.length; i++) {
            String value = from.get(keys[i], null);
            if (value != null) {
                to.put(keys[i], value);
            }
        }
        String[] names = from.childrenNames();
        for (int i = 0; i < names.length; i++) {
            copy(from.node(names[i]), to.node(names[i]));
        }
    }

    /**
     * In a tree read from an exported file: the node named after the given user if there is one,
     * otherwise the deepest node of the chain of single children from the root (the node that
     * was exported).
     */
    public XMLPreferences findExportedNode(String userName) {
        XMLPreferences named = findNamed(this, userName);
        if (named != null) {
            return named;
        }
        XMLPreferences node = this;
        while (node.values.isEmpty() && node.children.size() == 1) {
            node = node.children.values().iterator().next();
        }
        return node;
    }

    private static XMLPreferences findNamed(XMLPreferences node, String name) {
        if (name == null) {
            return null;
        }
        for (XMLPreferences child : node.children.values()) {
            if (name.equals(child.name())) {
                return child;
            }
            XMLPreferences found = findNamed(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void putSpi(String key, String value) {
        values.put(key, value);
        markDirty();
    }

    protected String getSpi(String key) {
        return values.get(key);
    }

    protected void removeSpi(String key) {
        if (values.remove(key) != null) {
            markDirty();
        }
    }

    protected void removeNodeSpi() throws BackingStoreException {
        XMLPreferences parent = (XMLPreferences) parent();
        if (parent != null) {
            synchronized (parent.lock) {
                parent.children.remove(name());
            }
            parent.markDirty();
        }
    }

    protected String[] keysSpi() throws BackingStoreException {
        return values.keySet().toArray(new String[values.size()]);
    }

    protected String[] childrenNamesSpi() throws BackingStoreException {
        return children.keySet().toArray(new String[children.size()]);
    }

    protected AbstractPreferences childSpi(String name) {
        XMLPreferences child = children.get(name);
        if (child == null) {
            child = new XMLPreferences(this, name);
            children.put(name, child);
            markDirty();
        }
        return child;
    }

    protected void syncSpi() throws BackingStoreException {
        flushSpi();
    }

    /** Writes the whole tree to the root's file when anything changed. */
    protected void flushSpi() throws BackingStoreException {
        XMLPreferences root = getRoot();
        if (root.file == null || !root.dirty) {
            return;
        }
        synchronized (root) {
            try {
                File dir = root.file.getAbsoluteFile().getParentFile();
                if (dir != null && !dir.isDirectory()) {
                    dir.mkdirs();
                }
                OutputStream out = new FileOutputStream(root.file);
                try {
                    root.exportSubtree(out);
                } finally {
                    out.close();
                }
                root.dirty = false;
            } catch (IOException e) {
                throw new BackingStoreException(e);
            }
        }
    }

    private XMLPreferences getRoot() {
        XMLPreferences node = this;
        while (node.parent() != null) {
            node = (XMLPreferences) node.parent();
        }
        return node;
    }

    private void markDirty() {
        getRoot().dirty = true;
    }

    /** Reads an exported preferences document (the java.util.prefs XML form) into the node. */
    private static void parse(InputStream in, XMLPreferences target) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            factory.setIgnoringComments(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // never fetch the DTD named in the document
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new ByteArrayInputStream(new byte[0]));
                }
            });
            Document doc = builder.parse(in);
            NodeList roots = doc.getDocumentElement().getElementsByTagName("root");
            if (roots.getLength() > 0) {
                readNode((Element) roots.item(0), target);
            }
        } catch (ParserConfigurationException e) {
            throw new IOException(e.toString());
        } catch (SAXException e) {
            throw new IOException("Not a preferences document: " + e.getMessage());
        }
    }

    private static void readNode(Element element, XMLPreferences node) {
        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            if ("map".equals(e.getTagName())) {
                NodeList entries = e.getElementsByTagName("entry");
                for (int j = 0; j < entries.getLength(); j++) {
                    Element entry = (Element) entries.item(j);
                    node.put(entry.getAttribute("key"), entry.getAttribute("value"));
                }
            } else if ("node".equals(e.getTagName())) {
                readNode(e, (XMLPreferences) node.node(e.getAttribute("name")));
            }
        }
    }
}
