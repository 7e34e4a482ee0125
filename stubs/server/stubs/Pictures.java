/*
 * Part of the stand-in servers (Instagram and the app's backend, neither reachable here): the
 * pictures their data files name. A data file gives a picture as a path "/pics/<name>.png"; the
 * stand-in answers with its own address, and serves each such path as a small picture of one solid
 * colour taken from the name, so that loading pictures stays on this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class Pictures {

    private static final String PREFIX = "/pics/";
    private static final int SIZE = 120;

    private Pictures() {
    }

    /** The picture's URL on the stand-in at host (e.g. "http://127.0.0.1:8123"); other values stay. */
    public static String absolute(String host, String value) {
        return value != null && value.startsWith(PREFIX) ? host + value : value;
    }

    /** Answers a GET of a picture path and returns true; returns false for any other path. */
    public static boolean serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(PREFIX) || !exchange.getRequestMethod().equals("GET")) {
            return false;
        }
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        graphics.fillRect(0, 0, SIZE, SIZE);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        OutputStream out = exchange.getResponseBody();
        out.write(png.toByteArray());
        out.close();
        return true;
    }
}
