/*
 * Stand-in for the app's rewards server (and for the geocoder, the barcode host and the image host),
 * for development and tests only: it is NOT the real service. It serves the fictional data in
 * stubs/server/data.xml over HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, and keeps what the
 * app changes in memory only. Run: java -Djavax.net.ssl.keyStore=KEYSTORE.p12
 * [-Djavax.net.ssl.trustStorePassword=changeit] rewardserver.RewardServer [data.xml]
 */
package rewardserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class RewardServer implements HttpHandler {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final String IMAGES = "https://rewards-qa.example/images/";
    private final Document data;                                // data.xml, also the in-memory store
    private final Set<String> claims = new HashSet<>();         // missing-credit claims already made
    private final List<HttpServer> servers = new ArrayList<>();

    private RewardServer(Document data) { this.data = data; }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/server/data.xml");
        System.out.println("RewardServer (stand-in) listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
    }

    /** Loads the data fresh, binds 127.0.0.1:443 (HTTPS) and :80 (HTTP), and returns the running server. */
    public static RewardServer start(String dataPath) throws Exception {
        RewardServer s = new RewardServer(xmlParser().parse(new File(dataPath)));
        String keyStore = System.getProperty("javax.net.ssl.keyStore");
        if (keyStore == null) throw new IllegalStateException("-Djavax.net.ssl.keyStore=<PKCS12 file> is required");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.servers.add(https);
            s.servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        for (HttpServer h : s.servers) { h.createContext("/", s); h.start(); }
        return s;
    }

    public void stop() { for (HttpServer h : servers) h.stop(0); }

    private record Reply(int status, String type, byte[] body) {}

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (Exception e) {
            r = new Reply(400, "text/plain", ("bad request: " + e).getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        String op = path.replaceAll("/+$", "");
        op = op.substring(op.lastIndexOf('/') + 1);
        if (ex.getRequestMethod().equals("GET")) {
            if (path.startsWith("/images/")) return new Reply(200, "image/png", placeholderPng());
            // Unlike the Google Geocoding API, which requires a key parameter, this stub reads
            // only latlng and ignores any key. Where the real API reports a malformed or missing
            // latlng as a JSON status such as INVALID_REQUEST, here the exception in geocode turns
            // into a plain-text 400.
            if (path.equals("/maps/api/geocode/json")) return new Reply(200, "application/json; charset=UTF-8", geocode(param(query, "latlng", UTF_8)).getBytes(UTF_8));
            String id = param(query, "loyaltyId", UTF_8);
            if (op.equals("getBarCode") && id != null && member(id) != null) return new Reply(200, "image/png", barcodePng(id));
        } else if (ex.getRequestMethod().equals("POST")) {
            String xml = param(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1), "XmlInput", ISO_8859_1);
            if (xml == null) throw new IllegalArgumentException("no XmlInput form field");
            String body = answer(op, xmlParser().parse(new InputSource(new StringReader(xml))));
            if (body != null) return new Reply(200, "text/xml; charset=ISO-8859-1",
                    ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><RESPONSE>" + body + "</RESPONSE>").getBytes(ISO_8859_1));
        }
        return new Reply(404, "text/plain", "not found".getBytes(UTF_8));
    }

    /** The XML inside RESPONSE for operation op, or null for an unknown operation. */
    private String answer(String op, Document q) {
        Element m = member(v(q, "LOYALTY_ID"));
        switch (op) {
            case "mobileUserLoginAccessV2":
                return code(m == null ? "E819" : !a(m, "pin").isEmpty() && a(m, "pin").equals(v(q, "MOBILE_PIN")) ? "S100" : "E835");
            case "findMBCustomerV2": {
                Element f = member(v(q, "SYSTEM_REFERENCE_ID"));
                String last = v(q, "LAST_NAME"), zip = v(q, "ZIP_CODE");
                if (f == null || !last.isEmpty() && !last.equalsIgnoreCase(a(f, "last")) || !zip.isEmpty() && !zip.equalsIgnoreCase(a(f, "zip")))
                    return code("E819");
                return code("S101") + el("CUSTOMER_PIN", a(f, "pin")) + el("FIRST_NAME", a(f, "first")) + el("LAST_NAME", a(f, "last"));
            }
            case "storeMobileSecureAccessV2":
                if (m == null) return code("E819");
                m.setAttribute("pin", v(q, "NEW_PIN"));
                return code("S104");
            case "updateMBCustomerV2": {
                String email = v(q, "EMAIL");
                for (Element e : all("member"))
                    if (!email.isEmpty() && email.equalsIgnoreCase(a(e, "email"))) return code("S102") + el("LOYALTY_ID", a(e, "id"));
                String id = String.valueOf(all("member").stream().mapToLong(e -> Long.parseLong(a(e, "id"))).max().orElse(40010000) + 1);
                Element n = data.createElement("member");
                String[] kv = {"id", id, "first", v(q, "FIRST_NAME"), "last", v(q, "LAST_NAME"), "email", email,
                        "address1", v(q, "ADDRESS1"), "address2", v(q, "ADDRESS2"), "city", v(q, "CITY"), "state", v(q, "STATE"),
                        "zip", v(q, "ZIPCODE"), "since", LocalDateTime.now().format(STAMP), "balance", "0"};
                for (int i = 0; i < kv.length; i += 2) n.setAttribute(kv[i], kv[i + 1]);
                data.getDocumentElement().appendChild(n);
                return code("S103") + el("LOYALTY_ID", id);
            }
            case "MBLandingPageByLoyaltyIdV2":
                if (m == null) return code("E819");
                return code("S000") + el("FIRST_NAME", a(m, "first")) + el("LAST_NAME", a(m, "last"))
                        + el("EV_BALANCE", a(m, "balance")) + el("MEMBER_SINCE", a(m, "since")) + el("ZIP_CODE", a(m, "zip"))
                        + el("BANNER_IMAGE", IMAGES + "banner/banner1.jpg")
                        + el("DESCLAIMER_MSG", "Reward certificates are issued for every 100 points. See the program terms.");
            case "MBCustomerCertificateSearchByOrderV2":
                return offers(m, "certificate");
            case "MBCustomerMktCouponsByOrderV2":
                return offers(m, "coupon");
            case "getMBOrderHeaderDetailsV2": {
                LocalDateTime from = stamp(v(q, "FROM_DATE")), thru = stamp(v(q, "THRU_DATE"));
                Map<String, StringBuilder> groups = new LinkedHashMap<>();   // one TRANSACTIONS group per type
                for (Element o : m == null ? List.<Element>of() : all(m, "order")) {
                    LocalDateTime d = stamp(a(o, "date"));
                    if (a(o, "status").equalsIgnoreCase(v(q, "ORDER_STATUS")) && !d.isBefore(from) && !d.isAfter(thru))
                        groups.computeIfAbsent(a(o, "type"), t -> new StringBuilder()).append(String.format(
                                "<TRANSACTION TRANS_DATE=\"%s\" TOTAL_AMOUNT=\"%s\" TRANS_ID=\"%s\" TRANS_TYPE=\"%s\"/>",
                                d.format(US_DATE), clean(a(o, "total")), clean(a(o, "id")), clean(a(o, "type"))));
                }
                StringBuilder sb = new StringBuilder(code(m == null ? "E819" : "S000"));
                for (StringBuilder g : groups.values()) sb.append("<TRANSACTIONS>").append(g).append("</TRANSACTIONS>");
                return sb.toString();
            }
            case "getMBOrderDetailsV2": {
                Element o = find("order", "id", v(q, "ORDER_ID"));
                if (o == null) return code("E830");
                StringBuilder sb = new StringBuilder(code("S000"));
                for (Element l : all(o, "line"))
                    sb.append("<LINE>").append(el("SKU", a(l, "sku"))).append(el("DESCRIPTION", a(l, "description")))
                            .append(el("QUANTITY_ORDERED", a(l, "quantity"))).append(el("LINE_TOTAL", a(l, "total")))
                            .append(el("IMAGE_URL", IMAGES + "items/" + a(l, "image") + ".png")).append("</LINE>");
                return sb.toString();
            }
            case "getMBStoreDetailsByZipV2": {
                String zip = v(q, "ZIP_CODE");
                Element z = zip.matches("\\d{5}") ? find("zip", "code", zip) : null;
                if (z == null) return code("E823");
                double lat = num(z, "lat"), lon = num(z, "lon");
                List<Element> near = all("store").stream().filter(s -> miles(lat, lon, s) <= 50)
                        .sorted(Comparator.comparingDouble(s -> miles(lat, lon, s))).toList();
                if (near.isEmpty()) return code("E824");
                StringBuilder sb = new StringBuilder(code("S000"));
                for (Element s : near)
                    sb.append("<STORE>").append(el("STORE_NAME", a(s, "name"))).append(el("STORE_TYPE", a(s, "type")))
                            .append(el("ADDRESS1", a(s, "address1"))).append(el("ADDRESS2", a(s, "address2")))
                            .append(el("STORE_HOURS", a(s, "hours"))).append(el("CITY", a(s, "city"))).append(el("STATE", a(s, "state")))
                            .append(el("ZIP_CODE", a(s, "zip"))).append(el("PHONE", a(s, "phone"))).append(el("LATITUDE", a(s, "lat")))
                            .append(el("LONGITUDE", a(s, "lon"))).append(el("DISTANCE", String.format(Locale.US, "%.1f", miles(lat, lon, s))))
                            .append("</STORE>");
                return sb.toString();
            }
            case "updateMBCustomerMissingCreditsV2": {
                if (m == null) return code("E819");
                String type = v(q, "TRANS_TYPE"), store = "";
                if (type.equals("STORE_TRANS")) {
                    if (find("store", "number", v(q, "STORE_NUMBER")) == null) return code("E821");
                    store = v(q, "STORE_NUMBER") + "|" + v(q, "REGISTER");
                }
                String claim = String.join("|", a(m, "id"), type, v(q, "TRANSACTION_ID"), v(q, "TRANS_DATE"), store, v(q, "AMOUNT"));
                return code(claims.add(claim) ? "S800" : "E820");
            }
            default:
                return null;
        }
    }

    /** The member's unexpired certificates or coupons. */
    private String offers(Element m, String kind) {
        if (m == null) return code("E819");
        StringBuilder sb = new StringBuilder(code("S000"));
        String wrap = kind.toUpperCase();
        for (Element c : all(m, kind))
            if (!LocalDate.parse(a(c, "expiry")).isBefore(LocalDate.now()))
                sb.append("<").append(wrap).append(">").append(el("COUPON_NUMBER", a(c, "number")))
                        .append(el("DESCRIPTION", a(c, "description")))
                        .append(el("COUPON_EXPIRY_DATE", LocalDate.parse(a(c, "expiry")).format(US_DATE)))
                        .append(el("COUPON_VALUE", a(c, "value"))).append(el("DESCLAIMER_MSG", a(c, "disclaimer")))
                        .append("</").append(wrap).append(">");
        return sb.toString();
    }

    /** Reverse geocoder: the table's zip nearest "LAT,LON". */
    private String geocode(String latlng) {
        String[] p = latlng.split(",");
        double lat = Double.parseDouble(p[0].trim()), lon = Double.parseDouble(p[1].trim());
        // The real reverse geocoder returns a list of results, each with several address
        // components, a formatted address and geometry, and can report ZERO_RESULTS. This stub
        // returns a single result holding only the table's nearest zip as a postal_code component,
        // always with status OK, however far away that zip is. An empty zip table makes
        // orElseThrow fail, so the request gets a 400.
        Element z = all("zip").stream().min(Comparator.comparingDouble(e -> miles(lat, lon, e))).orElseThrow();
        return "{\"status\":\"OK\",\"results\":[{\"address_components\":[{\"short_name\":\"" + a(z, "code")
                + "\",\"types\":[\"postal_code\"]}]}]}";
    }

    private static byte[] barcodePng(String text) throws IOException {
        BitMatrix bits = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 120);
        BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bits.getWidth(); x++)
            for (int y = 0; y < bits.getHeight(); y++) img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
        return png(img);
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2E7D8C));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Great-circle distance in miles from (lat, lon) to the element's lat/lon attributes. */
    private static double miles(double lat, double lon, Element e) {
        double lat2 = num(e, "lat"), lon2 = num(e, "lon");
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private static DocumentBuilder xmlParser() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();   // namespace-unaware by default
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        f.setXIncludeAware(false);
        return f.newDocumentBuilder();
    }

    /** A field of a URL-encoded form or query, or null. */
    private static String param(String form, String name, Charset cs) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], cs).equals(name)) return kv.length > 1 ? URLDecoder.decode(kv[1], cs) : "";
        }
        return null;
    }

    /** The trimmed text of the first element with that name anywhere in the request, or "". */
    private static String v(Document q, String name) {
        NodeList n = q.getElementsByTagName(name);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }

    private List<Element> all(String tag) { return all(data.getDocumentElement(), tag); }

    private static List<Element> all(Element parent, String tag) {
        NodeList n = parent.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < n.getLength(); i++) list.add((Element) n.item(i));
        return list;
    }

    private Element find(String tag, String attr, String value) {
        return all(tag).stream().filter(e -> a(e, attr).equals(value)).findFirst().orElse(null);
    }

    private Element member(String id) { return id.isEmpty() ? null : find("member", "id", id); }

    private static String a(Element e, String attr) { return e.getAttribute(attr); }

    private static double num(Element e, String attr) { return Double.parseDouble(a(e, attr)); }

    private static LocalDateTime stamp(String s) { return LocalDateTime.parse(s.substring(0, 19), STAMP); }

    private static String code(String c) { return "<RESPONSE_CODE>" + c + "</RESPONSE_CODE>"; }

    /** An element holding the value as XML text: markup characters escaped, an empty element when blank. */
    private static String el(String name, String value) { return "<" + name + ">" + clean(value) + "</" + name + ">"; }

    private static String clean(String s) {
        return s.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
