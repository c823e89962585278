package br.mp.mpf.asspa.client.exception;

/**
 * Erro de negócio: a mensagem é mostrada ao usuário e o programa continua.
 */
public class NegocioException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the text shown to the user, as written.
	 */
	public NegocioException(String message) {
		super(message);
	}

	public NegocioException(String message, Throwable cause) {
		super(message, cause);
	}
}
