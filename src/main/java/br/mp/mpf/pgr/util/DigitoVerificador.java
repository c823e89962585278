package br.mp.mpf.pgr.util;

public class DigitoVerificador {

  /**
   * Valida somente dígitos de CPF
   * 
   * @param numero
   *          String de entrada só de números já com o número verificador
   * @return true caso os dígitos sejam iguais
   */
  public static boolean validarDvCpf(String numero) {

    if (StringUtil.isEmpty(numero)) {
      return false;
    }

    // At least one digit besides the two check digits is needed, since the last two characters are
    // split off as the check digits.
    if (numero.length() < 3) {
      return false;
    }

    int length = numero.length();
    String numeroSemDV = numero.substring(0, length - 2);
    String dv = numero.substring(length - 2, length);

    return validarDvCpf(numeroSemDV, dv);
  }

  /**
   * Valida somente dígitos de CPF
   * 
   * @param numero
   *          String de entrada só de números sem o número verificador
   * @param dv
   *          Dígito verificador para validar.
   * @return true caso os dígitos sejam iguais
   */
  public static boolean validarDvCpf(String numero, String dv) {
    if (StringUtil.isEmpty(numero) || StringUtil.isEmpty(dv)) {
      return false;
    }

    // números com todos os dígitos iguais são rejeitados
    if (sameChar(numero)) {
      return false;
    }

    // At least six base digits are needed; anything non-numeric is rejected before parsing, so
    // somatorio never sees a non-digit.
    if (numero.matches("[0-9]{6,}") && dv.matches("[0-9]{2}")) {
      String calculatedDv = dvCpf(numero);
      return dv.equals(calculatedDv);
    }
    return false;
  }

  /**
   * Valida somente dígitos de CNPJ
   * 
   * @param numero
   *          String de entrada só de números com o dv
   * @return true caso os dígitos sejam iguais
   */
  public static boolean validarDvCnpj(String numero) {
    if (StringUtil.isEmpty(numero)) {
      return false;
    }

    if (numero.length() < 3) {
      return false;
    }

    int length = numero.length();
    String numeroSemDV = numero.substring(0, length - 2);
    String dv = numero.substring(length - 2, length);

    return validarDvCnpj(numeroSemDV, dv);
  }

  /**
   * Valida somente dígitos de CNPJ
   * 
   * @param numero
   *          String de entrada só de números sem o dv
   * @param dv
   *          Dígito verificador para validar.
   * @return true caso os dígitos sejam iguais
   */
  public static boolean validarDvCnpj(String numero, String dv) {
    if (StringUtil.isEmpty(numero) || StringUtil.isEmpty(dv)) {
      return false;
    }

    // números com todos os dígitos iguais são rejeitados
    if (sameChar(numero)) {
      return false;
    }

    if (numero.matches("[0-9]{7,}") && dv.matches("[0-9]{2}")) {
      String calculatedDv = dvCnpj(numero);
      return dv.equals(calculatedDv);
    }
    return false;
  }

  /**
   * Devolve o dígito verificador para CPF
   */
  public static String dvCpf(String numero) {
    // The second check digit is computed over the base number followed by the first one.
    String dv = mod11Cpf(numero);
    String resultado = dv;

    numero = numero + dv;
    dv = mod11Cpf(numero);
    resultado = resultado + dv;

    return resultado;
  }

  /**
   * Devolve o dígito verificador para CNPJ
   */
  public static String dvCnpj(String numero) {
    String dv = mod11CnpjDv1(numero);
    String resultado = dv;

    numero = numero + dv;
    dv = mod11CnpjDv2(numero);
    resultado = resultado + dv;

    return resultado;
  }

  /**
   * Verifica se todos os caracteres do texto são iguais
   */
  private static boolean sameChar(String texto) {
    int length = texto.length();
    char c = texto.charAt(0);
    for (int i = 1; i < length; i++) {
      if (c != texto.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Valida a sequência numérica com os dois dígitos verificadores módulo 11.
   */
  public static boolean validarDvMod11(String numero, String dv) {
    if (!numero.matches("[0-9]+")) {
      return false;
    }
    String calculatedDv = dvMod11(numero);
    return dv.equals(calculatedDv);
  }

  /**
   * Valida a sequência numérica cujos dois últimos dígitos são os verificadores
   * módulo 11.
   */
  public static boolean validarDvMod11(String numero) {
    if (StringUtil.isEmpty(numero)) {
      return false;
    }

    if (numero.length() < 3) {
      return false;
    }

    int length = numero.length();
    String numeroSemDV = numero.substring(0, length - 2);
    String dv = numero.substring(length - 2, length);

    return validarDvMod11(numeroSemDV, dv);
  }

  public static String dvMod11(String numero) {
    String dv = mod11(numero);
    String resultado = dv;

    numero = numero + dv;
    dv = mod11(numero);
    resultado = resultado + dv;

    return resultado;
  }

  // ====================== Metodos privado ======================

  private static String mod11Cpf(String numero) {
    // Weights run from length+1 down to 2; e.g. for 9 digits the first has weight 10. A remainder
    // of 0 or 1 gives digit 0, otherwise 11 minus the remainder.
    long somatorio = somatorio(numero);
    int resto = (int) (somatorio % 11);
    if (resto < 2) {
      return "0";
    } else {
      int dv = 11 - resto;
      return String.valueOf(dv);
    }
  }

  /**
   * The first four digits use weights 5..2 and the rest use length+1-i, e.g. 12 digits give
   * 5,4,3,2,9,8,...,2.
   */
  private static String mod11CnpjDv1(String numero) {
    String parte1 = numero.substring(0, 4);
    String parte2 = numero.substring(4);

    long sumParte1 = somatorio(parte1);
    long sumParte2 = somatorio(parte2);

    long somatorio = sumParte1 + sumParte2;
    int resto = (int) (somatorio % 11);
    if (resto < 2) {
      return "0";
    } else {
      int dv = 11 - resto;
      return String.valueOf(dv);
    }
  }

  /**
   * The first five digits use weights 6..2 and the rest restart from their own length+1, e.g. 13
   * digits give 6,5,4,3,2,9,...,2.
   */
  private static String mod11CnpjDv2(String numero) {
    String parte1 = numero.substring(0, 5);
    String parte2 = numero.substring(5);

    long sumParte1 = somatorio(parte1, 6);
    long sumParte2 = somatorio(parte2);

    long somatorio = sumParte1 + sumParte2;
    int resto = (int) (somatorio % 11);
    if (resto < 2) {
      return "0";
    } else {
      int dv = 11 - resto;
      return String.valueOf(dv);
    }
  }

  private static String mod11(String numero) {
    long somatorio = somatorio(numero);

    // Without the remainder<2 rule, remainder 0 gives 11 and remainder 1 gives 10; keeping only
    // the last character turns these into 1 and 0.
    long resto = somatorio % 11;
    long dv = 11 - resto;

    // usa apenas o último dígito do complemento
    String sDv = String.valueOf(dv);
    sDv = sDv.substring(sDv.length() - 1, sDv.length());

    return sDv;
  }

  /**
   * Rightmost digit always has weight 2, increasing leftwards by one.
   */
  private static long somatorio(String numero) {
    int somatorio = 0;
    int num = 0;
    int multiplicador = 0;
    for (int i = 0; i < numero.length(); i++) {
      num = Integer.parseInt(numero.substring(i, i + 1));
      multiplicador = numero.length() + 1 - i;
      somatorio += num * multiplicador;
    }
    return somatorio;
  }

  private static long somatorio(String numero, int base) {
    int somatorio = 0;
    int num = 0;
    int multiplicador = 0;
    for (int i = 0; i < numero.length(); i++) {
      num = Integer.parseInt(numero.substring(i, i + 1));
      multiplicador = base - i;
      somatorio += num * multiplicador;
    }
    return somatorio;
  }
}
