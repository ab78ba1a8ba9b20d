/*
 * Holds one APN entry's fields with private accessors: id, name, apn, proxy, an int port,
 * credentials, server, MMS settings, mcc, mnc, numeric and type. Its public static strings carry
 * the matching column keys, the same names the Android telephony carriers table uses.
 */
package talrinex.android.sdk.account;

public final class ApnSettings
{
  /**
   * These keys are public and not final, so any code can reassign them. Some are set here at
   * declaration and the rest in the static block, which runs once when the class loads.
   */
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
  /**
   * port is the only int field; every other setting is kept as a String.
   */
  private int port;

  private void setType(String value)
  {
    this.type = value;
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

  private void setPassword(String value)
  {
    this.password = value;
  }

  private String getMnc()
  {
    return this.mnc;
  }

  private void setNumeric(String value)
  {
    this.numeric = value;
  }

  private String getUser()
  {
    return this.user;
  }

  private String getName()
  {
    return this.name;
  }

  private void setApn(String value)
  {
    this.apn = value;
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

  private void setMmsc(String value)
  {
    this.mmsc = value;
  }

  private String getNumeric()
  {
    return this.numeric;
  }

  private void setMmsPort(String value)
  {
    this.mmsPort = value;
  }

  private String getMmsProxy()
  {
    return this.mmsProxy;
  }

  private void setUser(String value)
  {
    this.user = value;
  }

  private String getPassword()
  {
    return this.password;
  }

  private void setProxy(String value)
  {
    this.proxy = value;
  }

  private void setName(String value)
  {
    this.name = value;
  }

  private void setPort(int value)
  {
    this.port = value;
  }

  private String getType()
  {
    return this.type;
  }

  private void setServer(String value)
  {
    this.server = value;
  }

  private int getPort()
  {
    return this.port;
  }

  private void setId(long value)
  {
    this.id = value;
  }

  private void setMmsProxy(String value)
  {
    this.mmsProxy = value;
  }

  private void setMcc(String value)
  {
    this.mcc = value;
  }

  private void setMnc(String value)
  {
    this.mnc = value;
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
