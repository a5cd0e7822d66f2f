/*
 * Robolectric tests that drive the neighbourhood circle screens (HappyCircle, PreviewImg,
 * MyArticel, NewArticel and the picture picker) against the test server from AppTestBase. Each
 * test logs in a fresh user and seeds rows into server.store (users, friends, circle_articles). It
 * then taps through the app and checks both what the screens show and what the store holds
 * afterwards. server.failing is shared state: a path added to it fails until the set is cleared,
 * so each failure step clears it before the retry. feedThroughFailuresALikeAndAReturn runs one
 * script of failures, paging, a like and a return on every feed in turn.
 */
package com.lorritix.happylife.happycircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.happycircle.logic.ImgFileListActivity;
import com.lorritix.happylife.utils.pulltorefresh.widget.XScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The neighbourhood circle: its feeds, likes and comments, the picture preview, posting and my posts. */
public class CircleTest extends AppTestBase {
    /**
     * Post texts the tests find rows by. circleTabsShowTheFeedsOfFriendsCityAndCommunity asserts
     * which feed shows each one; for example, PRIVATE_POST and OTHER_CITY_POST never appear in the
     * city feed.
     */
    static final String CITY_POST = "周末小区广场有免费义诊，大家可以去看看";
    static final String COMMUNITY_POST = "斗门的荔枝熟了，欢迎邻居来摘";
    static final String FRIENDS_POST = "今天加班到很晚，楼下的宵夜还开着";
    static final String PRIVATE_POST = "私人日记：记得交物业费";
    static final String OTHER_CITY_POST = "深圳分店开业，全场八折";

    /** The list row whose view `id` shows the text, or null. */
    static View row(Activity a, int id, String text) {
        // Only the list's current children are searched, so a row scrolled out of the list is not
        // found. A screen without R.id.list gives null instead of failing.
        ListView list = (ListView) a.findViewById(R.id.list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), id).equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * The value is stored as a string, and it must be set before the screen opens so that the
     * first feed request sees it.
     */
    static void setXiaoqu(User user, String xiaoqu) {
        server.store.find("users", "uid", user.getUid()).put("xiaoqu_id", xiaoqu);
    }

    /**
     * uid is stored as a long so it matches the fid side, which the callers pass as a long.
     */
    static void befriend(User user, long fid) {
        Map<String, Object> friend = new LinkedHashMap<>();
        friend.put("uid", (long) user.getUid());
        friend.put("fid", fid);
        server.store.insert("friends", friend);
    }

    /**
     * Returns as soon as the activity starts; callers wait for the rows they need, because the
     * feed loads asynchronously.
     */
    static HappyCircle openCircle() {
        MainTabActivity main = launch();
        main.findViewById(R.id.ll_happy_life_group).performClick();
        return next(main);
    }

    @Test
    public void circleTabsShowTheFeedsOfFriendsCityAndCommunity() {
        // The community and friend are set before the circle opens, so the first (friend) feed is
        // built with them.
        User me = loginNewUser("13913000001", "123456");
        setXiaoqu(me, "2");
        befriend(me, 2);
        HappyCircle circle = openCircle();
        // Both posts are awaited together because a single feed response brings them.
        waitFor(() -> row(circle, R.id.content, FRIENDS_POST) != null && row(circle, R.id.content, CITY_POST) != null);
        assertNull(row(circle, R.id.content, COMMUNITY_POST));
        View post = row(circle, R.id.content, CITY_POST);
        assertEquals("邻居小王", text(post, R.id.name));
        // Each liker's name is followed by a comma, so one like reads "邻居小李,".
        assertEquals("邻居小李,", text(post, R.id.zan_person));
        assertEquals("邻居小李：谢谢分享", text(post, R.id.comment_content).trim());
        assertEquals("2024-06-01", text(post, R.id.publish_time));
        assertEquals(View.GONE, row(circle, R.id.content, FRIENDS_POST).findViewById(R.id.zan_cai_layout).getVisibility());

        circle.findViewById(R.id.tab_city).performClick();
        waitFor(() -> row(circle, R.id.content, COMMUNITY_POST) != null);
        assertTrue(row(circle, R.id.content, CITY_POST) != null && row(circle, R.id.content, FRIENDS_POST) != null);
        assertNull(row(circle, R.id.content, PRIVATE_POST));
        assertNull(row(circle, R.id.content, OTHER_CITY_POST));

        circle.findViewById(R.id.tab_community).performClick();
        // Waiting for CITY_POST to disappear proves the community feed replaced the list rather
        // than being appended to it.
        waitFor(() -> row(circle, R.id.content, COMMUNITY_POST) != null && row(circle, R.id.content, CITY_POST) == null);
        assertNull(row(circle, R.id.content, PRIVATE_POST));

        circle.findViewById(R.id.tab_rank).performClick();
        // The rank tab leaves the shared list with no adapter at all.
        waitFor(() -> ((ListView) circle.findViewById(R.id.list)).getAdapter() == null);
    }

    @Test
    public void likeAndCommentShowAfterTheReload() {
        User me = loginNewUser("13913000002", "123456");
        befriend(me, 2);
        HappyCircle circle = openCircle();
        waitFor(() -> row(circle, R.id.content, FRIENDS_POST) != null);
        View post = row(circle, R.id.content, FRIENDS_POST);
        // imgButton opens the tools strip that holds the like and comment buttons.
        post.findViewById(R.id.imgButton).performClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.tools).getVisibility());
        post.findViewById(R.id.zan).performClick();
        // The row is looked up again inside the wait because the list is redrawn after the reload.
        waitFor(() -> row(circle, R.id.content, FRIENDS_POST) != null
                && text(row(circle, R.id.content, FRIENDS_POST), R.id.zan_person).contains(me.getNickname() + ","));

        // a second like is refused with the server's reason
        row(circle, R.id.content, FRIENDS_POST).findViewById(R.id.zan).performClick();
        // The refusal text comes from the server's reply, so the test waits for the toast instead
        // of reading it at once.
        waitFor(() -> "您已经赞过了".equals(toast()));

        View again = row(circle, R.id.content, FRIENDS_POST);
        again.findViewById(R.id.comment).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.comment_layout).getVisibility());
        // This empty send is checked later: mine must end at 1, so the empty comment stored
        // nothing.
        again.findViewById(R.id.bt_comment).performClick(); // empty: refused, nothing stored
        ((EditText) again.findViewById(R.id.et_comment)).setText("我也在加班");
        again.findViewById(R.id.bt_comment).performClick();
        waitFor(() -> row(circle, R.id.content, FRIENDS_POST) != null
                && text(row(circle, R.id.content, FRIENDS_POST), R.id.comment_content).contains(me.getNickname() + "：我也在加班"));

        // The test treats record id 3 as FRIENDS_POST, the post it liked and commented on.
        Map<String, Object> stored = server.store.find("circle_articles", "id", 3);
        assertTrue(((List<?>) stored.get("zans")).contains((long) me.getUid()));
        int mine = 0;
        for (Object c : (List<?>) stored.get("comments")) {
            // uids are compared through String.valueOf, so a numeric uid and a text uid both
            // match.
            if (String.valueOf(((Map<?, ?>) c).get("uid")).equals(String.valueOf(me.getUid()))) mine++;
        }
        assertEquals(1, mine);
    }

    @Test
    public void tappedPictureOpensFullScreenAtItsIndex() {
        loginNewUser("13913000003", "123456");
        HappyCircle circle = openCircle();
        circle.findViewById(R.id.tab_city).performClick();
        waitFor(() -> row(circle, R.id.content, CITY_POST) != null);
        View post = row(circle, R.id.content, CITY_POST);
        // CITY_POST's pictures fit in the first picture line, so line2 stays hidden.
        assertEquals(View.GONE, post.findViewById(R.id.line2).getVisibility());
        // img2 is the second picture, so the preview must open at index 1.
        post.findViewById(R.id.img2).performClick();

        PreviewImg preview = next(circle);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.id_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // One dot per picture: two pictures give two dots.
        assertEquals(2, ((LinearLayout) preview.findViewById(R.id.dotViewGroup)).getChildCount());
        // Pager pages are created only after layout, so the test waits before inspecting the first
        // page.
        waitFor(() -> pager.getChildCount() > 0);
        assertTrue(pager.getChildAt(0) instanceof ZoomImageView);
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    /** A small real picture file. */
    static File picture(File dir, String name, int rgb) throws Exception {
        // mkdirs' result is ignored because the directory may already exist from an earlier call.
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // i walks the 64 pixels row by row: x is i % 8 and y is i / 8, so i = 9 fills (1, 1).
        for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, rgb);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app
    public void postWithPhotosFromTheGalleryShowsInTheFeed() throws Exception {
        // The files are written under DCIM so the gallery picker lists them.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        String first = picture(dcim, "balcony1.png", 0xff0000).getAbsolutePath();
        String second = picture(dcim, "balcony2.png", 0x0000ff).getAbsolutePath();
        User me = loginNewUser("13913000004", "123456");
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_album).performClick();
        MyArticel mine = next(main);
        mine.findViewById(R.id.add_article).performClick();
        NewArticel write = next(mine);
        GridView grid = (GridView) write.findViewById(R.id.grid);
        // An empty post grid holds only the add cell.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick(); // the add cell

        ImgFileListActivity pick = next(write);
        GridView images = (GridView) pick.findViewById(R.id.img_grid);
        waitFor(() -> images.getAdapter().getCount() >= 2);
        for (int i = 0; i < images.getAdapter().getCount(); i++) {
            Object path = images.getAdapter().getItem(i);
            // Only the two files written above are selected; any other picture on the device is
            // skipped.
            if (path.equals(first) || path.equals(second)) images.performItemClick(null, i, i);
        }
        // The OK button counts the selection, so two picks read 确定(2).
        assertEquals("确定(2)", text(pick.getWindow().getDecorView(), R.id.img_ok));
        pick.findViewById(R.id.img_ok).performClick();

        NewArticel write2 = next(pick);
        // Three cells: the two chosen pictures plus the add cell.
        assertEquals(3, ((GridView) write2.findViewById(R.id.grid)).getAdapter().getCount());
        ((EditText) write2.findViewById(R.id.content)).setText("新家的阳台");
        write2.findViewById(R.id.push_status_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("整个城市可见", text(write2.getWindow().getDecorView(), R.id.push_status));
        write2.findViewById(R.id.send).performClick();
        waitFor(write2::isFinishing);
        assertEquals("发表成功", toast());

        Map<String, Object> post = server.store.where("circle_articles", "uid", me.getUid()).get(0);
        assertEquals("新家的阳台", post.get("title"));
        assertEquals(3L, post.get("status"));
        assertEquals("440400", post.get("city_id"));
        assertEquals(2, ((List<?>) post.get("images")).size());
        for (Object path : (List<?>) post.get("images")) { // each picture is uploaded as read from its file
            // Stored image paths are relative, so each one is fetched against AppConfig.BASE_API.
            BufferedImage uploaded = ImageIO.read(new java.net.URL(com.lorritix.happylife.AppConfig.BASE_API + path));
            assertEquals(8, uploaded.getWidth());
            // Masking with 0x808080 keeps only the top bit of each channel, which also drops
            // alpha, so small changes from re-encoding still match. Red 0xff0000 gives 0x800000
            // and blue 0x0000ff gives 0x000080.
            assertTrue(java.util.Arrays.asList(0x800000, 0x000080).contains(uploaded.getRGB(4, 4) & 0x808080));
        }

        // After a successful send, the next started screen is the circle, where the new post must
        // appear.
        HappyCircle circle = next(write2);
        waitFor(() -> row(circle, R.id.content, "新家的阳台") != null);
        View row = row(circle, R.id.content, "新家的阳台");
        assertEquals(me.getNickname(), text(row, R.id.name));
        // the uploaded pictures come back from the server
        waitForPicture(() -> row(circle, R.id.content, "新家的阳台").findViewById(R.id.img2));
    }

    @Test
    public void myPostsPageTenAtATime() {
        User me = loginNewUser("13913000005", "123456");
        // Twelve private (status 4) posts with create_time rising by one, so 第12条 is the newest.
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("uid", (long) me.getUid());
            post.put("city_id", "440400");
            post.put("title", "我的第" + i + "条");
            post.put("status", 4L);
            post.put("create_time", String.valueOf(1717200000 + i));
            server.store.insert("circle_articles", post);
        }
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_album).performClick();
        MyArticel mine = next(main);
        assertEquals("我的相册", text(mine.getWindow().getDecorView(), R.id.top_bar_title));
        waitFor(() -> row(mine, R.id.content, "我的第12条") != null);
        ListView list = (ListView) mine.findViewById(R.id.list);
        // The first page holds ten posts, 第12条 down to 第3条, so 第2条 is not yet shown.
        assertEquals(10, list.getAdapter().getCount());
        assertNull(row(mine, R.id.content, "我的第2条"));
        // My posts lists only my own posts, not the city feed.
        assertNull(row(mine, R.id.content, CITY_POST));

        // more than 5 on the first page: the footer loads the next page, appended
        assertTrue(texts(mine).contains("查看更多"));
        clickText(mine.getWindow().getDecorView(), "查看更多");
        // Covers the screen's one-second delay before it asks for the next page.
        afterDelay(1000);
        // Reaching 12 shows that page two (第2条 and 第1条) was appended, not swapped in.
        waitFor(() -> list.getAdapter().getCount() == 12 && row(mine, R.id.content, "我的第1条") != null);
        assertTrue(row(mine, R.id.content, "我的第12条") != null);
    }

    static boolean clickText(View view, String text) {
        // Depth-first search: the first shown TextView whose text matches exactly is clicked, and
        // performClick's result is returned. A tree without a match gives false.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void loggedOutEntriesAskToLogIn() {
        MainTabActivity main = launch();
        main.findViewById(R.id.ll_happy_life_group).performClick();
        // Each entry is refused with the same toast; the reset between entries makes every
        // assertion read a fresh one.
        assertEquals("请先登录", toast());
        ShadowToast.reset();
        main.findViewById(R.id.ll_community_announcement).performClick();
        assertEquals("请先登录", toast());
        ShadowToast.reset();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_album).performClick();
        assertEquals("请先登录", toast());
        // No screen was started by any of the three entries.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the circle's own check: its feed asks for a login and sends nothing
        ShadowToast.reset();
        // Built directly, so the test covers the circle's own login check instead of the home
        // screen's.
        HappyCircle circle = Robolectric.buildActivity(HappyCircle.class).setup().get();
        assertEquals("请先登录", toast());
        assertNull(((ListView) circle.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void postingChecks() {
        User me = loginNewUser("13913000007", "123456");
        // the picker wants at least one picture
        ImgFileListActivity pick = Robolectric.buildActivity(ImgFileListActivity.class).setup().get();
        // With nothing selected, the picker refuses and stays open.
        pick.findViewById(R.id.img_ok).performClick();
        assertEquals("请选择图片", toast());
        assertFalse(pick.isFinishing());

        // nothing typed and no picture: the server's reason is shown and the screen stays
        NewArticel write = Robolectric.buildActivity(NewArticel.class).setup().get();
        write.findViewById(R.id.send).performClick();
        // The empty post is sent, and the reason shown comes from the server's reply.
        waitFor(() -> "请输入内容".equals(toast()));
        assertFalse(write.isFinishing());
        assertTrue(server.store.where("circle_articles", "uid", me.getUid()).isEmpty());

        // text only, private: sent without pictures
        ((EditText) write.findViewById(R.id.content)).setText("只写几句话");
        write.findViewById(R.id.push_status_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        write.findViewById(R.id.send).performClick();
        waitFor(write::isFinishing);
        Map<String, Object> post = server.store.where("circle_articles", "uid", me.getUid()).get(0);
        assertEquals(4L, post.get("status"));
        assertTrue(((List<?>) post.get("images")).isEmpty());

        // a private post is in my posts (one page of one: no load more) but not in a neighbour's city feed
        MyArticel mine = Robolectric.buildActivity(MyArticel.class).setup().get();
        waitFor(() -> row(mine, R.id.content, "只写几句话") != null);
        // A single post fills less than a page, so no 查看更多 footer is shown.
        assertFalse(texts(mine).contains("查看更多"));
        // A second user logs in before the circle is built, so that circle's city feed is fetched
        // as the neighbour.
        loginNewUser("13913000008", "123456");
        HappyCircle circle = Robolectric.buildActivity(HappyCircle.class).setup().get();
        circle.findViewById(R.id.tab_city).performClick();
        waitFor(() -> row(circle, R.id.content, CITY_POST) != null);
        assertNull(row(circle, R.id.content, "只写几句话"));
    }

    /**
     * Toast text that every failed feed load must show.
     */
    static final String FAILED = "服务加载失败,请检查您的网络";

    /**
     * A feed of 第1条 to 第12条 (newest first, ten a page): its first load fails and the user is told, a refresh
     * loads it; a failed load-more is asked for again; a like keeps both pages; a return starts at the first page.
     */
    static void feedThroughFailuresALikeAndAReturn(ActivityController<? extends Activity> screen, Runnable open, String pages,
                                                   String liked, Callable<XScrollView.IXScrollViewListener> feed) throws Exception {
        // Page 1 is set to fail before open, so the very first load fails.
        server.failing.add(String.format(pages, 1));
        open.run();
        Activity a = screen.get();
        waitToast(FAILED);
        // The loading tip must be hidden even though the load failed.
        assertEquals(View.GONE, a.findViewById(R.id.loading_rel_tip).getVisibility());
        server.failing.clear();
        // The listener is fetched at call time because a tab switch replaces the fragment.
        feed.call().onRefresh();
        afterDelay(1000);
        waitFor(() -> row(a, R.id.content, "第12条") != null);
        server.failing.add(String.format(pages, 2));
        // Cleared so that waitToast can only match the toast from the failed load-more.
        ShadowToast.reset();
        clickText(a.getWindow().getDecorView(), "查看更多");
        afterDelay(1000);
        waitToast(FAILED);
        server.failing.clear();
        // The same footer asks for page 2 again and now succeeds.
        clickText(a.getWindow().getDecorView(), "查看更多");
        afterDelay(1000);
        waitFor(() -> row(a, R.id.content, "第1条") != null);
        row(a, R.id.content, liked).findViewById(R.id.zan).performClick();
        // 第1条 must still be there after the like's reload, so both pages are kept.
        waitFor(() -> row(a, R.id.content, liked) != null && !text(row(a, R.id.content, liked), R.id.zan_person).isEmpty()
                && row(a, R.id.content, "第1条") != null);
        // Going through stop and restart must reload from page 1, which drops 第1条.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> row(a, R.id.content, "第12条") != null && row(a, R.id.content, "第1条") == null);
        // Leaves no toast behind for the next call's waitToast.
        ShadowToast.reset();
    }

    @Test
    public void feedsAndMyPostsThroughFailuresALikeAndAReturn() throws Exception {
        User me = loginNewUser("13913000010", "123456");
        setXiaoqu(me, "9");
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("uid", (long) me.getUid());
            post.put("city_id", "440400");
            post.put("xiaoqu_id", "9");
            post.put("title", "第" + i + "条");
            // Status 2 with xiaoqu 9, which only this user has.
            post.put("status", 2L); // seen by my community (only me) and not in others' city feeds
            post.put("create_time", "1717200000");
            server.store.insert("circle_articles", post);
        }
        ActivityController<HappyCircle> circle = Robolectric.buildActivity(HappyCircle.class);
        // Looked up on each call because every tab switch puts a new fragment in circle_container.
        Callable<XScrollView.IXScrollViewListener> tab = () -> (XScrollView.IXScrollViewListener)
                circle.get().getSupportFragmentManager().findFragmentById(R.id.circle_container);
        String feed = "/appapi/friend_article/index/token/" + me.getUser_token() + "/cityId/440400/tab/";
        // Each run likes a different post, because an already liked row would show names at once
        // and satisfy the wait too early.
        feedThroughFailuresALikeAndAReturn(circle, circle::setup, feed + "friend/page/%d.shtml", "第12条", tab);
        feedThroughFailuresALikeAndAReturn(circle, () -> circle.get().findViewById(R.id.tab_city).performClick(),
                feed + "city/page/%d.shtml", "第11条", tab);
        feedThroughFailuresALikeAndAReturn(circle, () -> circle.get().findViewById(R.id.tab_community).performClick(),
                feed + "community/page/%d.shtml", "第10条", tab);
        // a tab left before its failed load answers: the answer finds the tab gone
        server.failing.add(feed + "city/page/1.shtml");
        for (int id : new int[]{R.id.tab_city, R.id.tab_friend}) {
            circle.get().findViewById(id).performClick();
            // Runs the fragment swap now, so the friend tab is in place before the failed city
            // answer arrives.
            circle.get().getSupportFragmentManager().executePendingTransactions();
        }
        // The failure toast still shows, even though the city tab is gone when the failed answer
        // arrives.
        waitToast(FAILED);
        ActivityController<MyArticel> album = Robolectric.buildActivity(MyArticel.class);
        // The same script runs on my posts, whose activity is itself the listener.
        feedThroughFailuresALikeAndAReturn(album, album::setup, "/appapi/user_article/index/token/" + me.getUser_token()
                + "/page/%d.shtml", "第9条", album::get);
    }

    @Test
    public void aPostThatFailsIsToldAndSentAgainOnceWithItsPicture() throws Exception {
        User me = loginNewUser("13913000012", "123456");
        String photo = picture(new File(Environment.getExternalStorageDirectory(), "DCIM"), "tree.png", 0x00ff00).getAbsolutePath();
        // The picture is passed as the files extra, as the picker hands it on.
        NewArticel write = Robolectric.buildActivity(NewArticel.class,
                new android.content.Intent().putStringArrayListExtra("files", new java.util.ArrayList<>(List.of(photo)))).setup().get();
        ((EditText) write.findViewById(R.id.content)).setText("院子里的树");
        // the picture's upload fails, then the post itself: each time the user is told and may send again
        for (String path : new String[]{"/appapi/file/uploadPicture/token/" + me.getUser_token() + ".shtml",
                "/appapi/user_article/add/token/" + me.getUser_token() + "/cityId/440400.shtml"}) {
            // The upload fails first and the post itself second; after each failure the screen
            // stays open for another send.
            server.failing.add(path);
            ShadowToast.reset();
            write.findViewById(R.id.send).performClick();
            waitToast("网络或服务器错误");
            server.failing.clear();
        }
        // tapped twice: a button that is not enabled takes no tap
        View send = write.findViewById(R.id.send);
        // Only an enabled button is tapped, so the second tap is skipped once sending has begun.
        for (int i = 0; i < 2; i++) if (send.isEnabled()) send.performClick();
        waitFor(write::isFinishing);
        // Outstanding requests must finish before the store is read.
        finishRequests();
        List<Map<String, Object>> posts = server.store.where("circle_articles", "uid", me.getUid());
        // One post with its one picture: both failures and the second tap stored nothing extra.
        assertEquals(1, posts.size());
        assertEquals(1, ((List<?>) posts.get(0).get("images")).size());
    }
}
