/*
 * Tests how StringUtil joins names with commas and a final e, pads and strips leading zeros,
 * compares versions by number and checks for empty text.
 */
package br.mp.mpf.pgr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

  @Test
  public void virgulaE() {
    assertEquals("abc", StringUtil.virgulaE(new String[] { "abc" }));
    assertEquals("abc e bcd", StringUtil.virgulaE(new String[] { "abc", "bcd" }));
    assertEquals("abc, bcd e cde", StringUtil.virgulaE(new String[] { "abc", "bcd", "cde" }));
  }

  @Test
  public void zerosAEsquerda() {
    assertEquals("00042", StringUtil.completarZerosEsquerda("42", 5));
    assertEquals("4200", StringUtil.removerZerosEsquerda("004200"));
    // Stripping only zeros leaves an empty string, not "0".
    assertEquals("", StringUtil.removerZerosEsquerda("000"));
  }

  @Test
  public void versaoMaiorOuIgualComparaNumeros() {
    // True when the second version reaches the first. Parts compare as numbers, so 1.10 is above
    // 1.9, and 2.6 reaches 2.5.1.
    assertTrue(StringUtil.isVersaoMaiorOuIgual("1.9", "1.10"));
    assertFalse(StringUtil.isVersaoMaiorOuIgual("1.10", "1.9"));
    assertTrue(StringUtil.isVersaoMaiorOuIgual("2.5.1", "2.6"));
    assertTrue(StringUtil.isVersaoMaiorOuIgual("1.2", "1.2.1"));
    // 2.5 does not reach 2.5.1, so a missing part counts as lower. The text null never reaches a
    // version.
    assertFalse(StringUtil.isVersaoMaiorOuIgual("2.5.1", "2.5"));
    assertFalse(StringUtil.isVersaoMaiorOuIgual("2.5.1", "null"));
  }

  @Test
  public void vazioAceitaBrancoENullEscrito() {
    // isNotEmpty cannot stand in for !isEmpty: both return true for blanks and for the text NULL.
    // isNotEmpty is false only for the empty string shown here.
    assertTrue(StringUtil.isEmpty("  ") && StringUtil.isEmpty("NULL"));
    assertTrue(StringUtil.isNotEmpty("  ") && StringUtil.isNotEmpty("NULL"));
    assertFalse(StringUtil.isNotEmpty(""));
  }
}
