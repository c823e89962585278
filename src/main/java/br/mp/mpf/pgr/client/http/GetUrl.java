package br.mp.mpf.pgr.client.http;

import br.mp.mpf.pgr.client.to.Computador;

import org.springframework.stereotype.Component;

/**
 * Gera URL para chamar o servidor.
 *
 */
@Component
public class GetUrl {

	public String get(Computador computador) {
		return computador.getUrl_computador() + "/";
	}
}
