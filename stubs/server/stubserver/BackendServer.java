package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.Store.Bank;
import stubserver.Store.Brand;
import stubserver.Store.Card;
import stubserver.Store.Comment;
import stubserver.Store.Event;
import stubserver.Store.Shop;
import stubserver.Store.User;
import stubserver.Store.UserCard;

/**
 * Stands in for the app's HTTP/HTTPS backend (every host of the code's URLs, mapped to 127.0.0.1 by
 * stubs/hosts): http on 127.0.0.1:80 and https on 127.0.0.1:443 with the build's self-signed
 * certificate. Routes by path, whatever the host; answers from Store. Replies: {"code":"200",
 * "message":..,"content":..}; failures are HTTP 200 with another code; "302" = no user. Also serves
 * the images the data names (solid-colour placeholder PNGs made here, or uploaded avatars), the apk
 * of the version entry and a plain web page per event (share/ad links).
 */
public class BackendServer {

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final String IMG = "http://img.cardapp.example";
    private static final String SHARE = "http://service.credit.example/credit/share/activity.htm?activityId=";
    private static boolean started;

    /** Starts once per JVM (a JVM-wide mark: test sandboxes may load this class more than once). */
    public static synchronized void start() throws Exception {
        if (started || Boolean.getBoolean("stubserver.backend.started")) return;
        Store.load();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.http.port", 80)), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.https.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
        System.setProperty("stubserver.backend.started", "true");
        System.out.println("[backend] http on 127.0.0.1:" + http.getAddress().getPort() + ", https on 127.0.0.1:" + https.getAddress().getPort());
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            // the raw target: a path starting "//" (the crash-log URL has one) would parse as an authority
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String path = target[0].replaceAll("/+", "/");
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = new HashMap<>();
            parseForm(target.length > 1 ? target[1] : null, p);
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), p);
            if (path.startsWith("/img/")) {
                byte[] upload;
                synchronized (Store.class) {
                    upload = Store.uploads.get(path);
                }
                send(ex, 200, upload != null ? "image/jpeg" : "image/png", upload != null ? upload : png(path));
            } else if (path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path));
            } else if (path.equals("/credit/share/activity.htm")) {
                send(ex, 200, "text/html; charset=utf-8", page(p.get("activityId")).getBytes(StandardCharsets.UTF_8));
            } else {
                String json;
                int status;
                synchronized (Store.class) {
                    Object reply = route(path, p, ex, body, type);
                    status = reply != null ? 200 : 404;
                    json = gson.toJson(reply != null ? reply : fail("404", "no such path: " + path));
                }
                send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply of one API path (a JSON object or array), or null for an unknown path. */
    private static Object route(String path, Map<String, String> p, HttpExchange ex, byte[] body, String type) throws Exception {
        User u = user(p, ex);
        boolean needsUser = path.endsWith(".xhtm") && !path.equals("/cloudapi/mbfront/feedback.xhtm")
                && !path.equals("/credit/user/updateUserAvatar.xhtm");
        if (needsUser && u == null) return fail("302", "请先登录");
        switch (path) {
            // ---- events, brands, stores, search ----
            case "/credit/activity/banners.htm": {
                List<Object> items = new ArrayList<>();
                for (Store.Banner b : Store.banners) items.add(map("activityId", b.activityId, "title", b.title, "picture", b.picture));
                return ok(map("itemList", items));
            }
            case "/credit/activity/activitys.htm": {
                boolean mine = "1".equals(p.get("flag"));
                if (mine && u == null) return fail("302", "请先登录");
                String bankId = p.get("bankId"), cardId = p.get("bankCardId"), category = p.get("category");
                boolean filtered = mine || !empty(bankId) || !empty(cardId) || !empty(category);
                List<Event> list = new ArrayList<>();
                for (Event e : Store.events.values()) {
                    if (!inArea(e.city, e.district, p)) continue;
                    if ("1".equals(e.type)) {
                        if (!filtered) list.add(e);
                    } else if (takesBank(e, bankId) && (empty(cardId) || e.cards.contains(cardId))
                            && (empty(category) || category.equals(e.category)) && (!mine || Store.fitsUser(e, u))) {
                        list.add(e);
                    }
                }
                list.sort(Comparator.comparing((Event e) -> Long.parseLong(e.activityId)).reversed());
                List<Object> items = new ArrayList<>();
                for (Event e : page(list, e -> e.activityId, p.get("activityId"), p)) items.add(eventRow(e));
                return ok(map("itemList", items));
            }
            case "/credit/brand/recommendBrand.htm": {
                List<Brand> list = new ArrayList<>();
                for (Brand b : Store.brands.values()) {
                    List<Event> evs = Store.eventsOfBrand(b.brandId);
                    boolean inArea = false;
                    for (Shop s : Store.shopsOfBrand(b.brandId)) inArea |= inArea(cityOf(s.district), s.district, p);
                    if (inArea && takesCard(evs, p.get("bankId"), p.get("bankCardId"))
                            && (empty(p.get("category")) || p.get("category").equals(b.category))) list.add(b);
                }
                List<Object> items = new ArrayList<>();
                for (Brand b : page(list, b -> b.brandId, p.get("brandId"), p)) {
                    List<Bank> banks = Store.banksOf(Store.eventsOfBrand(b.brandId));
                    items.add(map("brandId", b.brandId, "brandName", b.brandName, "logo", logo(b),
                            "joinActivities", str(Store.eventsOfBrand(b.brandId).size()), "bankCardName", bankNames(banks),
                            "bankCardNum", str(banks.size()), "praiseCount", str(b.praiseCount)));
                }
                return ok(map("itemList", items));
            }
            case "/credit/store/nearStore.htm": {
                double[] at = position(p);
                if (at == null) return fail("400", "缺少当前位置");
                boolean mine = "1".equals(p.get("flag"));
                if (mine && u == null) return fail("302", "请先登录");
                List<Shop> list = new ArrayList<>();
                for (Shop s : Store.shops.values()) {
                    Brand b = Store.brands.get(s.brandId);
                    List<Event> evs = Store.eventsOfBrand(s.brandId);
                    if (takesCard(evs, p.get("bankId"), p.get("bankCardId")) && (empty(p.get("category")) || p.get("category").equals(b.category))
                            && (!mine || fitsUser(evs, u))) list.add(s);
                }
                sortByDistance(list, at);
                List<Object> items = new ArrayList<>();
                for (Shop s : page(list, s -> s.storeId, p.get("storeId"), p)) {
                    List<Event> evs = Store.eventsOfBrand(s.brandId);
                    List<Bank> banks = Store.banksOf(evs);
                    items.add(map("storeId", s.storeId, "storeName", s.storeName, "storeLogo", logo(Store.brands.get(s.brandId)),
                            "praiseCount", str(s.praiseCount), "joinActCounts", str(evs.size()), "address", s.address,
                            "distance", distance(s, at), "bankNames", bankNames(banks), "bankCardNum", str(banks.size())));
                }
                return ok(map("itemList", items));
            }
            case "/credit/activity/search.htm":
                return ok(map("itemList", search(p)));
            case "/credit/activity/getActivity.htm": {
                Event e = Store.events.get(String.valueOf(p.get("activityId")));
                if (e == null || !"0".equals(e.type)) return fail("404", "优惠不存在");
                return ok(eventDetail(e, u));
            }
            case "/credit/comment/praise.xhtm": {
                String id = String.valueOf(p.get("id")), kind = String.valueOf(p.get("type"));
                Event e = "activity".equals(kind) ? Store.events.get(id) : null;
                Brand b = "brand".equals(kind) ? Store.brands.get(id) : null;
                Shop s = "store".equals(kind) ? Store.shops.get(id) : null;
                if (e == null && b == null && s == null) return fail("404", "赞的对象不存在");
                if (!Store.praise(kind + ":" + id, u.userId)) return fail("409", "已经赞过了");
                int count = e != null ? ++e.praiseCount : b != null ? ++b.praiseCount : ++s.praiseCount;
                return ok(map("praiseCount", str(count)));
            }
            case "/credit/brand/findBrandById.htm": {
                Brand b = Store.brands.get(String.valueOf(p.get("brandId")));
                return b == null ? fail("404", "商户不存在") : ok(sellerInfo(b, null, p, u));
            }
            case "/credit/store/getStoreByStoreId.htm": {
                Shop s = Store.shops.get(String.valueOf(p.get("storeId")));
                return s == null ? fail("404", "门店不存在") : ok(sellerInfo(Store.brands.get(s.brandId), s, p, u));
            }
            case "/credit/store/suitableStores.htm": {
                List<String> brandIds = new ArrayList<>();
                Event e = Store.events.get(String.valueOf(p.get("activityId")));
                if (!empty(p.get("brandId"))) brandIds.add(p.get("brandId"));
                else if (e != null) brandIds.addAll(e.brands);
                List<Shop> list = new ArrayList<>();
                for (String brandId : brandIds) {
                    for (Shop s : Store.shopsOfBrand(brandId)) {
                        if (!s.storeId.equals(p.get("storeId")) && inArea(cityOf(s.district), s.district, p)) list.add(s);
                    }
                }
                double[] at = position(p);
                if (at != null) sortByDistance(list, at);
                List<Object> items = new ArrayList<>();
                for (Shop s : page(list, s -> s.storeId, p.get("lastStoreId"), p)) {
                    items.add(map("storeId", s.storeId, "storeName", s.storeName, "address", s.address,
                            "distance", at == null ? "" : distance(s, at), "activityId", empty(p.get("activityId")) ? "" : p.get("activityId")));
                }
                return ok(map("storeCount", str(list.size()), "itemList", items));
            }
            case "/credit/activity/pageBrands.htm": {
                Event e = Store.events.get(String.valueOf(p.get("activityId")));
                if (e == null || !"0".equals(e.type)) return fail("404", "优惠不存在");
                List<Object> items = new ArrayList<>();
                for (String brandId : page(e.brands, id -> id, p.get("offerId"), p)) items.add(vendor(e, Store.brands.get(brandId)));
                return ok(map("brands", items));
            }
            // ---- comments ----
            case "/credit/comment/getComments.htm":
            case "/credit/comment/getCommentsHot.htm": {
                boolean hot = path.endsWith("Hot.htm");
                List<Comment> list = new ArrayList<>();
                for (Comment c : Store.comments.values()) {
                    if (c.activityId.equals(p.get("activityId")) && (!hot || c.upAmount >= 3)) list.add(c);
                }
                Comparator<Comment> latest = Comparator.comparingLong((Comment c) -> c.commentTime).reversed();
                list.sort(hot ? Comparator.comparingInt((Comment c) -> c.upAmount).reversed().thenComparing(latest) : latest);
                int size = number(p.get("pageSize"), 20), from = (Math.max(number(p.get("pageNo"), 1), 1) - 1) * size;
                List<Object> items = new ArrayList<>();
                for (Comment c : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) items.add(comment(c, true));
                return ok(map("itemList", items));
            }
            case "/credit/comment/adComment.xhtm": {
                String content = p.get("content"), parentId = p.get("parentId");
                if (!Store.events.containsKey(String.valueOf(p.get("activityId")))) return fail("404", "优惠不存在");
                if (empty(content) || content.trim().isEmpty()) return fail("400", "评论内容不能为空");
                if (content.length() > 1000) return fail("400", "评论不能超过1000字");
                if (!empty(parentId) && !Store.comments.containsKey(parentId)) return fail("404", "回复的评论不存在");
                Comment c = new Comment();
                long max = 9000;
                for (String id : Store.comments.keySet()) max = Math.max(max, Long.parseLong(id));
                c.commentId = String.valueOf(max + 1);
                c.activityId = p.get("activityId");
                c.userId = u.userId;
                c.content = content;
                c.parentId = empty(parentId) ? "" : parentId;
                c.ipInfo = "北京";
                c.commentTime = System.currentTimeMillis();
                Store.comments.put(c.commentId, c);
                return ok(comment(c, true));
            }
            case "/credit/comment/commentUp.xhtm": {
                Comment c = Store.comments.get(String.valueOf(p.get("commentId")));
                if (c == null) return fail("404", "评论不存在");
                if (!Store.praise("comment:" + c.commentId, u.userId)) return fail("409", "已经赞过了");
                Map<String, Object> reply = ok(null);
                reply.put("content", ++c.upAmount);
                return reply;
            }
            // ---- users ----
            case "/credit/user/achieveMbCode.htm": {
                String phone = p.get("mbphoneNum");
                if (empty(phone)) return fail("400", "请输入手机号");
                if (Store.findAccount(phone) != null) return fail("409", "该手机号已注册");
                Store.newCaptcha(phone);
                return ok(null);
            }
            case "/credit/user/telRegister.htm": {
                String phone = p.get("mbphoneNum"), code = Store.captchaFor(String.valueOf(phone));
                if (empty(phone) || empty(p.get("password"))) return fail("400", "手机号和密码不能为空");
                if (code == null || !code.equals(p.get("verifyCode"))) return fail("400", "验证码错误");
                if (Store.findAccount(phone) != null) return fail("409", "该手机号已注册");
                Store.captchas.remove(phone);
                Store.addUser(phone, p.get("password"));
                return ok(null);
            }
            case "/credit/user/emailRegister.htm": {
                String email = p.get("email");
                if (empty(email) || !email.contains("@") || empty(p.get("password"))) return fail("400", "邮箱或密码不正确");
                if (Store.findAccount(email) != null) return fail("409", "该邮箱已注册");
                Store.addUser(email, p.get("password"));
                return ok(null);
            }
            case "/credit/user/login.htm": {
                User account = Store.findAccount(String.valueOf(p.get("account")));
                if (account == null || !account.password.equals(p.get("password"))) return fail("401", "账号或密码错误");
                return session(ex, account, Store.newSession(account));
            }
            case "/credit/user/relogin.htm": {
                User account = Store.userOfToken(p.get("tk"));
                return account == null ? fail("302", "登录已失效，请重新登录") : session(ex, account, p.get("tk"));
            }
            case "/credit/user/logout.xhtm": {
                Store.sessions.remove(token(p, ex));
                ex.getResponseHeaders().add("Set-Cookie", "tk=; Path=/; Max-Age=0");
                return ok(null);
            }
            case "/credit/user/homepage/userInfo.xhtm": {
                User target = Store.users.get(String.valueOf(p.get("targetUserId")));
                return ok(userInfo(target == null ? u : target));
            }
            case "/credit/user/updateUserInfo.xhtm": {
                String nick = p.get("nickName"), gender = p.get("genderCode");
                if (nick != null && (nick.trim().isEmpty() || nick.length() > 15)) return fail("400", "昵称需为1-15个字");
                if (gender != null && !gender.equals("1") && !gender.equals("2")) return fail("400", "性别不正确");
                if (nick != null) u.nickName = nick.trim();
                if (gender != null) u.genderCode = gender;
                if (p.get("location1Code") != null) u.location1Code = p.get("location1Code");
                if (p.get("location2Code") != null) u.location2Code = p.get("location2Code");
                return ok(userInfo(u));
            }
            case "/credit/user/updateUserAvatar.xhtm": {
                byte[] tk = filePart(body, type, "tk"); // the token is a text part of the form
                if (tk != null) u = user(Collections.singletonMap("tk", new String(tk, StandardCharsets.UTF_8)), ex);
                byte[] file = filePart(body, type, "file");
                Map<String, Object> reply = u == null ? fail("302", "请先登录") : file == null ? fail("400", "没有收到图片") : ok(null);
                if (u != null && file != null) {
                    String img = "/img/avatar/" + u.userId + "_" + System.currentTimeMillis() + ".jpg";
                    Store.uploads.put(img, file);
                    u.avatar = IMG + img;
                }
                reply.put("content", map("avatar100", u == null ? "" : u.avatar));
                return reply;
            }
            case "/cloudapi/mbfront/feedback.xhtm": {
                String content = p.get("content");
                Map<String, Object> reply = u == null ? fail("302", "请先登录") : empty(content) ? fail("400", "反馈内容为空") : ok(null);
                if (reply.get("code").equals("200")) {
                    Store.feedback.add(new String[] {u.userId, p.get("replyType"), content});
                    System.out.println("[backend] feedback from " + u.userId + ": " + content);
                }
                reply.put("description", reply.remove("message"));
                return reply;
            }
            // ---- apps, version, logs, messages ----
            case "/credit/recommendApps/appStore.json":
                return Store.apps;
            case "/cloudnews/cloudapi/mbfront/appush/calculate.htm": {
                String appId = String.valueOf(p.get("appId"));
                boolean known = false;
                for (Map<String, String> app : Store.apps) known |= appId.equals(app.get("id"));
                if (!known) return fail("404", "应用不存在");
                Store.appClicks.merge(appId, 1, Integer::sum);
                return ok(map("appId", appId, "clicks", str(Store.appClicks.get(appId))));
            }
            case "/credit/conf/version_apk.json":
                return ok(Store.version);
            case "/credit/log/uploadMobileLogFile.htm": {
                byte[] file = filePart(body, type, "uploadFile");
                if (file == null) return fail("400", "没有收到日志文件");
                Store.logFiles.add(file);
                System.out.println("[backend] crash log received, " + file.length + " bytes");
                return ok(null);
            }
            case "/credit/user/getMessage.xhtm":
                return ok(map("itemList", messages(u, p)));
            // ---- banks and cards ----
            case "/credit/user/myBankCards.xhtm": {
                List<Object> items = new ArrayList<>();
                for (UserCard uc : u.cards) {
                    Bank b = Store.banks.get(uc.bankId);
                    Card c = Store.cards.get(uc.bankcardId);
                    items.add(map("id", c == null ? "" : c.id, "cardName", c == null ? "" : c.cardName, "cardFrontSixNum", uc.cardFrontSixNum,
                            "cardLevel", c == null ? "" : c.cardLevel, "cardBrand", c == null ? "" : c.cardBrand, "cardProduct", c == null ? "" : c.cardProduct,
                            "bankName", b.bankName, "bankId", b.id, "bankLogo", b.bankLogo, "focusBank", uc.focusBank));
                }
                return ok(map("itemList", items));
            }
            case "/credit/bank/bankList.htm":
            case "/credit/bank/banksAssistant.htm": {
                List<Object> items = new ArrayList<>();
                for (Bank b : Store.banks.values()) {
                    boolean has = false;
                    for (UserCard uc : u == null ? Collections.<UserCard>emptyList() : u.cards) has |= uc.bankId.equals(b.id);
                    items.add(map("id", b.id, "bankName", b.bankName, "bankEnname", b.bankEnname, "bankLogo", b.bankLogo, "flag", has ? "1" : "0"));
                }
                return ok(map("itemList", items));
            }
            case "/credit/bank/getBankcardsByBankId.htm": {
                String bankId = p.get("bankId"), name = p.get("bankcardName");
                List<Card> list = new ArrayList<>();
                for (Card c : Store.cards.values()) {
                    if ((empty(bankId) || c.bank.id.equals(bankId)) && (empty(name) || c.cardName.contains(name.trim()))) list.add(c);
                }
                List<Object> items = new ArrayList<>();
                for (Card c : page(list, c -> c.id, p.get("bankCardId"), p)) {
                    boolean has = false;
                    for (UserCard uc : u == null ? Collections.<UserCard>emptyList() : u.cards) has |= uc.bankcardId.equals(c.id);
                    items.add(map("id", c.id, "cardName", c.cardName, "cardLevel", c.cardLevel, "cardBrand", c.cardBrand,
                            "cardProduct", c.cardProduct, "flag", has ? "1" : "0"));
                }
                return ok(map("itemList", items));
            }
            case "/credit/user/userAddBankCard.xhtm": {
                List<UserCard> list;
                try {
                    list = gson.fromJson(String.valueOf(p.get("bank")), new TypeToken<List<UserCard>>() { }.getType());
                } catch (RuntimeException e) {
                    return fail("400", "银行卡数据格式错误");
                }
                if (list == null) return fail("400", "银行卡数据格式错误");
                for (UserCard uc : list) {
                    Card c = Store.cards.get(String.valueOf(uc.bankcardId));
                    if (!Store.banks.containsKey(String.valueOf(uc.bankId)) || (!empty(uc.bankcardId) && (c == null || !c.bank.id.equals(uc.bankId)))) {
                        return fail("400", "银行或卡种不存在");
                    }
                    if (uc.bankcardId == null) uc.bankcardId = "";
                    if (uc.cardFrontSixNum == null) uc.cardFrontSixNum = "";
                    if (uc.focusBank == null) uc.focusBank = uc.bankcardId.isEmpty() ? "Y" : "N";
                }
                u.cards = list;
                return ok(null, "保存成功");
            }
            case "/credit/bank/getBankById.htm": {
                Bank b = Store.banks.get(String.valueOf(p.get("bankId")));
                return b == null ? fail("404", "银行不存在") : ok(map("id", b.id, "bankName", b.bankName, "tels", b.tels, "SMSes", b.SMSes));
            }
            default:
                return null;
        }
    }

    // ---- replies ----

    private static Map<String, Object> ok(Object content) {
        return ok(content, "");
    }

    private static Map<String, Object> ok(Object content, String message) {
        Map<String, Object> m = map("code", "200", "message", message);
        if (content != null) m.put("content", content);
        return m;
    }

    private static Map<String, Object> fail(String code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> session(HttpExchange ex, User u, String tk) {
        ex.getResponseHeaders().add("Set-Cookie", "tk=" + tk + "; Path=/");
        return ok(map("tk", tk, "userId", u.userId), "登录成功");
    }

    private static Map<String, Object> userInfo(User u) {
        return map("userId", u.userId, "userName", u.userName, "nickName", u.nickName, "avatar100", u.avatar,
                "genderCode", u.genderCode, "bankcardsCount", str(u.cards.size()),
                "location1Code", u.location1Code, "location2Code", u.location2Code);
    }

    private static Map<String, Object> eventRow(Event e) {
        if ("1".equals(e.type)) {
            return map("activityId", e.activityId, "type", "1", "advertising", e.advertising, "adverAddress", e.adverAddress,
                    "advertiseUrl", e.advertiseUrl, "bankNames", new ArrayList<>(), "bankTotal", "0");
        }
        List<Bank> banks = Store.banksOf(Collections.singletonList(e));
        return map("activityId", e.activityId, "type", "0", "actTitle", e.actTitle, "praiseCount", str(e.praiseCount),
                "picture", picture(e), "bankNames", bankNames(banks), "bankTotal", str(banks.size()));
    }

    private static Map<String, Object> eventDetail(Event e, User u) {
        List<Object> cards = new ArrayList<>(), brands = new ArrayList<>(), pics = new ArrayList<>();
        for (String id : e.cards) cards.add(bankCard(Store.cards.get(id)));
        for (String id : e.brands.subList(0, Math.min(10, e.brands.size()))) brands.add(vendor(e, Store.brands.get(id)));
        for (String pic : e.pics) pics.add(map("pic", pic));
        Bank bank = e.cards.isEmpty() ? new Bank() : Store.cards.get(e.cards.get(0)).bank;
        boolean over = e.actEndTime.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
        return map("activityId", e.activityId, "bankId", bank.id, "bankName", bank.bankName, "ategory", e.category,
                "actTitle", e.actTitle, "actIntroduce", e.actIntroduce, "actStartTime", e.actStartTime, "actEndTime", e.actEndTime,
                "actTime", actTime(e), "actCountry", "中国", "actProvince", "北京", "actContent", e.actContent,
                "activityStatus", over ? "0" : "1", "offerLimit", e.offerLimit, "joinType", e.joinType, "remarks", e.remarks,
                "picture", picture(e), "shareUrl", SHARE + e.activityId, "praised", Store.hasPraised("activity:" + e.activityId, u) ? "N" : "Y",
                "praiseCount", str(e.praiseCount), "pics", pics, "brands", brands, "bankCards", cards);
    }

    private static Map<String, Object> sellerInfo(Brand b, Shop s, Map<String, String> p, User u) {
        List<Object> tels = new ArrayList<>(), pics = new ArrayList<>(), acts = new ArrayList<>();
        if (s != null) for (String tel : s.tels) tels.add(map("tel", tel));
        if (s == null) for (String pic : b.pics) pics.add(map("pic", pic));
        for (Event e : Store.eventsOfBrand(b.brandId)) {
            List<Object> cards = new ArrayList<>();
            for (String id : e.cards) cards.add(bankCard(Store.cards.get(id)));
            acts.add(map("actId", e.activityId, "actTitle", e.actTitle, "actTime", actTime(e), "bankCards", cards));
        }
        int stores = Store.shopsOfBrand(b.brandId).size() - (s == null ? 0 : 1);
        String key = s == null ? "brand:" + b.brandId : "store:" + s.storeId;
        return map("brandId", b.brandId, "brandName", b.brandName, "storeId", s == null ? "" : s.storeId,
                "storeName", s == null ? "" : s.storeName, "activityId", empty(p.get("activityId")) ? "" : p.get("activityId"),
                "logo", logo(b), "praised", Store.hasPraised(key, u) ? "N" : "Y", "address", s == null ? "" : s.address,
                "distance", "", "lat", s == null ? "" : s.lat, "lon", s == null ? "" : s.lon, "tels", tels,
                "shopHours", s == null ? "" : s.shopHours, "stores", str(stores), "brandDesc", b.brandDesc, "pics", pics, "activitys", acts);
    }

    private static Map<String, Object> vendor(Event e, Brand b) {
        int stores = 0;
        for (Shop s : Store.shopsOfBrand(b.brandId)) stores += inArea(cityOf(s.district), s.district, map("district", e.district)) ? 1 : 0;
        return map("brandId", b.brandId, "brandName", b.brandName, "brandLogo", logo(b), "activityStores", str(stores), "offerId", b.brandId);
    }

    private static Map<String, Object> bankCard(Card c) {
        return map("bankCardName", c.cardName, "cardLevel", c.cardLevel, "cardBrand", c.cardBrand, "cardProduct", c.cardProduct);
    }

    private static List<Object> bankNames(List<Bank> banks) {
        List<Object> list = new ArrayList<>();
        for (Bank b : banks) list.add(map("bankName", b.bankName, "bankLogo", b.bankLogo));
        return list;
    }

    /** A comment with its quoted ancestors (oldest first) under "parent". */
    private static Map<String, Object> comment(Comment c, boolean withParents) {
        User author = Store.users.get(c.userId);
        List<Object> parents = new ArrayList<>();
        for (Comment a = Store.comments.get(c.parentId); withParents && a != null; a = Store.comments.get(a.parentId)) {
            parents.add(0, comment(a, false));
        }
        return map("commentId", c.commentId, "newsId", c.activityId, "nickName", author.nickName, "userImgUrl", author.avatar,
                "ipInfo", c.ipInfo, "commentTime", String.valueOf(c.commentTime), "content", c.content, "upAmount", c.upAmount, "parent", parents);
    }

    /** Keyword search over events (type 1), brands (2) and stores (3), ranked by score then doc; paged after (score, doc). */
    private static List<Object> search(Map<String, String> p) {
        String keyword = p.get("keyword");
        List<Object[]> hits = new ArrayList<>(); // {score, doc, item}
        if (empty(keyword) || keyword.trim().isEmpty()) return new ArrayList<>();
        int doc = 0;
        for (Event e : Store.events.values()) {
            doc++;
            if (!"0".equals(e.type)) continue;
            List<Bank> banks = Store.banksOf(Collections.singletonList(e));
            hit(hits, keyword, e.actTitle, e.actIntroduce + e.actContent, doc, map("id", e.activityId, "type", "1", "name", e.actTitle,
                    "praiseCount", str(e.praiseCount), "activityNum", "1", "bankNames", bankNames(banks), "bankNum", str(banks.size()), "logo", picture(e)));
        }
        for (Brand b : Store.brands.values()) {
            List<Bank> banks = Store.banksOf(Store.eventsOfBrand(b.brandId));
            hit(hits, keyword, b.brandName, b.brandDesc, ++doc, map("id", b.brandId, "type", "2", "name", b.brandName, "praiseCount", str(b.praiseCount),
                    "activityNum", str(Store.eventsOfBrand(b.brandId).size()), "bankNames", bankNames(banks), "bankNum", str(banks.size()), "logo", logo(b)));
        }
        for (Shop s : Store.shops.values()) {
            List<Bank> banks = Store.banksOf(Store.eventsOfBrand(s.brandId));
            hit(hits, keyword, s.storeName, s.address, ++doc, map("id", s.storeId, "type", "3", "name", s.storeName, "praiseCount", str(s.praiseCount),
                    "activityNum", str(Store.eventsOfBrand(s.brandId).size()), "bankNames", bankNames(banks), "bankNum", str(banks.size()),
                    "logo", logo(Store.brands.get(s.brandId))));
        }
        hits.sort(Comparator.comparingDouble((Object[] h) -> -(Double) h[0]).thenComparingInt(h -> (Integer) h[1]));
        boolean fromStart = empty(p.get("doc")) || empty(p.get("score"));
        double lastScore = fromStart ? 0 : Double.parseDouble(p.get("score"));
        int lastDoc = fromStart ? 0 : Integer.parseInt(p.get("doc"));
        List<Object> items = new ArrayList<>();
        for (Object[] h : hits) {
            double score = (Double) h[0];
            int d = (Integer) h[1];
            if (!fromStart && (score > lastScore || (score == lastScore && d <= lastDoc))) continue;
            if (items.size() == number(p.get("pageSize"), 10)) break;
            items.add(h[2]);
        }
        return items;
    }

    private static void hit(List<Object[]> hits, String keyword, String name, String text, int doc, Map<String, Object> item) {
        double score = 0;
        for (String term : keyword.trim().split("\\s+")) {
            if (name.contains(term)) score += 2 + (double) term.length() / name.length();
            else if (text.contains(term)) score += 1;
        }
        if (score == 0) return;
        score = Math.round(score * 100) / 100.0;
        item.put("doc", String.valueOf(doc));
        item.put("score", String.valueOf(score));
        hits.add(new Object[] {score, doc, item});
    }

    /** The user's pushed messages (those with no tag, or a tag of the user's cards), newest first, after messageId. */
    private static List<Object> messages(User u, Map<String, String> p) {
        Set<String> tags = Store.tagsOf(u);
        List<Object[]> mine = new ArrayList<>();
        for (PushServer.Message m : PushServer.messages()) {
            if (m.tags != null && !m.tags.isEmpty() && Collections.disjoint(m.tags, tags)) continue;
            try {
                JsonObject body = JsonParser.parseString(m.body).getAsJsonObject();
                JsonElement c = body.get("content");
                JsonObject content = c.isJsonObject() ? c.getAsJsonObject() : JsonParser.parseString(c.getAsString()).getAsJsonObject();
                mine.add(new Object[] {String.valueOf(m.msgId), body.get("activityType").getAsString(), m.pushTime, content});
            } catch (RuntimeException e) {
                System.out.println("[backend] message " + m.msgId + " has a body the app cannot read: " + m.body);
            }
        }
        List<Object> items = new ArrayList<>();
        for (Object[] m : page(mine, m -> (String) m[0], p.get("messageId"), p)) {
            JsonObject content = (JsonObject) m[3];
            String activityId = text(content, "activityID"), title = "", picture = "";
            Event e = Store.events.get(activityId);
            Brand b = Store.brands.get(text(content, "brandId"));
            Shop s = Store.shops.get(text(content, "storeId"));
            if (e != null && "0".equals(e.type)) {
                Bank bank = Store.cards.get(e.cards.get(0)).bank;
                title = bank.bankName;
                picture = bank.bankLogo;
            } else if (b != null || s != null) {
                b = b != null ? b : Store.brands.get(s.brandId);
                title = s != null ? s.storeName : b.brandName;
                picture = logo(b);
            }
            items.add(map("id", m[0], "type", m[1], "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) m[2])),
                    "pushContent", map("activityId", activityId, "content", text(content, "content"), "title", title, "picture", picture)));
        }
        return items;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- helpers ----

    /** The user of the call: its tk parameter, else the session cookie. */
    private static User user(Map<String, String> p, HttpExchange ex) {
        User u = Store.userOfToken(p.get("tk"));
        if (u != null) ex.getResponseHeaders().add("Set-Cookie", "tk=" + p.get("tk") + "; Path=/");
        return u != null ? u : Store.userOfToken(cookie(ex));
    }

    private static String token(Map<String, String> p, HttpExchange ex) {
        return Store.userOfToken(p.get("tk")) != null ? p.get("tk") : cookie(ex);
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String part : header.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("tk")) return kv[1].replace("\"", "");
            }
        }
        return null;
    }

    /** The page of the list after the item whose id is the cursor (from the start when the cursor is empty or "0"). */
    private static <T> List<T> page(List<T> list, Function<T, String> id, String cursor, Map<String, String> p) {
        int from = 0;
        if (!empty(cursor) && !"0".equals(cursor)) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (cursor.equals(id.apply(list.get(i)))) from = i + 1;
            }
        }
        return list.subList(from, Math.min(list.size(), from + number(p.get("pageSize"), 10)));
    }

    private static boolean inArea(String city, String district, Map<String, ?> p) {
        Object c = p.get("city"), d = p.get("district");
        return (empty(c) || c.equals(city)) && (empty(d) || district.isEmpty() || d.equals(district));
    }

    private static String cityOf(String district) {
        return district.substring(0, 4) + "00";
    }

    private static boolean takesBank(Event e, String bankId) {
        if (empty(bankId)) return true;
        for (String id : e.cards) if (Store.cards.get(id).bank.id.equals(bankId)) return true;
        return false;
    }

    private static boolean takesCard(List<Event> evs, String bankId, String cardId) {
        if (empty(bankId) && empty(cardId)) return true;
        for (Event e : evs) if (takesBank(e, bankId) && (empty(cardId) || e.cards.contains(cardId))) return true;
        return false;
    }

    private static boolean fitsUser(List<Event> evs, User u) {
        for (Event e : evs) if (Store.fitsUser(e, u)) return true;
        return false;
    }

    private static double[] position(Map<String, String> p) {
        try {
            double lon = Double.parseDouble(p.get("lon")), lat = Double.parseDouble(p.get("lat"));
            return lon == 0 && lat == 0 ? null : new double[] {lon, lat};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double meters(Shop s, double[] at) {
        double la1 = Math.toRadians(at[1]), la2 = Math.toRadians(Double.parseDouble(s.lat));
        double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(s.lon) - at[0]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static void sortByDistance(List<Shop> list, double[] at) {
        list.sort(Comparator.comparingDouble(s -> meters(s, at)));
    }

    private static String distance(Shop s, double[] at) {
        double m = meters(s, at);
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    private static String actTime(Event e) {
        return e.actStartTime.replace('-', '.') + "-" + e.actEndTime.replace('-', '.');
    }

    private static String picture(Event e) {
        return IMG + "/img/event/" + e.activityId + ".png";
    }

    private static String logo(Brand b) {
        return IMG + "/img/brand/" + b.brandId + ".png";
    }

    private static String str(Integer n) {
        return n == null ? "" : String.valueOf(n);
    }

    private static boolean empty(Object s) {
        return s == null || s.toString().isEmpty();
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] filePart(byte[] body, String type, String name) {
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) return null;
        String delim = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = s.indexOf(delim), next; pos >= 0; pos = next) {
            next = s.indexOf("\r\n" + delim, pos + delim.length());
            if (next < 0) break;
            String part = s.substring(pos + delim.length(), next);
            int head = part.indexOf("\r\n\r\n");
            if (head >= 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                return part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1);
            }
            next += 2;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    /** A placeholder image: one solid colour, chosen from the path (so different images differ). */
    private static byte[] png(String path) throws IOException {
        boolean wide = path.contains("/banner/") || path.contains("/event/") || path.contains("/ad/");
        int w = path.contains("1080_1920") ? 108 : wide ? 240 : 96, h = path.contains("1080_1920") ? 192 : wide ? 135 : 96;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A placeholder package: a zip holding one text entry naming it. */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("placeholder package served by the replacement backend for " + path).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** The web page of an event (share links, advertisement links). */
    private static String page(String activityId) {
        Event e;
        synchronized (Store.class) {
            e = Store.events.get(String.valueOf(activityId));
        }
        if (e == null || !"0".equals(e.type)) return "<html><body><p>活动不存在</p></body></html>";
        return "<html><head><meta charset='utf-8'><title>" + e.actTitle + "</title></head><body><h1>" + e.actTitle + "</h1><p>"
                + actTime(e) + "</p><p>" + e.actIntroduce + "</p>" + e.actContent + "</body></html>";
    }
}
