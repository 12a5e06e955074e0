package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the database of the app's backend: the in-memory store of the replacement backend
 * (BackendServer), loaded once from stubs/data (banks and card kinds, events with banners and
 * advertisement rows, brands, stores, comments, users, recommended apps, the version entry). It keeps
 * what the app sends: new users, sessions, captchas, praises, up-votes, comments, card lists,
 * feedback, uploaded avatars and log files, app clicks.
 */
public class Store {

    static class Bank {
        String id, bankName, bankEnname, bankLogo;
        List<Map<String, String>> tels = new ArrayList<>(), SMSes = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
    }

    static class Card {
        String id, cardName, cardLevel, cardBrand, cardProduct;
        transient Bank bank;
    }

    static class Banner {
        String activityId, title, picture;
    }

    /** An event (type "0") or an advertisement row (type "1") of the event list. */
    static class Event {
        String activityId, type, actTitle, category, city, district, actIntroduce, actStartTime, actEndTime,
                actContent, joinType, offerLimit, remarks, advertising, adverAddress, advertiseUrl;
        List<String> cards = new ArrayList<>(), brands = new ArrayList<>(), pics = new ArrayList<>();
        int praiseCount;
    }

    static class Brand {
        String brandId, brandName, category, brandDesc;
        List<String> pics = new ArrayList<>();
        Integer praiseCount;
    }

    static class Shop {
        String storeId, brandId, storeName, district, address, lon, lat, shopHours;
        List<String> tels = new ArrayList<>();
        int praiseCount;
    }

    static class Comment {
        String commentId, activityId, userId, content, parentId, ipInfo;
        long commentTime;
        int upAmount;
    }

    static class UserCard {
        String bankId, focusBank, bankcardId, cardFrontSixNum;
    }

    static class User {
        String userId, userName, password, nickName, genderCode, location1Code, location2Code, avatar;
        List<UserCard> cards = new ArrayList<>();
    }

    static class Version {
        String verCode, verName, description, appUrl;
        Map<String, String> advertisement;
    }

    static final Map<String, Bank> banks = new LinkedHashMap<>();
    static final Map<String, Card> cards = new LinkedHashMap<>();
    static final List<Banner> banners = new ArrayList<>();
    static final Map<String, Event> events = new LinkedHashMap<>();
    static final Map<String, Brand> brands = new LinkedHashMap<>();
    static final Map<String, Shop> shops = new LinkedHashMap<>();
    static final Map<String, Comment> comments = new LinkedHashMap<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final List<Map<String, String>> apps = new ArrayList<>();
    static Version version;

    /** tk -> userId */
    static final Map<String, String> sessions = new HashMap<>();
    /** phone -> captcha */
    static final Map<String, String> captchas = new HashMap<>();
    /** "type:id" -> userIds that praised it; "comment:id" -> userIds that up-voted it */
    static final Map<String, Set<String>> praises = new HashMap<>();
    static final List<String[]> feedback = new ArrayList<>();
    /** image path -> uploaded bytes (avatars) */
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final List<byte[]> logFiles = new ArrayList<>();
    static final Map<String, Integer> appClicks = new HashMap<>();

    private static final Random random = new Random();
    private static boolean loaded;

    static synchronized void load() throws IOException {
        if (loaded) return;
        File dir = new File(System.getProperty("stub.data", "stubs/data"));
        Gson gson = new Gson();
        for (Bank b : gson.<List<Bank>>fromJson(read(dir, "banks.json"), listOf(Bank.class))) {
            banks.put(b.id, b);
            for (Card c : b.cards) {
                c.bank = b;
                cards.put(c.id, c);
            }
        }
        EventFile ef = gson.fromJson(read(dir, "events.json"), EventFile.class);
        banners.addAll(ef.banners);
        for (Event e : ef.events) events.put(e.activityId, e);
        for (Brand b : gson.<List<Brand>>fromJson(read(dir, "brands.json"), listOf(Brand.class))) brands.put(b.brandId, b);
        for (Shop s : gson.<List<Shop>>fromJson(read(dir, "stores.json"), listOf(Shop.class))) shops.put(s.storeId, s);
        for (Comment c : gson.<List<Comment>>fromJson(read(dir, "comments.json"), listOf(Comment.class))) comments.put(c.commentId, c);
        for (User u : gson.<List<User>>fromJson(read(dir, "users.json"), listOf(User.class))) users.put(u.userId, u);
        apps.addAll(gson.<List<Map<String, String>>>fromJson(read(dir, "apps.json"),
                new TypeToken<List<Map<String, String>>>() { }.getType()));
        version = gson.fromJson(read(dir, "version.json"), Version.class);
        loaded = true;
    }

    private static class EventFile {
        List<Banner> banners;
        List<Event> events;
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Type listOf(Class<?> c) {
        return TypeToken.getParameterized(List.class, c).getType();
    }

    /** Makes a new 6-digit captcha for the phone, keeps it and prints it on the console. */
    static synchronized String newCaptcha(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, code);
        System.out.println("[backend] captcha for " + phone + ": " + code);
        return code;
    }

    /** The last captcha made for this phone number, or null (for tests: no SMS is sent). */
    public static synchronized String captchaFor(String phone) {
        return captchas.get(phone);
    }

    /** How often the app reported a click on the recommended app (for tests). */
    public static synchronized int clicksOf(String appId) {
        return appClicks.getOrDefault(appId, 0);
    }

    /** The event's card kinds, the stored list itself (for tests, which restore what they change). */
    public static synchronized List<String> cardsOf(String activityId) {
        return events.get(activityId).cards;
    }

    /** Sets the brand's praise count, null for none (sent empty), and returns the old one (for tests, which restore it). */
    public static synchronized Integer setPraiseCount(String brandId, Integer count) {
        Integer old = brands.get(brandId).praiseCount;
        brands.get(brandId).praiseCount = count;
        return old;
    }

    static synchronized User findAccount(String account) {
        for (User u : users.values()) {
            if (u.userName.equalsIgnoreCase(account)) return u;
        }
        return null;
    }

    static synchronized User addUser(String account, String password) {
        User u = new User();
        int max = 10000;
        for (String id : users.keySet()) max = Math.max(max, Integer.parseInt(id));
        u.userId = String.valueOf(max + 1);
        u.userName = account;
        u.password = password;
        u.nickName = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        u.genderCode = "";
        u.location1Code = "";
        u.location2Code = "";
        u.avatar = "http://img.cardapp.example/img/avatar/" + u.userId + ".png";
        users.put(u.userId, u);
        return u;
    }

    static synchronized String newSession(User u) {
        String tk = UUID.randomUUID().toString().replace("-", "");
        sessions.put(tk, u.userId);
        return tk;
    }

    static synchronized User userOfToken(String tk) {
        String id = tk == null ? null : sessions.get(tk);
        return id == null ? null : users.get(id);
    }

    /** Records that the user praised (or up-voted) the thing; false if the user already had. */
    static synchronized boolean praise(String key, String userId) {
        Set<String> set = praises.get(key);
        if (set == null) praises.put(key, set = new HashSet<>());
        return set.add(userId);
    }

    static synchronized boolean hasPraised(String key, User u) {
        return u != null && praises.containsKey(key) && praises.get(key).contains(u.userId);
    }

    /** The push tags of the user's cards, as the app sets them: bankId:, cardId:, cardFrontSixNum:. */
    static synchronized Set<String> tagsOf(User u) {
        Set<String> tags = new HashSet<>();
        for (UserCard c : u.cards) {
            tags.add("bankId:" + c.bankId);
            if (!c.bankcardId.isEmpty()) tags.add("cardId:" + c.bankcardId);
            if (!c.cardFrontSixNum.isEmpty()) tags.add("cardFrontSixNum:" + c.cardFrontSixNum);
        }
        return tags;
    }

    /** Whether the event takes one of the user's cards (or any card of a bank the user follows). */
    static synchronized boolean fitsUser(Event e, User u) {
        for (UserCard uc : u.cards) {
            for (String cardId : e.cards) {
                Card c = cards.get(cardId);
                if (uc.bankcardId.isEmpty() ? c.bank.id.equals(uc.bankId) : cardId.equals(uc.bankcardId)) return true;
            }
        }
        return false;
    }

    static synchronized List<Event> eventsOfBrand(String brandId) {
        List<Event> list = new ArrayList<>();
        for (Event e : events.values()) {
            if ("0".equals(e.type) && e.brands.contains(brandId)) list.add(e);
        }
        return list;
    }

    static synchronized List<Shop> shopsOfBrand(String brandId) {
        List<Shop> list = new ArrayList<>();
        for (Shop s : shops.values()) {
            if (s.brandId.equals(brandId)) list.add(s);
        }
        return list;
    }

    /** Distinct banks of the events' cards, in first-seen order. */
    static synchronized List<Bank> banksOf(List<Event> list) {
        Map<String, Bank> result = new LinkedHashMap<>();
        for (Event e : list) {
            for (String cardId : e.cards) {
                Bank b = cards.get(cardId).bank;
                result.put(b.id, b);
            }
        }
        return new ArrayList<>(result.values());
    }
}
