/*
 * Tests Context against one Spring context shared by all tests: it is built once after the
 * substitute server is up and certificates are installed, and closed after the database connection
 * is released. Each test sets the case number it needs, since the Context bean keeps the last one.
 */
package br.mp.mpf.pgr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.Apoio;
import br.mp.mpf.pgr.client.jdbc.ConnectionManager;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * O caso: as pastas e o computador do número, e o banco de dados.
 */
public class ContextTest {

	private static ClassPathXmlApplicationContext app;
	private static Context context;

	@BeforeClass
	public static void iniciar() throws Exception {
		Apoio.servidor();
		app = new ClassPathXmlApplicationContext("applicationContext.xml");
		// Installed before any test, with urlVamp already pointing at the substitute server.
		app.getBean(Controlador.class).instalarCertificadosVamp();
		context = app.getBean(Context.class);
	}

	@AfterClass
	public static void encerrar() {
		// The database is closed before the Spring context shuts down.
		app.getBean(ConnectionManager.class).desconectar();
		app.close();
	}

	@Test
	public void numeroDoCasoDaAsPastasEOComputador() {
		context.setNumeroCaso("001-MPF-000123-45");
		File pastaCaso = new File(app.getBean(Configurador.class).getPastaCasos(), "001-MPF-000123-45");
		// Folders derive from the case number: the case folder sits under getPastaCasos, with
		// envio, arqtxt and a file named like the case inside it.
		assertEquals(pastaCaso, context.getPastaCaso());
		assertEquals(new File(pastaCaso, "envio"), context.getPastaEnvio());
		assertEquals(new File(pastaCaso, "arqtxt"), context.getPastaArqTxt());
		assertEquals(new File(pastaCaso, "001-MPF-000123-45"), context.getArquivoCaso());
		// The computer number is the first two dash-separated groups: 001-MPF-000123-45 gives
		// 001-MPF.
		assertEquals("001-MPF", context.getNumeroComputador());
		assertFalse(context.isEleitoral());
		// MPF is not electoral, while MPE and TSE case numbers are.
		assertTrue(context.isEleitoral("001-MPE-000001-01") && context.isEleitoral("038-TSE-000001-01"));
	}

	@Test
	public void ccsCnpjDesdeAVersao251DoReceptor() {
		context.setNumeroCaso("001-MPF-000123-45");
		// The expected result depends on the receptor version of each case's computer, given in
		// the assertion messages: 2.5.0 gives false, 2.5.1 true.
		assertFalse("receptor 2.5.0", context.isCCSCnpj());
		context.setNumeroCaso("002-PCX-000001-01");
		assertTrue("receptor 2.5.1", context.isCCSCnpj());
	}

	@Test
	public void bancoDoCasoCriaATabelaEGuardaAsLinhas() throws Exception {
		ConnectionManager connectionManager = app.getBean(ConnectionManager.class);
		context.setNumeroCaso("002-PCX-000002-02");
		// Removing the case folder makes get() create the database, and the ATENDIMENTO table,
		// from nothing.
		FileUtils.deleteDirectory(context.getPastaCaso());
		PreparedStatement insert = connectionManager.get().prepareStatement("INSERT INTO ATENDIMENTO (DESCRICAO) VALUES (?)");
		insert.setString(1, "primeiro atendimento");
		insert.executeUpdate();
		// Disconnecting must leave the case's .script file on disk; the second get() then reopens
		// it and must find exactly the one inserted row.
		connectionManager.desconectar();
		assertTrue(new File(context.getPastaCaso(), "002-PCX-000002-02.script").exists());

		ResultSet linhas = connectionManager.get().createStatement().executeQuery("SELECT DESCRICAO FROM ATENDIMENTO");
		assertTrue(linhas.next());
		assertEquals("primeiro atendimento", linhas.getString(1));
		assertFalse(linhas.next());
	}

	@Test
	public void listaDeCasosDeixaDeForaConfECCS() {
		Configurador configurador = app.getBean(Configurador.class);
		// Folders named CCS and conf are not cases and must be left out of the list, while an
		// ordinary case folder is listed.
		new File(configurador.getPastaCasos(), "CCS").mkdirs();
		new File(configurador.getPastaCasos(), "003-TST-000003-03").mkdirs();
		List<String> casos = configurador.getListaCasos();
		assertTrue(casos.contains("003-TST-000003-03"));
		assertFalse(casos.contains("CCS") || casos.contains("conf"));
	}
}
