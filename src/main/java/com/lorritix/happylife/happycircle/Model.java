/*
 * Maps one page of circle articles or notices from the server. Each Item carries its author,
 * title, public content, like list, comments, a creation time string and image paths. UserInfo is
 * shared by authors, likers and commenters. replace() merges a reloaded page into the list held
 * here by matching ids.
 */
package com.lorritix.happylife.happycircle;

import com.lorritix.happylife.net.BaseModel;

import java.util.List;

/**
 * 幸福圈文章(及家园公告)列表的数据模型: 一页文章, 每篇带作者、图片、点赞和评论
 */
public class Model extends BaseModel {
    /**
     * 文章总数
     */
    private int count;
    /**
     * Page contents in server order. replace() mutates this list in place.
     */
    private List<Item> list;

    public int getCount() {
        return count;
    }

    public List<Item> getList() {
        return list;
    }

    /**
     * 用重新载入的一页中同id的文章替换本列表中的文章, 其余文章不变
     */
    public void replace(List<Item> reloaded) {
        // Compares every reloaded item with every stored item, O(n×m). It does not stop at the
        // first match, so all entries with that id are replaced. Ids not already present are
        // ignored rather than appended. Example: stored ids [3,5,7] and reloaded [5,9] replace
        // index 1 with the new 5 and drop 9.
        for (Item item : reloaded) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == item.getId()) {
                    list.set(i, item);
                }
            }
        }
    }

    /**
     * 一篇文章或公告. images是相对于服务器地址的图片路径
     */
    public static class Item {
        private int id;
        private UserInfo userInfo;
        private String title;
        /**
         * 公告正文(AnnouncementAdapter直接读取此字段)
         */
        public String content;
        private List<ZanCai> yigezan;
        private List<Comment> comment;
        /**
         * 发表时间, 秒级时间戳
         */
        private String create_time;
        /**
         * Relative paths, so a caller must prefix the server address before loading them.
         */
        private List<String> images;

        public int getId() {
            return id;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public String getTitle() {
            return title;
        }

        public List<ZanCai> getYigezan() {
            return yigezan;
        }

        public List<Comment> getComment() {
            return comment;
        }

        public String getCreate_time() {
            return create_time;
        }

        public List<String> getImages() {
            return images;
        }
    }

    /**
     * 作者、点赞人或评论人
     */
    public static class UserInfo {
        private String nickname;
        private String avatar128;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar128() {
            return avatar128;
        }
    }

    /**
     * 一个赞
     */
    public static class ZanCai {
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    /**
     * 一条评论
     */
    public static class Comment {
        private UserInfo userInfo;
        private String content;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public String getContent() {
            return content;
        }
    }
}
