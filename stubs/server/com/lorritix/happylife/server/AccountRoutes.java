/*
 * Part of the backend stand-in (see HappyServer): accounts (SMS codes,
 * register, login, password reset and change), the profile and its fields, communities, delivery addresses,
 * coupons and the app's version.
 * Tables: users (seeded uid 1..3), addresses {id, uid, name, mobile, province, city, district, addr, status
 * (2 = default, 1 = other)}, coupons {id, name, images, coupon_start_time, coupon_end_time, money},
 * user_coupons {id, uid, coupon_id, status (0 = received, not used; 1 = used)}, xiaoqu (communities),
 * app_versions {type, version_code, version_name, message, downloadUrl (a path on this server)}.
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountRoutes {

    static void register(HappyServer s) {
        // getVerifyCode: an SMS code for registering (the number must be new) or for a reset (it must exist)
        s.route("POST", "/ucenter/verify/sendsms.shtml", req -> {
            String phone = req.p("account");
            if (phone == null || !phone.matches("1\\d{10}")) return Reply.fail("请输入正确手机号");
            boolean known = s.store.find("users", "username", phone) != null;
            if ("SMS_WEB_TEMPLATE_ID".equals(req.p("action")) && known) return Reply.fail("该手机号已注册");
            if (!"SMS_WEB_TEMPLATE_ID".equals(req.p("action")) && !known) return Reply.fail("该手机号未注册");
            s.store.sendSms(phone);
            return Reply.ok("验证码已发送");
        });
        // register: phone, password, nickname and the SMS code
        s.route("POST", "/appapi/user/register.shtml", req -> {
            String phone = req.p("username");
            if (s.store.find("users", "username", phone) != null) return Reply.fail("该手机号已注册");
            if (!codeRight(s, phone, req.p("reg_verify"))) return Reply.fail("验证码错误");
            if (blank(req.p("password")) || req.p("password").length() < 6) return Reply.fail("密码至少需要6位");
            if (blank(req.p("nickname"))) return Reply.fail("请输入昵称");
            s.store.smsCodes.remove(phone);
            Map<String, Object> reply = Reply.ok("注册成功");
            reply.putAll(open(s.store.register(phone, req.p("password"), req.p("nickname"))));
            return reply;
        });
        // login: the user's record with a new token
        s.route("POST", "/appapi/user/login.shtml", req -> {
            Map<String, Object> user = s.store.find("users", "username", req.p("username"));
            if (user == null) return Reply.fail("用户不存在");
            if (!String.valueOf(user.get("password")).equals(req.p("password"))) return Reply.fail("密码错误");
            s.store.login(user);
            Map<String, Object> reply = Reply.ok("登录成功");
            reply.putAll(open(user));
            return reply;
        });
        // forgetPassword: a new password with the SMS code
        s.route("POST", "/appapi/user/forget", req -> {
            String phone = req.p("username");
            if (s.store.find("users", "username", phone) == null) return Reply.fail("该手机号未注册");
            if (!codeRight(s, phone, req.p("verify"))) return Reply.fail("验证码错误");
            if (blank(req.p("password")) || req.p("password").length() < 6) return Reply.fail("密码至少需要6位");
            if (!req.p("password").equals(req.p("confirmpassword"))) return Reply.fail("两次输入的密码不一致");
            s.store.smsCodes.remove(phone);
            s.store.find("users", "username", phone).put("password", req.p("password"));
            return Reply.ok("密码已重置，请登录");
        });
        // changePassword
        s.route("POST", "/appapi/user_config/repass", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            if (!String.valueOf(user.get("password")).equals(req.p("old_password"))) return Reply.fail("旧密码错误");
            if (blank(req.p("new_password")) || req.p("new_password").length() < 6) return Reply.fail("密码至少需要6位");
            user.put("password", req.p("new_password"));
            return Reply.ok("密码修改成功");
        });
        // myAccount: the profile, with the job as the first extra field
        s.route("GET", "/appapi/user_config/index/token/{token1}.shtml", req -> {
            Map<String, Object> user = s.store.userByToken(req.p("token1"));
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> job = new LinkedHashMap<>();
            job.put("id", 8);
            job.put("field_name", "职业");
            job.put("form_type", "input");
            Map<String, Object> content = null;
            if (user.get("job") != null) {
                content = new LinkedHashMap<>();
                content.put("field_data", user.get("job"));
            }
            job.put("field_content", content);
            Map<String, Object> expand = new LinkedHashMap<>();
            expand.put("id", 1);
            expand.put("profile_name", "个人资料");
            expand.put("fields", List.of(job));
            Map<String, Object> reply = Reply.ok();
            reply.put("user", open(user));
            reply.put("expand", expand);
            return reply;
        });
        // changeNickName / changeSex / changeSignature / changeDistrict (region ids) / changeJob / changeCommunity
        s.route("POST", "/appapi/user_config/index.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            if (req.form.containsKey("nickname")) {
                if (req.p("nickname").trim().length() < 2) return Reply.fail("昵称至少需要两个字符");
                user.put("nickname", req.p("nickname").trim());
            }
            if (req.form.containsKey("sex")) {
                int sex = req.i("sex", -1);
                if (sex < 0 || sex > 2) return Reply.fail("性别不正确");
                user.put("sex", (long) sex);
            }
            if (req.form.containsKey("signature")) user.put("signature", req.p("signature").trim());
            if (req.form.containsKey("expand_8")) user.put("job", req.p("expand_8").trim());
            if (req.form.containsKey("district")) {
                Map<String, Object> p = s.store.find("regions", "id", req.p("province"));
                Map<String, Object> c = s.store.find("regions", "id", req.p("city"));
                Map<String, Object> d = s.store.find("regions", "id", req.p("district"));
                if (p == null || c == null || d == null || !String.valueOf(d.get("pid")).equals(req.p("city"))
                        || !String.valueOf(c.get("pid")).equals(req.p("province"))) return Reply.fail("地区不正确");
                user.put("pos_province", p.get("name"));
                user.put("pos_city", c.get("name"));
                user.put("pos_district", d.get("name"));
            }
            if (req.form.containsKey("xiaoqu_id")) {
                Map<String, Object> xiaoqu = s.store.find("xiaoqu", "id", req.p("xiaoqu_id"));
                if (xiaoqu == null) return Reply.fail("小区不存在");
                bindXiaoqu(user, xiaoqu);
            }
            return Reply.ok("修改成功");
        });
        // uploadAvatar: the picture becomes the user's avatar128
        s.route("POST", "/appapi/file/uploadAvatar/token/{token1}.shtml", req -> {
            Map<String, Object> user = s.store.userByToken(req.p("token1"));
            if (user == null) return Reply.fail("请先登录");
            if (!req.files.containsKey("avatar")) return Reply.fail("请选择图片");
            user.put("avatar128", req.files.get("avatar"));
            return Reply.ok("头像上传成功");
        });
        // getXiaoquList: communities nearest first (by lng/lat when given), with the one the user is bound to
        s.route("GET", "/appapi/user_config/changeXiaoqu/token/{token}/page/{page}/lng/{lng}/lat/{lat}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            List<Map<String, Object>> all = near(s.store.table("xiaoqu"), req.p("lng"), req.p("lat"));
            Map<String, Object> reply = Reply.ok();
            reply.put("count", all.size());
            reply.put("xiaoquList", Reply.slice(all, req.i("page", 1)));
            reply.put("bindxiaoqu", s.store.find("xiaoqu", "id", user.get("xiaoqu_id")));
            return reply;
        });
        // bindXiaoqu
        s.route("POST", "/appapi/user_config/changeXiaoqu/token/{token}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> xiaoqu = s.store.find("xiaoqu", "id", req.p("xiaoqu_id"));
            if (xiaoqu == null) return Reply.fail("小区不存在");
            bindXiaoqu(user, xiaoqu);
            return Reply.ok("绑定成功");
        });
        // searchxiaoqu: communities whose name holds the keyword, in a city / district when given
        s.route("GET", "/appapi/breakfast/search/lng/{lng}/lat/{lat}/keyword/{keyword}", req -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> x : s.store.table("xiaoqu")) {
                if (!blank(req.p("keyword")) && !String.valueOf(x.get("xiaoqu_title")).contains(req.p("keyword"))) continue;
                if (!blank(req.query.get("cityId")) && !req.query.get("cityId").equals(x.get("city_id"))) continue;
                if (!blank(req.query.get("district")) && !req.query.get("district").equals(x.get("district_id"))
                        && !req.query.get("district").equals(x.get("district"))) continue;
                found.add(x);
            }
            List<Map<String, Object>> all = near(found, req.p("lng"), req.p("lat"));
            Map<String, Object> reply = Reply.ok();
            reply.put("count", all.size());
            reply.put("xiaoquList", Reply.slice(all, req.i("page", 1)));
            return reply;
        });
        // getMyAddress: the user's delivery addresses
        s.route("POST", "/appapi/user_addr/index/token/YOUR_TOKEN.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> reply = Reply.ok();
            reply.put("list", s.store.where("addresses", "uid", user.get("uid")));
            return reply;
        });
        // addMyAddress (no id) / editMyAddress (id): "default" true makes it the default address
        s.route("POST", "/appapi/user_addr/add/token/{token1}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            if (blank(req.p("name")) || blank(req.p("addr"))) return Reply.fail("请填写收货人和详细地址");
            if (req.p("mobile") == null || !req.p("mobile").matches("1\\d{10}")) return Reply.fail("请输入正确的手机号");
            Map<String, Object> address;
            if (req.form.containsKey("id")) {
                address = mine(s, user, req.p("id"));
                if (address == null) return Reply.fail("地址不存在");
                // an edit changes the region only when it sends one
                for (String field : new String[]{"province", "city", "district"}) {
                    if (req.form.containsKey(field)) address.put(field, req.p(field));
                }
            } else {
                address = new LinkedHashMap<>();
                address.put("uid", user.get("uid"));
                address.put("province", req.p("province"));
                address.put("city", req.p("city"));
                address.put("district", req.p("district"));
                address.put("status", 1L);
                s.store.insert("addresses", address);
            }
            address.put("name", req.p("name"));
            address.put("mobile", req.p("mobile"));
            address.put("addr", req.p("addr"));
            if ("true".equals(req.p("default"))) {
                for (Map<String, Object> a : s.store.where("addresses", "uid", user.get("uid"))) a.put("status", 1L);
                address.put("status", 2L);
            }
            return Reply.ok(req.form.containsKey("id") ? "地址已修改" : "地址已添加");
        });
        // deleteMyAddress
        s.route("POST", "/appapi/user_addr/index/token/YOUR_TOKEN/del/1.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> address = mine(s, user, req.p("del"));
            if (address == null) return Reply.fail("地址不存在");
            s.store.table("addresses").remove(address);
            return Reply.ok("地址已删除");
        });
        // getMyCoupon: all coupons, those not received yet, the received unused ones, the used ones; 10 a page
        s.route("POST", "/appapi/user_coupon/index.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            String tab = String.valueOf(req.p("tab"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> coupon : s.store.table("coupons")) {
                Map<String, Object> mine = null;
                for (Map<String, Object> uc : s.store.where("user_coupons", "uid", user.get("uid"))) {
                    if (String.valueOf(uc.get("coupon_id")).equals(String.valueOf(coupon.get("id")))) mine = uc;
                }
                boolean take = tab.equals("all") || (tab.equals("notreceive") && mine == null)
                        || (mine != null && tab.equals("notused") && Store.num(mine.get("status")) == 0)
                        || (mine != null && tab.equals("used") && Store.num(mine.get("status")) == 1);
                if (take) out.add(coupon);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("list", out.isEmpty() ? null : Reply.slice(out, req.i("page", 1)));
            return reply;
        });
        // getUpdateAPK: the newest version of the type
        s.route("GET", "/appapi/version/index/type/{type}/token/{token}", req -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> v : s.store.where("app_versions", "type", req.p("type"))) {
                if (newest == null || Store.num(v.get("version_code")) > Store.num(newest.get("version_code"))) newest = v;
            }
            if (newest == null) return Reply.fail("没有版本信息");
            Map<String, Object> reply = Reply.ok();
            reply.putAll(newest);
            reply.put("downloadUrl", s.url() + newest.get("downloadUrl"));
            return reply;
        });
    }

    /** Whether the code is the last one sent to the phone. */
    private static boolean codeRight(HappyServer s, String phone, String code) {
        return code != null && code.equals(s.store.smsCodes.get(phone));
    }

    /** A user's record without the password. */
    private static Map<String, Object> open(Map<String, Object> user) {
        Map<String, Object> copy = Reply.copy(user);
        copy.remove("password");
        return copy;
    }

    private static void bindXiaoqu(Map<String, Object> user, Map<String, Object> xiaoqu) {
        user.put("xiaoqu_id", String.valueOf(xiaoqu.get("id")));
        user.put("pos_community", xiaoqu.get("xiaoqu_title"));
    }

    /** Copies of the communities with their distance (km) from lng/lat, nearest first; as stored without them. */
    private static List<Map<String, Object>> near(List<Map<String, Object>> list, String lng, String lat) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : list) {
            Map<String, Object> c = Reply.copy(x);
            if (!blank(lng) && !blank(lat)) {
                double dx = (Double.parseDouble(lng) - Double.parseDouble(String.valueOf(x.get("xiaoqu_lng")))) * 102.0;
                double dy = (Double.parseDouble(lat) - Double.parseDouble(String.valueOf(x.get("xiaoqu_lat")))) * 111.0;
                c.put("distance", String.format(java.util.Locale.ROOT, "%.1f", Math.sqrt(dx * dx + dy * dy)));
            }
            out.add(c);
        }
        if (!blank(lng) && !blank(lat)) out.sort(Comparator.comparingDouble(c -> Double.parseDouble(String.valueOf(c.get("distance")))));
        return out;
    }

    /** The user's address of that id, or null. */
    private static Map<String, Object> mine(HappyServer s, Map<String, Object> user, String id) {
        Map<String, Object> address = s.store.find("addresses", "id", id);
        return address != null && String.valueOf(address.get("uid")).equals(String.valueOf(user.get("uid"))) ? address : null;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }
}
