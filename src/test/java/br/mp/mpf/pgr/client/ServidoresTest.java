/*
 * Tests the client beans against an HTTPS server: Apoio.servidor is called, the Spring context is
 * loaded from applicationContext.xml, and IsVersaoAtual, Conexao, DownloadFile, GetString,
 * PostToUrl and Controlador are taken from it. The context is built once for the class and shared
 * by every test. A test that changes global state (the urlVamp system property, the security
 * manager, the test-environment flag of Configurador) restores it in a finally block before the
 * next test runs. Two tests start their own short-lived HTTPS server through servidorDeTeste, with
 * a fixed reply: a maintenance page, or a file name that leads out of the target folder.
 */
package br.mp.mpf.pgr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.mp.mpf.Apoio;
import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.http.Conexao;
import br.mp.mpf.pgr.client.http.DownloadFile;
import br.mp.mpf.pgr.client.http.GetString;
import br.mp.mpf.pgr.client.http.IsVersaoAtual;
import br.mp.mpf.pgr.client.http.PostToUrl;
import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.client.to.Computadores;
import br.mp.mpf.pgr.util.progress.ProgressConsumer;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * O servidor de versões e os computadores, pelo servidor substituto.
 */
public class ServidoresTest {

	/**
	 * Built once in iniciar, shared by every test method and closed once in encerrar.
	 */
	private static ClassPathXmlApplicationContext app;

	/**
	 * A fresh folder for each test method, deleted after it; it holds downloads and the files to
	 * upload.
	 */
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@BeforeClass
	public static void iniciar() throws Exception {
		// Runs before the context is loaded. estadosDaVersao repeats this call after pointing
		// urlVamp at its own server.
		Apoio.servidor();
		app = new ClassPathXmlApplicationContext("applicationContext.xml");
		// Certificates are installed once for the class, before any test opens a connection.
		app.getBean(Controlador.class).instalarCertificadosVamp();
	}

	@AfterClass
	public static void encerrar() {
		app.close();
	}

	@Test
	public void estadosDaVersao() throws Exception {
		IsVersaoAtual isVersaoAtual = app.getBean(IsVersaoAtual.class);
		// The no-argument form checks the client's own version. With true as third argument, as in
		// versaoAtualizavelBaixaEDescompactaAVersaoNovaEEncerra, the call downloads and exits;
		// here false is passed.
		assertTrue("ok", isVersaoAtual.isAtual());
		// Only an invalid version yields false. An outdated one, SEMPACOTE 1.0, still yields true,
		// as its message desatualizada says.
		assertFalse("invalida", isVersaoAtual.isAtual("0.1", "VALIDADOR", false));
		assertTrue("desatualizada", isVersaoAtual.isAtual("1.0", "SEMPACOTE", false));

		// Answers every request with status 200 and an HTML maintenance page instead of a version
		// reply.
		HttpsServer manutencao = servidorDeTeste(troca -> {
			troca.sendResponseHeaders(200, 0);
			troca.getResponseBody().write("<html>Em manutenção</html>".getBytes(StandardCharsets.UTF_8));
			troca.close();
		});
		// The port is read back from the server, because servidorDeTeste binds port 0.
		System.setProperty("urlVamp", "https://localhost:" + manutencao.getAddress().getPort() + "/");
		try {
			// A 200 reply whose body is not a version answer must count as not current.
			assertFalse("página sem resposta", isVersaoAtual.isAtual("1.0", "IMAGENS", false));
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			manutencao.stop(0);
			Apoio.servidor();
		}
	}

	@Test
	public void conexaoFechaORepositorioDeCertificados() throws Exception {
		// Fifty requests, so that a truststore file left open by each connection would show up
		// many times among the open descriptors.
		Conexao conexao = app.getBean(Conexao.class);
		for (int i = 0; i < 50; i++) {
			conexao.get(System.getProperty("urlVamp"));
		}
		// os arquivos que este processo tem abertos, em /proc/self/fd
		Path certSimba = conexao.getTruststoreFile().getCanonicalFile().toPath();
		// Each entry in /proc/self/fd is a symbolic link to the resolved path of an open file.
		// That is why the truststore path is made canonical before it is compared.
		int abertos = 0;
		for (File descritor : new File("/proc/self/fd").listFiles()) {
			try {
				abertos += certSimba.equals(Files.readSymbolicLink(descritor.toPath())) ? 1 : 0;
			} catch (IOException e) {
				// descritor fechado durante a contagem
			}
		}
		assertEquals(0, abertos);
	}

	@Test
	public void versaoAtualizavelBaixaEDescompactaAVersaoNovaEEncerra() throws Exception {
		// Deleted first, so that its presence afterwards shows the new package was unpacked into
		// the working directory.
		File leiame = new File("LEIAME-versao.txt");
		leiame.delete();
		// Runtime.exit checks the permission exitVM.<status>. Throwing here turns the client's
		// System.exit into a SecurityException, so the test survives and can check the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM")) {
					throw new SecurityException(perm.getName());
				}
			}
		});
		try {
			// VALIDADOR 0.9.5 with true as last argument is expected to download, unpack and exit
			// with status 0.
			app.getBean(IsVersaoAtual.class).isAtual("0.9.5", "VALIDADOR", true);
			fail("o programa devia encerrar");
		} catch (SecurityException e) {
			assertEquals("exitVM.0", e.getMessage());
		} finally {
			// Cleared in finally, so later tests and the test runner itself can exit normally.
			System.setSecurityManager(null);
		}
		// After the exit, the unpacked readme must exist and validador.zip must not.
		assertTrue(leiame.exists());
		assertFalse(new File("validador.zip").exists());
	}

	@Test
	public void listasDeComputadores() {
		Controlador controlador = app.getBean(Controlador.class);
		Configurador configurador = app.getBean(Configurador.class);
		// The production list has three computers. Lookup works by name (002-pcx) and by code
		// (999), and each url ends with the computer's path on the server.
		Computadores producao = controlador.doGetComputadores();
		assertEquals(3, producao.getNumeroDeComputadores());
		Computador computador = producao.getComputador("002-pcx");
		assertEquals("2.5.1", computador.getVersao_receptor());
		assertTrue(computador.getUrl_computador().endsWith("/computador/2"));
		assertEquals("999-OUTROS", producao.getComputador(999).getNome_computador());

		// The flag switches to a different list of two computers. It is reset in finally because
		// the Configurador bean is shared with the other tests.
		configurador.setAmbienteTeste(true);
		try {
			Computadores teste = controlador.doGetComputadores();
			assertEquals(2, teste.getNumeroDeComputadores());
			assertEquals("003-TST", teste.getComputadorPorIndice(0).getNome_computador());
		} finally {
			configurador.setAmbienteTeste(false);
		}
	}

	@Test
	public void lerBaixarEEnviarArquivosDeUmComputador() throws Exception {
		// Computer 1 serves orientacoes.txt both as a string and as a file to download.
		Computador computador = app.getBean(Controlador.class).getComputador(1);
		assertEquals("Orientações do computador 001-MPF.", app.getBean(GetString.class).get(computador, "orientacoes.txt"));

		File baixado = app.getBean(DownloadFile.class).download(computador, "orientacoes.txt", pasta.getRoot());
		// download keeps the served file name and writes the file directly under the folder it is
		// given.
		assertEquals(new File(pasta.getRoot(), "orientacoes.txt"), baixado);

		// 3000 bytes of 'x', so the reply must report exactly 3000 bytes.
		byte[] conteudo = new byte[3000];
		Arrays.fill(conteudo, (byte) 'x');
		File envio = pasta.newFile("envio.txt");
		FileUtils.writeByteArrayToFile(envio, conteudo);
		// AtomicInteger lets the anonymous ProgressConsumer record init's max and the number of
		// steps, since it cannot assign local variables. maximo starts at -1 so the test can tell
		// whether init was called.
		AtomicInteger passos = new AtomicInteger();
		AtomicInteger maximo = new AtomicInteger(-1);
		ProgressConsumer progresso = new ProgressConsumer() {
			public void init(int min, int max, int value) {
				maximo.set(max);
			}

			public void step() {
				passos.incrementAndGet();
			}
		};
		// One form field and one file are posted to the computer's receber path. The expected
		// reply lists the file before the field, and this 3000-byte file gives init a max of 1 and
		// exactly one step.
		String resposta = app.getBean(PostToUrl.class).post(computador, "receber",
				Collections.singletonList(new String[] { "caso", "001-MPF-000123-45" }),
				Collections.singletonList(envio.getPath()), progresso);
		assertEquals("arquivo envio.txt=3000 bytes; campo caso=001-MPF-000123-45; ", resposta);
		assertEquals(1, maximo.get());
		assertEquals(1, passos.get());

		// An empty file and no fields: the reply names the file with 0 bytes, and init must get
		// max 0.
		resposta = app.getBean(PostToUrl.class).post(computador, "receber", Collections.<String[]>emptyList(),
				Collections.singletonList(pasta.newFile("vazio.txt").getPath()), progresso);
		assertEquals("arquivo vazio.txt=0 bytes; ", resposta);
		assertEquals(0, maximo.get());
	}

	@Test
	public void downloadRecusaNomeDeArquivoForaDaPasta() throws Exception {
		// The attachment name ../fora.txt points one level above the target folder.
		HttpsServer servidor = servidorDeTeste(troca -> {
			troca.getResponseHeaders().set("Content-Disposition", "attachment; filename=../fora.txt");
			troca.sendResponseHeaders(200, 2);
			troca.getResponseBody().write("xx".getBytes(StandardCharsets.UTF_8));
			troca.close();
		});
		File destino = pasta.newFolder("destino");
		try {
			// download must reject that name with InfraestruturaException, writing nothing in the
			// parent folder or in the target folder.
			app.getBean(DownloadFile.class).download("https://localhost:" + servidor.getAddress().getPort() + "/", destino);
			fail("nome fora da pasta aceito");
		} catch (InfraestruturaException e) {
			assertFalse(new File(pasta.getRoot(), "fora.txt").exists());
		} finally {
			servidor.stop(0);
		}
		assertEquals(0, destino.list().length);
	}

	/** Um servidor HTTPS com o certificado do substituto, que responde com o tratador informado. */
	private static HttpsServer servidorDeTeste(HttpHandler tratador) throws Exception {
		// The keystore path is resolved against the basedir system property; if that property is
		// null, new File(null, child) resolves against the working directory.
		char[] senha = "servidor".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("basedir"), "stubs/servidor.p12"))) {
			keyStore.load(in, senha);
		}
		// Passing null for trust managers and for the random source makes SSLContext use the
		// platform defaults.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, senha);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 on the loopback address makes the system choose a free port; backlog 0 uses the
		// system default.
		HttpsServer servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// One handler for every request path.
		servidor.createContext("/", tratador);
		servidor.start();
		return servidor;
	}
}
