// Stand-in backend for the PaperCloud app's server (the real one can't be had here), written from the app's
// callers: the images it serves. No page renderer is rebuilt: pages are plain white PNGs of the page's
// proportions, and a seal without an image in the data file gets a drawn red ring.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

final class Images {
    private Images() {
    }

    /** A white page pixelWidth wide, with the height that keeps pageWidth : pageHeight. */
    static byte[] whitePage(double pageWidth, double pageHeight, int pixelWidth) {
        int pixelHeight = (int) Math.round(pixelWidth * pageHeight / pageWidth);
        BufferedImage image = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, pixelWidth, pixelHeight);
        g.dispose();
        return png(image);
    }

    /** A round red seal on a transparent background, as base64 PNG (no "data:" prefix). */
    static String sealPngBase64() {
        int size = 160;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xD0, 0x10, 0x10));
        g.setStroke(new BasicStroke(8));
        g.drawOval(6, 6, size - 12, size - 12);
        g.setStroke(new BasicStroke(3));
        g.drawOval(24, 24, size - 48, size - 48);
        int[] xs = {80, 89, 118, 95, 103, 80, 57, 65, 42, 71};
        int[] ys = {48, 70, 70, 86, 112, 96, 112, 86, 70, 70};
        g.fillPolygon(xs, ys, xs.length);
        g.dispose();
        return Base64.getEncoder().encodeToString(png(image));
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
