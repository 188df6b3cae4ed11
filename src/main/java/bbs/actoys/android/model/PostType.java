/*
 * Five post-list filters, each with a display label. value(int) maps a position back to a filter.
 */
package bbs.actoys.android.model;

public enum PostType {
    all("全部"), last("最新"), hot("最热"), essence("精华"), stick("置顶");


    private String name;

    PostType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps 0 to 3 to all, last, hot and essence. For example, value(2) returns hot, while value(4)
     * or value(-1) reach the default and return all.
     */
    public static PostType value(int ordinal) {
        PostType postType;
        switch (ordinal) {
            case 0:
                postType = PostType.all;
                break;
            case 1:
                postType = PostType.last;
                break;
            case 2:
                postType = PostType.hot;
                break;
            case 3:
                postType = PostType.essence;
                break;
            default:
                postType = PostType.all;
                break;
        }
        return postType;
    }
}
