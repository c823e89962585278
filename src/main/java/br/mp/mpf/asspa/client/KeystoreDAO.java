package br.mp.mpf.asspa.client;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * Repositório local dos certificados em que o programa confia.
 */
public class KeystoreDAO {

	/**
	 * Grava um repositório novo e vazio no arquivo, substituindo o que houver.
	 */
	public void criaKeyStore(String arquivo, String senha) throws GeneralSecurityException, IOException {
		// The store type is the JVM default, so the file must be read back with that same default
		// type.
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading from null gives an empty store; the password only matters when grava writes it.
		keyStore.load(null, senha.toCharArray());
		grava(keyStore, arquivo, senha);
	}

	/**
	 * Acrescenta o certificado X.509 do arquivo como confiável, com o apelido informado.
	 */
	public void addToKeyStore(String arquivo, String senha, String arquivoCertificado, String alias) throws GeneralSecurityException, IOException {
		// The whole store is read before grava reopens the file, because opening it for output
		// truncates it.
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(arquivo)) {
			keyStore.load(in, senha.toCharArray());
		}
		try (InputStream in = new FileInputStream(arquivoCertificado)) {
			// An alias that already holds a trusted certificate is overwritten; an alias that
			// holds a key entry makes this throw.
			keyStore.setCertificateEntry(alias, CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		grava(keyStore, arquivo, senha);
	}

	private void grava(KeyStore keyStore, String arquivo, String senha) throws GeneralSecurityException, IOException {
		try (OutputStream out = new FileOutputStream(arquivo)) {
			keyStore.store(out, senha.toCharArray());
		}
	}
}
