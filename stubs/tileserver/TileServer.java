// Tile server for runs (stubs/): stands in for the public tile servers, answering
// .../{z}/{x}/{y}[@2x].png or .jpg with a drawn 256x256 tile showing "z/x/y". Apps reach it as an
// HTTP proxy (http.proxyHost/http.proxyPort), so only the request URI's path is looked at.
package tileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class TileServer {
    private static final int TILE_SIZE = 256;

    private static final Pattern TILE_PATH = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)(@2x)?\\.(png|jpg)");

    private TileServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = start(port);
        System.out.println("Tile server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Port 0 picks a free port: read it back from getAddress(). Stop it with stop(0).
    public static HttpServer start(int port) throws IOException {
        // Tiles are drawn off screen; no display is needed.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new TileHandler());
        server.start();
        return server;
    }

    private static final class TileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                if (!method.equals("GET") && !method.equals("HEAD")) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                byte[] tile = null;
                String format = null;
                Matcher m = TILE_PATH.matcher(exchange.getRequestURI().getPath());
                if (m.matches()) {
                    format = m.group(5);
                    tile = drawTile(m.group(1), m.group(2), m.group(3), format);
                }
                if (tile == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", format.equals("png") ? "image/png" : "image/jpeg");
                if (method.equals("HEAD")) {
                    exchange.sendResponseHeaders(200, -1);
                    return;
                }
                exchange.sendResponseHeaders(200, tile.length);
                OutputStream body = exchange.getResponseBody();
                body.write(tile);
                body.close();
            } finally {
                exchange.close();
            }
        }
    }

    // Null when the numbers name no tile: x and y must lie within the 2^z by 2^z grid.
    private static byte[] drawTile(String zText, String xText, String yText, String format) throws IOException {
        int z;
        long x;
        long y;
        try {
            z = Integer.parseInt(zText);
            x = Long.parseLong(xText);
            y = Long.parseLong(yText);
        } catch (NumberFormatException e) {
            return null;
        }
        if (z > 30 || x >= (1L << z) || y >= (1L << z)) {
            return null;
        }

        // JPEG has no alpha, so one RGB image serves both formats.
        BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        long hash = (z * 31L + x) * 31L + y;
        float hue = (float) Math.floorMod(hash * 2654435761L, 360L) / 360f;
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.9f));
        g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1);

        String label = z + "/" + x + "/" + y;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int size = 32;
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, size);
        FontMetrics metrics = g.getFontMetrics(font);
        // Long labels of deep zooms get a smaller font so they stay inside the tile.
        while (metrics.stringWidth(label) > TILE_SIZE - 16 && size > 8) {
            size -= 2;
            font = font.deriveFont((float) size);
            metrics = g.getFontMetrics(font);
        }
        g.setFont(font);
        g.setColor(Color.BLACK);
        int textX = (TILE_SIZE - metrics.stringWidth(label)) / 2;
        int textY = (TILE_SIZE - metrics.getHeight()) / 2 + metrics.getAscent();
        g.drawString(label, textX, textY);
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format.equals("png") ? "png" : "jpeg", out);
        return out.toByteArray();
    }
}
