package br.mp.mpf.asspa.client.exception;

/**
 * Falha ao abrir a conexão com o servidor.
 */
public class ConnectionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so connection failures pass through callers without throws clauses.
	 */
	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
