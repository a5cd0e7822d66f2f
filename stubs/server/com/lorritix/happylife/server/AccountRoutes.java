/*
 * Part of the backend stand-in (see HappyServer): the calls of one area of the app.
 */
package com.lorritix.happylife.server;

import java.util.Map;

class AccountRoutes {

    static void register(HappyServer s) {
        // getMyAddress: the user's delivery addresses
        s.route("POST", "/appapi/user_addr/index/token/YOUR_TOKEN.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> reply = Reply.ok();
            reply.put("list", s.store.where("addresses", "uid", user.get("uid")));
            return reply;
        });
    }
}
