/*
 * Exposes a version label and a date string through static getters; main prints both to standard
 * output.
 */
package imix.imixclientapi.version;

public class Version
{
  public static String VERSION = "IMIXClient_V1.0.20.2";
  public static String DATE    = "2012_04_20";
   
  public static void main(String[] args)
  {
    System.out.println("Version:" + getVERSION());
    System.out.println("Date:" + getDATE());
  }

  public static String getVERSION()
  {
    return VERSION;
  }

  public static String getDATE()
  {
    return DATE;
  }

}
