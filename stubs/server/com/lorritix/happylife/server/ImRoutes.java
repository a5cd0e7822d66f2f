/*
 * Part of the backend stand-in (see HappyServer): the chat area: user and group search, profiles, friends
 * ("friends" {uid, fid}, either way round, shared with the circle), friend requests "im_friend_requests" {uid
 * (asker), fid}, remarks "im_remarks" {uid, fid, remark}, blacklists "im_blacklist" {uid, fid}, groups
 * "im_groups" {id, uid (creator), name, intro, avatar, max_user, status, create_time, update_time} with their
 * members "im_group_users" {group_id, uid, manager (1/0), remark (card name), status (1 member, 0 asked to
 * join)}, neighbours (users bound to a community of the city, nearest first; a user's position is the last one
 * sent, else the community's) with the chats of each community "im_communities" {xiaoqu_id, chat_group,
 * property_number, owners_committee}, the names and avatars of the IM kit, and QR codes (PNG, drawn with zxing).
 */
package com.lorritix.happylife.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

class ImRoutes {
    static final String REQUESTS = "im_friend_requests", REMARKS = "im_remarks", BLACK = "im_blacklist";
    static final String GROUPS = "im_groups", MEMBERS = "im_group_users";

    static void register(HappyServer s) {
        // searchUser / searchGroup: users whose nickname holds the keyword (or whose phone it is), groups by name
        s.route("POST", "/appapi/chat/search/token/{token}/type/{type}.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            String key = req.p("keyword") == null ? "" : req.p("keyword").trim();
            if (key.isEmpty()) return Reply.fail("请输入关键字");
            List<Map<String, Object>> out = new ArrayList<>();
            if ("group".equals(req.p("type"))) {
                for (Map<String, Object> g : s.store.table(GROUPS)) {
                    if (String.valueOf(g.get("name")).contains(key)) out.add(pick(g, "id", "name"));
                }
            } else {
                for (Map<String, Object> u : s.store.table("users")) {
                    if (!same(u.get("uid"), me.get("uid")) && (String.valueOf(u.get("nickname")).contains(key) || key.equals(u.get("username")))) out.add(pick(u, "uid", "nickname"));
                }
            }
            Map<String, Object> reply = Reply.page(out, 1);
            reply.put("count", out.size());
            return reply;
        });
        // getUserProfile: a user's profile, the pictures of their latest posts and how they stand to me
        s.route("POST", "/appapi/chat/getuserinfo", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            Map<String, Object> u = s.store.find("users", "uid", req.p("id"));
            if (u == null) return Reply.fail("用户不存在");
            Map<String, Object> info = pick(u, "nickname", "avatar128", "sex", "pos_province", "pos_city", "pos_district", "signature", "score", "tag");
            List<Object> article = new ArrayList<>();
            List<Map<String, Object>> posts = s.store.where(CircleRoutes.POSTS, "uid", u.get("uid"));
            for (int i = posts.size() - 1; i >= 0; i--) {
                if (posts.get(i).get("images") instanceof List) article.addAll((List<?>) posts.get(i).get("images"));
            }
            info.put("article", article.subList(0, Math.min(3, article.size())));
            info.put("isFriend", rel(s, BLACK, me.get("uid"), u.get("uid")) != null ? -2 : CircleRoutes.friends(s, me.get("uid"), u.get("uid")) ? 1 : 0);
            Map<String, Object> reply = Reply.ok();
            reply.put("userInfo", info);
            return reply;
        });
        // addFriend: a friend request, which the other one confirms
        s.route("POST", "/appapi/chat/addfriend.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            Map<String, Object> u = s.store.find("users", "uid", req.p("friend_uid"));
            if (u == null) return Reply.fail("用户不存在");
            if (same(u.get("uid"), me.get("uid"))) return Reply.fail("不能添加自己为好友");
            if (CircleRoutes.friends(s, me.get("uid"), u.get("uid"))) return Reply.fail("你们已经是好友了");
            if (rel(s, BLACK, u.get("uid"), me.get("uid")) != null) return Reply.fail("对方拒绝添加您为好友");
            if (rel(s, REQUESTS, me.get("uid"), u.get("uid")) != null) return Reply.fail("已发送过好友申请，请等待对方确认");
            s.store.insert(REQUESTS, pair(me.get("uid"), u.get("uid")));
            return Reply.ok("好友申请已发送");
        });
        // confirmAddFriend: accept a request sent to me
        s.route("POST", "/appapi/Chat/confirmUserToFriend.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            Map<String, Object> asked = rel(s, REQUESTS, req.p("friend_uid"), me.get("uid"));
            if (asked == null) return Reply.fail("没有该好友申请");
            s.store.table(REQUESTS).remove(asked);
            s.store.insert("friends", pair(me.get("uid"), asked.get("uid")));
            return Reply.ok("已添加好友");
        });
        // myFriends: my friends (with my remarks) and the requests sent to me
        s.route("GET", "/appapi/chat/friends/token/{token}.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            List<Map<String, Object>> list = new ArrayList<>(), confirm = new ArrayList<>();
            for (Map<String, Object> u : s.store.table("users")) {
                if (!CircleRoutes.friends(s, me.get("uid"), u.get("uid"))) continue;
                Map<String, Object> row = friendRow(s, u);
                row.put("friend_uid", u.get("uid"));
                row.put("remark", remark(s, me, u.get("uid")));
                list.add(row);
            }
            for (Map<String, Object> r : s.store.where(REQUESTS, "fid", me.get("uid"))) {
                Map<String, Object> row = friendRow(s, s.store.find("users", "uid", r.get("uid")));
                row.put("uid", r.get("uid"));
                confirm.add(row);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("friendCount", list.size());
            reply.put("list", list);
            reply.put("confirmFriend", confirm);
            return reply;
        });
        // remarks: my name for a friend
        s.route("POST", "/appapi/chat/setRemarksName.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            if (!CircleRoutes.friends(s, me.get("uid"), req.p("uid"))) return Reply.fail("只能给好友设置备注");
            if (req.p("remark") == null || req.p("remark").trim().isEmpty()) return Reply.fail("备注不能为空");
            Map<String, Object> row = rel(s, REMARKS, me.get("uid"), req.p("uid"));
            if (row == null) row = s.store.insert(REMARKS, pair(me.get("uid"), Store.num(req.p("uid"))));
            row.put("remark", req.p("remark").trim());
            return Reply.ok("备注修改成功");
        });
        // deleteFriend: ends the friendship both ways
        s.route("POST", "/appapi/Chat/delfriend.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            if (!CircleRoutes.friends(s, me.get("uid"), req.p("friend_uid"))) return Reply.fail("对方不是您的好友");
            unlink(s, me.get("uid"), req.p("friend_uid"));
            return Reply.ok("已删除好友");
        });
        // addBlackList: ends the friendship and the requests between us
        s.route("POST", "/appapi/chat/addusertoblack.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            Map<String, Object> u = s.store.find("users", "uid", req.p("friend_uid"));
            if (u == null || same(u.get("uid"), me.get("uid"))) return Reply.fail("用户不存在");
            if (rel(s, BLACK, me.get("uid"), u.get("uid")) != null) return Reply.fail("对方已在黑名单中");
            unlink(s, me.get("uid"), u.get("uid"));
            s.store.insert(BLACK, pair(me.get("uid"), u.get("uid")));
            return Reply.ok("已加入黑名单");
        });
        // removeBlacklist
        s.route("POST", "/appapi/chat/removeusertoblack.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            Map<String, Object> row = rel(s, BLACK, me.get("uid"), req.p("friend_uid"));
            if (row == null) return Reply.fail("对方不在黑名单中");
            s.store.table(BLACK).remove(row);
            return Reply.ok("已移出黑名单");
        });
        // blacklist: a page of my blacklist, named by my remark or their nickname
        s.route("GET", "/appapi/chat/getblacklist/token/{token}/page/{page}.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> b : s.store.where(BLACK, "uid", me.get("uid"))) {
                Map<String, Object> u = s.store.find("users", "uid", b.get("fid"));
                Map<String, Object> row = friendRow(s, u);
                row.put("friend_uid", u.get("uid"));
                row.put("remark", remark(s, me, u.get("uid")) != null ? remark(s, me, u.get("uid")) : u.get("nickname"));
                list.add(row);
            }
            Map<String, Object> reply = Reply.page(list, req.i("page", 1));
            reply.put("count", list.size());
            return reply;
        });
        // getUserMessage / getGroupBaseInfo: the names and avatars the IM kit shows
        s.route("GET", "/appapi/chat/getchatfields/uid/{id}.shtml", req -> {
            Map<String, Object> u = s.store.find("users", "uid", req.p("id"));
            if (u == null) return Reply.fail("用户不存在");
            Map<String, Object> reply = Reply.ok();
            reply.put("userInfo", pick(u, "nickname", "score", "avatar128"));
            return reply;
        });
        s.route("GET", "/appapi/chat/getGroupAvatarAndNickname/group_id/{id}.shtml", req -> {
            Map<String, Object> g = s.store.find(GROUPS, "id", req.p("id"));
            if (g == null) return Reply.fail("群组不存在");
            Map<String, Object> reply = Reply.ok();
            reply.put("groupInfo", pick(g, "name", "avatar"));
            return reply;
        });
        // getGroupInfo: the group, its creator, its members and whether I am one / its manager
        s.route("GET", "/appapi/chat/getgroupinfo/token/{token}/id/{id}.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            Map<String, Object> g = s.store.find(GROUPS, "id", req.p("id"));
            if (g == null) return Reply.fail("群组不存在");
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> m : members(s, g.get("id"))) {
                Map<String, Object> row = pick(m, "manager", "remark", "uid");
                row.put("userInfo", friendRow(s, s.store.find("users", "uid", m.get("uid"))).get("userInfo"));
                users.add(row);
            }
            Map<String, Object> group = Reply.copy(g);
            group.put("count_user", users.size());
            group.put("userInfo", friendRow(s, s.store.find("users", "uid", g.get("uid"))).get("userInfo"));
            Map<String, Object> mine = member(s, g.get("id"), me.get("uid"));
            Map<String, Object> reply = Reply.ok();
            reply.put("group", group);
            reply.put("isManager", mine != null && Store.num(mine.get("manager")) == 1 ? 1 : 0);
            reply.put("isMember", mine != null ? 1 : 0);
            reply.put("userList", users);
            return reply;
        });
        // joinGroup: asks the group's manager to let me in
        s.route("POST", "/appapi/Chat/joingroup.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            Map<String, Object> g = s.store.find(GROUPS, "id", req.p("group_id"));
            if (g == null) return Reply.fail("群组不存在");
            Map<String, Object> row = rel(s, MEMBERS, g.get("id"), me.get("uid"));
            if (row != null) return Reply.fail(Store.num(row.get("status")) == 1 ? "您已是该群成员" : "已申请，请等待群主同意");
            if (members(s, g.get("id")).size() >= Store.num(g.get("max_user"))) return Reply.fail("该群人数已满");
            join(s, g.get("id"), me.get("uid"), 0);
            return Reply.ok("申请成功");
        });
        // getMyGroups: the groups I am in, and the requests to join the groups I manage
        s.route("GET", "/appapi/chat/groups/token/{token}.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            List<Map<String, Object>> list = new ArrayList<>(), confirm = new ArrayList<>();
            for (Map<String, Object> m : s.store.where(MEMBERS, "uid", me.get("uid"))) {
                Map<String, Object> g = s.store.find(GROUPS, "id", m.get("group_id"));
                if (g == null || Store.num(m.get("status")) != 1) continue;
                list.add(pick(g, "id", "name", "avatar", "intro"));
                if (Store.num(m.get("manager")) != 1) continue;
                for (Map<String, Object> a : s.store.where(MEMBERS, "group_id", g.get("id"))) {
                    if (Store.num(a.get("status")) == 1) continue;
                    Map<String, Object> u = s.store.find("users", "uid", a.get("uid"));
                    Map<String, Object> row = pick(g, "id", "name");
                    row.put("uid", a.get("uid"));
                    row.put("remark", u.get("nickname"));
                    row.put("userInfo", pick(u, "avatar128"));
                    confirm.add(row);
                }
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("list", list);
            reply.put("confirmUser", confirm);
            return reply;
        });
        // confrimAddGroup: the manager lets the asker in
        s.route("POST", "/appapi/Chat/confirmUserToGroup.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            if (!manager(s, req.p("group_id"), me)) return Reply.fail("只有群主可以同意入群申请");
            Map<String, Object> row = rel(s, MEMBERS, req.p("group_id"), req.p("uid"));
            if (row == null || Store.num(row.get("status")) == 1) return Reply.fail("没有该入群申请");
            row.put("status", 1L);
            return Reply.ok("已同意");
        });
        // setGroupRemark: my card name in a group I am in
        s.route("POST", "/appapi/Chat/setGroupRemarksName.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            Map<String, Object> row = member(s, req.p("group_id"), me.get("uid"));
            if (row == null) return Reply.fail("您还不是该群成员");
            if (req.p("remark") == null || req.p("remark").trim().isEmpty()) return Reply.fail("群名片不能为空");
            row.put("remark", req.p("remark").trim());
            return Reply.ok("群名片修改成功");
        });
        // removeMenberFromGroup: the manager removes another member, or a member leaves
        s.route("POST", "/appapi/Chat/groupUserToQuit.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            boolean self = same(req.p("uid"), me.get("uid")), manager = manager(s, req.p("group_id"), me);
            if (!self && !manager) return Reply.fail("只有群主可以移除成员");
            Map<String, Object> row = member(s, req.p("group_id"), req.p("uid"));
            if (row == null || self && manager) return Reply.fail("该用户不是本群成员");
            s.store.table(MEMBERS).remove(row);
            return Reply.ok(self ? "已退出本群" : "已移出本群");
        });
        // InviteToGroup (form uids[0], uids[1]...; the unused Retrofit inviteToGroup sends "uids" joined by commas)
        s.route("POST", "/appapi/Chat/inviteFriendToGroup.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            if (member(s, req.p("group_id"), me.get("uid")) == null) return Reply.fail("您还不是该群成员");
            List<String> uids = new ArrayList<>();
            for (Map.Entry<String, String> e : req.form.entrySet()) {
                if (e.getKey().startsWith("uids[")) uids.add(e.getValue());
            }
            if (req.form.containsKey("uids")) uids.addAll(java.util.Arrays.asList(req.p("uids").split(",")));
            int added = 0;
            for (String uid : uids) {
                if (!CircleRoutes.friends(s, me.get("uid"), uid.trim()) || member(s, req.p("group_id"), uid.trim()) != null) continue;
                Map<String, Object> asked = rel(s, MEMBERS, req.p("group_id"), uid.trim());
                if (asked != null) s.store.table(MEMBERS).remove(asked);
                join(s, Store.num(req.p("group_id")), Store.num(uid.trim()), 1);
                added++;
            }
            return added == 0 ? Reply.fail("所选好友已在群中") : Reply.ok("已邀请" + added + "位好友入群");
        });
        // myNeighbors: keeps my position; the users bound to a community of the city, nearest first, and my
        // community with its chats
        s.route("GET", "/appapi/chat/neighbors/token/{token}/lng/{lng}/lat/{lat}/cityId/{cityid}.shtml", req -> {
            Map<String, Object> me = req.user();
            if (me == null) return Reply.fail("请先登录");
            boolean located = !req.p("lng").isEmpty() && !req.p("lat").isEmpty();
            if (located) {
                me.put("app_lng", req.p("lng"));
                me.put("app_lat", req.p("lat"));
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> u : s.store.table("users")) {
                Map<String, Object> x = s.store.find("xiaoqu", "id", u.get("xiaoqu_id"));
                if (same(u.get("uid"), me.get("uid")) || x == null || !same(x.get("city_id"), req.p("cityid"))) continue;
                Map<String, Object> row = pick(u, "nickname", "uid", "app_lng", "app_lat", "rong_tokrn");
                row.put("rong_token", row.remove("rong_tokrn"));
                row.put("userInfo", pick(u, "signature", "score", "avatar128"));
                double km = located ? km(req.p("lng"), req.p("lat"), u.containsKey("app_lng") ? u.get("app_lng") : x.get("xiaoqu_lng"),
                        u.containsKey("app_lat") ? u.get("app_lat") : x.get("xiaoqu_lat")) : 0;
                row.put("km", km);
                row.put("distance", !located ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km));
                list.add(row);
            }
            list.sort(Comparator.comparingDouble(r -> (Double) r.get("km")));
            list.forEach(r -> r.remove("km"));
            Map<String, Object> x = s.store.find("xiaoqu", "id", me.get("xiaoqu_id"));
            Map<String, Object> community = null;
            if (x != null) {
                community = pick(x, "xiaoqu_title", "xiaoqu_addr", "xiaoqu_lng", "xiaoqu_lat", "xiaoqu_tel");
                community.put("uid", me.get("uid"));
                Map<String, Object> chats = s.store.find("im_communities", "xiaoqu_id", x.get("id"));
                if (chats != null) community.putAll(pick(chats, "chat_group", "property_number", "owners_committee"));
            }
            Map<String, Object> reply = Reply.page(list, 1);
            reply.put("count", list.size());
            reply.put("neighbors", reply.remove("list"));
            reply.put("community", community);
            return reply;
        });
        // the QR code of a user or a group: a PNG of the address the service home's scanner opens
        s.route("GET", "/appapi/chat/createqr/id/{id}/type/{type}.shtml", req -> {
            boolean user = "user".equals(req.p("type"));
            if (user ? s.store.find("users", "uid", req.p("id")) == null : s.store.find(GROUPS, "id", req.p("id")) == null) return null;
            BitMatrix m = new QRCodeWriter().encode(s.url() + "/appapi/chat/" + (user ? "getuserinfo" : "getgroupinfo") + "/id/" + req.p("id") + ".shtml",
                    BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });
    }

    private static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /** A new map of the named fields of a row (absent ones left out). */
    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) if (row.containsKey(k)) out.put(k, row.get(k));
        return out;
    }

    private static Map<String, Object> pair(Object uid, Object fid) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("fid", fid);
        return row;
    }

    /** The row {uid: a, fid: b} of a table (for members: {group_id: a, uid: b}), or null. */
    private static Map<String, Object> rel(HappyServer s, String table, Object a, Object b) {
        boolean group = table.equals(MEMBERS);
        for (Map<String, Object> r : s.store.table(table)) {
            if (same(r.get(group ? "group_id" : "uid"), a) && same(r.get(group ? "uid" : "fid"), b)) return r;
        }
        return null;
    }

    /** Removes the friendship, the requests and my remark between two users. */
    private static void unlink(HappyServer s, Object a, Object b) {
        s.store.table("friends").removeIf(f -> same(f.get("uid"), a) && same(f.get("fid"), b) || same(f.get("uid"), b) && same(f.get("fid"), a));
        s.store.table(REQUESTS).removeIf(f -> same(f.get("uid"), a) && same(f.get("fid"), b) || same(f.get("uid"), b) && same(f.get("fid"), a));
        s.store.table(REMARKS).removeIf(f -> same(f.get("uid"), a) && same(f.get("fid"), b));
    }

    private static String remark(HappyServer s, Map<String, Object> me, Object uid) {
        Map<String, Object> row = rel(s, REMARKS, me.get("uid"), uid);
        return row == null ? null : (String) row.get("remark");
    }

    /** {rong_token, userInfo {nickname, score, avatar128}} of a user. */
    private static Map<String, Object> friendRow(HappyServer s, Map<String, Object> u) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("rong_token", u.get("rong_tokrn"));
        row.put("userInfo", pick(u, "nickname", "score", "avatar128"));
        return row;
    }

    /** The members (status 1) of a group. */
    private static List<Map<String, Object>> members(HappyServer s, Object groupId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : s.store.where(MEMBERS, "group_id", groupId)) if (Store.num(m.get("status")) == 1) out.add(m);
        return out;
    }

    private static Map<String, Object> member(HappyServer s, Object groupId, Object uid) {
        Map<String, Object> row = rel(s, MEMBERS, groupId, uid);
        return row != null && Store.num(row.get("status")) == 1 ? row : null;
    }

    private static boolean manager(HappyServer s, Object groupId, Map<String, Object> me) {
        Map<String, Object> row = member(s, groupId, me.get("uid"));
        return row != null && Store.num(row.get("manager")) == 1;
    }

    private static void join(HappyServer s, Object groupId, Object uid, long status) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("group_id", groupId);
        row.put("uid", uid);
        row.put("manager", 0L);
        row.put("remark", "");
        row.put("status", status);
        s.store.insert(MEMBERS, row);
    }

    /** Distance in km between two positions given as text (flat approximation, fine at a city's scale). */
    private static double km(Object lng1, Object lat1, Object lng2, Object lat2) {
        double dx = (Double.parseDouble(String.valueOf(lng1)) - Double.parseDouble(String.valueOf(lng2))) * 111.32 * Math.cos(Math.toRadians(Double.parseDouble(String.valueOf(lat1))));
        double dy = (Double.parseDouble(String.valueOf(lat1)) - Double.parseDouble(String.valueOf(lat2))) * 110.57;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
