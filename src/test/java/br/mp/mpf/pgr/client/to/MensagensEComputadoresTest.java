/*
 * Tests three pieces: msgs, which gives its messages newest first and empties itself when read as
 * XML; Computadores, whose lookups by code and by name resolve duplicates differently; and the
 * error text MensagemErroBuilder builds from a computer or from a bare url.
 */
package br.mp.mpf.pgr.client.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.mp.mpf.pgr.client.http.MensagemErroBuilder;

import org.junit.Test;

public class MensagensEComputadoresTest {

	@Test
	public void mensagensSaemDaMaisNovaEUmaVezSo() {
		msgs mensagens = new msgs();
		// With no messages, the HTML form is null rather than an empty page.
		assertNull(mensagens.getAsHTML());
		mensagens.addMsg(new msg(1, "primeira"));
		mensagens.addMsg(new msg(2, "segunda"));
		// After <rsp>S</rsp>, messages come out newest first, each as msg followed by msgid.
		assertEquals("<rsp>S</rsp><mensagem><msg>segunda</msg><msgid>2</msgid></mensagem>"
				+ "<mensagem><msg>primeira</msg><msgid>1</msgid></mensagem>", mensagens.getVSXML());
		// Reading the XML consumed the messages, so the next read gives only <rsp>N</rsp>.
		assertFalse(mensagens.isPossuiMensagens());
		assertEquals("<rsp>N</rsp>", mensagens.getVSXML());
		mensagens.addMsg(new msg(3, "terceira"));
		// In HTML, each message is followed by two <BR/>.
		assertEquals("<html>terceira<BR/><BR/></html>", mensagens.getAsHTML());
	}

	@Test
	public void computadorPorCodigoUltimoEPorNomePrimeiro() {
		Computadores computadores = new Computadores();
		// Both entries have 1 as first argument, and their names differ only in case. Lookup by
		// code returns the last one added (index 1), while lookup by name returns the first,
		// ignoring case. getComputador(2) is null, so the second argument is not what lookup by
		// code matches.
		computadores.addComputador(1, 1, "", "001-MPF", "", "", "", "", "", "", "", "", "", "2.5.0");
		computadores.addComputador(1, 2, "", "001-mpf", "", "", "", "", "", "", "", "", "", "2.5.1");
		assertSame(computadores.getComputadorPorIndice(1), computadores.getComputador(1));
		assertSame(computadores.getComputadorPorIndice(0), computadores.getComputador("001-mpf"));
		assertNull(computadores.getComputador(2));
		assertTrue(computadores.temComputador(1));
	}

	@Test
	public void mensagemDeErroComComputadorOuUrl() {
		Computadores computadores = new Computadores();
		computadores.addComputador(2, 2, "", "002-PCX", "Polícia Civil X", "PCX", "", "null", "suporte@pcx.example", "", "", "Setor", "SA", "");
		// The text must start with the computer's name and show the body as sigla-nome
		// (PCX-Polícia Civil X). No Telefone line is expected for these arguments.
		String comComputador = MensagemErroBuilder.get(computadores.getComputador(2)).url("https://pcx.example/x").build();
		assertTrue(comComputador.startsWith("Erro ao tentar conectar com servidor 002-PCX."));
		assertTrue(comComputador.contains("<b>Órgão requisitante: </b>PCX-Polícia Civil X."));
		assertFalse(comComputador.contains("Telefone"));

		// With only a url, the message names the url and has no <br/> lines.
		String comUrl = MensagemErroBuilder.get("https://servidor.example/x").build();
		assertTrue(comUrl.startsWith("Erro ao tentar conectar com servidor https://servidor.example/x."));
		assertFalse(comUrl.contains("<br/>"));
	}
}
