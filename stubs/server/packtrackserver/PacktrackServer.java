/*
 * Stand-in for the app's REST server, which can't be had here. It answers every method of
 * PacktrackRestAPI, posted as {"interface":"PacktrackRestAPI","method":...,"parameters":{...}} to
 * /Packtrack-RestApi/Handler1.ashx, with {"Value":"..."}: "0;message" for a refusal, else "1;" and
 * the fields the screens split. It also takes the database upload of the Options screen, a multipart
 * POST to /zInterface/adsfp_uploaddatabase.aspx, stores the file under strFileName and answers
 * SUCCESS. Users, pallets and orders come from a data file and change in memory as the app posts.
 *
 * Run: java stubs/server/packtrackserver/PacktrackServer.java [port [data file [upload folder]]]
 * (defaults 8080, stubs/server/packtrack-data.txt, target/uploads).
 */
package packtrackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PacktrackServer {
    static class User {
        String id, password, employee, company, database;
    }

    static class Pallet {
        String barcode, product, crop, label, variety, pack, ticket, state, takenBy;
        int qty;
    }

    static class Order {
        String number;
        int wanted, filled;
    }

    private static final Pattern STRING_PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Pallet> pallets = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Path uploads;
    private final HttpServer server;

    private PacktrackServer(int port, Path data, Path uploads) throws IOException {
        this.uploads = uploads;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (f[0].equals("user")) {
                User u = new User();
                u.id = f[1]; u.password = f[2]; u.employee = f[3]; u.company = f[4]; u.database = f[5];
                users.put(u.id, u);
            } else if (f[0].equals("pallet")) {
                Pallet p = new Pallet();
                p.barcode = f[1]; p.product = f[2]; p.crop = f[3]; p.label = f[4]; p.variety = f[5];
                p.pack = f[6]; p.qty = Integer.parseInt(f[7]); p.ticket = f[8]; p.state = f[9];
                pallets.put(p.barcode, p);
            } else if (f[0].equals("order")) {
                Order o = new Order();
                o.number = f[1]; o.wanted = Integer.parseInt(f[2]);
                orders.put(o.number, o);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Packtrack-RestApi/Handler1.ashx", exchange -> {
            Map<String, String> p = new HashMap<>();
            Matcher m = STRING_PAIR.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                p.put(unescape(m.group(1)), unescape(m.group(2)));
            }
            String value = answer(p);
            System.out.println(p.get("method") + " " + p + " -> " + value);
            reply(exchange, "{\"Value\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
        });
        server.createContext("/zInterface/adsfp_uploaddatabase.aspx", this::upload);
        server.start();
    }

    /** Starts the stand-in on the given port of 127.0.0.1 (0 picks a free one). */
    public static PacktrackServer start(int port, Path data, Path uploads) throws IOException {
        return new PacktrackServer(port, data, uploads);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PacktrackServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/packtrack-data.txt"),
                Paths.get(args.length > 2 ? args[2] : "target/uploads"));
        System.out.println("Packtrack server stand-in on http://127.0.0.1:" + s.port());
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private String answer(Map<String, String> p) {
        String method = String.valueOf(p.get("method"));
        if (method.equals("getAccountInformation")) {
            User u = users.get(p.get("prmUserID"));
            if (u == null) {
                return "0;User ID " + p.get("prmUserID") + " is not registered!";
            }
            if (!u.password.equals(p.get("prmPassword"))) {
                return "0;Wrong password!";
            }
            return "1;" + u.id + ";" + u.employee + ";" + u.company + ";" + u.database;
        }
        if (method.equals("addInventory")) {
            Pallet pallet = pallets.get(p.get("prmBarcodeNo"));
            if (pallet != null && pallet.state.equals("NEW")) {
                pallet.state = "IN";
                return "1;" + pallet.barcode + "|" + pallet.product + "|" + pallet.crop + "|" + pallet.qty + "|" + pallet.ticket;
            }
            String reason = refusal(pallet, p.get("prmBarcodeNo"));
            return "0;" + (reason == null ? "Barcode # " + pallet.barcode + " has already been added!" : reason);
        }
        if (method.equals("saveFillOrder")) {
            Order order = orders.get(p.get("prmOrderNo"));
            if (order == null) {
                return "0;Order # " + p.get("prmOrderNo") + " not found!";
            }
            List<String> rejected = new ArrayList<>();
            for (String line : p.get("prmDataBarcodeList").split("\\|")) {
                String[] f = line.split(";");
                String reason = take(order, f[1], Integer.parseInt(f[2]));
                if (reason != null) {
                    rejected.add(f[0] + "~" + f[1] + "~" + reason);
                }
            }
            return "1;OK" + (rejected.isEmpty() ? "" : ";" + String.join("|", rejected));
        }
        if (method.equals("postFillOrder")) {
            Order order = orders.get(p.get("prmOrderNo"));
            if (order == null) {
                return "0;Order # " + p.get("prmOrderNo") + " not found!";
            }
            String reason = take(order, p.get("prmBarcodeNo"), Integer.parseInt(p.get("prmQty")));
            return reason == null ? "1;OK" : "0;" + reason;
        }
        if (method.equals("getQtyInvBarcode")) {
            Order order = orders.get(p.get("prmOrder"));
            if (order == null) {
                return "0;Order # " + p.get("prmOrder") + " not found!";
            }
            Pallet pallet = pallets.get(p.get("prmBarcodeNo"));
            String reason = refusal(pallet, p.get("prmBarcodeNo"));
            if (reason == null && order.filled + Integer.parseInt(p.get("prmQty")) >= order.wanted) {
                reason = "Order # " + order.number + " is already complete!";
            }
            return reason == null ? "1;" + pallet.qty : "0;" + reason;
        }
        String barcode = String.valueOf(p.get(method.equals("getInventoryInfo") ? "prmBarcode" : "prmSourceBarcode"));
        Pallet pallet = pallets.get(barcode);
        String reason = refusal(pallet, barcode);
        if (method.equals("getInventoryInfo")) {
            if (reason != null) {
                return "0;" + reason;
            }
            int qty = 0, count = 0;
            for (Pallet other : pallets.values()) {
                if (other.state.equals("IN") && other.product.equals(pallet.product)) {
                    qty += other.qty;
                    count++;
                }
            }
            return "1;" + pallet.product + ";" + pallet.crop + ";" + pallet.label + ";" + pallet.variety + ";"
                    + pallet.pack + ";" + qty + ";" + count + ";" + pallet.qty;
        }
        if (method.equals("getQtySourceBarcode")) {
            return reason == null ? "1;" + pallet.qty : "0;" + reason;
        }
        if (method.equals("postPalletConsolidation")) {
            String targetBarcode = p.get("prmTargetBarcode");
            Pallet target = pallets.get(targetBarcode);
            if (barcode.equals(targetBarcode)) {
                return "0;Source and target pallet can't be the same!";
            }
            if (reason == null) {
                reason = refusal(target, targetBarcode);
            }
            if (reason != null) {
                return "0;" + reason;
            }
            int qty;
            try {
                qty = Integer.parseInt(p.get("prmQty"));
            } catch (NumberFormatException e) {
                qty = 0;
            }
            if (qty <= 0) {
                return "0;Qty " + p.get("prmQty") + " is not a quantity to move!";
            }
            if (qty > pallet.qty) {
                return "0;Qty " + qty + " is more than pallet # " + barcode + " holds (" + pallet.qty + ")!";
            }
            pallet.qty -= qty;
            target.qty += qty;
            return "1;OK";
        }
        return "0;Unknown method " + method + "!";
    }

    /** Why the pallet can't be used, or null when it is in inventory. */
    private String refusal(Pallet pallet, String barcode) {
        if (pallet == null) {
            return "Barcode # " + barcode + " not found!";
        }
        if (pallet.state.equals("TAKEN")) {
            return "Barcode # " + barcode + " has already been taken by order # " + pallet.takenBy + "!";
        }
        if (pallet.state.equals("NEW")) {
            return "Barcode # " + barcode + " is not in inventory!";
        }
        return null;
    }

    /** Takes the pallet for the order, or says why not. */
    private String take(Order order, String barcode, int qty) {
        Pallet pallet = pallets.get(barcode);
        String reason = refusal(pallet, barcode);
        if (reason == null && order.filled >= order.wanted) {
            reason = "Order # " + order.number + " is already complete!";
        }
        if (reason == null) {
            pallet.state = "TAKEN";
            pallet.takenBy = order.number;
            order.filled += qty;
        }
        return reason;
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps each byte as one char, so the file part's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String fileName = null;
        byte[] content = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            if (headers.contains("filename=")) {
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (headers.contains("name=\"strFileName\"")) {
                fileName = value;
            }
        }
        if (fileName == null || content == null) {
            reply(exchange, "FAILED: strFileName and a file part are needed");
            return;
        }
        Files.createDirectories(uploads);
        Files.write(uploads.resolve(fileName), content);
        System.out.println("upload " + fileName + " (" + content.length + " bytes)");
        reply(exchange, "SUCCESS");
    }
}
