/* Stand-in for the maker's com.peltalor.util library (absent from this source): the dingo replay program: loads the logs of its players, merges their items by sequence and replays them (optionally in real time), with or without a window. */
package com.peltalor.util.dingo;

import com.peltalor.util.logging.LoggingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Configured as a bean (e.g. in a Spring context): the players, and optionally the load and save
 * directories and real-time replay. Without a load directory the "dingo.loadDirectory" system
 * property is used, else the log directory of this process (where a running client logs). When a save directory is set, each item
 * played is written again through its player.
 */
public class DingoApp {

    private static final Logger logger = Logger.getLogger(DingoApp.class);

    public static final String LOAD_DIRECTORY_PROPERTY = "dingo.loadDirectory";
    public static final String SAVE_DIRECTORY_PROPERTY = "dingo.saveDirectory";

    /** Longest wait between two items in real-time replay, in milliseconds. */
    public static final long MAX_REALTIME_WAIT = 60000L;

    private List<DingoPlayer> players = new ArrayList<DingoPlayer>();
    private File loadDirectory;
    private File saveDirectory;
    private boolean realtime;

    private final List<DingoPlayItem> items = new ArrayList<DingoPlayItem>();
    private boolean loaded;

    public List<DingoPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<DingoPlayer> players) {
        this.players = players == null ? new ArrayList<DingoPlayer>() : new ArrayList<DingoPlayer>(players);
    }

    /** A single player (for a context with one log). */
    public void setPlayer(DingoPlayer player) {
        players = new ArrayList<DingoPlayer>();
        players.add(player);
    }

    public File getLoadDirectory() {
        if (loadDirectory != null) {
            return loadDirectory;
        }
        String property = System.getProperty(LOAD_DIRECTORY_PROPERTY);
        if (property != null && property.trim().length() > 0) {
            return new File(property.trim());
        }
        return new File(LoggingUtils.getInstance().getLogDir());
    }

    public void setLoadDirectory(File directory) {
        this.loadDirectory = directory;
    }

    public File getSaveDirectory() {
        if (saveDirectory != null) {
            return saveDirectory;
        }
        String property = System.getProperty(SAVE_DIRECTORY_PROPERTY);
        return property != null && property.trim().length() > 0 ? new File(property.trim()) : null;
    }

    public void setSaveDirectory(File directory) {
        this.saveDirectory = directory;
    }

    public boolean isRealtime() {
        return realtime;
    }

    /** Replays with the pauses the log recorded between items. */
    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    /** Loads the items of every player's log in the load directory, merged in sequence order. */
    public synchronized List<DingoPlayItem> load() throws IOException {
        items.clear();
        File dir = getLoadDirectory();
        List<DingoPlayer> active = new ArrayList<DingoPlayer>();
        for (DingoPlayer p : players) {
            if (p.setLoadDirectory(dir)) {
                active.add(p);
            } else {
                logger.warn("No " + p.getDingoPlayerName() + " log in " + dir);
            }
        }
        DingoPlayItem[] next = new DingoPlayItem[active.size()];
        for (int i = 0; i < next.length; i++) {
            next[i] = nextItem(active.get(i));
        }
        while (true) {
            int best = -1;
            for (int i = 0; i < next.length; i++) {
                if (next[i] != null && (best < 0
                        || next[i].getHeader().getSequence() < next[best].getHeader().getSequence())) {
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            items.add(next[best]);
            next[best] = nextItem(active.get(best));
        }
        loaded = true;
        logger.info("Loaded " + items.size() + " items from " + dir);
        return new ArrayList<DingoPlayItem>(items);
    }

    /** The player's next item, skipping records it has no item for; null at the end. */
    private static DingoPlayItem nextItem(DingoPlayer player) throws IOException {
        while (player.hasMoreToLoad()) {
            DingoPlayItem item = player.getLogItem(Integer.MAX_VALUE);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public synchronized List<DingoPlayItem> getItems() {
        return new ArrayList<DingoPlayItem>(items);
    }

    /** Loads (if not yet done) and replays every enabled item; returns the number that failed. */
    public int playAll() throws IOException {
        List<DingoPlayItem> toPlay;
        synchronized (this) {
            if (!loaded) {
                load();
            }
            toPlay = new ArrayList<DingoPlayItem>(items);
        }
        prepareSave();
        int failed = 0;
        int played = 0;
        Date previous = null;
        for (DingoPlayItem item : toPlay) {
            if (!item.isEnabled()) {
                continue;
            }
            if (realtime && previous != null && item.getTimeStamp() != null) {
                pause(item.getTimeStamp().getTime() - previous.getTime());
            }
            previous = item.getTimeStamp();
            if (!playOnEventThread(item)) {
                failed++;
            }
            played++;
        }
        logger.info("Played " + played + " items, " + failed + " failed");
        return failed;
    }

    /** Replays one item (and saves it when there is a save directory); false when it failed. */
    public boolean play(DingoPlayItem item) {
        boolean ok;
        try {
            ok = item.play();
        } catch (RuntimeException e) {
            logger.error("Item " + textOf(item) + " failed", e);
            item.setFailureReason(e.toString());
            ok = false;
        }
        if (!ok) {
            logger.warn("Item failed: " + textOf(item) + (item.getFailureReason() == null ? "" : " (" + item.getFailureReason() + ")"));
        }
        if (getSaveDirectory() != null && item.getLogPlayer() != null) {
            try {
                item.getLogPlayer().save(item);
            } catch (IOException e) {
                logger.error("Cannot save item " + textOf(item), e);
            }
        }
        return ok;
    }

    /** How an item is shown: its record as it is logged (the type, then the log text), fields split by spaces. */
    static String textOf(DingoPlayItem item) {
        return item.getOriginalMessage().replace('\u0001', ' ').trim();
    }

    /** Items open windows and change Swing models: they are played on the event dispatch thread. */
    private boolean playOnEventThread(final DingoPlayItem item) {
        if (EventQueue.isDispatchThread()) {
            return play(item);
        }
        final boolean[] result = new boolean[1];
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    result[0] = play(item);
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (java.lang.reflect.InvocationTargetException e) {
            logger.error("Item " + textOf(item) + " failed", e.getCause());
            return false;
        }
        return result[0];
    }

    private void prepareSave() {
        File dir = getSaveDirectory();
        if (dir == null) {
            return;
        }
        dir.mkdirs();
        for (DingoPlayer p : players) {
            try {
                p.setSaveDirectory(dir);
            } catch (FileNotFoundException e) {
                logger.error("Cannot save " + p.getDingoPlayerName() + " items in " + dir, e);
            }
        }
    }

    private static void pause(long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(Math.min(millis, MAX_REALTIME_WAIT));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Opens the window: the items, a filter, the selected item's properties, and the replay buttons. */
    public void showGUI() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Window().setVisible(true);
            }
        });
    }

    /** The replay window. */
    private class Window extends JFrame {
        private static final long serialVersionUID = 1L;

        private final DefaultListModel listModel = new DefaultListModel();
        private final JList list = new JList(listModel);
        private final JTextField filterField = new JTextField(20);
        private final JTextField directoryField = new JTextField(30);
        private final JPanel properties = new JPanel(new GridBagLayout());
        private final JLabel status = new JLabel(" ");
        private final List<Runnable> applyActions = new ArrayList<Runnable>();

        Window() {
            super("Dingo");
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus) {
                    Component c = super.getListCellRendererComponent(l, textOf((DingoPlayItem) value), index, selected, focus);
                    c.setEnabled(((DingoPlayItem) value).isEnabled()); // a disabled item is greyed
                    return c;
                }
            });
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if (!e.getValueIsAdjusting()) {
                        showProperties((DingoPlayItem) list.getSelectedValue());
                    }
                }
            });
            directoryField.setText(getLoadDirectory().getAbsolutePath());

            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            top.add(new JLabel("Log directory"));
            top.add(directoryField);
            top.add(button("...", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser(directoryField.getText());
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (chooser.showOpenDialog(Window.this) == JFileChooser.APPROVE_OPTION) {
                        directoryField.setText(chooser.getSelectedFile().getAbsolutePath());
                    }
                }
            }));
            top.add(button("Load", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setLoadDirectory(new File(directoryField.getText()));
                    reload();
                }
            }));
            top.add(new JLabel("Filter"));
            top.add(filterField);
            filterField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showItems();
                }
            });

            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            buttons.add(button("Play selected", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    DingoPlayItem item = (DingoPlayItem) list.getSelectedValue();
                    if (item != null) {
                        boolean ok = play(item);
                        status.setText((ok ? "Played " : "Failed ") + textOf(item));
                        if (list.getSelectedIndex() < listModel.getSize() - 1) {
                            list.setSelectedIndex(list.getSelectedIndex() + 1);
                        }
                    }
                }
            }));
            buttons.add(button("Play all", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    playAllInBackground();
                }
            }));
            buttons.add(button("Enable/disable", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    DingoPlayItem item = (DingoPlayItem) list.getSelectedValue();
                    if (item != null) {
                        item.setEnabled(!item.isEnabled());
                        list.repaint();
                    }
                }
            }));
            // the status takes the rest of the row (cut short with "..."), it does not wrap out of sight
            JPanel south = new JPanel(new BorderLayout());
            south.add(buttons, BorderLayout.WEST);
            south.add(status, BorderLayout.CENTER);

            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), new JScrollPane(properties));
            split.setResizeWeight(0.5);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(top, BorderLayout.NORTH);
            getContentPane().add(split, BorderLayout.CENTER);
            getContentPane().add(south, BorderLayout.SOUTH);
            setSize(900, 600);
            reload();
        }

        private JButton button(String text, ActionListener l) {
            JButton b = new JButton(text);
            b.addActionListener(l);
            return b;
        }

        private void reload() {
            try {
                load();
                status.setText(getItems().size() + " items");
            } catch (IOException e) {
                logger.error("Cannot load the logs", e);
                status.setText("Cannot load: " + e.getMessage());
            }
            showItems();
        }

        private void showItems() {
            listModel.clear();
            Pattern pattern = null;
            String text = filterField.getText().trim();
            if (text.length() > 0) {
                try {
                    pattern = Pattern.compile(text);
                } catch (PatternSyntaxException e) {
                    pattern = Pattern.compile(Pattern.quote(text));
                }
            }
            DingoFilter filter = new DingoFilter("text", pattern);
            for (DingoPlayItem item : getItems()) {
                if (pattern == null || filter.accepts(item)) {
                    listModel.addElement(item);
                }
            }
        }

        private void playAllInBackground() {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        final int failed = playAll();
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                status.setText("Played all, " + failed + " failed");
                            }
                        });
                    } catch (IOException e) {
                        logger.error("Replay failed", e);
                    }
                }
            }, "Dingo replay");
            t.start();
        }

        /** One row per readable bean property of the item's object, editable where it can be set. */
        private void showProperties(final DingoPlayItem item) {
            properties.removeAll();
            applyActions.clear();
            if (item != null && item.getObject() != null) {
                final Object target = item.getObject();
                GridBagConstraints c = new GridBagConstraints();
                c.insets = new Insets(2, 4, 2, 4);
                c.anchor = GridBagConstraints.WEST;
                c.gridy = 0;
                try {
                    // a plain Object has no properties (and no superclass to stop the introspection at)
                    PropertyDescriptor[] descriptors = target.getClass() == Object.class ? new PropertyDescriptor[0]
                            : Introspector.getBeanInfo(target.getClass(), Object.class).getPropertyDescriptors();
                    for (int i = 0; i < descriptors.length; i++) {
                        if (addProperty(target, descriptors[i], c)) {
                            c.gridy++;
                        }
                    }
                } catch (IntrospectionException e) {
                    logger.warn("Cannot show the properties of " + target, e);
                }
                c.gridx = 1;
                properties.add(button("Apply", new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        for (Runnable r : applyActions) {
                            r.run();
                        }
                        item.reCreateMessage();
                        list.repaint();
                    }
                }), c);
            }
            properties.revalidate();
            properties.repaint();
        }

        private boolean addProperty(final Object target, final PropertyDescriptor pd, GridBagConstraints c) {
            Method read = pd.getReadMethod();
            if (read == null) {
                return false;
            }
            dingo annotation = read.getAnnotation(dingo.class);
            if (annotation != null && annotation.suppress()) {
                return false;
            }
            Object value;
            try {
                value = read.invoke(target);
            } catch (Exception e) {
                return false;
            }
            final JComponent editor = createEditor(annotation, value);
            c.gridx = 0;
            properties.add(new JLabel(pd.getDisplayName()), c);
            c.gridx = 1;
            properties.add(editor, c);
            final Method write = pd.getWriteMethod();
            if (write != null) {
                applyActions.add(new Runnable() {
                    public void run() {
                        try {
                            Object v = valueOf(editor, pd.getPropertyType());
                            if (v != null) {
                                write.invoke(target, v);
                            }
                        } catch (Exception e) {
                            logger.warn("Cannot set " + pd.getName() + ": " + e);
                        }
                    }
                });
            } else {
                editor.setEnabled(false);
            }
            return true;
        }

        private JComponent createEditor(dingo annotation, Object value) {
            if (annotation != null && annotation.displayClass() != Object.class
                    && JComponent.class.isAssignableFrom(annotation.displayClass())) {
                try {
                    JComponent component = (JComponent) annotation.displayClass().newInstance();
                    component.getClass().getMethod("setValue", Object.class).invoke(component, value);
                    return component;
                } catch (Exception e) {
                    logger.warn("Cannot use " + annotation.displayClass() + ": " + e);
                }
            }
            return new JTextField(value == null ? "" : String.valueOf(value), 20);
        }

        private Object valueOf(JComponent editor, Class type) throws Exception {
            if (!(editor instanceof JTextField) || editor instanceof DingoStringArrayComponent) {
                return editor.getClass().getMethod("getValue").invoke(editor);
            }
            String text = ((JTextField) editor).getText();
            if (type == String.class) {
                return text;
            } else if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text.trim());
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(text.trim());
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.valueOf(text.trim());
            } else if (type == double.class || type == Double.class) {
                return Double.valueOf(text.trim());
            }
            return null;
        }
    }
}
