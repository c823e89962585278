package br.mp.mpf.pgr.client;

/**
 * Inicia o programa; chamado de novo pela tela de conexão depois de um teste bem sucedido.
 */
public interface Starter {

	/**
	 * May run more than once in the same session.
	 */
	void start();
}
