/*
 * Gives subclasses a lazily opened SQLite connection. A nested SQLiteOpenHelper builds it and
 * forwards its create and upgrade callbacks to abstract methods, which the subclass implements
 * along with the database name and version. Each openDatabase call takes the read side of a shared
 * lock and must be paired with a closeDatabase call on the same thread, which releases that lock.
 * mContext must be set before opening.
 */
package bbs.actoys.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import bbs.actoys.android.utils.AppUtils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据库操作基类
 */
public abstract class BaseDB {
    /**
     * Static, so every BaseDB subclass and instance shares this one lock; only its read side is
     * used in this class.
     */
    private static final ReentrantReadWriteLock locker = new ReentrantReadWriteLock(); //数据库读写锁

    protected SQLiteDatabase mDB;
    protected Context mContext;

    /**
     * 打开数据库
     */
    protected void openDatabase() { // 打开数据库
        // Taken before the null check and held until closeDatabase; an open without a matching
        // close leaves the read hold in place.
        locker.readLock().lock();

        // An already open connection is reused instead of building a new helper.
        if (mDB == null) { // 获得数据库
            DBHelper dbHelper = new DBHelper(mContext);
            // On first access this runs DBHelper.onCreate or onUpgrade, which reach the subclass's
            // onCreateDB or onUpgradeDB.
            mDB = dbHelper.getWritableDatabase();
        }
    }

    /**
     * 关闭数据库
     */
    protected void closeDatabase() { //关闭数据库
        try {
            if (mDB != null) {
                mDB.close();
            }
            // Cleared so the next openDatabase builds a fresh helper and connection.
            mDB = null;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // In finally so the lock is released even if close throws; unlocking a read lock this
            // thread does not hold throws IllegalMonitorStateException.
            locker.readLock().unlock();
        }
    }

    /**
     * 自己执行数据库语句，只供子类使用
     *
     * @param sql sql语句
     */
    protected void execSQL(SQLiteDatabase db, String sql) {
        // A null database or an empty statement is silently skipped.
        if (null == db || AppUtils.isEmpty(sql)) {
            return;
        }

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭Cursor
     *
     * @param cur Cursor对象
     */
    protected static void releaseCursor(Cursor cur) {
        try {
            if (cur != null) {
                // Skipping closed cursors lets this be called more than once on the same cursor.
                if (!cur.isClosed()) {
                    cur.close();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 类实现该方法，返回数据库名称
     *
     * @return 数据库名称
     */
    protected abstract String getDBName();

    /**
     * 类实现该方法，返回数据库版本
     *
     * @return 数据库版本号
     */
    protected abstract int getDBVersion();

    /**
     * 使用SQLiteOpenHelper打开数据库时调用，创建数据库
     *
     * @param db 数据库
     */
    protected abstract void onCreateDB(SQLiteDatabase db);

    /**
     * 类实现该方法，调用本类提供的方法，升级数据库
     *
     * @param db         数据库
     * @param oldVersion 数据库原来版本
     * @param newVersion 数据库新版本
     */
    protected abstract void onUpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion);

    private class DBHelper extends SQLiteOpenHelper {
        private DBHelper(Context context) {
            // Name and version come from the subclass, so they must be ready before openDatabase
            // runs.
            super(context, getDBName(), null, getDBVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onCreateDB(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgradeDB(db, oldVersion, newVersion);
        }
    }

}
