/*
 * Closing the splash window marks it ready and then hides it, without disposing it.
 */
package com.cyvilin.minerva;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {

    public void windowClosing(WindowEvent e) {
        viewer.markReady();
        viewer.setVisible(false);
    }

    public WindowCloseAdapter(LicenseSplash viewer) {
        this.viewer = viewer;
    }

    private LicenseSplash viewer;
}
