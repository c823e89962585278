/*
 * Fetches this program's messages from the server's mensagens endpoint and parses the reply by
 * splitting on tag text, without an XML parser. An empty msgs is returned when there is no reply,
 * no <rsp> tag, or an <rsp> other than "S".
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.to.msg;
import br.mp.mpf.pgr.client.to.msgs;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Mensagens do servidor de verbases para as aplicacoes.
 *
 */
@Component
public class GetMensagem {

	@Inject
	private Configurador configurador;

	@Inject
	private GetString getString;

	public msgs getMensagens(){
		msgs mensagensBean = new msgs();

		String url = configurador.getUrlVamp() + "mensagens?codigo=" + configurador.getCodigoPrograma();
		String resposta = getString.get(url);

		if ((resposta == null) || (resposta.indexOf("<rsp>") == -1)) {
			return mensagensBean;
		}

		// Takes the text between the first <rsp> and the next </rsp>; for example, "<rsp>S</rsp>"
		// gives "S".
		String possuiMensagens = resposta.split("<rsp>")[1].split("</rsp>")[0];
		if (!"S".equalsIgnoreCase(possuiMensagens)) {
			return mensagensBean;
		}

		// Element 0 is the text before the first <mensagem>, so the loop starts at 1. Each block
		// must contain <msg> and a numeric <msgid>, or the split index or parseInt throws.
		final String[] mensagens = resposta.split("<mensagem>");

		for (int i = 1; i < mensagens.length; i++) {
			final String msg = mensagens[i].split("<msg>")[1].split("</msg>")[0];
			final int id = Integer.parseInt(mensagens[i].split("<msgid>")[1].split("</msgid>")[0]);
			mensagensBean.addMsg(new msg(id, msg));
		}

		return mensagensBean;
	}

}
