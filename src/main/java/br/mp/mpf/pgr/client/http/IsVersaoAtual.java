/*
 * Asks the server's versao endpoint about the local version and returns whether the program may
 * proceed. The <rsp> value decides: ok and desatualizada return true, while invalida, atualizavel,
 * any other value, or no <rsp> return false. For atualizavel with forcaAtualizar,
 * GetVersaoNova.get runs first and normally ends the JVM.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.pgr.client.Configurador;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Descobre se versão do programas é a ultima disponivel.
 *
 */
@Component
public class IsVersaoAtual {
	@Inject
	private Configurador configurador;

	@Inject
	private GetString getString;

	@Inject
	private GetVersaoNova getVersaoNova;

	/**
	 * Checks the configured version and program code and forces the update when the server answers
	 * atualizavel.
	 */
	public boolean isAtual() {
		return isAtual(configurador.getVersao(), configurador.getCodigoPrograma(), true);
	}

	public boolean isAtual(String versaoLocal, String codigoPrograma, boolean forcaAtualizar) {

		String url = configurador.getUrlVamp() + "versao?versao=" + versaoLocal + "&codigo=" + codigoPrograma;
		String retornoServlet = getString.get(url);

		if (retornoServlet == null || !retornoServlet.contains("<rsp>")) {
			return false;
		}

		// Takes the text between the first <rsp> and the following </rsp>, as GetMensagem does.
		String estadoVersao = retornoServlet.split("<rsp>")[1].split("</rsp>")[0];

		if (estadoVersao == null) {
			return false;
		}

		if ("ok".equals(estadoVersao)) {
			return true;
		}

		if ("invalida".equals(estadoVersao)) {
			return false;
		}
		
		if ("desatualizada".equals(estadoVersao)) {
			return true;
		}

		// With forcaAtualizar false, the caller only gets false and must handle the update itself.
		if (estadoVersao.equals("atualizavel")) {
			if (forcaAtualizar) {
				getVersaoNova.get();
			}
			return false;
		}
		return false;
	}

}
