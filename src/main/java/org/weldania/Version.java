/*
 * Prints the package's manifest Implementation-Version, or "undefined" when none is set.
 */
package org.weldania;

public class Version
{
  public static void main(String[] args)
  {
    String v = Version.class.getPackage().getImplementationVersion();
    System.out.println("Version: " + (v != null ? v : "undefined"));
  }
}
