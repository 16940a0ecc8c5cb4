package com.webgame.wrapper.x.core.data;

import java.util.List;

/**
 * The key-map settings, as Gson reads them from keymap.json.
 */
public final class WebKeyMapEntity {
    /**
     * Gson fills these fields by name from keymap.json. A missing boolean stays false, and a
     * missing list is null, not empty.
     */
    private boolean showCtrlPanel;
    private boolean showRockerPanel;
    private boolean showRightClickPanel;
    private List<WebPanelKeyEntity> rockerPanel;
    private List<WebPanelKeyEntity> ctrlPanel;

    public boolean getShowCtrlPanel() {
        return this.showCtrlPanel;
    }

    public boolean getShowRockerPanel() {
        return this.showRockerPanel;
    }

    public boolean getShowRightClickPanel() {
        return this.showRightClickPanel;
    }

    public List<WebPanelKeyEntity> getRockerPanel() {
        return this.rockerPanel;
    }

    public List<WebPanelKeyEntity> getCtrlPanel() {
        return this.ctrlPanel;
    }

    /** One control of a panel: its name, label and the keys it sends. */
    public static final class WebPanelKeyEntity {
        private String name;
        private String label;
        private List<WebKeyEntity> keys;

        public String getName() {
            return this.name;
        }

        public String getLabel() {
            return this.label;
        }

        public List<WebKeyEntity> getKeys() {
            return this.keys;
        }
    }

    /** One key, as an Android KeyEvent key code. */
    public static final class WebKeyEntity {
        /**
         * Passed unchanged into new KeyEvent(action, keyCode). In the shipped keymap.json the
         * rocker's first arrow carries 19.
         */
        private int keyCode;

        public int getKeyCode() {
            return this.keyCode;
        }
    }
}
