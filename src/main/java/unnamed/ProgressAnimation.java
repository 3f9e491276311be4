/*
 * Progress indicator that paints either a cycle of circle frames or a percentage bar. The style
 * constructor loads six frames and starts a thread on run. run then advances the frame or the
 * percentage every 100 ms and repaints until a static stop flag ends it. The stop flags and the
 * frame index are static, so they are shared by every instance and thread.
 */
package unnamed;

/**
 * Progress indicator. Mode 1 cycles through circle frames, any other mode draws a percentage bar.
 * A background thread advances the animation every 100 ms.
 */
public final class ProgressAnimation extends ScrollBar implements Runnable {

    /**
     * A value from 0 to 100 that sets the width of the filled bar.
     */
    private byte percent;
    // background image of the bar
    private Bitmap barBackground;
    // filled bar image
    private Bitmap barFill;
    // 1 = circle animation, otherwise bar
    private byte mode;
    /**
     * Shared by all instances; each style constructor resets it to 0.
     */
    private static int frameIndex = 0;
    private String[] frameNames = new String[] { "circle1.png", "circle2.png", "circle3.png", "circle4.png",
            "circle5.png", "circle6.png" };
    /**
     * Loading stops at the first failure, leaving that frame and every later one null; paint skips
     * null frames.
     */
    private Bitmap[] frames = new Bitmap[] { null, null, null, null, null, null };
    private byte percentStep = 0;

    private static boolean stopRequested;
    private static boolean stopWhenIdle;

    /**
     * The style argument is not read; this constructor always selects circle mode.
     */
    public ProgressAnimation(byte style) {
        mode = 1;
        this.getDecoration().setTransparency((byte) -1);

        try {

            for (int i = 0; i < frameNames.length; i++) {
                frames[i] = Bitmap.load("/" + frameNames[i]);

            }
        } catch (Exception e) {
        }
        frameIndex = 0;

        (new Thread(this)).start();
    }

    /**
     * Leaves mode 0, so the bar is drawn, and starts no thread; resume starts one.
     */
    public ProgressAnimation() {
        setFocusable(false);
    }

    public final String getDefaultStyleName() {
        return "Progress";
    }

    protected final Dimension getPreferredSize() {
        int width = 0;
        int height = 0;
        // Without a loaded first frame, the preferred size is 0 by 0.
        if (mode == 1) {
            if (frames[0] != null) {
                width = frames[0].getWidth();
                height = frames[0].getHeight();
            }
        } else {
            if (barFill != null) {

                // Width is capped to the screen: with a 176 screen, a 200-wide image gives 168,
                // while a 150-wide image gives 142.
                if (barFill.getWidth() > DeviceInfo.getInstance().getWidth()) {
                    width = DeviceInfo.getInstance().getWidth() - 8;
                } else {
                    width = barFill.getWidth() - 8;
                }
                height = barFill.getHeight();

            } else {

                // Without a fill image, the bar is screen width minus 8 wide and half a font line
                // tall.
                width = DeviceInfo.getInstance().getWidth() - 8;
                height = Font2.getDefaultFont().getHeight() / 2;

            }
        }

        return new Dimension(width, height);
    }

    public final void paint(Canvas2 g) {
        if (mode == 1) {

            if (frames[frameIndex] != null) {
                int w = getWidth();
                int h = getHeight();
                Bitmap image = frames[frameIndex];

                // Each frame is resized once, when its width differs, and the cached copy is
                // replaced.
                if (image.getWidth() != w) {
                    frames[frameIndex] = image.resize(w, h);
                }

                g.drawImage(frames[frameIndex], getX(), getY());

            }
            return;
        }

        // percent 35 on a 168-pixel bar gives (int) 58.8 = 58.
        int barW = (int) ((percent / 100F) * getWidth());

        if (barFill != null) {
            // Both images are resized together to the component size.
            if (barFill.getWidth() != getWidth()) {
                barFill = barFill.resize(getWidth(), getHeight());
                barBackground = barBackground.resize(getWidth(), getHeight());
            }
            g.drawImage(barBackground, getX(), getY());
            g.fillRect(getX(), getY(), barW, getHeight());
            g.drawImage(barFill, getX(), getY());
            return;
        }

        Decoration decoration = getDecoration();
        g.setColor(decoration.getFillColor());
        // The arc is half the height minus one: a height of 10 gives 4.
        int arc = (getHeight() / 2) - 1;
        // last two params are the arc width and height
        g.fillRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1, arc, arc);

        g.setColor(decoration.getBorderColor());
        g.drawRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1, arc, arc);

        // The fill uses the border colour, and the border is drawn again over it.
        g.fillRect(getX(), getY(), barW - 1, getHeight() - 1);

        g.setColor(decoration.getBorderColor());
        g.drawRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1, arc, arc);

    }

    /**
     * Each call starts another animation thread in addition to any already running.
     */
    public final boolean resume() {
        (new Thread(this)).start();
        return super.resume();
    }

    /**
     * Animation loop with 100 ms sleep; ends after requestStop, or after requestIdleStop once the
     * current screen is no longer a WaitScreen.
     */
    public final void run() {
        // Clearing both flags on entry means only a stop request made after the loop starts can
        // end it.
        stopWhenIdle = false;
        stopRequested = false;
        do {
            if (mode == 1) {

                frameIndex++;
                if (frameIndex >= frames.length) {
                    frameIndex = 0;
                }

            } else {

                // percent follows the step: 0, 5, ..., 95, then 100 resets to 1, giving 1, 6, ...,
                // 96, then 1 again.
                percent = percentStep;
                getDecoration().setTransparency((byte) 0);
                repaint();
                percentStep += 5;
                if (percentStep >= 100)
                    percentStep = 1;

            }
            repaint();
            try {
                // Six frames at 100 ms each make a 600 ms circle cycle.
                Thread.sleep(100);

            } catch (Exception e) {
            }
        } while (!stopRequested && (!stopWhenIdle || (DeviceInfo.getInstance().getCurrentScreen() instanceof WaitScreen)));
    }

    /**
     * Static, so it ends the loop of every running animation thread.
     */
    public static void requestStop() {
        stopRequested = true;
    }

    /**
     * The loop then ends only once the current screen is no longer a WaitScreen.
     */
    public static void requestIdleStop() {
        stopWhenIdle = true;
    }

}
