package com.peltalor.generalgui.ui.settings;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public final class GUISystemSettings {

    private static final String PRODUCT_VERSION_IDENTIFIER = "1.0"; //NON-NLS

    private static final String SOUND_MAP_KEY = "soundMap"; //NON-NLS
    private static final String DEFAULT_SOUND_MAP = ""; //NON-NLS

    // grid definitions key
    private static final String GRID_DEFINITIONS_KEY = "grids"; //NON-NLS

    private GUISettings settings;
    private HashMap soundMap;

    /**
     * Constructor.
     * Package-private because only instantiated from GUISettings.
     */
    GUISystemSettings(GUISettings settings) {
        this.settings = settings;
    }

    /** Returns the product version for GUI.
     * @return  a string containing the version identifier
     */
    public String getProductVersion() {
        return PRODUCT_VERSION_IDENTIFIER;
    }

    private static final ResourceBundle resourceBundle;

    static {
        resourceBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");
    }

    public HashMap getSoundMap() {
        if (soundMap == null) {
            soundMap = new HashMap();

            String map = resourceBundle.getString("com.peltalor.generalgui.system.settings.soundMap");
            StringTokenizer st = new StringTokenizer(map, ",");  //NON-NLS
            while(st.hasMoreTokens()) {
                String token = st.nextToken();
                int index = token.indexOf(':');
                if((index > 0) && (index != (token.length() - 1))) {
                    String type = token.substring(0 , index);
                    String value = token.substring(index + 1);

                    try {
                        soundMap.put(type, Integer.decode(value));
                    } catch(NumberFormatException nfe) {
                        // ignore malformed entries
                    }
                }
            }
        }
        return soundMap;
    }

    /**
     *
     * @param gridName  the name of the grid
     * @return  a string defining the specified grid.
     */
    public String getGridDefinition(String gridName) {
        return settings.getSystem(GRID_DEFINITIONS_KEY, gridName, null);
    }

}
