package talrinex.android.sdk.account;

public final class ApnSettings
{
  public static String APN = "apn";
  public static String ID;
  public static String MCC;
  public static String MMSC;
  public static String MMSPORT;
  public static String MMSPROXY;
  public static String MNC;
  public static String NAME;
  public static String NUMERIC = "numeric";
  public static String PASSWORD;
  public static String PORT;
  public static String PROXY = "proxy";
  public static String SERVER;
  public static String TYPE;
  public static String USER;
  private long id;
  private String name;
  private String apn;
  private String proxy;
  private String user;
  private String password;
  private String server;
  private String mmsc;
  private String mmsProxy;
  private String mmsPort;
  private String mcc;
  private String mnc;
  private String numeric;
  private String type;
  private int port;

  private void setType(String paramString)
  {
    this.type = paramString;
  }

  private long getId()
  {
    return this.id;
  }

  private String getProxy()
  {
    return this.proxy;
  }

  private String getMcc()
  {
    return this.mcc;
  }

  private void setPassword(String paramString)
  {
    this.password = paramString;
  }

  private String getMnc()
  {
    return this.mnc;
  }

  private void setNumeric(String paramString)
  {
    this.numeric = paramString;
  }

  private String getUser()
  {
    return this.user;
  }

  private String getName()
  {
    return this.name;
  }

  private void setApn(String paramString)
  {
    this.apn = paramString;
  }

  private String getServer()
  {
    return this.server;
  }

  private String getApn()
  {
    return this.apn;
  }

  private String getMmsPort()
  {
    return this.mmsPort;
  }

  private void setMmsc(String paramString)
  {
    this.mmsc = paramString;
  }

  private String getNumeric()
  {
    return this.numeric;
  }

  private void setMmsPort(String paramString)
  {
    this.mmsPort = paramString;
  }

  private String getMmsProxy()
  {
    return this.mmsProxy;
  }

  private void setUser(String paramString)
  {
    this.user = paramString;
  }

  private String getPassword()
  {
    return this.password;
  }

  private void setProxy(String paramString)
  {
    this.proxy = paramString;
  }

  private void setName(String paramString)
  {
    this.name = paramString;
  }

  private void setPort(int paramInt)
  {
    this.port = paramInt;
  }

  private String getType()
  {
    return this.type;
  }

  private void setServer(String paramString)
  {
    this.server = paramString;
  }

  private int getPort()
  {
    return this.port;
  }

  private void setId(long paramLong)
  {
    this.id = paramLong;
  }

  private void setMmsProxy(String paramString)
  {
    this.mmsProxy = paramString;
  }

  private void setMcc(String paramString)
  {
    this.mcc = paramString;
  }

  private void setMnc(String paramString)
  {
    this.mnc = paramString;
  }

  private String getMmsc()
  {
    return this.mmsc;
  }

  static
  {
    NAME = "name";
    ID = "_id";
    PORT = "port";
    MCC = "mcc";
    MNC = "mnc";
    USER = "user";
    SERVER = "server";
    PASSWORD = "password";
    MMSC = "mmsc";
    MMSPROXY = "mmsproxy";
    MMSPORT = "mmsport";
    TYPE = "type";
  }
}
