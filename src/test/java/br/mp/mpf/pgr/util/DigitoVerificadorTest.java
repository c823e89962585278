/*
 * Tests check-digit validation for CPF, CNPJ and plain modulus 11, including remainders 0 and 1,
 * and the refusal of short, non-numeric and all-equal input.
 */
package br.mp.mpf.pgr.util;

import static br.mp.mpf.pgr.util.DigitoVerificador.validarDvCnpj;
import static br.mp.mpf.pgr.util.DigitoVerificador.validarDvCpf;
import static br.mp.mpf.pgr.util.DigitoVerificador.validarDvMod11;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DigitoVerificadorTest {

  @Test
  public void cpf() {
    assertTrue(validarDvCpf("52998224725"));
    assertFalse(validarDvCpf("52998224724"));
  }

  @Test
  public void cnpj() {
    assertTrue(validarDvCnpj("11222333000181"));
    assertFalse(validarDvCnpj("11222333000118"));
  }

  @Test
  public void modulo11UsaOUltimoDigitoDoComplemento() {
    // restos 0 e 1: o CPF usa 0 e o módulo 11, o último dígito de 11 ou 10
    assertTrue(validarDvMod11("987654321" + "18"));
    assertFalse(validarDvMod11("987654321" + "00"));
    // For CPF 98765432100, weights 10..2 over 987654321 sum to 330, remainder 0, so the first
    // digit is 0. Weights 11..2 over 9876543210 then sum to 375, remainder 1, so the second digit
    // is also 0.
    assertTrue(validarDvCpf("987654321" + "00"));
  }

  @Test
  public void recusaCurtoNaoNumericoEDigitosIguais() {
    // For 11111111111 and 00000000000000, the check digits alone work out (sums 54 and 65 leave
    // remainder 10, giving digit 1; sum 0 gives 0). A separate rule must refuse them.
    assertFalse(validarDvCpf("12"));
    assertFalse(validarDvCnpj("1122233300a181"));
    assertFalse(validarDvMod11("98765 321" + "18"));
    assertFalse(validarDvCpf("11111111111"));
    assertFalse(validarDvCnpj("00000000000000"));
  }
}
