package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  <p>Resource loading, loading-icon cache and
 *  device-scaled layout sizes. Holds a lock/wait
 *  counter pair plus a decoded digit font and its
 *  glyph metrics, used to draw text via a glyph
 *  strip.</p>
 */
public class ImageLoader {

    // ─── Loading-icon + font caches ────────────────────

    /** Loading icon (loaded on first request). */
    private static Bitmap loadingIcon;

    /** Font loaded flag. */
    private static boolean fontLoaded;

    /** Decoded font (digit strip). */
    private static Image fontImage;

    /** Char width. */
    private static int charWidth;

    /** Char height. */
    private static int charHeight;

    /** Wait counter. */
    int waitCount;

    /** Lock counter. */
    int lockCount;

    // ─── Public layout API ─────────────────────────────

    /**
     *  <p>Picks default dims by {@code mode}:
     *  mode 0 = (55, 40); mode 1 = tiered by screen
     *  width / height buckets; default = (75, 55).</p>
     *
     *  @param mode  selection mode (0,1)
     *  @return default-size Dimension (w × h)
     */
    public static Dimension getLayoutSize(byte mode) {
        int w = 75;
        int h = 55;
        int screenW = DeviceInfo.getInstance().getScreenWidth();
        int screenH = DeviceInfo.getInstance().getScreenHeight();

        switch (mode) {
            case 0:
                w = 55;
                h = 40;
                break;
            case 1:
                // Every size lands in a band, because each last test is the complement of the one
                // before it. For example, 240×320 gives (100, 80) and 176×220 gives (75, 55).
                if (screenW < 176) w = 55;
                else if (screenW < 240) w = 75;
                else if (screenW < 320) w = 100;
                else if (screenW >= 320) w = 125;

                // Height bands are uneven: 208 to 220 inclusive give 55, and 221 to 319 give 65.
                if (screenH < 208) h = 40;
                else if (screenH <= 220) h = 55;
                else if (screenH < 320) h = 65;
                else if (screenH >= 320) h = 80;
                break;
            // These match the initial values, so any mode other than 0 or 1 yields 75 × 55.
            default:
                w = 75;
                h = 55;
                break;
        }
        return new Dimension(w, h);
    }

    // ─── Public resource loading ───────────────────────

    /**
     *  <p>Protocol-based resource open. {@code rms://} /
     *  {@code res://} → {@link #openRmsResource};
     *  {@code http://} → {@link #openHttpResource}.
     *  Anything else returns null.</p>
     *
     *  @param path URI / file path
     *  @return loaded Bitmap, or null
     */
    public static Bitmap openResource(String path) {
        if (path == null) {
            return null;
        } else if (path.startsWith("rms://")
                || path.startsWith("res://")) {
            return openRmsResource(
                    path.substring(5));
        } else if (path.startsWith("http://")) {
            return openHttpResource(path);
        } else {
            return null;
        }
    }

    /**
     *  <p>Loads a Bitmap from the given resource path.</p>
     *
     *  @param path resource path
     *  @return Bitmap, or null on failure.
     */
    public static Bitmap openRmsResource(String path) {
        try {
            return Bitmap.loadResource(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     *  <p>Loading-icon getter. Lazy-load
     *  {@code /loading.png} on first call.</p>
     *
     *  @return cached loading Bitmap (may be null).
     */
    public static Bitmap getLoadingIcon() {
        if (loadingIcon == null) {
            try {
                // A failed load leaves the field null, so the next call tries again.
                loadingIcon = Bitmap.loadResource("/loading.png");
            } catch (Exception e) {}
        }
        return loadingIcon;
    }

    /**
     *  <p>Cached HTTP image lookup. On a cache miss the
     *  loading icon is returned. Otherwise the cached
     *  entry is opened and decoded; on failure the
     *  loading icon is returned. The cache is closed
     *  afterwards.</p>
     *
     *  @param url HTTP URL
     *  @return decoded Bitmap, or loading icon
     */
    public static Bitmap openHttpResource(String url) {
        Utils utils =
                (Utils) ServiceRegistry.getInstance()
                        .lookup("UtilsIntf.class.getName()");
        Storage cache = utils.openCache();

        if (!cache.exists("rms://" + url)) {
            try {
                return getLoadingIcon();
            } catch (Exception ignored) {}
        }

        try {
            cache.openFile(
                    "rms://" + url, true);
            return Bitmap.decode(
                    cache.openInput());
        } catch (Exception e) {
            try {
                return getLoadingIcon();
            } catch (Exception ignored) {}
        } finally {
            cache.close();
        }

        return null;
    }

    /**
     *  <p>Render a string of digits + ':' as a glyph-
     *  strip image. Lazy-load the font on first call;
     *  for each char in text, blit the matching frame
     *  from the font strip. Falls back to a plain text
     *  image if the font or the digit parse fails.
     *  Returns null on empty text.</p>
     *
     *  @param text digit string
     *  @return composite Image, or null
     */
    public static Image createTextImage(String text) {
        if (text == null || text.length() <= 0) {
            return null;
        }
        if (!fontLoaded) {
            try {
                ImageLoader.fontImage =
                        Image.createImage("/jig_n.fnt");
                // The strip holds 11 equal frames: digits 0 to 9, then ':' at 10. These match the
                // frame numbers from parseDigitRow. A 110-pixel strip gives 10-pixel glyphs.
                ImageLoader.charWidth =
                        ImageLoader.fontImage.getWidth() / 11;
                ImageLoader.charHeight =
                        ImageLoader.fontImage.getHeight();
                ImageLoader.fontLoaded = true;
            } catch (Exception ignored) {
                // Failure is not remembered, so every later call retries the load.
                ImageLoader.fontLoaded = false;
            }
        }

        if (!ImageLoader.fontLoaded) {
            return createPlainTextImage(text);
        }

        int[] frames = parseDigitRow(text);
        if (frames != null && frames.length > 0) {
            // Each character gets one glyph cell. "12:34" gives frames [1, 2, 10, 3, 4] and, with
            // 10-pixel glyphs, a 50-pixel-wide image.
            Image textImage =
                    Image.createImage(frames.length * ImageLoader.charWidth,
                            ImageLoader.charHeight);
            Graphics g = textImage.getGraphics();
            int i = 0;
            while (true) {
                if (i >= frames.length) break;
                try {
                    Image ch =
                            Image.createImage(ImageLoader.fontImage, frames[i] * ImageLoader.charWidth, 0,
                                    ImageLoader.charWidth, ImageLoader.charHeight, 0);
                    // Anchor 20 is TOP | LEFT. A glyph that fails is logged and its cell left
                    // blank, while the rest are still drawn.
                    g.drawImage(ch, i * ImageLoader.charWidth, 0,
                            20);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                i++;
            }
            return textImage;
        }
        return createPlainTextImage(text);
    }

    // ─── Internal helpers ──────────────────────────────

    /**
     *  <p>Render via the default font. Used when the
     *  glyph-strip font is unavailable.</p>
     *
     *  @param text  text to render
     *  @return built Image
     */
    public static Image createPlainTextImage(String text) {
        int fontHeight = Font2.getDefault().getHeight();
        int textW = Font2.getDefault().stringWidth(text);
        // This leaves one pixel of margin on each side, matching the (1, 1) draw origin.
        Image textImage =
                Image.createImage(textW + 2, fontHeight + 2);
        Graphics g = textImage.getGraphics();
        g.drawString(text, 1, 1, 20);
        return textImage;
    }

    /**
     *  <p>Convert HH:MM into a per-glyph frame array
     *  (digits 0–9 + 10=':'). Returns null on parse
     *  error or if no ':' is present.</p>
     *
     *  @param text digit string with ':'
     *  @return int[] frames, or null
     */
    public static int[] parseDigitRow(String text) {
        try {
            // Without ':', indexOf gives -1, substring throws and null is returned. A second ':'
            // makes parseInt fail the same way.
            int colonPos = text.indexOf(":");
            String first = text.substring(0, colonPos);
            String second = text.substring(colonPos + 1);
            int combined =
                    Integer.parseInt(first + second);
            int[] codepoints = new int[text.length()];

            // Digits are peeled from the right, so leading zeros come back as 0 once combined runs
            // out. "09:05" gives combined 905 and frames [0, 9, 10, 0, 5].
            int i = codepoints.length - 1;
            while (i >= 0) {
                if (i == colonPos) {
                    codepoints[i] = 10;
                } else {
                    codepoints[i] = combined % 10;
                    combined /= 10;
                }
                i--;
            }
            return codepoints;
        } catch (Exception e) {
            return null;
        }
    }
}
