/*
 * Checks that Config writes .simba/simba.properties under user.home and that a new Config reads
 * the value back.
 */
package br.mp.mpf.pgr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

  @Rule
  public TemporaryFolder pasta = new TemporaryFolder();

  @Test
  public void configGravaNaPastaDoUsuario() {
    String home = System.getProperty("user.home");
    // user.home points at the temporary folder only inside this try; finally restores it for the
    // other tests.
    System.setProperty("user.home", pasta.getRoot().getPath());
    try {
      new Config().set("caso", "001-MPF-000123-45");
      assertTrue(new File(pasta.getRoot(), ".simba/simba.properties").exists());
      // A second instance reads the value from the file, not from the first object.
      assertEquals("001-MPF-000123-45", new Config().get("caso"));
    } finally {
      System.setProperty("user.home", home);
    }
  }
}
