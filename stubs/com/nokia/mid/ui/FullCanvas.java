/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: a full-screen
 * MIDP 2.0 Canvas, so the whole 176x208 screen is drawn and the soft keys reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Only switches on full-screen mode; Nokia's FullCanvas also declares soft-key codes such as
 * KEY_SOFTKEY1, which this stub lacks.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
