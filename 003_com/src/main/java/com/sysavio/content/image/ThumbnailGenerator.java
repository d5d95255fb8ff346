/*
 * Reads the source through ImageIO and draws it once, with bilinear interpolation, into a new
 * image of the reduced size, then writes that image. It raises IOException when no reader knows
 * the input or no writer exists for the format.
 */
package com.sysavio.content.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Scales an image to fit the preferred height and width, keeping its proportions (a smaller image
 * is not enlarged), and writes it in the thumbnail format (e.g. PNG) through ImageIO.
 */
public class ThumbnailGenerator implements IThumbnailGenerator {

    private final int preferredHeight;
    private final int preferredWidth;
    private final String format;

    public ThumbnailGenerator(int preferredHeight, int preferredWidth, String format) {
        this.preferredHeight = preferredHeight;
        this.preferredWidth = preferredWidth;
        this.format = format;
    }

    public void generateThumbnail(InputStream image, OutputStream thumbnail) throws IOException {
        BufferedImage source = ImageIO.read(image);
        if (source == null) {
            throw new IOException("Not an image ImageIO reads");
        }
        // The smaller ratio wins and 1.0 caps it: 800x600 into 200x200 gives min(0.25, 0.33) =
        // 0.25, so 200x150; 100x50 gives 2.0, capped to 1.0, so it stays 100x50.
        double scale = Math.min(1.0, Math.min((double) preferredWidth / source.getWidth(),
                (double) preferredHeight / source.getHeight()));
        // A floor of 1 keeps a very thin image, or a preferred size of 0, from rounding to 0
        // pixels, which BufferedImage rejects.
        int w = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(source.getHeight() * scale));
        // PNG and GIF, matched case-insensitively, get an alpha channel; every other format gets
        // plain RGB.
        BufferedImage scaled = new BufferedImage(w, h, "png".equalsIgnoreCase(format) || "gif".equalsIgnoreCase(format)
                ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, w, h, null);
        } finally {
            g.dispose();
        }
        if (!ImageIO.write(scaled, format, thumbnail)) {
            throw new IOException("No ImageIO writer for " + format);
        }
    }
}
