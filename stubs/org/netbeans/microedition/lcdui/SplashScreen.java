// Stand-in for NetBeans' MIDP SplashScreen component, which no registry serves: only what Scheduling uses.
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Shows its title and text. Once its timeout has passed after it is shown, or on a key press,
 * it hands DISMISS_COMMAND to its listener.
 */
public class SplashScreen extends Canvas {

    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private final Display display;
    private CommandListener listener;
    private String text;
    private int timeout;
    private Timer timer;

    public SplashScreen(Display display) {
        this.display = display;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        int y = getHeight() / 3;
        if (getTitle() != null) g.drawString(getTitle(), getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
        if (text != null) g.drawString(text, getWidth() / 2, y + 2 * g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    protected void showNotify() {
        if (timeout <= 0) return;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                dismiss();
            }
        }, timeout);
    }

    protected void hideNotify() {
        if (timer != null) timer.cancel();
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    private void dismiss() {
        display.callSerially(new Runnable() {
            public void run() {
                if (listener != null && isShown()) listener.commandAction(DISMISS_COMMAND, SplashScreen.this);
            }
        });
    }
}
