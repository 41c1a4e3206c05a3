/*
 * Stand-in for the Panoramio service (www.panoramio.com, long gone): a small HTTP server on this
 * machine that serves the made-up photos of a data file. It answers /map/get_panoramas.php by
 * the request's box, order and from/to range, and /photos/SIZE/ID.jpg with a solid-colour image
 * of that size. start() points the JVM's http.proxyHost/http.proxyPort at it, which is how the
 * app's requests to www.panoramio.com reach it.
 */
package com.pelrorix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PanoramioService {
    /** The data file: a setting, so that another file can be served. */
    public static final String DATA = System.getProperty("panoramio.data", "stubs/panoramio-photos.csv");
    public static final int THUMBNAIL_WIDTH = 120;
    public static final int MEDIUM_WIDTH = 240;

    /** The requests received, each as its path and query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String[]> mPhotos = new ArrayList<String[]>();
    private HttpServer mServer;

    public PanoramioService(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                mPhotos.add(line.split(",", -1));
            }
        }
        // Most popular first.
        mPhotos.sort((a, b) -> Integer.parseInt(b[5]) - Integer.parseInt(a[5]));
    }

    public PanoramioService start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/map/get_panoramas.php", this::panoramas);
        mServer.createContext("/photos/", this::photo);
        mServer.start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        return this;
    }

    /** Down: the port no longer answers. */
    public void stop() {
        mServer.stop(0);
    }

    private void panoramas(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + "?" + raw);
        for (String pair : raw.split("&")) {
            int index = pair.indexOf('=');
            query.put(pair.substring(0, index), pair.substring(index + 1));
        }
        double minx = Double.parseDouble(query.get("minx"));
        double maxx = Double.parseDouble(query.get("maxx"));
        double miny = Double.parseDouble(query.get("miny"));
        double maxy = Double.parseDouble(query.get("maxy"));
        String size = query.containsKey("size") ? query.get("size") : "medium";
        List<String[]> inside = new ArrayList<String[]>();
        for (String[] photo : mPhotos) {
            double latitude = Double.parseDouble(photo[3]);
            double longitude = Double.parseDouble(photo[4]);
            if (longitude >= minx && longitude <= maxx && latitude >= miny && latitude <= maxy) {
                inside.add(photo);
            }
        }
        // Any order but popularity, including none, gives the rows least popular first; the stub
        // keeps no upload dates, so unlike the real service's upload_date order this one is not by
        // time.
        if (!"popularity".equals(query.get("order"))) {
            Collections.reverse(inside);
        }
        int from = Math.min(Integer.parseInt(query.get("from")), inside.size());
        int to = Math.max(from, Math.min(Integer.parseInt(query.get("to")), inside.size()));
        StringBuilder json = new StringBuilder("{\"count\": ").append(inside.size()).append(", \"photos\": [");
        for (String[] photo : inside.subList(from, to)) {
            if (json.charAt(json.length() - 1) == '}') {
                json.append(", ");
            }
            // Each photo gets only id, title, both URLs, owner name when given and position; real
            // replies also carried has_more and fields such as width, height and upload_date, left
            // out here.
            json.append("{\"photo_id\": ").append(photo[0])
                    .append(", \"photo_title\": \"").append(photo[1])
                    .append("\", \"photo_url\": \"http://www.panoramio.com/photo/").append(photo[0])
                    .append("\", \"photo_file_url\": \"http://www.panoramio.com/photos/").append(size)
                    .append('/').append(photo[0]).append(".jpg\"");
            if (!photo[2].isEmpty()) {
                json.append(", \"owner_name\": \"").append(photo[2]).append('"');
            }
            json.append(", \"latitude\": ").append(photo[3]).append(", \"longitude\": ").append(photo[4]).append('}');
        }
        answer(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void photo(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.split("/");
        // Only thumbnail and medium are served, as one solid colour derived from the id; other
        // sizes the real service offered, such as small, square and original, get 404 here.
        int width = "thumbnail".equals(parts[2]) ? THUMBNAIL_WIDTH : "medium".equals(parts[2]) ? MEDIUM_WIDTH : 0;
        if (width == 0 || parts.length != 4 || !parts[3].endsWith(".jpg")) {
            answer(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int id = Integer.parseInt(parts[3].substring(0, parts[3].length() - 4));
        BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(Color.getHSBColor((id * 0.137f) % 1f, 0.7f, 0.8f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        answer(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
