// StubServer: a stand-in, kept in memory, for the two servers the app talks to, neither of which can be had here:
// WeChat's OAuth API (/sns/...), a sign-in service, and the app's own server (/loginByWX, /updateUserWXInfo).
// Run: java stubs/StubServer.java [port]   (default 8080)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    static final Map<String, String> codeOfToken = new HashMap<>();
    static final Map<String, Map<String, Object>> accountOfUnionid = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer on http://localhost:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> in = parse(path.startsWith("/sns/") ? ex.getRequestURI().getRawQuery()
                : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        Map<String, Object> out = new HashMap<>();
        String code = in.getOrDefault("code", "");
        String unionid = in.getOrDefault("unionid", "");
        // Only access_token and openid come back, and appid, secret and grant_type go unchecked;
        // WeChat's endpoint rejects wrong app credentials and also returns expires_in,
        // refresh_token and scope.
        if (path.equals("/sns/oauth2/access_token")) {
            if (code.isEmpty()) {
                out = error(40029, "invalid code");
            } else {
                out.put("access_token", "token_" + code);
                out.put("openid", "openid_" + code);
                // A code can be exchanged here any number of times, while WeChat accepts each code
                // only once.
                codeOfToken.put("token_" + code, code);
            }
        } else if (path.equals("/sns/userinfo")) {
            code = codeOfToken.get(in.get("access_token"));
            if (code == null || !("openid_" + code).equals(in.get("openid"))) {
                out = error(40014, "invalid access_token");
            } else {
                out.put("openid", "openid_" + code);
                out.put("nickname", "微信用户" + code);
                out.put("sex", 1);
                out.put("province", "Guangdong");
                out.put("city", "Shenzhen");
                out.put("country", "CN");
                out.put("headimgurl", "http://localhost/head/" + code + ".png");
                out.put("privilege", List.of());
                out.put("unionid", "unionid_" + code);
            }
        } else if (path.equals("/loginByWX") && !unionid.isEmpty()) {
            out = accountOfUnionid.get(unionid);
            if (out == null) {
                out = new HashMap<>();
                out.put("userId", String.valueOf(accountOfUnionid.size() + 1));
                out.put("userName", in.get("nickname"));
                out.put("phoneNumber", "");
                out.put("nickname", in.get("nickname"));
                out.put("headimgurl", in.get("headimgurl"));
                accountOfUnionid.put(unionid, out);
            }
        } else if (path.equals("/updateUserWXInfo") && accountOfUnionid.containsKey(unionid)) {
            out = accountOfUnionid.get(unionid);
            out.put("nickname", in.get("nickname"));
            out.put("headimgurl", in.get("headimgurl"));
        } else {
            status = 404;
            out = error(404, "not found");
        }
        byte[] body = toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static Map<String, Object> error(int errcode, String errmsg) {
        Map<String, Object> out = new HashMap<>();
        out.put("errcode", errcode);
        out.put("errmsg", errmsg);
        return out;
    }

    static Map<String, String> parse(String query) {
        Map<String, String> in = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return in;
    }

    // strings are quoted; numbers and the empty privilege list stand bare
    static String toJson(Map<String, Object> fields) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":").append(v instanceof String
                    ? '"' + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + '"' : String.valueOf(v));
        }
        return sb.append('}').toString();
    }
}
