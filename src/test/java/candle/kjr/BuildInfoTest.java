/*
 * Tests BuildInfo.main by swapping System.out for an in-memory stream, running main with given
 * arguments and checking the lines it printed. With no argument main prints a full report. The
 * fixpack and rls arguments print one value each, properties prints the build ID cut into named
 * pieces, and the other arguments tried print nothing.
 */
package candle.kjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class BuildInfoTest {

  /** Runs BuildInfo.main and returns the lines it prints. */
  private static List<String> run(String... args) {
    // The real stream is put back in a finally block, so a failing main cannot leave later tests
    // writing into this buffer.
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      BuildInfo.main(args);
    } finally {
      System.setOut(saved);
    }
    // Splitting on any line break with limit -1 keeps the empty string after the final break, so
    // "tms622mdv\n" gives ["tms622mdv", ""] and no output at all gives [""].
    return Arrays.asList(out.toString().split("\\R", -1));
  }

  @Test
  public void fullReportGivesVersionBuildAndCodeLocation() {
    List<String> report = run();
    assertTrue(report.contains("Product:\t" + BuildInfo.getProduct() + " 6.2.2.0"));
    assertTrue(report.contains("Fix Pack:\t"));
    assertTrue(report.contains("CMVC Release:\ttms622mdv"));
    assertTrue(report.contains("Build ID:\t9313a"));
    assertTrue(report.stream().anyMatch(l -> l.startsWith("Code Location:\tfile:") && l.endsWith("/classes/")));
    assertTrue(report.contains("disclosure restricted by GSA ADP Schedule Contract w/Example Corp"));
  }

  @Test
  public void fixpackAndRlsPrintOneValueAndOtherArgumentsNothing() {
    // An empty fix pack value still prints its line break, hence two empty strings.
    assertEquals(Arrays.asList("", ""), run("fixpack"));
    assertEquals(Arrays.asList("tms622mdv", ""), run("rls"));
    assertEquals(Arrays.asList(""), run("version"));
  }

  @Test
  public void propertiesSliceTheBuildId() {
    List<String> lines = run("properties");
    assertTrue(lines.contains("buildinfo.fixpack.text ="));
    // The full ID d9313a is cut into prefix d, year 9, julian 313 and suffix a.
    assertTrue(lines.contains("buildinfo.id.full      =d9313a"));
    assertTrue(lines.contains("buildinfo.id.pfx       =d"));
    assertTrue(lines.contains("buildinfo.id.year      =9"));
    assertTrue(lines.contains("buildinfo.id.julian    =313"));
    assertTrue(lines.contains("buildinfo.id.sfx       =a"));
  }
}
