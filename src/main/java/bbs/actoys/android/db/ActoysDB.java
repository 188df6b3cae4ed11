/*
 * Keeps a local SQLite cache for each account, holding followed users, followers, favorite boards,
 * favorite posts, the board list and replies, with every row tagged by the userId of the account
 * that owns it. A single lazily created instance is shared. Every public data method calls
 * openDatabase before touching mDB and closeDatabase before returning, so callers never handle the
 * connection. Batch insert methods run their loop in one transaction and upsert each item: they
 * look up an identifying column together with userId, update the row on a hit and insert
 * otherwise. Read methods map cursor rows back into model objects but never copy the userId column
 * into them.
 */
package bbs.actoys.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.Reply;
import bbs.actoys.android.utils.PostContentUtil;

import java.util.ArrayList;

public class ActoysDB extends BaseDB {
	
	/**
	 * Shared by all callers; getInstance creates it on first use and never replaces it afterwards.
	 */
	private static ActoysDB instance;
	/**
	 * Reported to the base class through getDBVersion.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "actoys_database.db";
	
	@Override
	protected String getDBName() {
		return DB_NAME;
	}

	@Override
	protected int getDBVersion() {
		return DB_VERSION;
	}

	/**
	 * None of these tables declares a primary key or unique constraint, so a (userId, key) pair
	 * stays unique only through the lookup-then-update logic in the batch insert methods. The "if
	 * not exists" clause leaves an existing table and its rows untouched, so a column added here
	 * never appears in a table that already exists.
	 */
	@Override
	protected void onCreateDB(SQLiteDatabase db) {
		execSQL(db, "create table if not exists my_attention (userId text, uid text, icon text, userName text, joinDate integer, lastLoginTime integer, signature text );");
		execSQL(db, "create table if not exists my_fans (userId text, uid text, icon text, userName text, joinDate integer, lastLoginTime integer, signature text );");
		execSQL(db, "create table if not exists favorite_board (userId text, fid text, parentId text, forumName text, type text, intros text, icon text );");
		execSQL(db, "create table if not exists favorite_post (userId text, fid text, tid text, subject text, type text, topic_type text, author text, authorid text, forumName text, postDate integer, hits text, replies text );");
		execSQL(db, "create table if not exists board (userId text, fid text, parentId text, forumName text, type text, intros text, icon text, allowvisit integer, allowread integer, allowpost integer, allowrp integer );");
		execSQL(db, "create table if not exists reply (userId text, pid text, tid text, subject text, content text, authorid text, author text, postdate integer, portrait text, frommob text );");
	}

	/**
	 * Performs no schema changes, so existing tables and rows are kept exactly as they are.
	 */
	@Override
	protected void onUpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Private so that instances come only from getInstance; the context is stored in the inherited
	 * mContext field.
	 */
	private ActoysDB(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Builds the single instance from the first context passed in; every later call returns that
	 * same object and ignores its own context argument.
	 */
	public static ActoysDB getInstance(Context context) {
		if(instance == null) {
			instance = new ActoysDB(context);
		}
		return instance;
	}
	
	/**
	 * Inserts one row without the existence check that the batch overload does, so storing the
	 * same uid twice for one userId leaves two rows. Returns the SQLiteDatabase.insert result,
	 * which is the new row ID or -1 on failure.
	 */
	public long insertAttentions(OtherUserInfo attention, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("uid", attention.getUid());
		values.put("icon", attention.getIcon());
		values.put("userName", attention.getUserName());
		values.put("joinDate", attention.getJoinDate());
		values.put("lastLoginTime", attention.getLastLoginTime());
		values.put("signature", attention.getSignature());
		long l = mDB.insert("my_attention", null, values);
		closeDatabase();
		return l;
	}
	
	/**
	 * Upserts every item inside one transaction, keyed by (userId, uid), reusing one cleared
	 * ContentValues per item. Example: user u1 already has uid A stored and the list is [A, B], so
	 * A's row is updated, B is inserted, and u1 ends with two rows. If any step throws, the
	 * transaction ends without being marked successful, so every row written by this call is
	 * rolled back and false is returned.
	 */
	public boolean insertAttentions(ArrayList<OtherUserInfo> attentions, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		mDB.beginTransaction();
		try {
			for (OtherUserInfo at : attentions) {
				values.clear();
				values.put("userId", userId);
				values.put("uid", at.getUid());
				values.put("icon", at.getIcon());
				values.put("userName", at.getUserName());
				values.put("joinDate", at.getJoinDate());
				values.put("lastLoginTime", at.getLastLoginTime());
				values.put("signature", at.getSignature());
				// Only the row count of this lookup matters; the cursor is closed before the next
				// item, so cursors do not pile up across a long list.
				Cursor c = mDB.query("my_attention", null, "userId = ? and uid = ?", new String[] {userId, at.getUid()}, null, null, null);
				if(c != null && c.getCount() > 0) {
					mDB.update("my_attention", values, "userId = ? and uid = ?", new String[] {userId, at.getUid()});
				} else {
					mDB.insert("my_attention", null, values);
				}
				if(c != null && !c.isClosed()) {
					c.close();
				}
			}
			// Success must be marked before returning; the finally block then runs endTransaction,
			// which commits the work.
			mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on both the success and the failure path; the transaction is ended before
			// closeDatabase releases the connection.
			mDB.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Returns how many rows were removed, which is 0 when nothing matches. Any duplicates of the
	 * pair are removed as well.
	 */
	public long deleteAttention(String userId, String uid) {
		openDatabase();
		long l = mDB.delete("my_attention", "userId = ? and uid = ? ", new String[] {userId, uid});
		closeDatabase();
		return l;
	}
	
	/**
	 * Clears every followed-user row of one account while leaving the rows of other accounts in
	 * place.
	 */
	public long deleteAttentions(String userId) {
		openDatabase();
		long l = mDB.delete("my_attention", "userId = ?" , new String[] {userId});
		closeDatabase();
		return l;
	}
	
	/**
	 * Returns null only when the query yields no cursor; an account with no rows gets an empty
	 * list. Row order is unspecified because no ORDER BY is given.
	 */
	public ArrayList<OtherUserInfo> getAttentions(String userId) {
		openDatabase();
		Cursor c = mDB.query("my_attention", null, "userId = ?", new String[] {userId}, null, null, null);
		if(c != null) {
			ArrayList<OtherUserInfo> data = new ArrayList<OtherUserInfo>();
			while(c.moveToNext()) {
				OtherUserInfo at = new OtherUserInfo();
				at.setUid(c.getString(c.getColumnIndex("uid")));
				at.setIcon(c.getString(c.getColumnIndex("icon")));
				at.setUserName(c.getString(c.getColumnIndex("userName")));
				// joinDate and lastLoginTime live in integer columns and are read as long,
				// matching the long values the insert methods stored.
				at.setJoinDate(c.getLong(c.getColumnIndex("joinDate")));
				at.setLastLoginTime(c.getLong(c.getColumnIndex("lastLoginTime")));
				at.setSignature(c.getString(c.getColumnIndex("signature")));
				data.add(at);
			}
			releaseCursor(c);
			closeDatabase();
			return data;
		} else {
			closeDatabase();
			return null;
		}
	}
	
	/**
	 * Returns true when at least one row matches, and false for a null cursor. Counting rows
	 * rather than expecting exactly one keeps the answer right even after the single-row insert
	 * has created duplicates.
	 */
	public boolean hasAttention(String userId, String uid) {
		openDatabase();
		boolean r = false;
		Cursor c = mDB.query("my_attention", null, "userId = ? and uid = ?", new String[] {userId, uid}, null, null, null);
		if(c != null) {
			if(c.getCount() > 0) {
				r = true;
			} else {
				r = false;
			}
		}
		releaseCursor(c);
		closeDatabase();
		return r;
	}
	
	/**
	 * Works like the single-row insertAttentions but against my_fans: it skips the existence check
	 * and returns the new row ID or -1.
	 */
	public long insertFans(OtherUserInfo fans, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("uid", fans.getUid());
		values.put("icon", fans.getIcon());
		values.put("userName", fans.getUserName());
		values.put("joinDate", fans.getJoinDate());
		values.put("lastLoginTime", fans.getLastLoginTime());
		values.put("signature", fans.getSignature());
		long l = mDB.insert("my_fans", null, values);
		closeDatabase();
		return l;
	}
	
	/**
	 * Uses the same one-transaction upsert keyed by (userId, uid) as the batch insertAttentions,
	 * writing to my_fans; any exception rolls back the whole list and returns false.
	 */
	public boolean insertFans(ArrayList<OtherUserInfo> fansList, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		mDB.beginTransaction();
		try {
			for (OtherUserInfo fans : fansList) {
				values.clear();
				values.put("userId", userId);
				values.put("uid", fans.getUid());
				values.put("icon", fans.getIcon());
				values.put("userName", fans.getUserName());
				values.put("joinDate", fans.getJoinDate());
				values.put("lastLoginTime", fans.getLastLoginTime());
				values.put("signature", fans.getSignature());
				Cursor c = mDB.query("my_fans", null, "userId = ? and uid = ?", new String[] {userId, fans.getUid()}, null, null, null);
				if(c != null && c.getCount() > 0) {
					mDB.update("my_fans", values, "userId = ? and uid = ?", new String[] {userId, fans.getUid()});
				} else {
					mDB.insert("my_fans", null, values);
				}
				if(c != null && !c.isClosed()) {
					c.close();
				}
			}
			mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDB.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Removes one follower row by (userId, uid) and returns the number of rows removed.
	 */
	public long deleteFan(String userId, String uid) {
		openDatabase();
		long l = mDB.delete("my_fans", "userId = ? and uid = ? ", new String[] {userId, uid});
		closeDatabase();
		return l;
	}
	
	/**
	 * Overload without uid that removes all of the account's follower rows and returns their
	 * count.
	 */
	public long deleteFan(String userId) {
		openDatabase();
		long l = mDB.delete("my_fans", "userId = ?" , new String[] {userId});
		closeDatabase();
		return l;
	}
	
	/**
	 * Mirrors getAttentions against my_fans: null only for a null cursor, an empty list when the
	 * account has no rows, and no defined order.
	 */
	public ArrayList<OtherUserInfo> getFans(String userId) {
		openDatabase();
		Cursor c = mDB.query("my_fans", null, "userId = ?", new String[] {userId}, null, null, null);
		if(c != null) {
			ArrayList<OtherUserInfo> data = new ArrayList<OtherUserInfo>();
			while(c.moveToNext()) {
				OtherUserInfo fan = new OtherUserInfo();
				fan.setUid(c.getString(c.getColumnIndex("uid")));
				fan.setIcon(c.getString(c.getColumnIndex("icon")));
				fan.setUserName(c.getString(c.getColumnIndex("userName")));
				fan.setJoinDate(c.getLong(c.getColumnIndex("joinDate")));
				fan.setLastLoginTime(c.getLong(c.getColumnIndex("lastLoginTime")));
				fan.setSignature(c.getString(c.getColumnIndex("signature")));
				data.add(fan);
			}
			releaseCursor(c);
			closeDatabase();
			return data;
		} else {
			closeDatabase();
			return null;
		}
	}
	
	/**
	 * Inserts one favorite board without checking for an existing fid, returning the row ID or -1;
	 * isFavoriteBoard still returns true if duplicates exist.
	 */
	public long insertFavBoard(Board favBoard, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("fid", favBoard.getFid());
		values.put("parentId", favBoard.getParentId());
		values.put("forumName", favBoard.getForumName());
		values.put("type", favBoard.getType());
		values.put("intros", favBoard.getIntros());
		values.put("icon", favBoard.getIcon());
		long l = mDB.insert("favorite_board", null, values);
		closeDatabase();
		return l;
	}
	
	/**
	 * Upserts keyed by (userId, fid) in one transaction, and a failure rolls back the whole list
	 * and returns false. favorite_board has no allow columns, so the permission flags are not
	 * stored here, unlike in insertBoards.
	 */
	public boolean insertFavBoards(ArrayList<Board> favBoards, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		mDB.beginTransaction();
		try {
			for (Board fb : favBoards) {
				values.clear();
				values.put("userId", userId);
				values.put("fid", fb.getFid());
				values.put("parentId", fb.getParentId());
				values.put("forumName", fb.getForumName());
				values.put("type", fb.getType());
				values.put("intros", fb.getIntros());
				values.put("icon", fb.getIcon());
				Cursor c = mDB.query("favorite_board", null, "userId = ? and fid = ?", new String[] {userId, fb.getFid()}, null, null, null);
				if(c != null && c.getCount() > 0) {
					mDB.update("favorite_board", values, "userId = ? and fid = ?", new String[] {userId, fb.getFid()});
				} else {
					mDB.insert("favorite_board", null, values);
				}
				if(c != null && !c.isClosed()) {
					c.close();
				}
			}
			mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDB.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Deletes by (userId, fid) and returns the number of rows removed.
	 */
	public long deleteFavBoard(String userId, String fid) {
		openDatabase();
		long l = mDB.delete("favorite_board", "userId = ? and fid= ? ", new String[] {userId, fid});
		closeDatabase();
		return l;
	}
	
	public long deleteFavBoards(String userId) {
		openDatabase();
		long l = mDB.delete("favorite_board", "userId = ?" , new String[] {userId});
		closeDatabase();
		return l;
	}
	
	/**
	 * Rebuilds each Board from the six stored fields only; the allow flags are never set here
	 * because this table does not hold them.
	 */
	public ArrayList<Board> getFavBoards(String userId) {
		openDatabase();
		Cursor c = mDB.query("favorite_board", null, "userId = ? ", new String[] {userId}, null, null, null);
		if(c != null) {
			ArrayList<Board> data = new ArrayList<Board>();
			while(c.moveToNext()) {
				Board board = new Board();
				board.setFid(c.getString(c.getColumnIndex("fid")));
				board.setParentId(c.getString(c.getColumnIndex("parentId")));
				board.setForumName(c.getString(c.getColumnIndex("forumName")));
				board.setType(c.getString(c.getColumnIndex("type")));
				board.setIntros(c.getString(c.getColumnIndex("intros")));
				board.setIcon(c.getString(c.getColumnIndex("icon")));
				data.add(board);
			}
			releaseCursor(c);
			closeDatabase();
			return data;
		} else {
			closeDatabase();
			return null;
		}
	}
	
	/**
	 * Returns true when any row matches the pair, and false when the cursor is null or empty.
	 */
	public boolean isFavoriteBoard(String userId, String fId) {
		openDatabase();
		boolean r = false;
		Cursor c = mDB.query("favorite_board", null, "userId = ? and fid = ?", new String[] {userId, fId}, null, null, null);
		if(c != null && c.getCount() > 0) {
			r = true;
		}
		releaseCursor(c);
		closeDatabase();
		return r;
	}
	
	/**
	 * Inserts one favorite post without checking for an existing tid. hits and replies go into
	 * text columns and postDate into an integer column.
	 */
	public long insertPost(Post post, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("fid", post.getFid());
		values.put("tid", post.getTid());
		values.put("type", post.getType());
		values.put("topic_type", post.getTopicType());
		values.put("subject", post.getSubject());
		values.put("author", post.getAuthor());
		values.put("authorid", post.getAuthorId());
		values.put("forumName", post.getForumName());
		values.put("postDate", post.getPostDate());
		values.put("hits", post.getHits());
		values.put("replies", post.getReplies());
		long l = mDB.insert("favorite_post", null, values);
		closeDatabase();
		return l;
	}
	
	/**
	 * Upserts keyed by (userId, tid) only; fid is stored but plays no part in the match, so a
	 * second post with the same tid overwrites the stored row even if its fid differs. A failure
	 * rolls back the whole list.
	 */
	public boolean insertPosts(ArrayList<Post> posts, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		mDB.beginTransaction();
		try {
			for (Post post : posts) {
				values.clear();
				values.put("userId", userId);
				values.put("fid", post.getFid());
				values.put("tid", post.getTid());
				values.put("type", post.getType());
				values.put("topic_type", post.getTopicType());
				values.put("subject", post.getSubject());
				values.put("author", post.getAuthor());
				values.put("authorid", post.getAuthorId());
				values.put("forumName", post.getForumName());
				values.put("postDate", post.getPostDate());
				values.put("hits", post.getHits());
				values.put("replies", post.getReplies());
				Cursor c = mDB.query("favorite_post", null, "userId = ? and tid = ?", new String[] {userId, post.getTid()}, null, null, null);
				if(c != null && c.getCount() > 0) {
					mDB.update("favorite_post", values, "userId = ? and tid = ?", new String[] {userId, post.getTid()});
				} else {
					mDB.insert("favorite_post", null, values);
				}
				if(c != null && !c.isClosed()) {
					c.close();
				}
			}
			mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDB.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Removes by (userId, tid), with fid playing no part, and returns the number of rows removed.
	 */
	public long deletePost(String userId, String tid) {
		openDatabase();
		long l = mDB.delete("favorite_post", "userId = ? and tid= ? ", new String[] {userId, tid});
		closeDatabase();
		return l;
	}
	
	public long deletePosts(String userId) {
		openDatabase();
		long l = mDB.delete("favorite_post", "userId = ?" , new String[] {userId});
		closeDatabase();
		return l;
	}
	
	/**
	 * Returns null only for a null cursor, otherwise a possibly empty list in unspecified order;
	 * postDate is read back with getLong.
	 */
	public ArrayList<Post> getPosts(String userId) {
		openDatabase();
		Cursor c = mDB.query("favorite_post", null, "userId = ? ", new String[] {userId}, null, null, null);
		if(c != null) {
			ArrayList<Post> data = new ArrayList<Post>();
			while(c.moveToNext()) {
				Post post = new Post();
				post.setFid(c.getString(c.getColumnIndex("fid")));
				post.setTid(c.getString(c.getColumnIndex("tid")));
				post.setType(c.getString(c.getColumnIndex("type")));
				post.setTopicType(c.getString(c.getColumnIndex("topic_type")));
				post.setSubject(c.getString(c.getColumnIndex("subject")));
				post.setAuthor(c.getString(c.getColumnIndex("author")));
				post.setAuthorId(c.getString(c.getColumnIndex("authorid")));
				post.setForumName(c.getString(c.getColumnIndex("forumName")));
				post.setPostDate(c.getLong(c.getColumnIndex("postDate")));
				post.setReplies(c.getString(c.getColumnIndex("replies")));
				post.setHits(c.getString(c.getColumnIndex("hits")));
				data.add(post);
			}
			releaseCursor(c);
			closeDatabase();
			return data;
		} else {
			closeDatabase();
			return null;
		}
	}
	
	/**
	 * Returns true when any favorite_post row has this (userId, tid).
	 */
	public boolean isFavoritePost(String userId, String tid) {
		openDatabase();
		boolean r = false;
		Cursor c = mDB.query("favorite_post", null, "userId = ? and tid = ?", new String[] {userId, tid}, null, null, null);
		if(c != null && c.getCount() > 0) {
			r = true;
		}
		releaseCursor(c);
		closeDatabase();
		return r;
	}
	
	/**
	 * Upserts board rows keyed by (userId, fid) in one transaction; a failure rolls back every row
	 * of this call and returns false.
	 */
	public boolean insertBoards(ArrayList<Board> boards, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		mDB.beginTransaction();
		try {
			for (Board board : boards) {
				values.clear();
				values.put("userId", userId);
				values.put("fid", board.getFid());
				values.put("parentId", board.getParentId());
				values.put("forumName", board.getForumName());
				values.put("type", board.getType());
				values.put("intros", board.getIntros());
				values.put("icon", board.getIcon());
				// The allow columns are integers, so each boolean is stored as 1 or 0 and
				// getBoards turns it back by comparing with 1.
				values.put("allowpost", board.isAllowPost() ? 1 : 0);
				values.put("allowread", board.isAllowRead() ? 1 : 0);
				values.put("allowrp", board.isAllowRp() ? 1 : 0);
				values.put("allowvisit", board.isAllowVisit() ? 1 : 0);
				Cursor c = mDB.query("board", null, "userId = ? and fid = ?", new String[] {userId, board.getFid()}, null, null, null);
				if(c != null && c.getCount() > 0) {
					mDB.update("board", values, "userId = ? and fid = ?", new String[] {userId, board.getFid()});
				} else {
					mDB.insert("board", null, values);
				}
				if(c != null && !c.isClosed()) {
					c.close();
				}
			}
			mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDB.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Clears all board rows of the account and returns how many rows were removed.
	 */
	public long deleteBoards(String userId) {
		openDatabase();
		long l = mDB.delete("board", "userId = ?" , new String[] {userId});
		closeDatabase();
		return l;
	}
	
	/**
	 * Returns null only for a null cursor, otherwise a possibly empty list in unspecified order.
	 */
	public ArrayList<Board> getBoards(String userId) {
		openDatabase();
		Cursor c = mDB.query("board", null, "userId = ? ", new String[] {userId}, null, null, null);
		if(c != null) {
			ArrayList<Board> data = new ArrayList<Board>();
			while(c.moveToNext()) {
				Board board = new Board();
				board.setFid(c.getString(c.getColumnIndex("fid")));
				board.setParentId(c.getString(c.getColumnIndex("parentId")));
				board.setForumName(c.getString(c.getColumnIndex("forumName")));
				board.setType(c.getString(c.getColumnIndex("type")));
				board.setIntros(c.getString(c.getColumnIndex("intros")));
				board.setIcon(c.getString(c.getColumnIndex("icon")));
				// Only a stored 1 reads as true; 0, any other number or a NULL column (which
				// getInt returns as 0) reads as false.
				board.setAllowPost(c.getInt(c.getColumnIndex("allowpost")) == 1);
				board.setAllowRead(c.getInt(c.getColumnIndex("allowread")) == 1 );
				board.setAllowRp(c.getInt(c.getColumnIndex("allowrp")) == 1);
				board.setAllowVisit(c.getInt(c.getColumnIndex("allowvisit")) == 1);
				data.add(board);
			}
			releaseCursor(c);
			closeDatabase();
			return data;
		} else {
			closeDatabase();
			return null;
		}
	}
	
	/**
	 * Upserts replies keyed by (userId, pid) in one transaction; any exception rolls back the
	 * whole list and returns false.
	 */
	public boolean insertReply(ArrayList<Reply> replies, String userId) {
		openDatabase();
		ContentValues values = new ContentValues();
		mDB.beginTransaction();
		try {
			for (Reply reply : replies) {
				values.clear();
				values.put("userId", userId);
				values.put("pid", reply.getPid());
				values.put("tid", reply.getTid());
				values.put("subject", reply.getSubject());
				// Only the string that PostContentUtil.getTextReplyContent builds from the reply's
				// contents is stored, so anything not carried into that text is lost once the
				// reply is stored.
				values.put("content", PostContentUtil.getTextReplyContent(reply.getContents()));
				values.put("authorid", reply.getAuthorId());
				values.put("author", reply.getAuthor());
				values.put("postdate", reply.getPostDate());
				values.put("portrait", reply.getPortrait());
				values.put("frommob", reply.getFromMob());
				Cursor c = mDB.query("reply", null, "userId = ? and pid = ?", new String[] {userId, reply.getPid()}, null, null, null);
				if(c != null && c.getCount() > 0) {
					mDB.update("reply", values, "userId = ? and pid = ?", new String[] {userId, reply.getPid()});
				} else {
					mDB.insert("reply", null, values);
				}
				if(c != null && !c.isClosed()) {
					c.close();
				}
			}
			mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDB.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Unlike the other readers, orders rows by postdate descending so the newest reply comes
	 * first; it returns null only for a null cursor.
	 */
	public ArrayList<Reply> getReplies(String userId) {
		openDatabase();
		Cursor c = mDB.query("reply", null, "userId = ? ", new String[] {userId}, null, null, "postdate DESC");
		if(c != null) {
			ArrayList<Reply> data = new ArrayList<Reply>();
			while(c.moveToNext()) {
				Reply reply = new Reply();
				reply.setPid(c.getString(c.getColumnIndex("pid")));
				reply.setTid(c.getString(c.getColumnIndex("tid")));
				// The contents are rebuilt from the stored text by
				// PostContentUtil.createTextReplyContent, the read-side counterpart of the
				// conversion in insertReply.
				reply.setContents(PostContentUtil.createTextReplyContent(c.getString(c.getColumnIndex("content"))));
				reply.setSubject(c.getString(c.getColumnIndex("subject")));
				reply.setAuthorId(c.getString(c.getColumnIndex("authorid")));
				reply.setAuthor(c.getString(c.getColumnIndex("author")));
				reply.setPostDate(c.getLong(c.getColumnIndex("postdate")));
				reply.setFromMob(c.getString(c.getColumnIndex("frommob")));
				reply.setPortrait(c.getString(c.getColumnIndex("portrait")));
				data.add(reply);
			}
			releaseCursor(c);
			closeDatabase();
			return data;
		} else {
			closeDatabase();
			return null;
		}
	}

}
