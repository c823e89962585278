package br.mp.mpf.asspa.client;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Criptografia AES com chave de 128 bits tirada de uma chave de qualquer tamanho.
 */
public class Simetrica {

	private static final Logger log = LoggerFactory.getLogger(Simetrica.class);

	/**
	 * The key is the first 16 bytes of the SHA-256 of the key text in UTF-8. Any length of text
	 * gives AES-128, and the same text always gives the same key. Example: a 3-character key and a
	 * 300-character key both become 16 bytes.
	 */
	private static byte[] aes(int modo, String chave, byte[] dados) throws GeneralSecurityException {
		byte[] resumo = MessageDigest.getInstance("SHA-256").digest(chave.getBytes(StandardCharsets.UTF_8));
		// The bare "AES" name leaves mode and padding to the provider, so both directions must use
		// this same name.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(modo, new SecretKeySpec(Arrays.copyOf(resumo, 16), "AES"));
		return cipher.doFinal(dados);
	}

	/**
	 * Encrypts the key's standard encoding, PKCS#8 for a private key and X.509 for a public one,
	 * which are the forms decriptaAES expects.
	 */
	public static byte[] encriptaAES(String chave, Key key) {
		try {
			return aes(Cipher.ENCRYPT_MODE, chave, key.getEncoded());
		} catch (GeneralSecurityException e) {
			throw new InfraestruturaException(e);
		}
	}

	/**
	 * Devolve a chave DSA, privada ou pública, ou null quando a chave informada não a abre.
	 */
	public static Key decriptaAES(String chave, byte[] dados, boolean privada) {
		try {
			byte[] encoded = aes(Cipher.DECRYPT_MODE, chave, dados);
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			if (privada) {
				return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
			}
			return keyFactory.generatePublic(new X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			log.warn("Chave inválida para abrir o arquivo de chaves.");
			return null;
		}
	}

	/**
	 * Texto cifrado numa só linha, sem tabulação, para o arquivo de configurações.
	 */
	public static String encriptaSimples(String texto, String chave) {
		try {
			// Base64 keeps the cipher bytes on a single line.
			return Util.arrayDeBytes2String(aes(Cipher.ENCRYPT_MODE, chave, texto.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new InfraestruturaException(e);
		}
	}

	/**
	 * Devolve null quando a chave não abre o texto.
	 */
	public static String decriptaSimples(String texto, String chave) {
		// Text that is not valid Base64 also lands in the catch and gives null.
		try {
			return new String(aes(Cipher.DECRYPT_MODE, chave, Util.string2ArrayDeBytes(texto)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			log.warn("Chave inválida para abrir o texto cifrado.");
			return null;
		}
	}
}
