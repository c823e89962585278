package br.mp.mpf.pgr.util;

import java.io.File;

public class FileUtil {

  /**
   * Pasta atual do programa.
   */
  public static File getCurrentDir() {
    // The folder the JVM was started from, not where the program's jar lies.
    return new File(System.getProperty("user.dir"));
  }
}
