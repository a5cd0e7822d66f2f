/*
 * Part of the backend stand-in (see HappyServer): the in-memory data. Catalogue tables start from the seed file
 * seed.json beside this class; users, tokens and SMS codes (the SMS gateway's stand-in: codes are kept per
 * account and printed on the server's output) are made at run time.
 */
package com.lorritix.happylife.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final JsonObject seed;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** SMS codes sent, by phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    Store() {
        seed = GSON.fromJson(new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Back to the seed: every table, token and SMS code made since is dropped. */
    public synchronized void reset() {
        tables.clear();
        tokens.clear();
        smsCodes.clear();
    }

    /** A table of records, made from the seed's array of that name on first use (empty if the seed has none). */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            JsonElement rows = seed.get(name);
            if (rows != null) {
                t.addAll(GSON.<List<Map<String, Object>>>fromJson(rows, new TypeToken<List<LinkedHashMap<String, Object>>>() { }.getType()));
            }
            tables.put(name, t);
        }
        return t;
    }

    /** A seed value that is not a table (an object or a list of plain values), as read from the file. */
    public JsonElement seed(String name) {
        return seed.get(name);
    }

    /** Adds a record with the next free numeric "id" (kept if the record has one) and returns it. */
    public synchronized Map<String, Object> insert(String name, Map<String, Object> row) {
        if (!row.containsKey("id")) {
            long max = 0;
            for (Map<String, Object> r : table(name)) max = Math.max(max, num(r.get("id")));
            row.put("id", max + 1);
        }
        table(name).add(row);
        return row;
    }

    /** The record of a table whose field equals the value (compared as text), or null. */
    public synchronized Map<String, Object> find(String name, String field, Object value) {
        for (Map<String, Object> r : table(name)) {
            if (String.valueOf(r.get(field)).equals(String.valueOf(value))) return r;
        }
        return null;
    }

    /** The records of a table whose field equals the value (compared as text). */
    public synchronized List<Map<String, Object>> where(String name, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(name)) {
            if (String.valueOf(r.get(field)).equals(String.valueOf(value))) out.add(r);
        }
        return out;
    }

    /** Adds a user account (the IM token is made with it) and returns its record. */
    public synchronized Map<String, Object> register(String phone, String password, String nickname) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", (long) table("users").size() + 1);
        user.put("username", phone);
        user.put("mobile", phone);
        user.put("password", password);
        user.put("nickname", nickname);
        user.put("sex", 0L);
        user.put("score", "0");
        user.put("avatar128", "/uploads/avatar_" + user.get("uid") + ".jpg");
        for (String text : new String[]{"signature", "pos_province", "pos_city", "pos_district"}) user.put(text, "");
        user.put("rong_tokrn", user.get("uid") + ":" + UUID.randomUUID());
        table("users").add(user);
        return user;
    }

    /** A new login token for the user. */
    public synchronized String login(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, String.valueOf(user.get("uid")));
        user.put("user_token", token);
        return token;
    }

    public synchronized Map<String, Object> userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : find("users", "uid", uid);
    }

    /** Sends (prints and keeps) a new 6-digit SMS code for the phone number. */
    public synchronized String sendSms(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        System.out.println("[sms] " + phone + ": " + code);
        return code;
    }

    /** Whether a shop lies in the district of a region id ("0", empty or absent: every district). */
    boolean inDistrict(Map<String, Object> shop, String district) {
        if (district == null || district.isEmpty() || district.equals("0")) return true;
        Map<String, Object> region = find("regions", "id", district);
        return region != null && region.get("name").equals(shop.get("pos_district"));
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
