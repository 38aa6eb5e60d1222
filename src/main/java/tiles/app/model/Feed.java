/*
 * Models one Instagram media item, either parsed from API JSON by getFeedFromJson or filled
 * through setters. The like state is split in two: the server's userHasLiked, and a pending local
 * choice in likeUnsync and unsyncLikeValue. Serializable, so a Feed and its User fields can be
 * passed as one object.
 */
package tiles.app.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Feed implements Serializable {

    /**
     * A local id that parsing never sets; it stays 0 unless setId is called.
     */
    private int id;
    private String instagramFeedId;
    /**
     * Seconds, as read from created_time; MainActivity multiplies by 1000 before building a Date.
     */
    private long createdTime;
    private String type;
    private String link;
    private int commentsCount;
    private int likesCount;
    private boolean userHasLiked;
    /**
     * A boxed Boolean, so it may be null. Parsing leaves it null, and MainActivity.isLiked treats
     * only TRUE as a pending change.
     */
    private Boolean likeUnsync;
    /**
     * The user's like choice not yet sent to the server; it counts only while likeUnsync is TRUE.
     */
    private Boolean unsyncLikeValue;
    private String captionText;
    /**
     * Seconds; 0 when there is no caption or the caption lacks created_time.
     */
    private long captionCreated;
    private String photoThumb;
    private String photoLowRes;
    private String photoStandard;
    private User user;
    private User captionCreator;
    /**
     * Not set by parsing; stays null unless setFeedListOwner is called.
     */
    private User feedListOwner;

    /**
     * @param json an Instagram media object, created times in seconds
     */
    public static Feed getFeedFromJson(JSONObject json) throws JSONException {
        Feed feed = new Feed();
        // The get* calls throw JSONException when a key is missing. So id, created_time, type,
        // link, likes.count, comments.count, images and user are all required, while
        // user_has_liked is optional and false when absent.
        feed.setInstagramFeedId(json.getString("id"));
        // org.json's getLong also accepts numeric strings, so "1400000000" parses like the number
        // 1400000000.
        feed.setCreatedTime(json.getLong("created_time"));
        feed.setType(json.getString("type"));
        feed.setLink(json.getString("link"));
        feed.setUserHasLiked(json.optBoolean("user_has_liked"));
        feed.setLikesCount(json.getJSONObject("likes").getInt("count"));
        feed.setCommentsCount(json.getJSONObject("comments").getInt("count"));

        // A missing or JSON-null caption gives null here and leaves captionText null and
        // captionCreated 0. When a caption is present, its "from" user is required.
        JSONObject caption = json.optJSONObject("caption");
        if (caption != null) {
            // optString gives "" for a missing text, so a present caption never leaves captionText
            // null.
            feed.setCaptionText(caption.optString("text"));
            feed.setCaptionCreated(caption.optLong("created_time"));
            feed.setCaptionCreator(User.getUserFromJson(caption.getJSONObject("from")));
        }

        JSONObject images = json.getJSONObject("images");
        // All three image sizes, each with a url, are required.
        feed.setPhotoThumb(images.getJSONObject("thumbnail").getString("url"));
        feed.setPhotoLowRes(images.getJSONObject("low_resolution").getString("url"));
        feed.setPhotoStandard(images.getJSONObject("standard_resolution").getString("url"));

        // Parsed last, so a malformed user still fails the whole call.
        feed.setUser(User.getUserFromJson(json.getJSONObject("user")));
        return feed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInstagramFeedId() {
        return instagramFeedId;
    }

    public void setInstagramFeedId(String instagramFeedId) {
        this.instagramFeedId = instagramFeedId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isUserHasLiked() {
        return userHasLiked;
    }

    public void setUserHasLiked(boolean userHasLiked) {
        this.userHasLiked = userHasLiked;
    }

    public Boolean getLikeUnsync() {
        return likeUnsync;
    }

    public void setLikeUnsync(Boolean likeUnsync) {
        this.likeUnsync = likeUnsync;
    }

    public Boolean getUnsyncLikeValue() {
        return unsyncLikeValue;
    }

    public void setUnsyncLikeValue(Boolean unsyncLikeValue) {
        this.unsyncLikeValue = unsyncLikeValue;
    }

    public String getCaptionText() {
        return captionText;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    public long getCaptionCreated() {
        return captionCreated;
    }

    public void setCaptionCreated(long captionCreated) {
        this.captionCreated = captionCreated;
    }

    public String getPhotoThumb() {
        return photoThumb;
    }

    public void setPhotoThumb(String photoThumb) {
        this.photoThumb = photoThumb;
    }

    public String getPhotoLowRes() {
        return photoLowRes;
    }

    public void setPhotoLowRes(String photoLowRes) {
        this.photoLowRes = photoLowRes;
    }

    public String getPhotoStandard() {
        return photoStandard;
    }

    public void setPhotoStandard(String photoStandard) {
        this.photoStandard = photoStandard;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getCaptionCreator() {
        return captionCreator;
    }

    public void setCaptionCreator(User captionCreator) {
        this.captionCreator = captionCreator;
    }

    public User getFeedListOwner() {
        return feedListOwner;
    }

    public void setFeedListOwner(User feedListOwner) {
        this.feedListOwner = feedListOwner;
    }
}
