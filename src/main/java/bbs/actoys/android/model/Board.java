/*
 * A Parcelable model of a forum section (版块) holding its ids, display text, icon, recent-post
 * strings, topic-type options, permission flags, a sort order and a nested list of child sections,
 * so a whole section tree can travel between Android components in an Intent or Bundle. Getters
 * return and setters store the list references directly, with no copying. writeToParcel and the
 * private Parcel constructor must handle the fields in exactly the same order and with matching
 * types. CREATOR is how Android rebuilds an instance from a parcel.
 */
package bbs.actoys.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 版块信息
 */
public class Board implements Parcelable {

    private String fid;//ID
    private String parentId;
    private String forumName;//版块名称
    private String type;
    private String intros;//介绍
    private String icon;//图片
    /**
     * Declared as ArrayList rather than List because it is parceled with writeSerializable and
     * read back with an ArrayList<String> cast.
     */
    private ArrayList<String> lastPost;
    /**
     * Parceled with writeList and read with readArrayList using DropDownContent's class loader, so
     * its elements must be values a Parcel can write.
     */
    private ArrayList<DropDownContent> topicType;
    private boolean isRoot;//是否顶级版块
    private boolean allowVisit;//是否允许访问
    private boolean allowRead;//是否允许阅读
    private boolean allowPost;//是否允许发表
    private boolean allowRp;//是否允许回复
    private int viewOrder;//排序
    /**
     * Child sections are Board objects too, so writing a parent also writes every descendant and
     * the parcel grows with the depth and size of the tree.
     */
    private ArrayList<Board> boards;//下属版块

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIntros() {
        return intros;
    }

    public void setIntros(String intros) {
        this.intros = intros;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ArrayList<String> getLastPost() {
        return lastPost;
    }

    public void setLastPost(ArrayList<String> lastPost) {
        this.lastPost = lastPost;
    }

    public ArrayList<DropDownContent> getTopicType() {
        return topicType;
    }

    public void setTopicType(ArrayList<DropDownContent> topicType) {
        this.topicType = topicType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setIsRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    public boolean isAllowVisit() {
        return allowVisit;
    }

    public void setAllowVisit(boolean allowVisit) {
        this.allowVisit = allowVisit;
    }

    public boolean isAllowRead() {
        return allowRead;
    }

    public void setAllowRead(boolean allowRead) {
        this.allowRead = allowRead;
    }

    public boolean isAllowPost() {
        return allowPost;
    }

    public void setAllowPost(boolean allowPost) {
        this.allowPost = allowPost;
    }

    public boolean isAllowRp() {
        return allowRp;
    }

    public void setAllowRp(boolean allowRp) {
        this.allowRp = allowRp;
    }

    public int getViewOrder() {
        return viewOrder;
    }

    public void setViewOrder(int viewOrder) {
        this.viewOrder = viewOrder;
    }

    public ArrayList<Board> getBoards() {
        return boards;
    }

    public void setBoards(ArrayList<Board> boards) {
        this.boards = boards;
    }

    /**
     * Fields start as null, false or 0 until the setters fill them.
     */
    public Board() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Board(Parcel); adding, removing or reordering
        // a field on one side only would shift every later read.
        dest.writeString(this.fid);
        dest.writeString(this.parentId);
        dest.writeString(this.forumName);
        dest.writeString(this.type);
        dest.writeString(this.intros);
        dest.writeString(this.icon);
        // ArrayList is Serializable, so the strings go through Java serialization and come back as
        // a new list.
        dest.writeSerializable(this.lastPost);
        dest.writeList(this.topicType);
        // Each flag becomes one byte, 1 for true and 0 for false.
        dest.writeByte(isRoot ? (byte) 1 : (byte) 0);
        dest.writeByte(allowVisit ? (byte) 1 : (byte) 0);
        dest.writeByte(allowRead ? (byte) 1 : (byte) 0);
        dest.writeByte(allowPost ? (byte) 1 : (byte) 0);
        dest.writeByte(allowRp ? (byte) 1 : (byte) 0);
        dest.writeInt(this.viewOrder);
        // Each child Board is written through its own writeToParcel, which recurses into its
        // children; a null list is written as a marker and reads back as null.
        dest.writeList(this.boards);
    }

    /**
     * Mirrors writeToParcel step by step and is only reached through CREATOR.
     */
    private Board(Parcel in) {
        this.fid = in.readString();
        this.parentId = in.readString();
        this.forumName = in.readString();
        this.type = in.readString();
        this.intros = in.readString();
        this.icon = in.readString();
        // Unchecked cast: the value is whatever writeSerializable stored for lastPost.
        this.lastPost = (ArrayList<String>) in.readSerializable();
        this.topicType = in.readArrayList(DropDownContent.class.getClassLoader());
        // Any non-zero byte reads as true, which matches the 1 or 0 written above.
        this.isRoot = in.readByte() != 0;
        this.allowVisit = in.readByte() != 0;
        this.allowRead = in.readByte() != 0;
        this.allowPost = in.readByte() != 0;
        this.allowRp = in.readByte() != 0;
        this.viewOrder = in.readInt();
        // Board's class loader lets the parcel find Board's CREATOR for each child entry.
        this.boards = in.readArrayList(Board.class.getClassLoader());
    }

    /**
     * Android finds this field by reflection, so it must stay public static final and be named
     * CREATOR.
     */
    public static final Parcelable.Creator<Board> CREATOR = new Parcelable
            .Creator<Board>() {
        public Board createFromParcel(Parcel source) {
            return new Board(source);
        }

        public Board[] newArray(int size) {
            // The new array's slots are all null; the framework fills them.
            return new Board[size];
        }
    };
}
