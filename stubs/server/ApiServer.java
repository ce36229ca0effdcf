// Stand-in for the app's own server: an HTTPS server on this machine (the address in
// R.string.api_url_head) that answers the app's "?ActionID=N&..." requests through Answers, and
// serves book covers, chapter files, goods pictures, the welfare centre's and Discover tab's
// pages and the feedback and About pages; any other file is not found (404). Its key is the
// keystore server.p12 on the classpath; the host trusts it the way a phone with the certificate
// installed would.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public static final int PORT = 8765;
    public static final String BASE = "https://127.0.0.1:" + PORT + "/";

    private static HttpsServer server;
    public static final Catalogue catalogue = new Catalogue();
    static final Answers answers = new Answers(catalogue, BASE);
    static final PayAnswers pay = new PayAnswers(BASE, catalogue);

    /**
     * For tests, a slow line: the next answer to actionId is made at once (made counts down) and
     * sent once send counts down. Kept in the system properties, which the JVM's Robolectric
     * sandboxes share (each has its own copy of this class; the one that started the server serves).
     */
    public static CountDownLatch holdNext(int actionId, CountDownLatch send) {
        CountDownLatch made = new CountDownLatch(1);
        System.getProperties().put("server.hold." + actionId, new CountDownLatch[] {made, send});
        return made;
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ApiServer.class.getResourceAsStream("/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/octet-stream";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex.getRequestURI().getRawQuery());
            byte[] posted = ex.getRequestBody().readAllBytes();
            params.putAll(params(new String(posted, StandardCharsets.UTF_8)));
            if (path.startsWith("/cover/")) {
                body = cover(path.substring(7).replace(".png", ""));
                type = "image/png";
            } else if (path.startsWith("/chapter/")) {
                String[] parts = path.substring(9).replace(".zip", "").split("/");
                Catalogue.Chapter ch = parts.length == 2 ? answers.download(Long.parseLong(parts[0]), parts[1]) : null;
                body = ch == null ? null : zip(ch);
            } else if (path.matches("/(epub|font|voice)/.*")) {
                body = keyed(path);
                type = path.endsWith(".wav") ? "audio/wav" : path.endsWith(".ttf") ? "font/ttf" : "application/epub+zip";
                if (path.startsWith("/epub/")) {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + path.substring(6, path.lastIndexOf('-')) + ".epub\"");
                } else if (path.startsWith("/font/") && body != null) {
                    // the app takes a typeface's file name from its type (DownloadHelper.getFileExtension)
                    Catalogue.Font font = (Catalogue.Font) answers.granted(path.substring(path.lastIndexOf('-') + 1, path.lastIndexOf('.')));
                    type += "; name=\"" + font.file.getFileName() + "\"";
                }
            } else if (path.startsWith("/background/")) {
                int id = Answers.parse(path.substring(12).replace(".png", ""), -1);
                Catalogue.Background bg = catalogue.backgroundList.stream().filter(x -> x.id == id).findFirst().orElse(null);
                body = bg == null ? null : png(Color.decode(bg.page), Color.decode(bg.text));
                type = "image/png";
            } else if (path.equals("/lang/strings.json")) {
                body = answers.reading.stringsJson();
                type = "application/json";
            } else if (path.equals("/welfare.html")) {
                body = ("<html><body><h1>Welfare centre</h1><a href=\"ndaction:tonewerwelfare()\">New reader week</a>"
                        + "<p><a href=\"ndaction:tojifendetail()\">Points log</a></p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else if (path.equals("/finder.html")) {
                body = answers.finderPage().getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else if (path.matches("/feedback|/(about|refund|service|agreement)\\.html")) {
                synchronized (catalogue) {
                    body = answers.infoPage(path, params).getBytes(StandardCharsets.UTF_8);
                }
                type = "text/html";
            } else if (path.equals("/gift.png")) {
                body = png(new Color(0xf5c542), new Color(0xd9962b));
                type = "image/png";
            } else if (path.equals("/googleplay.png")) {
                body = mark("Google Play", new Color(0x1565c0));
                type = "image/png";
            } else if (path.startsWith("/goods/")) {
                Catalogue.Goods g = catalogue.goods.get(Answers.parse(path.substring(7).replace(".png", ""), -1));
                body = g == null ? null : png(Color.getHSBColor((g.id % 5) / 5f, 0.4f, 0.9f), Color.DARK_GRAY);
                type = "image/png";
            } else if (path.startsWith("/avatar/")) {
                long uid = Answers.parse(path.substring(8).replace(".jpg", ""), -1);
                Catalogue.User u = catalogue.userById(uid);
                // support has no account: its head in the feedback chat is a plain placeholder
                body = uid == catalogue.supportUid ? png(new Color(0x3399ff), new Color(0x3399ff)) : u == null ? null : u.avatar;
                type = uid == catalogue.supportUid ? "image/png" : "image/jpeg";
            } else if (path.startsWith("/paysdk.ashx")) {
                body = pay.answer(params, posted.length > 0);
            } else if (path.startsWith("/paycallback")) {
                body = pay.report(params);
            } else if (!path.equals("/") && !params.containsKey("actionid") && !params.containsKey("act")) {
                // a file this server doesn't have
                body = null;
            } else {
                int actionId = Answers.parse(params.getOrDefault("actionid", params.get("act")), -1);
                // One answer at a time: the answers read and change the catalogue's state.
                CountDownLatch[] held;
                synchronized (catalogue) {
                    body = answers.answer(actionId, params);
                    held = (CountDownLatch[]) System.getProperties().remove("server.hold." + actionId);
                }
                if (held != null) {
                    held[0].countDown();
                    held[1].await(20, TimeUnit.SECONDS);
                }
            }
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query or form fields, keys in lower case (the app's names vary in case). */
    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    map.put(pair.substring(0, eq).toLowerCase(), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    /** A cover: a PNG in a colour of the book's own. */
    static byte[] cover(String id) throws IOException {
        Catalogue.Book book = catalogue.book(id);
        if (book == null) {
            return null;
        }
        Color color = Color.getHSBColor((book.id % 7) / 7f, 0.5f, 0.8f);
        return png(color, color.darker());
    }

    /** A 120x160 PNG in one colour with a band of another at the top. */
    static byte[] png(Color color, Color band) throws IOException {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, y < 24 ? band.getRGB() : color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A pay way's mark (the coin shop shows it alone): its name in white on a badge of one colour. */
    static byte[] mark(String name, Color color) throws IOException {
        BufferedImage image = new BufferedImage(180, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 180, 48);
        g.setColor(Color.WHITE);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 22));
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawString(name, (180 - g.getFontMetrics().stringWidth(name)) / 2, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An EPUB edition, a typeface or a chapter's voice: served only under a key handed out for it. */
    static byte[] keyed(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String key = name.substring(name.lastIndexOf('-') + 1, name.lastIndexOf('.'));
        Object thing = answers.granted(key);
        if (thing instanceof Catalogue.Book && path.startsWith("/epub/")) {
            return epub((Catalogue.Book) thing);
        }
        if (thing instanceof Catalogue.Font && path.startsWith("/font/")) {
            return java.nio.file.Files.readAllBytes(((Catalogue.Font) thing).file);
        }
        if (thing instanceof Catalogue.Chapter && path.startsWith("/voice/")) {
            return ReadingAnswers.wav((Catalogue.Chapter) thing);
        }
        return null;
    }

    /** A book as an EPUB 2 file: mimetype, container, package, table of contents, a page per chapter. */
    static byte[] epub(Catalogue.Book b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mime.length);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(mime);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mime);
            StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
            for (Catalogue.Chapter ch : b.chapters) {
                String id = "ch" + ch.index;
                manifest.append("<item id=\"").append(id).append("\" href=\"").append(id).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"").append(id).append("\"/>");
                nav.append("<navPoint id=\"n").append(ch.index).append("\" playOrder=\"").append(ch.index).append("\"><navLabel><text>")
                        .append(ch.name).append("</text></navLabel><content src=\"").append(id).append(".xhtml\"/></navPoint>");
                StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
                        .append(ch.name).append("</title></head><body><h1>").append(ch.name).append("</h1>");
                for (String para : ch.text().split("\n\n")) {
                    if (!para.trim().isEmpty() && !para.trim().equals(ch.name)) {
                        page.append("<p>").append(para.trim().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
                    }
                }
                put(zip, "OEBPS/" + id + ".xhtml", page.append("</body></html>").toString());
            }
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + b.name + "</dc:title><dc:creator>" + b.author
                    + "</dc:creator><dc:identifier id=\"id\">book-" + b.id + "</dc:identifier><dc:language>en</dc:language></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest + "</manifest><spine toc=\"ncx\">"
                    + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head><meta name=\"dtb:uid\" content=\"book-" + b.id + "\"/></head><docTitle><text>" + b.name + "</text></docTitle><navMap>"
                    + nav + "</navMap></ncx>");
        }
        return out.toByteArray();
    }

    static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A chapter file: a zip holding the chapter's text. */
    static byte[] zip(Catalogue.Chapter ch) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(ch.index + ".txt"));
            zip.write(ch.text().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
