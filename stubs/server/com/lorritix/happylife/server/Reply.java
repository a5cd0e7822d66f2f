/*
 * Part of the backend stand-in (see HappyServer): the reply shapes the app reads: code "200" on success,
 * another code with an info text otherwise, and pages of lists.
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reply {
    public static final int PAGE_SIZE = 10;

    public static Map<String, Object> ok() {
        return ok("成功");
    }

    public static Map<String, Object> ok(String info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "200");
        m.put("info", info);
        return m;
    }

    public static Map<String, Object> fail(String info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "400");
        m.put("info", info);
        return m;
    }

    /** ok() with a "list" of the given 1-based page (pages below 1 count as 1). */
    public static Map<String, Object> page(List<?> all, int page) {
        Map<String, Object> m = ok();
        m.put("list", slice(all, page));
        return m;
    }

    public static <T> List<T> slice(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
    }

    /** A copy of a record (so a reply can add fields without changing the store). */
    public static Map<String, Object> copy(Map<String, Object> row) {
        return new LinkedHashMap<>(row);
    }
}
