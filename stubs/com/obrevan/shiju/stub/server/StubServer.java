package com.obrevan.shiju.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server (the real one can't be had), on 127.0.0.1, all data in
 * memory. The app reaches it through the system property shiju.server (see AppConfige).
 * Serves /ws/... (the JSON routes in StubRoutes; a token route with an unknown AccessToken gets
 * HTTP 401), /ih/{bind}/timing/Management/{md5}/Add (image upload, multipart) and
 * /ih/{bind}/timing/{id}_{scale}_{w}_{h}.{png|jpg} (the image at that scale type and size),
 * /ws/Messages/{party}/Logs/Attachments (voice clip upload, answers AttachmentId) and .../{id}
 * (download), and /ws/Parties/{id}/Display (the share page). SMS codes are printed to stdout and
 * kept: smsCode(phone).
 * Start: java -cp target/classes:fastjson-1.2.83.jar com.obrevan.shiju.stub.server.StubServer [port]
 */
public class StubServer implements HttpHandler {
    private static final Pattern IMAGE_NAME = Pattern.compile("([0-9a-f]{32})_(\\d+)_(\\d+)_(\\d+)\\.(\\w+)",
            Pattern.CASE_INSENSITIVE);
    private final StubRoutes routes = new StubRoutes();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, byte[]> clips = new HashMap<String, byte[]>();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        StubRoutes.log("listening; run the app with -Dshiju.server=" + server.url());
    }

    /** Starts on 127.0.0.1 at the port (0: a free one). */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to the phone number, or null. */
    public synchronized String smsCode(String phoneNumber) {
        return routes.codes.get(StubRoutes.phone(phoneNumber));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            List<String> args = new ArrayList<String>();
            StringBuilder route = new StringBuilder(exchange.getRequestMethod().toUpperCase()).append(' ');
            String[] segments = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "").split("/", -1);
            for (int i = 0; i < segments.length; i++) {
                String segment = URLDecoder.decode(segments[i], "UTF-8");
                boolean literal = segment.matches("[A-Za-z]+") && segment.length() != 32;
                if (!literal) args.add(segment);
                route.append(i == 0 ? "" : "/").append(literal ? segment.toLowerCase() : "*");
            }
            Map<String, String> query = new HashMap<String, String>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8").toLowerCase(),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                serve(exchange, route.toString(), args, query, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serve(HttpExchange exchange, String route, List<String> args, Map<String, String> query, byte[] body)
            throws IOException {
        String token = exchange.getRequestHeaders().getFirst("AccessToken");
        String me = token == null ? null : routes.tokens.get(token);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (route.matches("POST ih/[^/]+/timing/management/\\*/add")) {
            images.put(StubRoutes.id(args.get(args.size() - 1)), part(body, contentType));
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (route.matches("GET ih/[^/]+/timing/\\*")) {
            Matcher name = IMAGE_NAME.matcher(args.get(args.size() - 1));
            byte[] image = name.matches() ? images.get(name.group(1).toLowerCase()) : null;
            if (image == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String format = name.group(5).toLowerCase().startsWith("jp") ? "jpg" : "png";
            send(exchange, 200, "image/" + (format.equals("jpg") ? "jpeg" : "png"), scaled(image,
                    Integer.parseInt(name.group(2)), Integer.parseInt(name.group(3)), Integer.parseInt(name.group(4)), format));
        } else if (route.equals("GET ws/parties/*/display")) {
            JSONObject party = routes.parties.get(StubRoutes.id(args.get(0)));
            if (party == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(party.getString("Title"))
                    + "</title></head><body><h1>" + html(party.getString("Title")) + "</h1><p>"
                    + party.getString("BeginTime") + " - " + party.getString("EndTime") + " (UTC)</p><p>"
                    + html(party.getString("Address")) + "</p><p>" + html(party.getString("Description")) + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (route.startsWith("GET ws/") || route.startsWith("POST ws/")) {
            String jsonRoute = route.replaceFirst(" ws/", " ");
            JSONObject reply;
            if (me == null && !StubRoutes.OPEN.contains(jsonRoute)) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            } else if (jsonRoute.equals("POST messages/*/logs/attachments")) {
                String id = StubRoutes.newId();
                clips.put(id, part(body, contentType));
                reply = StubRoutes.obj("Code", 0, "AttachmentId", id);
            } else if (jsonRoute.equals("GET messages/*/logs/attachments/*")) {
                byte[] clip = clips.get(StubRoutes.id(args.get(1)));
                send(exchange, clip == null ? 404 : 200, "audio/amr", clip == null ? new byte[0] : clip);
                return;
            } else {
                reply = routes.call(jsonRoute, args, query, new String(body, StandardCharsets.UTF_8), me);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(reply,
                        SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The bytes of the first part of a multipart/form-data body. */
    private static byte[] part(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        return Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start));
    }

    /**
     * The image by the client's scale types (ImageScaleType): 0 and 5 as stored, 2 fit inside w x h,
     * 4 shorter side to the shorter of w and h, and at w x h: 1 unscaled and centred, 3 filled and
     * centred, 6 stretched, 7 filled within a circle. Bytes that are no image go out as they are.
     */
    private static byte[] scaled(byte[] bytes, int type, int w, int h, String format) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(bytes));
        if (in == null) return bytes;
        int width = in.getWidth(), height = in.getHeight();
        boolean asStored = type == 0 || type == 5 || type > 7 || w <= 0 || h <= 0, sized = type == 2 || type == 4;
        double scale = asStored || type == 1 ? 1 : type == 2 ? Math.min((double) w / width, (double) h / height)
                : type == 4 ? (double) Math.min(w, h) / Math.min(width, height)
                : Math.max((double) w / width, (double) h / height);
        int drawW = (int) Math.max(1, Math.round(width * scale)), drawH = (int) Math.max(1, Math.round(height * scale));
        int outW = asStored || sized ? drawW : w, outH = asStored || sized ? drawH : h;
        BufferedImage out = new BufferedImage(outW, outH, format.equals("jpg") ? BufferedImage.TYPE_INT_RGB
                : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (type == 7 && !asStored) g.setClip(new Ellipse2D.Double(0, 0, w, h));
        if (type == 6 && !asStored) {
            g.drawImage(in, 0, 0, outW, outH, null);
        } else {
            g.drawImage(in, (outW - drawW) / 2, (outH - drawH) / 2, drawW, drawH, null);
        }
        g.dispose();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ImageIO.write(out, format, result);
        return result.toByteArray();
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
