// Stand-in server, not a rebuild: answers the two .NET web services that UserService and VersionService call
// (/WebService/ToolUserSvr.asmx, a sign-in and billing service, and /WebService/ToolVerSvr.asmx), SOAP 1.1,
// namespace http://tempuri.org/. Users are kept in memory under their uid; GetSign marks nobody paid;
// GetNewVer answers the newest line of a versions file (stubs/versions.txt unless a second argument names one).
// Start: java stubs/ToolServer.java <port>   (port 0 takes a free one; the port is printed once it listens)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ToolServer {

    static final String NS = "http://tempuri.org/";
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    // request parameter -> the field that parseUser reads
    static final String[][] FIELDS = {{"uid", "UId"}, {"pwd", "Pwd"}, {"imei", "Imei"},
            {"cDate", "CDate"}, {"eDate", "EDate"}, {"tDate", "TDate"}};
    static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    static Path versions;

    public static void main(String[] args) throws IOException {
        versions = Path.of(args.length > 1 ? args[1] : "stubs/versions.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/WebService/ToolUserSvr.asmx", exchange -> answer(exchange, true));
        server.createContext("/WebService/ToolVerSvr.asmx", exchange -> answer(exchange, false));
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    static void answer(HttpExchange exchange, boolean userService) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element call = children((Element) envelope.getElementsByTagNameNS(SOAP, "Body").item(0)).get(0);
            String method = call.getLocalName();
            if (!NS.equals(call.getNamespaceURI())
                    || !("\"" + NS + method + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))) {
                throw new IllegalArgumentException("unknown SOAPAction for " + method);
            }
            Map<String, String> params = new HashMap<>();
            for (Element param : children(call)) {
                if (NS.equals(param.getNamespaceURI())) {
                    params.put(param.getLocalName(), param.getTextContent());
                }
            }
            String result = userService ? user(method, params) : version(method);
            body = "<" + method + "Response xmlns=\"" + NS + "\">"
                    + (result == null ? "" : "<" + method + "Result>" + result + "</" + method + "Result>")
                    + "</" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.toString())
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    // the Result's inner XML, or null for an answer without one
    static String user(String method, Map<String, String> params) {
        switch (method) {
            case "CretaeUserNew":
                Map<String, String> user = new LinkedHashMap<>();
                copy(user, params, "uid", "pwd", "imei", "cDate", "eDate", "tDate");
                users.put(user.get("UId"), user);
                return null;
            case "UpdateUser":
                copy(stored(need(params, "uid")), params, "pwd", "cDate", "eDate");
                return null;
            case "UpdateUserNew":
                copy(stored(need(params, "uid")), params, "pwd", "cDate", "eDate", "imei", "tDate");
                return null;
            case "Login":
                need(params, "nUid");
                return null;
            case "Logout":
                need(params, "uid");
                return null;
            case "GetUserById":
                return xml(users.get(need(params, "id")));
            case "GetUserByImei":
                String imei = need(params, "imei");
                return xml(users.values().stream().filter(u -> imei.equals(u.get("Imei"))).findFirst().orElse(null));
            case "GetSign":
                return escape("uid=" + need(params, "uid") + "&money=" + need(params, "money")
                        + "&subject=" + need(params, "subject") + "&notify_url=" + need(params, "notify_url"));
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    static String version(String method) throws IOException {
        if (!"GetNewVer".equals(method)) {
            throw new IllegalArgumentException("unknown method " + method);
        }
        String[] newest = null;
        for (String line : Files.readAllLines(versions, StandardCharsets.UTF_8)) {
            String[] entry = line.split("\t"); // Ver, PDate (yyyy-MM-dd), Des
            if (entry.length == 3 && (newest == null || entry[1].compareTo(newest[1]) > 0)) {
                newest = entry;
            }
        }
        if (newest == null) {
            throw new IllegalStateException("no version in " + versions);
        }
        return "<Ver>" + escape(newest[0]) + "</Ver><Des>" + escape(newest[2]) + "</Des><PDate>"
                + date(newest[1]) + "</PDate>";
    }

    static void copy(Map<String, String> user, Map<String, String> params, String... names) {
        for (String[] field : FIELDS) {
            if (List.of(names).contains(field[0])) {
                String value = need(params, field[0]);
                user.put(field[1], field[1].endsWith("Date") ? date(value) : value);
            }
        }
    }

    static Map<String, String> stored(String uid) {
        Map<String, String> user = users.get(uid);
        if (user == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        return user;
    }

    static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("parameter " + name + " is missing");
        }
        return value;
    }

    // a date as .NET writes a DateTime: 2026-12-16T00:00:00
    static String date(String value) {
        String date = value.length() == 10 ? value + "T00:00:00" : value.replace(' ', 'T');
        LocalDateTime.parse(date);
        return date;
    }

    static String xml(Map<String, String> user) {
        if (user == null) {
            return null;
        }
        StringBuilder xml = new StringBuilder();
        user.forEach((name, value) -> xml.append('<').append(name).append('>').append(escape(value))
                .append("</").append(name).append('>'));
        return xml.toString();
    }

    static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
