/*
 * Reads an HTTPS response body as UTF-8 text through a Conexao connection. One overload builds the
 * URL from the computer's base URL and a path, and the other takes a full URL. They differ only in
 * that URL and in the error message. Lines are joined without separators and the result is
 * trimmed, and any failure becomes NegocioException.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.to.Computador;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Obter String de pagina HTML.
 *
 */
@Component
public class GetString {
	private static final Logger log = LoggerFactory.getLogger(GetString.class);

	@Inject
	private Conexao conexao;

	@Inject
	private GetUrl getUrl;

	public String get(Computador computador, String path) {
		final String url = getUrl.get(computador) + path;
		log.info("Computador: {} GET: {}", computador.getNome_computador(), url);

		try {
			HttpsURLConnection httpCon = conexao.get(url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
			StringBuilder retorno = new StringBuilder(1000);
			String linha = "";
			// readLine drops line terminators, so a body "a\nb\n" is returned as "ab".
			while ((linha = reader.readLine()) != null) {
				retorno.append(linha);
			}
			reader.close();
			httpCon.disconnect();
			return retorno.toString().trim();
		} catch (Exception e) {
			// The message names both the computer and the URL, unlike the URL-only overload below.
			final String message = MensagemErroBuilder.get(computador).url(url).build();
			throw new NegocioException(message, e);
		}
	}

	public String get(String url) {
		log.info("GET: {}", url);
		
		try {
			HttpsURLConnection httpCon = conexao.get(url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
			StringBuilder retorno = new StringBuilder(1000);
			String linha = "";
			// The same reading loop as above, so this overload also joins lines without
			// separators.
			while ((linha = reader.readLine()) != null) {
				retorno.append(linha);
			}
			reader.close();
			httpCon.disconnect();
			return retorno.toString().trim();
		} catch (Exception e) {
			final String message = MensagemErroBuilder.get(url).build();
			throw new NegocioException(message, e);
		}
	}

}
