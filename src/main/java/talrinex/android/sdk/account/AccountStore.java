/*
 * Keeps login accounts in a SQLite table named a and a SharedPreferences file named cetting, and
 * merges them with third-party logins from ThirdPartyAccount. saveAccount writes to both stores
 * and hides the tag in the table behind a fresh random key. getAccount, listAccounts and
 * findLatestAccount read the accounts back: the prefs entry first, then third-party logins, then
 * the newest table row. Both database openers need external storage to be mounted, stamp schema
 * version 4, and share the opening flag under this object's lock.
 */
package talrinex.android.sdk.account;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.TextUtils;

import com.share.core.third.ThirdPartyAccount;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AccountStore
{
  /**
   * Meaning of each column as saveAccount fills it: COLUMN_KEY is the random key, COLUMN_SECRET
   * the encoded tag, COLUMN_USER_ID the user id, COLUMN_TIME the save time in ten-second units,
   * COLUMN_FLAG the active flag as 1 or 0, and COLUMN_NAME the name.
   */
  static final String COLUMN_FLAG = "cloumn5";
  static final String COLUMN_KEY = "cloumn1";
  static final String COLUMN_NAME = "cloumn6";
  static final String COLUMN_SECRET = "cloumn3";
  static final String COLUMN_TIME = "cloumn4";
  static final String COLUMN_USER_ID = "cloumn2";
  private static final int DB_VERSION = 4;
  /**
   * Set only while a database is being opened under this object's lock, so a nested open on the
   * same thread throws IllegalStateException instead of recursing.
   */
  private boolean opening;

  /**
   * Time is currentTimeMillis divided by 10000 and cast to int, so one unit is ten seconds.
   */
  private static ContentValues toContentValues(Account account)
  {
    ContentValues values = new ContentValues();
    values.put("cloumn4", Integer.valueOf((int)(System.currentTimeMillis() / 10000L)));
    values.put("cloumn5", Integer.valueOf(account.active ? 1 : 0));
    values.put("cloumn6", account.getName());
    values.put("cloumn2", Long.valueOf(account.userId));
    return values;
  }

  /**
   * Takes the row with the largest cloumn4. latestTime stays 0 when the table is empty or
   * unreadable, so an external login with a positive savedTime replaces it. Returns null when
   * neither source has an account.
   */
  private Account findLatestAccount()
  {
    Account account = null;
    int latestTime = 0;
    SQLiteDatabase db = openReadableDatabase();
    if (db != null)
    {
      Cursor cursor = db.query("a", new String[] { "cloumn1", "cloumn2", "cloumn3", "cloumn4", "_id", "cloumn5", "cloumn6" }, null, null, null, null, "cloumn4 DESC ");
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        account = new Account();
        account.userId = cursor.getLong(1);
        // timestamp receives the row _id (projection index 4), which saveAccount later treats as
        // the row to update.
        account.timestamp = cursor.getLong(4);
        account.tag = decodeAccountName(cursor.getBlob(0), cursor.getBlob(2));
        boolean active = false;
        if (cursor.getInt(5) == 1)
          active = true;
        account.active = active;
        account.nickName = new String(cursor.getBlob(6));
        latestTime = cursor.getInt(3);
      }
      if (cursor != null)
        cursor.close();
      db.close();
    }
    // a third-party login saved later than the newest local row wins
    List<ThirdPartyAccount> externalAccounts = ThirdPartyAccount.loadFromExternal();
    if ((externalAccounts != null) && (externalAccounts.size() > 0))
    {
      ThirdPartyAccount thirdAccount = externalAccounts.get(0);
      if (thirdAccount.savedTime > latestTime)
      {
        account = new Account();
        account.third = thirdAccount;
      }
    }
    return account;
  }

  private static File getAccountFile(String fileName)
  {
    File storageDir = Environment.getExternalStorageDirectory();
    File dir = new File(storageDir, "talrinex");
    if ((dir.exists()) && (!dir.isDirectory()))
      dir.delete();
    if (!dir.exists())
    {
      dir.mkdir();
      // marker file warning users not to delete the folder contents
      File markerFile = new File(dir, "请勿删除本文件夹下的文件,否则相关账号信息会丢失");
      try
      {
        markerFile.createNewFile();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return new File(dir, fileName);
  }

  /**
   * The prefs keys reuse the column names with different meanings: cloumn1 is the user id, cloumn2
   * the tag and cloumn3 the active flag. commit blocks until the write finishes.
   */
  private static void saveToPrefs(Context context, Account account)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("cetting", 0).edit();
    editor.putLong("cloumn1", account.userId);
    editor.putString("cloumn2", account.tag);
    editor.putInt("cloumn3", account.active ? 1 : 0);
    editor.putString("cloumn6", account.getName());
    editor.commit();
  }

  private static void createTable(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE IF NOT EXISTS a (_id INTEGER PRIMARY KEY AUTOINCREMENT,  cloumn1 integer,cloumn2 BLOB,cloumn3 BLOB, cloumn4,integer,cloumn5 integer,cloumn6 BLOB);");
  }

  private static void updateRow(SQLiteDatabase db, ContentValues values, long rowId)
  {
    if (db != null)
      db.update("a", values, "_id = " + rowId, null);
  }

  /**
   * The target row is account.timestamp when it is positive. Otherwise it is the first row with
   * the same user id, and when none matches, rowId stays 0 and a new row is inserted. A db passed
   * in by the caller is left open; one opened here is closed.
   */
  private void saveAccount(SQLiteDatabase db, Account account, Context context)
  {
    if (account == null)
      return;
    if (context != null)
    {
      SharedPreferences.Editor editor = context.getSharedPreferences("cetting", 0).edit();
      editor.putLong("cloumn1", account.userId);
      editor.putString("cloumn2", account.tag);
      editor.putInt("cloumn3", account.active ? 1 : 0);
      editor.putString("cloumn6", account.getName());
      editor.commit();
    }
    long rowId;
    boolean dbProvided = db != null;
    SQLiteDatabase targetDb;
    if (!dbProvided)
      targetDb = openWritableDatabase();
    else
      targetDb = db;
    if (targetDb != null)
    {
      if (account.timestamp > 0L)
      {
        rowId = account.timestamp;
      }
      else
      {
        long userId = account.userId;
        rowId = 0L;
        Cursor cursor = targetDb.query("a", new String[] { "_id" }, "cloumn2=" + userId, null, null, null, null);
        if (cursor != null)
        {
          if (cursor.moveToFirst())
            rowId = cursor.getLong(0);
          cursor.close();
        }
      }
      ContentValues contentValues = new ContentValues();
      contentValues.put("cloumn4", Integer.valueOf((int)(System.currentTimeMillis() / 10000L)));
      contentValues.put("cloumn5", Integer.valueOf(account.active ? 1 : 0));
      contentValues.put("cloumn6", account.getName());
      contentValues.put("cloumn2", Long.valueOf(account.userId));
      // A new key of 4 to 13 random bytes is drawn on every save (nextInt(10) adds 0 to 9), so
      // cloumn1 and cloumn3 change even when the tag doesn't.
      Random random = new SecureRandom();
      byte[] key = new byte[4 + random.nextInt(10)];
      random.nextBytes(key);
      contentValues.put("cloumn1", key);
      // encodeBytes reads 32 bytes of the tag in the default charset, so the tag must encode to at
      // least that many.
      byte[] encoded = encodeBytes(key, account.tag.getBytes());
      contentValues.put("cloumn3", encoded);
      if (rowId > 0L)
        targetDb.update("a", contentValues, "_id = " + rowId, null);
      else
        targetDb.insert("a", "_id", contentValues);
      if (!dbProvided)
        targetDb.close();
    }
  }

  private boolean existsUser(SQLiteDatabase db, long userId)
  {
    boolean exists = false;
    SQLiteDatabase targetDb;
    if (db == null)
      targetDb = openReadableDatabase();
    else
      targetDb = db;
    if (targetDb != null)
    {
      Cursor cursor = targetDb.rawQuery("SELECT COUNT(*) FROM a WHERE cloumn2 = " + userId, null);
      if (cursor != null)
      {
        exists = cursor.moveToFirst();
        cursor.close();
      }
      if (db == null)
        targetDb.close();
    }
    return exists;
  }

  private static boolean isStorageAvailable(boolean writeRequired)
  {
    String state = Environment.getExternalStorageState();
    if ("mounted".equals(state))
      return true;
    // a read-only mount is enough unless write access is required
    return (!writeRequired) && ("mounted_ro".equals(state));
  }

  // Mixes the two key bytes into the 32-byte secret at a key-dependent offset.
  private static byte[] encodeBytes(byte[] key, byte[] data)
  {
    // Output is 34 bytes: the 32 data bytes plus two inserted key bytes. The offset is
    // |key[0]+key[1]| mod 30, in the range 0..29. Example: key bytes 10 and -30 give offset 20.
    // Bytes 0..19 are copied, result[20..21] hold the key bytes, result[22..23] hold key+data-255
    // for data[20..21], and data[22..31] fill result[24..33].
    byte[] result = new byte[34];
    int sum = key[0] + key[1];
    if (sum < 0)
      sum = -sum;
    int offset = sum % 30;
    System.arraycopy(data, 0, result, 0, offset);
    result[offset] = key[0];
    result[(offset + 1)] = key[1];
    result[(offset + 2)] = ((byte)(key[0] + data[offset] + -255));
    result[(offset + 3)] = ((byte)(key[1] + data[(offset + 1)] + -255));
    System.arraycopy(data, offset + 2, result, offset + 4, 34 - (offset + 4));
    return result;
  }

  /**
   * Returns 0 when db is null or no row matches. AUTOINCREMENT ids start at 1, so 0 means no row.
   */
  private static long findRowId(SQLiteDatabase db, long userId)
  {
    long rowId = 0L;
    Cursor cursor = null;
    if (db != null)
    {
      cursor = db.query("a", new String[] { "_id" }, "cloumn2=" + userId, null, null, null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
          rowId = cursor.getLong(0);
        cursor.close();
      }
    }
    return rowId;
  }

  /**
   * Returns null unless a positive user id is stored. timestamp is set to -1 so that saveAccount
   * looks up the row by user id rather than using it as an _id.
   */
  private static Account loadFromPrefs(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("cetting", 0);
    long userId = prefs.getLong("cloumn1", 0L);
    Account account = null;
    if (userId > 0L)
    {
      account = new Account();
      account.userId = userId;
      account.tag = prefs.getString("cloumn2", "");
      boolean active = false;
      if (prefs.getInt("cloumn3", 0) == 1)
        active = true;
      account.active = active;
      account.timestamp = -1L;
      account.userName = prefs.getString("cloumn6", "");
    }
    return account;
  }

  private static String getAbsolutePathOf(String fileName)
  {
    return getAccountFile(fileName).getAbsolutePath();
  }

  // Reverses encodeBytes using the key bytes stored beside the data.
  private static String decodeAccountName(byte[] key, byte[] data)
  {
    // Derives the same offset from the stored key. The two bytes at offset+2 and offset+3 are
    // restored by adding 255 and subtracting the key byte, which undoes the -255 modulo 256, and
    // the key bytes are skipped. With offset 20, data[0..19] and data[24..33] become result[0..19]
    // and result[22..31].
    byte[] result = new byte[32];
    int sum = key[0] + key[1];
    if (sum < 0)
      sum = -sum;
    int offset = sum % 30;
    System.arraycopy(data, 0, result, 0, offset);
    result[offset] = ((byte)(data[(offset + 2)] + 255 - key[0]));
    result[(offset + 1)] = ((byte)(data[(offset + 3)] + 255 - key[1]));
    System.arraycopy(data, offset + 4, result, offset + 2, 32 - (offset + 2));
    return new String(result);
  }

  /**
   * Returns the active flag and the _id of the first row for this user; both stay 0 when nothing
   * matches or no database opens.
   */
  public final long[] getRowInfo(long userId)
  {
    long[] info = new long[2];
    SQLiteDatabase db = openReadableDatabase();
    if (db != null)
    {
      Cursor cursor = db.query("a", new String[] { "cloumn5", "_id" }, "cloumn2 = " + userId, null, null, null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          info[0] = cursor.getInt(0);
          info[1] = cursor.getLong(1);
        }
        cursor.close();
      }
    }
    if (db != null)
      db.close();
    return info;
  }

  /**
   * Order of the result: the prefs account, then at most four rows by descending cloumn4 that skip
   * the prefs user, then third-party logins with a non-empty nickname. Example: prefs user 7 and
   * rows for users 7, 9 and 11 give 7, 9, 11. Returns null rather than an empty array when nothing
   * is found.
   */
  public final Account[] listAccounts(Context context)
  {
    int count = 0;
    ArrayList accounts = new ArrayList();
    long prefsUserId = 0L;
    Account prefsAccount = loadFromPrefs(context);
    if (prefsAccount != null)
    {
      prefsUserId = prefsAccount.userId;
      accounts.add(prefsAccount);
    }
    SQLiteDatabase db = openReadableDatabase();
    if (db != null)
    {
      Cursor cursor = db.query("a", new String[] { "cloumn1", "cloumn2", "cloumn3", "cloumn4", "_id", "cloumn5", "cloumn6" }, null, null, null, null, "cloumn4 DESC ");
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          do
          {
            Account account = new Account();
            account.userId = cursor.getLong(1);
            if (prefsUserId != account.userId)
            {
              account.timestamp = cursor.getLong(4);
              account.tag = decodeAccountName(cursor.getBlob(0), cursor.getBlob(2));
              boolean active = false;
              if (cursor.getInt(5) == 1)
                active = true;
              account.active = active;
              byte[] nameBytes = cursor.getBlob(6);
              if (nameBytes != null)
                account.userName = new String(nameBytes);
              accounts.add(account);
              count++;
            }
          }
          while ((cursor.moveToNext()) && (count < 4));
        }
        cursor.close();
      }
      db.close();
    }
    ThirdPartyAccount[] thirdAccounts = ThirdPartyAccount.loadAll(context);
    if (thirdAccounts != null)
    {
      int length = thirdAccounts.length;
      for (int index = 0; index < length; index++)
      {
        ThirdPartyAccount thirdAccount = thirdAccounts[index];
        if (!TextUtils.isEmpty(thirdAccount.nickname))
        {
          Account thirdEntry = new Account();
          thirdEntry.third = thirdAccount;
          accounts.add(thirdEntry);
        }
      }
    }
    Account[] result = null;
    if (accounts.size() > 0)
      result = (Account[])accounts.toArray(new Account[accounts.size()]);
    return result;
  }

  private static void clearLegacy()
  {
  }

  private static void flushLegacy()
  {
  }

  private static void resetLegacy()
  {
  }

  private Account loadAccount(Context context)
  {
    return getAccount(context, true);
  }

  /**
   * Tries the writable open first. When that returns null or throws, it opens the same file
   * read-only (flag 1 is OPEN_READONLY). A read-only file below version 4 can't be upgraded, so it
   * is rejected and null is returned.
   */
  private SQLiteDatabase openReadableDatabase()
  {
    if (isStorageAvailable(false))
    {
      synchronized (this)
      {
        if (this.opening)
          throw new IllegalStateException("getReadableDatabase called recursively");
        SQLiteDatabase db;
        try
        {
          db = openWritableDatabase();
          if (db != null)
            return db;
        }
        catch (SQLiteException e)
        {
          e.printStackTrace();
        }
        try
        {
          this.opening = true;
          String path = AccountUtils.getAppFile("abcdefg").getAbsolutePath();
          db = SQLiteDatabase.openDatabase(path, null, 1);
          if (db.getVersion() < 4)
            throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + 4 + ": " + path);
          return db;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          // Cleared in finally so that a failed read-only open doesn't leave later opens throwing
          // IllegalStateException.
          this.opening = false;
        }
      }
    }
    return null;
  }

  /**
   * A version-0 file gets table a, while versions 1 to 3 are only restamped, all inside one
   * transaction. An Exception closes the half-opened database and leads to null; any other
   * Throwable is rethrown after the flag is reset.
   */
  private SQLiteDatabase openWritableDatabase()
  {
    if (isStorageAvailable(true))
    {
      synchronized (this)
      {
        if (this.opening)
          throw new IllegalStateException("getWritableDatabase called recursively");
        SQLiteDatabase db = null;
        try
        {
          this.opening = true;
          db = SQLiteDatabase.openOrCreateDatabase(AccountUtils.getAppFile("abcdefg").getAbsolutePath(), null);
          int version = db.getVersion();
          if (version < 4)
          {
            db.beginTransaction();
            try
            {
              if (version == 0)
                createTable(db);
              db.setVersion(4);
              db.setTransactionSuccessful();
            }
            finally
            {
              db.endTransaction();
            }
          }
          this.opening = false;
          return db;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          this.opening = false;
          if (db != null)
            db.close();
        }
        catch (Throwable t)
        {
          this.opening = false;
          if (db != null)
            db.close();
          throw t;
        }
      }
    }
    return null;
  }

  /**
   * With sync false, the prefs account returns at once. Otherwise a row is inserted for it when
   * the count is 0 and a writable database opened. Without a prefs account, the first third-party
   * login is used, and failing that findLatestAccount, which may return null.
   */
  public final Account getAccount(Context context, boolean sync)
  {
    Account account = loadFromPrefs(context);
    if (account != null)
    {
      if (!sync)
        return account;
      SQLiteDatabase writableDb = openWritableDatabase();
      long userId = account.getUserId();
      SQLiteDatabase db;
      if (writableDb == null)
        db = openReadableDatabase();
      else
        db = writableDb;
      boolean exists = false;
      if (db != null)
      {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM a WHERE cloumn2 = " + userId, null);
        if (cursor != null)
        {
          // COUNT(*) always yields one row, so only the count decides whether the user is present.
          exists = (cursor.moveToFirst()) && (cursor.getLong(0) > 0L);
          cursor.close();
        }
        if (writableDb == null)
          db.close();
      }
      // The context is null so saveAccount doesn't rewrite prefs it just read. Passing writableDb
      // keeps saveAccount from closing it.
      if ((!exists) && (writableDb != null))
        saveAccount(writableDb, account, null);
      if (writableDb != null)
        writableDb.close();
    }
    else
    {
      ThirdPartyAccount[] thirdAccounts = ThirdPartyAccount.loadAll(context);
      if ((thirdAccounts != null) && (thirdAccounts.length > 0))
      {
        account = new Account();
        account.third = thirdAccounts[0];
      }
    }
    if (account == null)
    {
      return findLatestAccount();
    }
    return account;
  }

  public final void persistAccount(Account account, Context context)
  {
    saveAccount(null, account, context);
  }
}
