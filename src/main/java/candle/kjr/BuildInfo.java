/*
 * Holds fixed build metadata as static constants and derives the release, fix pack and build ID
 * parts once, in two static initializer blocks, when the class loads. The first block splits
 * SOURCE_INFO on commas to get the release, then looks for a fix pack after "fp" in it. The second
 * slices the build ID into prefix, year, Julian day and suffix. The getters return these values
 * unchanged, and main prints them as a readable report or, given an argument, as single values or
 * property lines.
 */
package candle.kjr;

import java.security.CodeSource;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class BuildInfo {
  private static final String SOURCE_INFO = "ant/templates/BuildInfo.java, java_common, tms622mdv, d9215a";

  private static final String PRODUCT = "Tivoli Enterprise Portal";
  private static final int V = 6;
  private static final int R = 2;
  private static final int M = 2;
  private static final int PATCH = 0;
  private static final String BUILD_DATE = "11/09/2009 12:02";
  private static final String JDK = "1.5";
  /**
   * Not final because the static block below assigns it; this "" initializer runs first, in
   * textual order, so the value stays empty if SOURCE_INFO has fewer than three tokens.
   */
  private static String CMVC_RLS = "";
  /**
   * Empty unless the release name contains "fp".
   */
  private static String FIX_PACK = "";
  private static final String BUILD_ID;
  private static final String BUILD_ID_FULL;
  private static final String BUILD_PFX;
  private static final String BUILD_YR;
  private static final String BUILD_SFX;
  private static final String BUILD_JULIAN;

  private static final String COPYRIGHT = "Licensed Materials-Property of Example Corp\n"+
                                          "5724-C04\n" +
                                          "Copyright Example Corp 1998,2009 All Rights Reserved\n" +
                                          "US Govt Users Restricted Rights-Use,duplication or\n" +
                                          "disclosure restricted by GSA ADP Schedule Contract w/Example Corp";

  static {
    // Find the CMVC release: the third comma-separated token of the source info
    StringTokenizer st = new StringTokenizer(SOURCE_INFO, ",");
    try {
      st.nextToken(); // ant/templates/BuildInfo.java
      st.nextToken(); // java_common
      // Trimmed because the tokenizer keeps the space that follows each comma.
      CMVC_RLS = st.nextToken().trim(); // tms622mdv

    } catch (NoSuchElementException e) {

    } finally {
      // Check if the CMVC release name contains fp
      String fpToken = "fp";
      // Runs in finally so that a short SOURCE_INFO still reaches it; an empty release gives -1
      // and no fix pack. For a release such as "abcfp2" the offset is 3, and the fix pack becomes
      // "2".
      int fpOffset = CMVC_RLS.indexOf(fpToken);
      if (fpOffset != -1) {
        // Fix pack identifier found
        FIX_PACK = CMVC_RLS.substring(fpOffset + fpToken.length()).trim();
      }
    }
  }

  static {
    // The ID must end up with at least six characters, because charAt(5) below otherwise fails
    // during class loading.
    String id = "d9313a";
    // A 7-character ID has its second character dropped
    if (id.length() == 7) {
      // For example "dx9313a" becomes "d9313a"; IDs of any other length are used as they stand.
      StringBuffer sb = new StringBuffer();
      sb.append(id.charAt(0));
      sb.append(id.substring(2));
      id = sb.toString();
    }
    // With "d9313a" this gives prefix "d", year "9", suffix "a", ID without prefix "9313a" and
    // Julian part "313" from indexes 2 to 4.
    BUILD_ID_FULL = id;
    BUILD_PFX = String.valueOf(BUILD_ID_FULL.charAt(0));
    BUILD_YR = String.valueOf(BUILD_ID_FULL.charAt(1));
    BUILD_SFX = String.valueOf(BUILD_ID_FULL.charAt(5));
    BUILD_ID = BUILD_ID_FULL.substring(1);
    BUILD_JULIAN = BUILD_ID_FULL.substring(2,5);
  }

  /**
   * With no arguments prints the full report, including where the class was loaded from;
   * "fixpack", "rls" and "properties" print narrower output, and any other first argument prints
   * nothing.
   */
  public static final void main(String[] args) {
    if (args.length == 0) {
      StringBuffer sb = new StringBuffer();
      sb.append("\nProduct:\t");
      sb.append(getProduct());
      sb.append(' ');
      sb.append(getV());
      sb.append('.');
      sb.append(getR());
      sb.append('.');
      sb.append(getM());
      sb.append('.');
      sb.append(getPatch());
      sb.append('\n');
      sb.append("Fix Pack:\t");
      sb.append(getFixPack());
      sb.append('\n');
      sb.append("CMVC Release:\t");
      sb.append(getBuildRelease());
      sb.append('\n');
      sb.append("Build Date:\t");
      sb.append(getBuildDate());
      sb.append('\n');
      sb.append("Build ID:\t");
      sb.append(getBuildID()); // No prefix
      sb.append('\n');
      sb.append("Build JDK:\t");
      sb.append(getBuildJDK());
      sb.append('\n');
      sb.append("Code Location:\t");
      CodeSource cs = BuildInfo.class.getProtectionDomain().getCodeSource();
      sb.append(cs.getLocation().toString());
      sb.append("\n\n");
      sb.append(getCopyright());
      System.out.println(sb.toString());
    }
    else if (args[0].equals("fixpack")) {
      System.out.println(getFixPack());
    }
    else if (args[0].equals("rls")) {
      System.out.println(getBuildRelease());
    }
    else if (args[0].equals("properties")) {
      String fixPack = getFixPack();
      System.out.println("buildinfo.fixpack      ="+fixPack);
      // The text form is empty when there is no fix pack, otherwise "Fix Pack " followed by its
      // value.
      System.out.println("buildinfo.fixpack.text ="+((fixPack.length() == 0)?"":"Fix Pack "+fixPack));
      System.out.println("buildinfo.cmvc.rls     ="+getBuildRelease());
      System.out.println("buildinfo.id           ="+getBuildID());
      System.out.println("buildinfo.id.full      ="+getFullBuildID());
      System.out.println("buildinfo.id.pfx       ="+getBuildPrefix());
      System.out.println("buildinfo.id.year      ="+getBuildYear());
      System.out.println("buildinfo.id.julian    ="+getBuildJulian());
      System.out.println("buildinfo.id.sfx       ="+getBuildSuffix());
    }
  }

  public static final String getProduct() {
    return PRODUCT;
  }

  public static final int getV() {
    return V;
  }

  public static final int getR() {
    return R;
  }

  public static final int getM() {
    return M;
  }

  public static final int getPatch() {
    return PATCH;
  }


  public static final String getFixPack() {
    return FIX_PACK;
  }

  public static final String getBuildDate() {
    return BUILD_DATE;
  }

  /**
   * Returns the full ID minus its first (prefix) character.
   */
  public static final String getBuildID() {
    return BUILD_ID;
  }

  /**
   * Gets the full build ID, including the prefix.
   * <i>Dyjjjx</i>
   * where:
   * <ul>
   * <li><i>D</i> is the prefix</li>
   * <li><i>y</i> is the year</li>
   * <li><i>jjj</i> is the Julian day</li>
   * <li><i>x</i> is the suffix</li>
   * </ul>
   * @return The full build ID
   */
  public static final String getFullBuildID() {
    return BUILD_ID_FULL;
  }

  /**
   * Gets the build prefix.
   * @return The prefix as defined
   * in the getFullBuildID() header description.
   */
  public static final String getBuildPrefix() {
    return BUILD_PFX;
  }

  /**
   * Gets the build suffix.
   * @return The suffix as defined
   * in the getFullBuildID() header description.
   */
  public static final String getBuildSuffix()
  {
    return BUILD_SFX;
  }

  /**
   * Single character at index 1 of the full build ID.
   */
  public static final String getBuildYear() {
    return BUILD_YR;
  }

  /**
   * Returns the three characters at indexes 2 to 4 of the full build ID.
   */
  public static final String getBuildJulian() {
    return BUILD_JULIAN;
  }

  public static final String getBuildJDK() {
    return JDK;
  }
  /**
  * Returns the CMVC build release id.
  */
  public static final String getBuildRelease() {
    return CMVC_RLS;
  }

  public static final String getCopyright() {
    return COPYRIGHT;
  }
}
