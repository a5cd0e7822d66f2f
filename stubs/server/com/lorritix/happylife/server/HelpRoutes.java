/*
 * Part of the backend stand-in (see HappyServer): the calls of one area of the app.
 */
package com.lorritix.happylife.server;

class HelpRoutes {

    static void register(HappyServer s) {
    }
}
