/*
 * Tests the key file held by Certificado and the Assinador program. The first test creates keys,
 * signs with them and stores server signatures and key requests per computer number, reading the
 * file back with a new object; the second lets Apoio pick a client key file and password for
 * Assinador.
 */
package br.mp.mpf.asspa.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.Apoio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * O arquivo de chaves e o Assinador, que assina a chave pública do cliente com a do servidor.
 */
public class CertificadoTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void arquivoDeChavesAbreSoComASenhaAssinaEGuardaAsAssinaturas() throws Exception {
		String caminho = new File(pasta.getRoot(), "cliente.MPF").getPath();
		assertTrue(new Certificado(caminho, "senha do cliente").gerarCertificado("cliente"));
		// The file exists now, but a different password must be rejected.
		assertFalse(new Certificado(caminho, "outra senha").verificarSenha());

		Certificado cliente = new Certificado(caminho, "senha do cliente");
		byte[] texto = "texto assinado".getBytes(StandardCharsets.UTF_8);
		Signature signature = Signature.getInstance("DSA");
		signature.initVerify(cliente.getPublica());
		signature.update(texto);
		// Assinar must produce a DSA signature that the file's own public key verifies.
		assertTrue(signature.verify(cliente.Assinar(texto)));

		Certificado servidor = new Certificado(new File(pasta.getRoot(), "servidor.MPF").getPath(), "senha do servidor");
		servidor.gerarCertificado("servidor");
		// The server signs the client's encoded public key; the signature is kept as Base64 under
		// computer number 5 and written to the file by gravarAssinatura.
		cliente.setAssinatura(Util.arrayDeBytes2String(servidor.Assinar(cliente.getPublica().getEncoded())), 5);
		cliente.gravarAssinatura(5);
		cliente.marcarPedidoDeChaves(7);

		Certificado relido = new Certificado(caminho, "senha do cliente");
		assertTrue(relido.verificarAssinatura(servidor.getPublica(), 5));
		// The same signature checked with the client's own key fails, so the check really uses the
		// key passed in.
		assertFalse(relido.verificarAssinatura(relido.getPublica(), 5));
		assertEquals(Arrays.asList(5), relido.getListaComputadoresComAssinaturaDisponivel());
		assertEquals(Arrays.asList(7), relido.getListaComputadoresComPedidoDeAssinatura());
	}

	@Test
	public void assinadorAssinaOArquivoEscolhidoComAChaveDoServidor() throws Exception {
		File chavesServidor = new File("D:\\chavesServidor.MPF");
		// Removed first so gerarCertificado writes a new server key at this fixed path; the final
		// assertion verifies against that key pair.
		chavesServidor.delete();
		Certificado servidor = new Certificado(chavesServidor.getPath(), "<SERVER_KEYSTORE_PASSWORD>");
		assertTrue(servidor.gerarCertificado("servidor"));
		File cliente = new File(pasta.getRoot(), "cliente.MPF");
		assertTrue(new Certificado(cliente.getPath(), "senha do cliente").gerarCertificado("cliente"));

		// Apoio answers Assinador's file chooser and password prompt with these values.
		Apoio.arquivo = cliente;
		Apoio.senha = "senha do cliente";
		Assinador.main(new String[0]);

		// The signature written by Assinador is expected under computer number 1.
		assertTrue(new Certificado(cliente.getPath(), "senha do cliente").verificarAssinatura(servidor.getPublica(), 1));
	}
}
