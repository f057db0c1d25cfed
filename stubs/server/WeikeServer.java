/*
 * Stand-in for the app's server (CommonUtils.MAIN_URL), which can't be had: the routes the app
 * calls, answered from state kept in memory and seeded from seed.json beside this file, with the
 * placeholder images of img/. Bound to 127.0.0.1 on the port it is given (0: any free one).
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.WeikeServer -Dexec.arguments=8080
 * The SMS gateway is a log line; an account is paid up only through setPaidUntil, the operator's
 * call when a customer pays.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeikeServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final HttpServer http;
    private final Seed seed;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, Share> shares = new ConcurrentHashMap<String, Share>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Random random = new Random();

    static class Seed {
        List<Type> types;
        List<Article> articles;
        List<Map<String, String>> tels;
    }

    static class Type {
        int id;
        int sortId;
        String title;
    }

    static class Article {
        String id;
        int type;
        String title;
        String img;
        String content;
        int clickCount;
        int sortId;
    }

    public static class Account {
        public String phone;
        public String password;
        public String token;
        public LocalDate paidUntil;
        public final List<String> feedback = new ArrayList<String>();
        public Map<String, Object> top;
        public Map<String, Object> bottom;
        public String tel;
        public String qr;
    }

    static class Share {
        String id;
        Account owner;
        Article article;
        final List<LocalDateTime> clicks = Collections.synchronizedList(new ArrayList<LocalDateTime>());
    }

    public WeikeServer(int port) throws IOException {
        try (InputStream in = WeikeServer.class.getResourceAsStream("seed.json")) {
            seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        Collections.sort(seed.types, new Comparator<Type>() {
            @Override
            public int compare(Type a, Type b) {
                return a.sortId - b.sortId;
            }
        });
        Collections.sort(seed.articles, new Comparator<Article>() {
            @Override
            public int compare(Article a, Article b) {
                return a.sortId - b.sortId;
            }
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws IOException {
        WeikeServer server = new WeikeServer(Integer.parseInt(args[0]));
        System.out.println("listening on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The operator's call when a customer pays: the account logs in until that date. */
    public void setPaidUntil(String phone, LocalDate date) {
        accounts.get(phone).paidUntil = date;
    }

    /** The phone's inbox: the last code sent to it. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** A user shares a library article outside the app; returns the share's id. */
    public String addShare(String phone, String articleId) {
        Share share = new Share();
        share.id = String.valueOf(ids.incrementAndGet());
        share.owner = accounts.get(phone);
        share.article = article(articleId);
        shares.put(share.id, share);
        return share.id;
    }

    public Account account(String phone) {
        return accounts.get(phone);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.matches("/[as]/\\w+\\.html")) {
                String id = path.substring(3, path.length() - 5);
                Article article = null;
                if (path.startsWith("/a/")) {
                    article = article(id);
                } else if (shares.containsKey(id)) {
                    Share share = shares.get(id);
                    share.clicks.add(LocalDateTime.now());
                    article = share.article;
                }
                if (article == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>"
                            + article.title + "</title></head><body><h1>" + article.title + "</h1><p>"
                            + article.content + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.matches("/img/\\w+(\\.png)?")) {
                String name = path.substring(5);
                byte[] image = uploads.get(name);
                InputStream in = image == null ? WeikeServer.class.getResourceAsStream("img/" + name) : null;
                if (in != null) {
                    image = read(in);
                }
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            } else {
                Map<String, Object> reply = route(path, params(exchange), base);
                if (reply == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json;charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p, String base) {
        String phone = p.get("phone");
        Account account = phone == null ? null : accounts.get(phone);
        Account user = byToken(p.get("token"));
        if (path.matches("/(reg|password)/sms/\\d+\\.json")) {
            phone = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
            boolean registered = accounts.containsKey(phone);
            if (path.startsWith("/reg/") && registered) {
                return error(1, "该手机号已注册");
            }
            if (path.startsWith("/password/") && !registered) {
                return error(1, "该手机号未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return ok();
        }
        switch (path) {
            case "/token/check.json":
                return user == null ? error(3, "登录已失效，请重新登录") : ok();
            case "/login.json":
                if (account == null || !account.password.equals(p.get("password"))) {
                    return error(1, "手机号或密码错误");
                }
                if (account.paidUntil == null || account.paidUntil.isBefore(LocalDate.now())) {
                    Map<String, Object> reply = error(4, "您的账户已到期，请联系客服充值");
                    reply.put("tel", seed.tels.get(0).get("tel"));
                    return reply;
                }
                account.token = UUID.randomUUID().toString();
                return ok("token", account.token, "expireDate", account.paidUntil.toString());
            case "/reg.json":
            case "/password/reset.json":
                if (p.get("code") == null || !p.get("code").equals(codes.get(phone))) {
                    return error(1, "验证码错误");
                }
                // registering a known phone, or resetting an unknown one
                if (path.equals("/reg.json") == (account != null)) {
                    return error(1, account != null ? "该手机号已注册" : "该手机号未注册");
                }
                codes.remove(phone);
                if (account == null) {
                    account = new Account();
                    account.phone = phone;
                    accounts.put(phone, account);
                }
                account.password = p.get("password");
                return ok();
            case "/links.json":
                if ("true".equals(p.get("types"))) {
                    return ok("types", seed.types);
                }
                List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
                for (Article article : seed.articles) {
                    if (empty(p.get("type")) || p.get("type").equals(String.valueOf(article.type))) {
                        articles.add(item(article, article.id, article.clickCount, base + "/a/" + article.id + ".html"));
                    }
                }
                return ok("prefix", base + "/img/", "page", page(p, articles));
            case "/link.json":
                return article(p.get("id")) == null ? error(1, "文章不存在") : ok("url", base + "/a/" + p.get("id") + ".html");
            case "/service/tel.json":
                return ok("tels", seed.tels);
            case "/user/gen/check.json":
                return checkLink(p.get("url"));
        }
        if (!path.startsWith("/user/")) {
            return null;
        }
        if (user == null) {
            return error(3, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/user/password/change.json":
                if (!user.password.equals(p.get("old"))) {
                    return error(1, "原密码错误");
                }
                user.password = p.get("cur");
                return ok();
            case "/user/shares.json":
                return shares(user, p, base);
            case "/user/shared/del.json":
                Share share = p.get("id") == null ? null : shares.get(p.get("id"));
                if (share == null || share.owner != user) {
                    return error(1, "分享不存在");
                }
                shares.remove(share.id);
                return ok();
            case "/user/feedback.json":
                if (empty(p.get("content"))) {
                    return error(1, "请填写反馈建议或意见");
                }
                user.feedback.add(p.get("content"));
                return ok();
            case "/user/ad.json":
                return ok("domain", base + "/img/", "top", user.top, "bottom", user.bottom, "tel", user.tel, "qr", user.qr);
            case "/user/ad/top.json":
            case "/user/ad/bottom.json":
                boolean top = path.equals("/user/ad/top.json");
                Map<String, Object> stored = top ? user.top : user.bottom;
                String img = upload(p.get("data"), stored == null ? null : (String) stored.get("img"));
                if (img == null) {
                    return error(1, "请选择上传的图片");
                }
                Map<String, Object> ad = map("href", p.get("url"), "userId", user.phone,
                        "id", String.valueOf(ids.incrementAndGet()), "img", img, "type", top ? "1" : "2");
                if (top) {
                    user.top = ad;
                } else {
                    user.bottom = ad;
                }
                return ok("ad", ad, "domain", base + "/img/");
            case "/user/ad/qt.json":
                String qr = upload(p.get("data"), user.qr);
                if (qr == null) {
                    return error(1, "请选择上传的图片");
                }
                user.tel = p.get("tel");
                user.qr = qr;
                return ok("domain", base + "/img/");
        }
        return null;
    }

    /** The user's shares, a page of them, and the clicks they drew in each calendar period. */
    private Map<String, Object> shares(Account user, Map<String, String> p, String base) {
        List<Share> mine = new ArrayList<Share>();
        for (Share share : shares.values()) {
            if (share.owner == user) {
                mine.add(share);
            }
        }
        Collections.sort(mine, new Comparator<Share>() {
            @Override
            public int compare(Share a, Share b) {
                return Integer.parseInt(a.id) - Integer.parseInt(b.id);
            }
        });
        LocalDate today = LocalDate.now();
        int total = 0, todays = 0, yesterday = 0, week = 0, month = 0, quarter = 0, year = 0;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Share share : mine) {
            List<LocalDateTime> clicks = new ArrayList<LocalDateTime>(share.clicks);
            items.add(item(share.article, share.id, clicks.size(), base + "/s/" + share.id + ".html"));
            for (LocalDateTime click : clicks) {
                LocalDate day = click.toLocalDate();
                total++;
                todays += day.equals(today) ? 1 : 0;
                yesterday += day.equals(today.minusDays(1)) ? 1 : 0;
                week += day.isBefore(today.with(DayOfWeek.MONDAY)) ? 0 : 1;
                if (day.getYear() == today.getYear()) {
                    year++;
                    month += day.getMonth() == today.getMonth() ? 1 : 0;
                    quarter += (day.getMonthValue() - 1) / 3 == (today.getMonthValue() - 1) / 3 ? 1 : 0;
                }
            }
        }
        return ok("domain", base + "/img/", "prefix", base + "/s/", "suffix", ".html",
                "statistics", map("count", mine.size(), "total", total, "today", todays, "yesterday", yesterday,
                        "week", week, "month", month, "quarter", quarter, "year", year),
                "page", page(p, items));
    }

    /** The title of the page at url, fetched with a short timeout; http and https only. */
    private Map<String, Object> checkLink(String url) {
        try {
            URL link = new URL(url.trim());
            if (link.getProtocol().equals("http") || link.getProtocol().equals("https")) {
                HttpURLConnection connection = (HttpURLConnection) link.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                Matcher title = TITLE.matcher(new String(read(connection.getInputStream()), StandardCharsets.UTF_8));
                if (title.find()) {
                    return ok("title", title.group(1).trim());
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("check " + url + ": " + e);
        }
        return error(1, "无法识别该链接");
    }

    /** Stores a Base64 image under a new name; empty data keeps the stored one's name, or null. */
    private String upload(String data, String stored) {
        if (empty(data)) {
            return stored;
        }
        String name = "u" + ids.incrementAndGet();
        uploads.put(name, Base64.getMimeDecoder().decode(data));
        return name;
    }

    private Article article(String id) {
        for (Article article : seed.articles) {
            if (article.id.equals(id)) {
                return article;
            }
        }
        return null;
    }

    private Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> item(Article article, String id, int clickCount, String url) {
        return map("id", id, "title", article.title, "img", article.img, "content", article.content,
                "clickCount", clickCount, "sortId", article.sortId, "url", url);
    }

    private static Map<String, Object> page(Map<String, String> p, List<Map<String, Object>> all) {
        int page = empty(p.get("page")) ? 1 : Integer.parseInt(p.get("page"));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return map("page", page, "pageSize", PAGE_SIZE, "list", all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> reply = map("error", 0);
        reply.putAll(map(keysAndValues));
        return reply;
    }

    private static Map<String, Object> error(int code, String msg) {
        return map("error", code, "msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
