/*
 * Pairs an index with a message text, both set only in the constructor and read back through
 * getters.
 */
package br.mp.mpf.pgr.client.to;

/**
 * Uma mensagem do servidor de versões.
 */
public class msg {

	private int indice;
	private String mensagem;

	public msg(int indice, String mensagem) {
		this.indice = indice;
		this.mensagem = mensagem;
	}

	public int getIndice() {
		return indice;
	}

	public String getMensagem() {
		return mensagem;
	}
}
