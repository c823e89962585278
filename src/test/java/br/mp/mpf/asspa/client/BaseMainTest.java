/*
 * End-to-end startup tests: each calls Main.main and waits for a window while Apoio answers the
 * dialogs. The first test checks a first run against the substitute server, from certificates and
 * images to opening and deleting a case; the second points urlVamp at a port with no server and
 * fills the connection form. Beans are read from BaseMain.app after startup.
 */
package br.mp.mpf.asspa.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.Apoio;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.Main;
import br.mp.mpf.pgr.client.http.Conexao;
import br.mp.mpf.pgr.client.ui.frmConexao;
import br.mp.mpf.pgr.client.ui.frmPrincipal;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * O início do programa, como Main o faz, contra o servidor de versões substituto.
 */
public class BaseMainTest {

	@Test
	public void primeiroInicioInstalaCertificadosEAbreJanelaPrincipalComOsCasos() throws Exception {
		// Must run before Main.main: it starts the server and sets urlVamp, which
		// ConfiguradorValidador reads.
		Apoio.servidor();
		File dados = new File("../dadosValidador").getCanonicalFile();
		// Deleting the data folder makes this a first run; the single case folder created here is
		// what the window must list.
		FileUtils.deleteDirectory(dados);
		File caso = new File(dados, "001-MPF-000123-45");
		assertTrue(caso.mkdirs());

		Main.main(new String[0]);
		frmPrincipal janela = Apoio.esperar(frmPrincipal.class);

		// The keystore path and password come from the same Configurador the program used, so the
		// file is read as it was installed.
		Configurador configurador = BaseMain.app.getBean(Configurador.class);
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(configurador.getArquivoCertSimba())) {
			trustStore.load(in, configurador.getKeyStorePassword().toCharArray());
		}
		assertTrue(trustStore.containsAlias("asspaweb") && trustStore.containsAlias("asspadev"));
		assertTrue(trustStore.containsAlias("orgao001"));
		// CERTVER and versao_imagens record the certificate and image versions installed from the
		// substitute server.
		assertEquals("1.1", configurador.getConfig("CERTVER"));
		assertEquals("2", configurador.getConfig("versao_imagens"));
		assertTrue(new File(configurador.getPastaImagens(), "logo.png").exists());
		// Apoio records each answered dialog; joining them lets the expected text match even
		// across consecutive messages.
		assertTrue(String.join("", Apoio.mensagens).contains("Segunda mensagem do servidor.<BR/><BR/>Bem-vindo ao servidor"));
		assertEquals("Validador - versão 1.0.0", janela.getTitle());

		JList<?> casos = Apoio.componentes(janela, JList.class).get(0);
		assertEquals(1, casos.getModel().getSize());
		// Clicks run on the event thread; invokeAndWait returns only after the listener ends, so
		// the file checks below see its effects.
		SwingUtilities.invokeAndWait(() -> {
			casos.setSelectedIndex(0);
			Apoio.botao(janela, JButton.class, "Abrir caso").doClick();
		});
		assertTrue(new File(caso, "001-MPF-000123-45.script").exists());
		// The confirmation dialog blocks inside the click until Apoio answers yes; afterwards the
		// case folder is gone and the list is empty.
		SwingUtilities.invokeAndWait(() -> Apoio.botao(janela, JButton.class, "Apagar caso").doClick());
		assertFalse(caso.exists());
		assertEquals(0, casos.getModel().getSize());
		janela.dispose();
	}

	@Test
	public void conexaoQueFalhaAbreFormularioDeProxyQueGuardaASenha() throws Exception {
		// A free port with nothing listening, so the connection fails and the proxy form appears.
		String porta = String.valueOf(Apoio.portaLivre());
		System.setProperty("urlVamp", "https://localhost:" + porta + "/servico/");
		try {
			Main.main(new String[0]);
			frmConexao formulario = Apoio.esperar(frmConexao.class);
			SwingUtilities.invokeAndWait(() -> {
				// The four text fields are taken to be, in order, proxy host, port, user and
				// password.
				List<JTextField> campos = Apoio.componentes(formulario, JTextField.class);
				Apoio.botao(formulario, JRadioButton.class, "Proxy:").doClick();
				campos.get(0).setText("localhost");
				campos.get(1).setText(porta);
				Apoio.botao(formulario, JRadioButton.class, "Proxy Autenticado").doClick();
				campos.get(2).setText("usuario");
				Apoio.botao(formulario, JCheckBox.class, "Salvar").doClick();
				campos.get(3).setText("segredo");
				Apoio.botao(formulario, JButton.class, "Salvar").doClick();
			});
			Conexao conexao = BaseMain.app.getBean(Conexao.class);
			// The Conexao bean holds what was typed, including the password, since Salvar was
			// checked.
			assertTrue(conexao.isUsesProxy() && conexao.isAuthenticatedProxy());
			assertEquals(Integer.parseInt(porta), conexao.getProxyPort());
			assertEquals("usuario", conexao.getProxyUser());
			assertEquals("segredo", conexao.getProxyPass());
			// o proxy não conecta, então a configuração salva é apagada
			assertEquals("N", BaseMain.app.getBean(Configurador.class).getConfig("USAPROXY"));
			formulario.dispose();
		} finally {
			// Restores urlVamp to the substitute server for later tests, since this one changed
			// it.
			Apoio.servidor();
		}
	}
}
