/*
 * Unit tests for Arquivo on files in a temporary folder: configuration lines, zip and unzip, hash
 * files, file search and the certificate package. Several tests build fresh Arquivo objects to
 * read back what an earlier one wrote, so the checks cover what reached disk.
 */
package br.mp.mpf.asspa.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArquivoTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void setConfigTrocaOValorEGetConfigLe() throws Exception {
		File configuracoes = pasta.newFile("configuracoes");
		Arquivo arquivo = new Arquivo(configuracoes);
		arquivo.setConfig("USAPROXY", "N");
		arquivo.setConfig("PROXY", "proxy.example");
		// Writing USAPROXY again must replace its line: the file ends with two lines, not three.
		arquivo.setConfig("USAPROXY", "S");
		// A new Arquivo reads the file again, and the lower-case key still finds USAPROXY, so
		// lookup is expected to ignore case.
		assertEquals("S", new Arquivo(configuracoes).getConfig("usaproxy"));
		assertEquals("proxy.example", new Arquivo(configuracoes).getConfig("PROXY"));
		assertEquals(2, FileUtils.readLines(configuracoes, StandardCharsets.ISO_8859_1).size());
		// A file that does not exist gives null, not an exception.
		assertNull(new Arquivo(new File(pasta.getRoot(), "nao-existe")).getLinha());
	}

	@Test
	public void zipEUnzipIgnoraEntradaForaDaPasta() throws Exception {
		File origem = pasta.newFolder("origem");
		FileUtils.writeStringToFile(new File(origem, "a.txt"), "conteúdo a", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(origem, "b.txt"), "conteúdo b", StandardCharsets.UTF_8);
		File zips = new File(pasta.getRoot(), "zips");
		// The zips folder does not exist yet; zipArquivos is expected to create it.
		assertTrue(new Arquivo(origem).zipArquivos(zips.getPath(), "pacote.zip"));

		File destino = new File(pasta.getRoot(), "destino");
		assertTrue(new Arquivo(new File(zips, "pacote.zip")).unZipArquivos(destino));
		assertEquals("conteúdo b", FileUtils.readFileToString(new File(destino, "b.txt"), StandardCharsets.UTF_8));

		File malicioso = new File(zips, "malicioso.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(malicioso))) {
			// The entry name climbs one level, which from destino is the temporary root checked
			// below.
			zip.putNextEntry(new ZipEntry("../fora.txt"));
			zip.write(1);
			zip.closeEntry();
		}
		// The result is not checked; only that nothing was written outside destino.
		new Arquivo(malicioso).unZipArquivos(destino);
		assertFalse(new File(pasta.getRoot(), "fora.txt").exists());
	}

	@Test
	public void arquivoDeHashGuardaOMd5() throws Exception {
		FileUtils.writeStringToFile(new File(pasta.newFolder("envio"), "dados.txt"), "abc", StandardCharsets.UTF_8);
		// The first argument is a folder under the Arquivo's path; the hash goes into
		// dados.txt.hash beside the data and is read back under the key hash.
		assertTrue(new Arquivo(pasta.getRoot()).criarArquivoHash("envio", "dados.txt"));
		// The expected MD5 of the three bytes written above, in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				new Arquivo(new File(pasta.getRoot(), "envio/dados.txt.hash")).getConfig("hash"));
	}

	@Test
	public void encontrarDevolveOsArquivosQueTemAPalavra() throws Exception {
		pasta.newFile("recibo.txt");
		pasta.newFile("dados.txt");
		// Names containing the word match; dados.txt must not.
		List<Arquivo> arquivos = Arquivo.encontrar("recibo", pasta.getRoot().getPath());
		assertEquals(1, arquivos.size());
		assertEquals("recibo.txt", arquivos.get(0).getNome());
		assertTrue(arquivos.get(0).existe());
		// A missing folder gives an empty list instead of failing.
		assertTrue(Arquivo.encontrar("recibo", new File(pasta.getRoot(), "nao-existe").getPath()).isEmpty());
	}

	@Test
	public void certificadosSemVersaoQuandoOPacoteNaoAbre() throws Exception {
		File zip = new File(pasta.newFolder("downloads"), "certificados.zip");
		try (ZipOutputStream saida = new ZipOutputStream(new FileOutputStream(zip))) {
			saida.putNextEntry(new ZipEntry("versao.txt"));
			// versao.txt holds a tab-separated version line ending in CR LF; the method is
			// expected to return its value.
			saida.write("versao\t1.2\r\n".getBytes(StandardCharsets.ISO_8859_1));
			saida.putNextEntry(new ZipEntry("leiame.txt"));
			byte[] texto = new byte[4000];
			// Seeded random bytes barely compress, so this entry stays about 4000 bytes on every
			// run and the cut below falls inside the archive.
			new Random(1).nextBytes(texto);
			saida.write(texto);
		}
		// certSimba does not exist before the call.
		String certSimba = new File(pasta.getRoot(), "certSimba").getPath();
		assertEquals("1.2", new Arquivo(zip).instalarNovosCertificados(pasta.getRoot().getPath(), certSimba, "senha"));

		byte[] pacote = FileUtils.readFileToByteArray(zip);
		// Dropping the last 2000 bytes removes the zip's central directory and part of the random
		// entry, so the package no longer opens and no version is returned.
		FileUtils.writeByteArrayToFile(zip, Arrays.copyOf(pacote, pacote.length - 2000));
		assertNull(new Arquivo(zip).instalarNovosCertificados(pasta.getRoot().getPath(), certSimba, "senha"));
	}
}
