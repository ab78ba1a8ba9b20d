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
  static final String COLUMN_FLAG = "cloumn5";
  static final String COLUMN_KEY = "cloumn1";
  static final String COLUMN_NAME = "cloumn6";
  static final String COLUMN_SECRET = "cloumn3";
  static final String COLUMN_TIME = "cloumn4";
  static final String COLUMN_USER_ID = "cloumn2";
  private static final int DB_VERSION = 4;
  private boolean opening;

  private static ContentValues toContentValues(Account paramAccount)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("cloumn4", Integer.valueOf((int)(System.currentTimeMillis() / 10000L)));
    localContentValues.put("cloumn5", Integer.valueOf(paramAccount.active ? 1 : 0));
    localContentValues.put("cloumn6", paramAccount.getName());
    localContentValues.put("cloumn2", Long.valueOf(paramAccount.userId));
    return localContentValues;
  }

  private Account findLatestAccount()
  {
    Account localAccount = null;
    int i = 0;
    SQLiteDatabase localSQLiteDatabase = openReadableDatabase();
    if (localSQLiteDatabase != null)
    {
      Cursor localCursor = localSQLiteDatabase.query("a", new String[] { "cloumn1", "cloumn2", "cloumn3", "cloumn4", "_id", "cloumn5", "cloumn6" }, null, null, null, null, "cloumn4 DESC ");
      if ((localCursor != null) && (localCursor.moveToFirst()))
      {
        localAccount = new Account();
        localAccount.userId = localCursor.getLong(1);
        localAccount.timestamp = localCursor.getLong(4);
        localAccount.tag = decodeAccountName(localCursor.getBlob(0), localCursor.getBlob(2));
        boolean bool = false;
        if (localCursor.getInt(5) == 1)
          bool = true;
        localAccount.active = bool;
        localAccount.nickName = new String(localCursor.getBlob(6));
        i = localCursor.getInt(3);
      }
      if (localCursor != null)
        localCursor.close();
      localSQLiteDatabase.close();
    }
    // a third-party login saved later than the newest local row wins
    List<ThirdPartyAccount> localList = ThirdPartyAccount.loadFromExternal();
    if ((localList != null) && (localList.size() > 0))
    {
      ThirdPartyAccount localThirdPartyAccount = localList.get(0);
      if (localThirdPartyAccount.savedTime > i)
      {
        localAccount = new Account();
        localAccount.third = localThirdPartyAccount;
      }
    }
    return localAccount;
  }

  private static File getAccountFile(String paramString)
  {
    File localFile1 = Environment.getExternalStorageDirectory();
    File localFile2 = new File(localFile1, "talrinex");
    if ((localFile2.exists()) && (!localFile2.isDirectory()))
      localFile2.delete();
    if (!localFile2.exists())
    {
      localFile2.mkdir();
      // marker file warning users not to delete the folder contents
      File localFile3 = new File(localFile2, "请勿删除本文件夹下的文件,否则相关账号信息会丢失");
      try
      {
        localFile3.createNewFile();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    return new File(localFile2, paramString);
  }

  private static void saveToPrefs(Context paramContext, Account paramAccount)
  {
    SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("cetting", 0).edit();
    localEditor.putLong("cloumn1", paramAccount.userId);
    localEditor.putString("cloumn2", paramAccount.tag);
    localEditor.putInt("cloumn3", paramAccount.active ? 1 : 0);
    localEditor.putString("cloumn6", paramAccount.getName());
    localEditor.commit();
  }

  private static void createTable(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS a (_id INTEGER PRIMARY KEY AUTOINCREMENT,  cloumn1 integer,cloumn2 BLOB,cloumn3 BLOB, cloumn4,integer,cloumn5 integer,cloumn6 BLOB);");
  }

  private static void updateRow(SQLiteDatabase paramSQLiteDatabase, ContentValues paramContentValues, long paramLong)
  {
    if (paramSQLiteDatabase != null)
      paramSQLiteDatabase.update("a", paramContentValues, "_id = " + paramLong, null);
  }

  private void saveAccount(SQLiteDatabase paramSQLiteDatabase, Account paramAccount, Context paramContext)
  {
    if (paramAccount == null)
      return;
    if (paramContext != null)
    {
      SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("cetting", 0).edit();
      localEditor.putLong("cloumn1", paramAccount.userId);
      localEditor.putString("cloumn2", paramAccount.tag);
      localEditor.putInt("cloumn3", paramAccount.active ? 1 : 0);
      localEditor.putString("cloumn6", paramAccount.getName());
      localEditor.commit();
    }
    long l;
    boolean bool = paramSQLiteDatabase != null;
    SQLiteDatabase localSQLiteDatabase;
    if (!bool)
      localSQLiteDatabase = openWritableDatabase();
    else
      localSQLiteDatabase = paramSQLiteDatabase;
    if (localSQLiteDatabase != null)
    {
      if (paramAccount.timestamp > 0L)
      {
        l = paramAccount.timestamp;
      }
      else
      {
        long l2 = paramAccount.userId;
        l = 0L;
        Cursor localCursor = localSQLiteDatabase.query("a", new String[] { "_id" }, "cloumn2=" + l2, null, null, null, null);
        if (localCursor != null)
        {
          if (localCursor.moveToFirst())
            l = localCursor.getLong(0);
          localCursor.close();
        }
      }
      ContentValues contentValues = new ContentValues();
      contentValues.put("cloumn4", Integer.valueOf((int)(System.currentTimeMillis() / 10000L)));
      contentValues.put("cloumn5", Integer.valueOf(paramAccount.active ? 1 : 0));
      contentValues.put("cloumn6", paramAccount.getName());
      contentValues.put("cloumn2", Long.valueOf(paramAccount.userId));
      Random localRandom = new SecureRandom();
      byte[] arrayOfByte = new byte[4 + localRandom.nextInt(10)];
      localRandom.nextBytes(arrayOfByte);
      contentValues.put("cloumn1", arrayOfByte);
      byte[] arrayOfByte1 = encodeBytes(arrayOfByte, paramAccount.tag.getBytes());
      contentValues.put("cloumn3", arrayOfByte1);
      if (l > 0L)
        localSQLiteDatabase.update("a", contentValues, "_id = " + l, null);
      else
        localSQLiteDatabase.insert("a", "_id", contentValues);
      if (!bool)
        localSQLiteDatabase.close();
    }
  }

  private boolean existsUser(SQLiteDatabase paramSQLiteDatabase, long paramLong)
  {
    boolean bool1 = false;
    SQLiteDatabase localSQLiteDatabase;
    if (paramSQLiteDatabase == null)
      localSQLiteDatabase = openReadableDatabase();
    else
      localSQLiteDatabase = paramSQLiteDatabase;
    if (localSQLiteDatabase != null)
    {
      Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT COUNT(*) FROM a WHERE cloumn2 = " + paramLong, null);
      if (localCursor != null)
      {
        bool1 = localCursor.moveToFirst();
        localCursor.close();
      }
      if (paramSQLiteDatabase == null)
        localSQLiteDatabase.close();
    }
    return bool1;
  }

  private static boolean isStorageAvailable(boolean paramBoolean)
  {
    String str = Environment.getExternalStorageState();
    if ("mounted".equals(str))
      return true;
    // a read-only mount is enough unless write access is required
    return (!paramBoolean) && ("mounted_ro".equals(str));
  }

  // Mixes the two key bytes into the 32-byte secret at a key-dependent offset.
  private static byte[] encodeBytes(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    byte[] arrayOfByte = new byte[34];
    int i = paramArrayOfByte1[0] + paramArrayOfByte1[1];
    if (i < 0)
      i = -i;
    int j = i % 30;
    System.arraycopy(paramArrayOfByte2, 0, arrayOfByte, 0, j);
    arrayOfByte[j] = paramArrayOfByte1[0];
    arrayOfByte[(j + 1)] = paramArrayOfByte1[1];
    arrayOfByte[(j + 2)] = ((byte)(paramArrayOfByte1[0] + paramArrayOfByte2[j] + -255));
    arrayOfByte[(j + 3)] = ((byte)(paramArrayOfByte1[1] + paramArrayOfByte2[(j + 1)] + -255));
    System.arraycopy(paramArrayOfByte2, j + 2, arrayOfByte, j + 4, 34 - (j + 4));
    return arrayOfByte;
  }

  private static long findRowId(SQLiteDatabase paramSQLiteDatabase, long paramLong)
  {
    long l = 0L;
    Cursor localCursor = null;
    if (paramSQLiteDatabase != null)
    {
      localCursor = paramSQLiteDatabase.query("a", new String[] { "_id" }, "cloumn2=" + paramLong, null, null, null, null);
      if (localCursor != null)
      {
        if (localCursor.moveToFirst())
          l = localCursor.getLong(0);
        localCursor.close();
      }
    }
    return l;
  }

  private static Account loadFromPrefs(Context paramContext)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("cetting", 0);
    long l = localSharedPreferences.getLong("cloumn1", 0L);
    Account localAccount = null;
    if (l > 0L)
    {
      localAccount = new Account();
      localAccount.userId = l;
      localAccount.tag = localSharedPreferences.getString("cloumn2", "");
      boolean bool = false;
      if (localSharedPreferences.getInt("cloumn3", 0) == 1)
        bool = true;
      localAccount.active = bool;
      localAccount.timestamp = -1L;
      localAccount.userName = localSharedPreferences.getString("cloumn6", "");
    }
    return localAccount;
  }

  private static String getAbsolutePathOf(String paramString)
  {
    return getAccountFile(paramString).getAbsolutePath();
  }

  // Reverses encodeBytes using the key bytes stored beside the data.
  private static String decodeAccountName(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    byte[] arrayOfByte = new byte[32];
    int i = paramArrayOfByte1[0] + paramArrayOfByte1[1];
    if (i < 0)
      i = -i;
    int j = i % 30;
    System.arraycopy(paramArrayOfByte2, 0, arrayOfByte, 0, j);
    arrayOfByte[j] = ((byte)(paramArrayOfByte2[(j + 2)] + 255 - paramArrayOfByte1[0]));
    arrayOfByte[(j + 1)] = ((byte)(paramArrayOfByte2[(j + 3)] + 255 - paramArrayOfByte1[1]));
    System.arraycopy(paramArrayOfByte2, j + 4, arrayOfByte, j + 2, 32 - (j + 2));
    return new String(arrayOfByte);
  }

  public final long[] getRowInfo(long paramLong)
  {
    long[] arrayOfLong = new long[2];
    SQLiteDatabase localSQLiteDatabase = openReadableDatabase();
    if (localSQLiteDatabase != null)
    {
      Cursor localCursor = localSQLiteDatabase.query("a", new String[] { "cloumn5", "_id" }, "cloumn2 = " + paramLong, null, null, null, null);
      if (localCursor != null)
      {
        if (localCursor.moveToFirst())
        {
          arrayOfLong[0] = localCursor.getInt(0);
          arrayOfLong[1] = localCursor.getLong(1);
        }
        localCursor.close();
      }
    }
    if (localSQLiteDatabase != null)
      localSQLiteDatabase.close();
    return arrayOfLong;
  }

  public final Account[] listAccounts(Context paramContext)
  {
    int i = 0;
    ArrayList localArrayList = new ArrayList();
    long l = 0L;
    Account localAccount1 = loadFromPrefs(paramContext);
    if (localAccount1 != null)
    {
      l = localAccount1.userId;
      localArrayList.add(localAccount1);
    }
    SQLiteDatabase localSQLiteDatabase = openReadableDatabase();
    if (localSQLiteDatabase != null)
    {
      Cursor localCursor = localSQLiteDatabase.query("a", new String[] { "cloumn1", "cloumn2", "cloumn3", "cloumn4", "_id", "cloumn5", "cloumn6" }, null, null, null, null, "cloumn4 DESC ");
      if (localCursor != null)
      {
        if (localCursor.moveToFirst())
        {
          do
          {
            Account localAccount2 = new Account();
            localAccount2.userId = localCursor.getLong(1);
            if (l != localAccount2.userId)
            {
              localAccount2.timestamp = localCursor.getLong(4);
              localAccount2.tag = decodeAccountName(localCursor.getBlob(0), localCursor.getBlob(2));
              boolean bool = false;
              if (localCursor.getInt(5) == 1)
                bool = true;
              localAccount2.active = bool;
              byte[] arrayOfByte = localCursor.getBlob(6);
              if (arrayOfByte != null)
                localAccount2.userName = new String(arrayOfByte);
              localArrayList.add(localAccount2);
              i++;
            }
          }
          while ((localCursor.moveToNext()) && (i < 4));
        }
        localCursor.close();
      }
      localSQLiteDatabase.close();
    }
    ThirdPartyAccount[] arrayOfThirdPartyAccount1 = ThirdPartyAccount.loadAll(paramContext);
    if (arrayOfThirdPartyAccount1 != null)
    {
      int j = arrayOfThirdPartyAccount1.length;
      for (int k = 0; k < j; k++)
      {
        ThirdPartyAccount localThirdPartyAccount = arrayOfThirdPartyAccount1[k];
        if (!TextUtils.isEmpty(localThirdPartyAccount.nickname))
        {
          Account localAccount3 = new Account();
          localAccount3.third = localThirdPartyAccount;
          localArrayList.add(localAccount3);
        }
      }
    }
    Account[] arrayOfAccount = null;
    if (localArrayList.size() > 0)
      arrayOfAccount = (Account[])localArrayList.toArray(new Account[localArrayList.size()]);
    return arrayOfAccount;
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

  private Account loadAccount(Context paramContext)
  {
    return getAccount(paramContext, true);
  }

  private SQLiteDatabase openReadableDatabase()
  {
    if (isStorageAvailable(false))
    {
      synchronized (this)
      {
        if (this.opening)
          throw new IllegalStateException("getReadableDatabase called recursively");
        SQLiteDatabase localSQLiteDatabase;
        try
        {
          localSQLiteDatabase = openWritableDatabase();
          if (localSQLiteDatabase != null)
            return localSQLiteDatabase;
        }
        catch (SQLiteException localSQLiteException)
        {
          localSQLiteException.printStackTrace();
        }
        try
        {
          this.opening = true;
          String str = AccountUtils.getAppFile("abcdefg").getAbsolutePath();
          localSQLiteDatabase = SQLiteDatabase.openDatabase(str, null, 1);
          if (localSQLiteDatabase.getVersion() < 4)
            throw new SQLiteException("Can't upgrade read-only database from version " + localSQLiteDatabase.getVersion() + " to " + 4 + ": " + str);
          return localSQLiteDatabase;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        finally
        {
          this.opening = false;
        }
      }
    }
    return null;
  }

  private SQLiteDatabase openWritableDatabase()
  {
    if (isStorageAvailable(true))
    {
      synchronized (this)
      {
        if (this.opening)
          throw new IllegalStateException("getWritableDatabase called recursively");
        SQLiteDatabase localSQLiteDatabase = null;
        try
        {
          this.opening = true;
          localSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(AccountUtils.getAppFile("abcdefg").getAbsolutePath(), null);
          int i = localSQLiteDatabase.getVersion();
          if (i < 4)
          {
            localSQLiteDatabase.beginTransaction();
            try
            {
              if (i == 0)
                createTable(localSQLiteDatabase);
              localSQLiteDatabase.setVersion(4);
              localSQLiteDatabase.setTransactionSuccessful();
            }
            finally
            {
              localSQLiteDatabase.endTransaction();
            }
          }
          this.opening = false;
          return localSQLiteDatabase;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          this.opening = false;
          if (localSQLiteDatabase != null)
            localSQLiteDatabase.close();
        }
        catch (Throwable localThrowable)
        {
          this.opening = false;
          if (localSQLiteDatabase != null)
            localSQLiteDatabase.close();
          throw localThrowable;
        }
      }
    }
    return null;
  }

  public final Account getAccount(Context paramContext, boolean paramBoolean)
  {
    Account localAccount1 = loadFromPrefs(paramContext);
    if (localAccount1 != null)
    {
      if (!paramBoolean)
        return localAccount1;
      SQLiteDatabase localSQLiteDatabase3 = openWritableDatabase();
      long l2 = localAccount1.getUserId();
      SQLiteDatabase localSQLiteDatabase5;
      if (localSQLiteDatabase3 == null)
        localSQLiteDatabase5 = openReadableDatabase();
      else
        localSQLiteDatabase5 = localSQLiteDatabase3;
      boolean bool2 = false;
      if (localSQLiteDatabase5 != null)
      {
        Cursor localCursor = localSQLiteDatabase5.rawQuery("SELECT COUNT(*) FROM a WHERE cloumn2 = " + l2, null);
        if (localCursor != null)
        {
          bool2 = (localCursor.moveToFirst()) && (localCursor.getLong(0) > 0L);
          localCursor.close();
        }
        if (localSQLiteDatabase3 == null)
          localSQLiteDatabase5.close();
      }
      if ((!bool2) && (localSQLiteDatabase3 != null))
        saveAccount(localSQLiteDatabase3, localAccount1, null);
      if (localSQLiteDatabase3 != null)
        localSQLiteDatabase3.close();
    }
    else
    {
      ThirdPartyAccount[] arrayOfThirdPartyAccount = ThirdPartyAccount.loadAll(paramContext);
      if ((arrayOfThirdPartyAccount != null) && (arrayOfThirdPartyAccount.length > 0))
      {
        localAccount1 = new Account();
        localAccount1.third = arrayOfThirdPartyAccount[0];
      }
    }
    if (localAccount1 == null)
    {
      Account localAccount4 = null;
      int i = 0;
      SQLiteDatabase localSQLiteDatabase1 = openReadableDatabase();
      if (localSQLiteDatabase1 != null)
      {
        Cursor localCursor2 = localSQLiteDatabase1.query("a", new String[] { "cloumn1", "cloumn2", "cloumn3", "cloumn4", "_id", "cloumn5", "cloumn6" }, null, null, null, null, "cloumn4 DESC ");
        if ((localCursor2 != null) && (localCursor2.moveToFirst()))
        {
          localAccount4 = new Account();
          localAccount4.userId = localCursor2.getLong(1);
          localAccount4.timestamp = localCursor2.getLong(4);
          localAccount4.tag = decodeAccountName(localCursor2.getBlob(0), localCursor2.getBlob(2));
          boolean bool1 = false;
          if (localCursor2.getInt(5) == 1)
            bool1 = true;
          localAccount4.active = bool1;
          localAccount4.nickName = new String(localCursor2.getBlob(6));
          i = localCursor2.getInt(3);
        }
        if (localCursor2 != null)
          localCursor2.close();
        localSQLiteDatabase1.close();
      }
      List<ThirdPartyAccount> localList = ThirdPartyAccount.loadFromExternal();
      if ((localList != null) && (localList.size() > 0))
      {
        ThirdPartyAccount localThirdPartyAccount = localList.get(0);
        if (localThirdPartyAccount.savedTime > i)
        {
          localAccount4 = new Account();
          localAccount4.third = localThirdPartyAccount;
        }
      }
      return localAccount4;
    }
    return localAccount1;
  }

  public final void persistAccount(Account paramAccount, Context paramContext)
  {
    saveAccount(null, paramAccount, paramContext);
  }
}
