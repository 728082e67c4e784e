/*
 * Shows a loading screen while a background check decides whether HttpFetcher should use its
 * proxy. The constructor loads two images, splits one into top and bottom halves, and starts two
 * threads on run. The first thread requests a fixed page and sets HttpFetcher.useProxy from the
 * response. The second thread animates the message, the dots and the image half for about eight
 * seconds. It then drops the images and shows a new Screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class SplashCanvas extends Canvas implements Runnable, PublicKeys {
    private Image topImage;
    private Image bottomImage;
    private Image logoImage = null;
    private boolean running = true;
    /**
     * Counter that hands each starting thread its role; it is only advanced under the object's
     * lock.
     */
    private int phase = 0;
    /**
     * Zero draws the top half of st.png and one draws the bottom half.
     */
    private int flipped = 0;
    private String[] loadingMessages = new String[]{"正在加载", "初始化程序", "正在进入书库"};
    private int messageIndex = 0;
    private Font messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String dots = ".";

    static {
        CalraRel.classLoaded("h");
    }
    
    public SplashCanvas() {
        setFullScreenMode(true);
        try {
            Image i = CalraRel.createImage("/st.png", "h");
            // Each half is i.getHeight() / 2 tall, so with an odd height the last pixel row is
            // dropped.
            topImage = Image.createImage(i, 0, 0, i.getWidth(), i.getHeight() / 2, Sprite.TRANS_NONE);
            bottomImage = Image.createImage(i, 0, i.getHeight() / 2, i.getWidth(), i.getHeight() / 2, Sprite.TRANS_NONE);
            logoImage = CalraRel.createImage("/st2.png", "h");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Both threads run the same run(); the first to take phase makes the network check.
        phase = 0;
        new Thread(this).start();
        new Thread(this).start();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (flipped == 0) {
            g.drawImage(topImage, getWidth() / 2, getHeight() / 2 - logoImage.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.drawImage(bottomImage, getWidth() / 2, getHeight() / 2 - logoImage.getHeight(), Graphics.VCENTER | Graphics.HCENTER);
        }
        // Places the logo's top edge relative to the canvas and image heights, so the logo sits
        // below the centered image half.
        g.drawImage(logoImage, getWidth() / 2, (getHeight() + topImage.getHeight() - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        g.setFont(messageFont);
        g.setColor(0x0984FF);
        g.drawString(new StringBuffer().append(loadingMessages[messageIndex]).append(dots).toString(), getWidth() / 2, getHeight() - 50, Graphics.TOP | Graphics.HCENTER);
    }

    public final void run() {
        int branch;
        synchronized (this) {
            // The lock gives the two threads different values, 0 and 1, so only one runs the
            // network check.
            branch = phase++;
        }
        if (branch == 0) {
            // Connectivity check: anything other than a 200 answer turns on HttpFetcher.useProxy.
            try {
                HttpConnection hc = (HttpConnection) Connector.open("http://wap.novel-site.example/Wap/Index.aspx");
                int code = hc.getResponseCode();
                if (code == 200) {
                    HttpFetcher.useProxy = false;
                } else {
                    HttpFetcher.useProxy = true;
                }
                hc.close();
            } catch (IOException e) {
                e.printStackTrace();
                HttpFetcher.useProxy = true;
                repaint();
            }
            return;
        }
        // Each tick is 200 ms. Ticks 1 to 19 show message 1 and ticks 20 to 39 show message 2.
        // Tick 40 leaves the loop, so the animation runs about 8 seconds.
        int n = 0;
        while (running) {
            n++;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (n < 20) {
                messageIndex = 1;
            } else if (n >= 20 && n < 40) {
                messageIndex = 2;
            } else break;
            // From tick 21 on, the bottom half of the image is drawn.
            if (n > 20) flipped = 1;
            repaint();
            // Every third tick the dots grow one step, from "." to ".." to "...", then "..."
            // resets to "", giving a repeating cycle.
            if (n % 3 == 0) {
                if (dots.length() > 2) {
                    dots = "";
                } else {
                    dots += ".";
                }
            }
        }
        // Images are released before the next screen is created, so their memory can be reclaimed
        // first.
        running = false;
        topImage = null;
        bottomImage = null;
        logoImage = null;
        System.gc();
        Main.display.setCurrent(new Screen());
    }

    
    public static void staticClinitSuperClone() {CalraRel.classLoaded("h");
    }

    /**
     * Key events are passed to CalraRel along with this canvas.
     */
    public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
    }

    public void __keyPressed(int k) {}

    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int k) {}

    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int k) {}

    public static void staticSuperCleaningRoutine() {}
}
