/*
 * Holds one validation error text, set in the constructor; getPrettyMessage returns it as given,
 * without formatting.
 */
package br.mp.mpf.pgr.client.error;

import java.io.Serializable;

/**
 * Um erro encontrado na validação.
 */
public class ErroValidacao implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mensagem;

	public ErroValidacao(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getPrettyMessage() {
		return mensagem;
	}
}
