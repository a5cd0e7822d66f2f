/*
 * Part of the backend stand-in (see HappyServer): the neighbourhood circle (posts with pictures, likes and
 * comments; feeds of friends, the city and the community) and the announcements of the community and the city.
 * Posts live in "circle_articles" {id, uid, city_id, xiaoqu_id, title, content, images, status, create_time,
 * zans (uids), comments ({uid, content, create_time})}; status 1 friends, 2 community, 3 city, 4 private.
 * Announcements ("circle_announcements", from the seed) carry their publisher's userInfo. Friends are the rows
 * {uid, fid} of "friends" (either way round).
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CircleRoutes {
    static final String POSTS = "circle_articles";
    static final String NOTES = "circle_announcements";

    static void register(HappyServer s) {
        // frendsCircle: a page of the posts of the user and friends, of a city, or of the user's community
        s.route("GET", "/appapi/friend_article/index/token/{token}/cityId/{cityId}/tab/{tab}/page/{page}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            String tab = req.p("tab");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> post : s.store.table(POSTS)) {
                boolean inTab = "friend".equals(tab) ? same(post.get("uid"), user.get("uid")) || friends(s, post.get("uid"), user.get("uid"))
                        : "city".equals(tab) ? same(post.get("city_id"), req.p("cityId"))
                        : "community".equals(tab) && sameXiaoqu(post, user);
                if (inTab && visible(s, post, user)) out.add(post);
            }
            return page(s, out, req.i("page", 1));
        });
        // myArticel: a page of the user's own posts
        s.route("GET", "/appapi/user_article/index/token/{token}/page/{page}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            return page(s, s.store.where(POSTS, "uid", user.get("uid")), req.i("page", 1));
        });
        // addArticel: a post with the pictures uploaded before ("id1,id2,") and its visibility
        s.route("POST", "/appapi/user_article/add/token/{token}/cityId/{cityId}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            if (s.store.find("cities", "id", req.p("cityId")) == null) return Reply.fail("该城市暂未开通");
            int status = req.i("status", 0);
            if (status < 1 || status > 4) return Reply.fail("请选择可见范围");
            List<Object> images = new ArrayList<>();
            for (String id : String.valueOf(req.p("images")).split(",")) {
                if (id.trim().isEmpty() || "null".equals(id)) continue;
                Map<String, Object> picture = s.store.find("pictures", "id", id.trim());
                if (picture == null || !same(picture.get("uid"), user.get("uid"))) return Reply.fail("图片不存在");
                images.add(picture.get("path"));
            }
            String title = req.p("title") == null ? "" : req.p("title").trim();
            if (title.isEmpty() && images.isEmpty()) return Reply.fail("请输入内容");
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("uid", user.get("uid"));
            post.put("city_id", req.p("cityId"));
            post.put("xiaoqu_id", user.get("xiaoqu_id"));
            post.put("title", title);
            post.put("content", req.p("content"));
            post.put("images", images);
            post.put("status", (long) status);
            post.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            s.store.insert(POSTS, post);
            return Reply.ok("发表成功");
        });
        // zanOrCai / comment on a post the user can see
        s.route("GET", "/appapi/user_article/activity/token/{token}/aid/{aid}/type/{type}.shtml", req -> like(s, req, POSTS));
        s.route("POST", "/appapi/user_article/comment/token/{token}/aid/{aid}.shtml", req -> comment(s, req, POSTS));
        // announcement / announcementcity: the user's community's announcements, or the city's own
        s.route("GET", "/appapi/Announcement/index/page/{page}/token/{token}/cityId/{cityId}/tab/{tab}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> note : s.store.table(NOTES)) {
                boolean cityWide = String.valueOf(note.get("xiaoqu_id")).isEmpty();
                if ("community".equals(req.p("tab")) ? !cityWide && sameXiaoqu(note, user)
                        : cityWide && same(note.get("city_id"), req.p("cityId"))) out.add(note);
            }
            return page(s, out, req.i("page", 1));
        });
        // zanOrCaiAnno / commentAnno
        s.route("GET", "/appapi/Announcement/activity/token/{token}/aid/{aid}/type/{type}.shtml", req -> like(s, req, NOTES));
        s.route("POST", "/appapi/Announcement/comment/token/{token}/aid/{aid}.shtml", req -> comment(s, req, NOTES));
    }

    private static Object like(HappyServer s, Req req, String table) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.fail("请先登录");
        if (!"approval".equals(req.p("type"))) return Reply.fail("参数错误");
        Map<String, Object> row = s.store.find(table, "id", req.p("aid"));
        if (row == null || table.equals(POSTS) && !visible(s, row, user)) return Reply.fail("内容不存在");
        List<Object> zans = list(row, "zans");
        for (Object uid : zans) {
            if (same(uid, user.get("uid"))) return Reply.fail("您已经赞过了");
        }
        zans.add(user.get("uid"));
        return Reply.ok("点赞成功");
    }

    private static Object comment(HappyServer s, Req req, String table) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.fail("请先登录");
        String content = req.p("content") == null ? "" : req.p("content").trim();
        if (content.isEmpty()) return Reply.fail("请输入评论内容");
        Map<String, Object> row = s.store.find(table, "id", req.p("aid"));
        if (row == null || table.equals(POSTS) && !visible(s, row, user)) return Reply.fail("内容不存在");
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("uid", user.get("uid"));
        comment.put("content", content);
        comment.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        list(row, "comments").add(comment);
        return Reply.ok("评论成功");
    }

    /** A Model reply: the count and one page of the rows, newest first, each with its author, likes and comments. */
    private static Map<String, Object> page(HappyServer s, List<Map<String, Object>> rows, int page) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((Map<String, Object> r) -> Store.num(r.get("id"))).reversed());
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> row : Reply.slice(sorted, page)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", row.get("id"));
            item.put("userInfo", row.containsKey("userInfo") ? row.get("userInfo") : userInfo(s, row.get("uid")));
            item.put("title", row.get("title"));
            item.put("content", row.get("content"));
            List<Object> zans = new ArrayList<>();
            for (Object uid : list(row, "zans")) zans.add(Map.of("userInfo", userInfo(s, uid)));
            item.put("yigezan", zans.isEmpty() ? null : zans);
            List<Object> comments = new ArrayList<>();
            for (Object c : list(row, "comments")) {
                Map<?, ?> comment = (Map<?, ?>) c;
                comments.add(Map.of("userInfo", userInfo(s, comment.get("uid")), "content", comment.get("content")));
            }
            item.put("comment", comments);
            item.put("create_time", String.valueOf(row.get("create_time")));
            item.put("images", list(row, "images"));
            items.add(item);
        }
        Map<String, Object> reply = Reply.ok();
        reply.put("count", rows.size());
        reply.put("list", items);
        return reply;
    }

    /** Who may see a post: its author; anyone for the city (3); the community (2); friends (1); 4 is private. */
    private static boolean visible(HappyServer s, Map<String, Object> post, Map<String, Object> user) {
        long status = Store.num(post.get("status"));
        return same(post.get("uid"), user.get("uid")) || status == 3
                || status == 2 && sameXiaoqu(post, user) || status == 1 && friends(s, post.get("uid"), user.get("uid"));
    }

    static boolean friends(HappyServer s, Object a, Object b) {
        for (Map<String, Object> f : s.store.table("friends")) {
            if (same(f.get("uid"), a) && same(f.get("fid"), b) || same(f.get("uid"), b) && same(f.get("fid"), a)) return true;
        }
        return false;
    }

    private static boolean sameXiaoqu(Map<String, Object> row, Map<String, Object> user) {
        return user.get("xiaoqu_id") != null && !String.valueOf(user.get("xiaoqu_id")).isEmpty() && same(row.get("xiaoqu_id"), user.get("xiaoqu_id"));
    }

    private static Map<String, Object> userInfo(HappyServer s, Object uid) {
        Map<String, Object> user = s.store.find("users", "uid", uid);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("nickname", user == null ? "" : user.get("nickname"));
        info.put("avatar128", user == null ? "" : user.get("avatar128"));
        return info;
    }

    private static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> row, String key) {
        if (!(row.get(key) instanceof List)) row.put(key, new ArrayList<>());
        return (List<Object>) row.get(key);
    }
}
