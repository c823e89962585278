package br.mp.mpf.asspa.client.exception;

/**
 * Falha de infraestrutura (arquivo, rede, banco de dados); não verificada.
 */
public class InfraestruturaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InfraestruturaException() {
		super();
	}

	public InfraestruturaException(String message) {
		super(message);
	}

	/**
	 * Wraps checked failures such as GeneralSecurityException so callers need not declare them.
	 */
	public InfraestruturaException(Throwable cause) {
		super(cause);
	}

	public InfraestruturaException(String message, Throwable cause) {
		super(message, cause);
	}
}
