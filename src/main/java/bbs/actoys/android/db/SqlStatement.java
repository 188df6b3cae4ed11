/*
 * Holds the table names, the create-table statements and the column-name constants for the local
 * cache tables. Every table starts with a userId text column, so rows from different accounts can
 * share one table and be selected or deleted per account. Each statement uses "if not exists", so
 * running it again when the table is present is not an error. The column constants must spell the
 * same names as the statements; changing one without the other breaks queries.
 */
package bbs.actoys.android.db;

/**
 * 数据库语句
 */
public class SqlStatement {
    // 表名，创建表语句
    public static final String TABLE_FAVORITE_POST = "favorite_post";
    /**
     * Post dates are stored as integers; ids, counts and names are stored as text.
     */
    public static final String CREATE_FAVORITE_POST_TABLE = "create table if not exists "
            + TABLE_FAVORITE_POST + " (" + "userId text, fid text, tid text, subject text, type text, "
            + "topic_type text, author text, authorid text, forumName text, "
            + "postDate integer, hits text, replies text );";

    // 表字段
    public static final String COLUMN_FAVORITE_POST_USER_ID = "userId";
    /**
     * Column constants follow the order of the create statement except userId, which is listed
     * first.
     */
    public static final String COLUMN_FAVORITE_POST_FID = "fid";
    public static final String COLUMN_FAVORITE_POST_TID = "tid";
    public static final String COLUMN_FAVORITE_POST_SUBJECT = "subject";
    public static final String COLUMN_FAVORITE_POST_TYPE = "type";
    public static final String COLUMN_FAVORITE_POST_TOPIC_TYPE = "topic_type";
    public static final String COLUMN_FAVORITE_POST_AUTHOR = "author";
    public static final String COLUMN_FAVORITE_POST_AUTHOR_ID = "authorid";
    public static final String COLUMN_FAVORITE_POST_FORUM_NAME = "forumName";
    public static final String COLUMN_FAVORITE_POST_DATE = "postDate";
    public static final String COLUMN_FAVORITE_POST_HITS = "hits";
    public static final String COLUMN_FAVORITE_POST_REPLIES = "replies";

    // 表名，创建表语句
    public static final String TABLE_FAVORITE_BOARD = "favorite_board";
    /**
     * Same first seven columns as the board table, without the four permission flags.
     */
    public static final String CREATE_FAVORITE_BOARD_TABLE = "create table if not exists "
            + TABLE_FAVORITE_BOARD + " (" + "userId text, fid text, parentId text, forumName text, "
            + "type text, intros text, icon text );";

    // 表字段
    public static final String COLUMN_FAVORITE_BOARD_USER_ID = "userId";
    public static final String COLUMN_FAVORITE_BOARD_FID = "fid";
    public static final String COLUMN_FAVORITE_BOARD_PARENT_ID = "parentId";
    public static final String COLUMN_FAVORITE_BOARD_FORUM_NAME = "forumName";
    public static final String COLUMN_FAVORITE_BOARD_TYPE = "type";
    public static final String COLUMN_FAVORITE_BOARD_INTROS = "intros";
    public static final String COLUMN_FAVORITE_BOARD_ICON = "icon";

    // 表名，创建表语句
    public static final String TABLE_MY_ATTENTION = "my_attention";
    /**
     * Join date and last login time are integers; the remaining fields are text.
     */
    public static final String CREATE_MY_ATTENTION_TABLE = "create table if not exists "
            + TABLE_MY_ATTENTION + " (" + "userId text, uid text, icon text, userName text, "
            + "joinDate integer, lastLoginTime integer, signature text );";

    // 表字段
    public static final String COLUMN_MY_ATTENTION_USER_ID = "userId";
    public static final String COLUMN_MY_ATTENTION_UID = "uid";
    public static final String COLUMN_MY_ATTENTION_ICON = "icon";
    public static final String COLUMN_MY_ATTENTION_JOIN_DATE = "joinDate";
    public static final String COLUMN_MY_ATTENTION_LAST_LOGIN_TIME = "lastLoginTime";
    public static final String COLUMN_MY_ATTENTION_USER_NAME = "userName";
    public static final String COLUMN_MY_ATTENTION_SIGNATURE = "signature";

    // 表名，创建表语句
    public static final String TABLE_MY_FANS = "my_fans";
    /**
     * Identical columns to my_attention, so the COLUMN_MY_ATTENTION constants also name this
     * table's columns; it has none of its own.
     */
    public static final String CREATE_MY_FANS_TABLE = "create table if not exists "
            + TABLE_MY_FANS + " (" + "userId text, uid text, icon text, userName text, "
            + "joinDate integer, lastLoginTime integer, signature text );";


    // 表名，创建表语句
    public static final String TABLE_REPLY = "reply";
    /**
     * Written with a lowercase postdate column, matched by COLUMN_REPLY_POSTDATE below.
     */
    public static final String CREATE_REPLY_TABLE = "create table if not exists "
            + TABLE_REPLY + " (" + "userId text, pid text, tid text, subject text, content text, "
            + "authorid text, author text, postdate integer, portrait text, frommob text );";

    // 表字段
    public static final String COLUMN_REPLY_USER_ID = "userId";
    public static final String COLUMN_REPLY_PID = "pid";
    public static final String COLUMN_REPLY_TID = "tid";
    public static final String COLUMN_REPLY_SUBJECT = "subject";
    public static final String COLUMN_REPLY_CONTENT = "content";
    public static final String COLUMN_REPLY_AUTHOR_ID = "authorid";
    public static final String COLUMN_REPLY_AUTHOR = "author";
    public static final String COLUMN_REPLY_POSTDATE = "postdate";
    public static final String COLUMN_REPLY_PORTRAIT = "portrait";
    public static final String COLUMN_REPLY_FROM_MOB = "frommob";


    // 表名，创建表语句
    public static final String TABLE_BOARD = "board";
    /**
     * Repeats the favorite_board columns and adds four integer permission flags.
     */
    public static final String CREATE_BOARD_TABLE = "create table if not exists "
            + TABLE_BOARD + " (" + "userId text, fid text, parentId text, forumName text, "
            + "type text, intros text, icon text, allowvisit integer, allowread integer, "
            + "allowpost integer, allowrp integer );";

    // 表字段
    public static final String COLUMN_BOARD_ALLOW_VISIT = "allowvisit";
    /**
     * Only the permission flags get board constants; the shared columns use the
     * COLUMN_FAVORITE_BOARD names, which spell the same strings.
     */
    public static final String COLUMN_BOARD_ALLOW_READ = "allowread";
    public static final String COLUMN_BOARD_ALLOW_POST = "allowpost";
    public static final String COLUMN_BOARD_ALLOW_RP = "allowrp";
}
