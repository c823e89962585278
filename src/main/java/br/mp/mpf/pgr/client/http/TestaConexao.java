/*
 * Reports whether the server answers by requesting the configured URL with the query
 * "?testaconexao". Any non-null result from GetString counts as success.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.pgr.client.Configurador;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TestaConexao {

	@Inject
	private Configurador configurador;
	
	@Inject
	private GetString getString;
	
	public boolean testaConexao() {
		String url = new StringBuilder(String.valueOf(configurador.getUrlVamp())).append("?testaconexao").toString();
		if (getString.get(url)!=null)
			return true;
		return false;
	}
	
}
