package br.mp.mpf.pgr.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtil {

  private static final Logger log = LoggerFactory.getLogger(StringUtil.class);

  /**
   * Utilizado para concatenar os toString() de uma array separando por vírgula
   * e pelo último "e".
   * <p>
   * Ex:
   * <p>
   * ["abc"] retorna: "abc"
   * <p>
   * ["abc", "bcd"] retorna: "abc e bcd"
   * <p>
   * ["abc", "bcd", "cde"] retorna: "abc, bcd e cde"
   * 
   * @param <D>
   *          Tipo
   * @param array
   *          Array com os vários elementos
   * @return texto concatenado
   */
  public static <D> String virgulaE(D[] array) {
    if (array == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    // A null array gives null and an empty one gives an empty string; elements are joined with
    // commas, and " e " goes before the last one.
    if (array.length <= 0) {
      return "";
    }

    if (array.length == 1) {
      return array[0].toString();
    }

    if (array.length == 2) {
      sb.append(array[0]);
      sb.append(" e ");
      sb.append(array[1]);
      return sb.toString();
    }

    sb.append(array[0]);
    for (int i = 1; i < array.length - 1; i++) {
      sb.append(", ");
      sb.append(array[i]);
    }

    sb.append(" e ");
    sb.append(array[array.length - 1]);

    return sb.toString();
  }

  /**
   * Vide {@link #virgulaE(Object[])};
   */
  public static <D> String virgulaE(Collection<D> lista) {
    if (lista == null) {
      return null;
    }

    return virgulaE(lista.toArray());
  }

  /**
   * Verifica se o texto eh vazio
   * 
   * @param texto
   * @return true para texto vazio
   */
  public static boolean isEmpty(String texto) {
    // Blank text and the literal word null in any case count as empty, unlike isNotEmpty, which
    // only rejects null and "".
    if (texto == null || "".equals(texto.trim()) || "null".equalsIgnoreCase(texto.trim())) {
      return true;
    }
    return false;
  }

  /**
   * Verifica se o texto não eh vazio
   * 
   * @param texto
   * @return true para texto não vazio
   */
  public static boolean isNotEmpty(String texto) {
    if (texto != null && !"".equals(texto)) {
      return true;
    }
    return false;
  }

  /**
   * Completa strings considerando inteiros, porém, tem utilidade para completar
   * strings em geral.
   * 
   * @param numero
   *          Número a ser completado
   * @param tamanho
   *          tamanho total depois de completa
   * @return string completa com zeros
   */
  public static String completarZerosEsquerda(String numero, final int tamanho) {
    if (numero == null) {
      return null;
    }
    while (numero.length() < tamanho) {
      numero = "0" + numero;
    }
    return numero;
  }

  /**
   * A string made only of zeros, or an empty one, gives an empty string; null throws
   * NullPointerException.
   */
  public static String removerZerosEsquerda(String numero) {
    int index = 0;
    while (index < numero.length() && numero.charAt(index) == '0') {
      index++;
    }

    if (index == 0) {
      return numero;
    }

    return numero.substring(index);
  }

  public static String stackTraceToString(Throwable e) {
    String msg = "Erro ao converter stackTrace.";
    try {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      msg = sw.toString();
    } catch (Exception e2) {
      log.error("Erro na gera\u00c3\u00a7\u00c3\u00a3o da StackTrace.", e2);
    }
    return msg;
  }

  /**
   * Verifica se uma determinada string começa com um número.
   * 
   * @param str
   *          String que será verificada.
   * @return Um valor boleano que indica se a String é um número (true) ou não
   *         (false).
   */
  public static boolean isNumber(final String str) {
    NumberFormat formatter = NumberFormat.getInstance();
    try {
      // Parses only a leading numeric prefix in the default locale, so "12abc" counts as a number.
      formatter.parse(str);
      return true;
    } catch (ParseException e) {
      return false;
    }
  }

  /**
   * Compara uma versão base com uma outra versão para determinar se a segunda versão eh maior ou igual à primeira versão
   *
   * @param versaoBase
   *                Versão base para comparação
   * @param versao
   *                A versão que será comparada com a versão base
   * @return true se versão eh maior ou igual à versãoBase ou false caso contrário
   */
  public static boolean isVersaoMaiorOuIgual(String versaoBase, String versao) {

    if (isEmpty(versao)) {
      return false;
    }

    // Parts are compared numerically, so 1.10 is greater than 1.9; a missing part counts as 0, so
    // 1.2.1 is greater than 1.2, and a non-numeric part throws.
    if (versaoBase.equalsIgnoreCase(versao)) {
      return true;
    }

    String[] versaoBaseSeparated = versaoBase.split("\\.");
    String[] versaoSeparated = versao.split("\\.");

    for (int i = 0; i < Math.max(versaoBaseSeparated.length, versaoSeparated.length); i++) {
      final int parteVersao = i < versaoSeparated.length ? Integer.parseInt(versaoSeparated[i]) : 0;
      final int parteVersaoBase = i < versaoBaseSeparated.length ? Integer.parseInt(versaoBaseSeparated[i]) : 0;
      if (parteVersao > parteVersaoBase) {
        return true;
      } else if (parteVersao < parteVersaoBase) {
        return false;
      }
    }

    // Reached only when every part is equal but the strings differ, e.g. base 1.2 against 1.2.0
    // gives false.
    return false;
  }
}
