/*
 * Builds a server Certificado from a fixed path, prompts for a client file and password, passes
 * the client's encoded public key to Assinar and appends the result to that file.
 */
package br.mp.mpf.asspa.client;

import br.mp.mpf.pgr.util.ViewUtil;

public class Assinador {

	public static void main(String[] args) {
		Certificado certServidor = new Certificado("D:\\chavesServidor.MPF", "<SERVER_KEYSTORE_PASSWORD>");
		String pathCliente = Util.escolherArquivo("Entre com o arquivo a abrir", "Abre Certificado");
		String senhaCliente = ViewUtil.showPasswordDialog("Entre com a senha do arquivo", "Entre com a senha do arquivo");
		// A cancelled or empty prompt falls back to a fixed password.
		if (senhaCliente == null || senhaCliente.equalsIgnoreCase("")){
			senhaCliente = "<DEFAULT_CLIENT_PASSWORD>";
		}
		Certificado certCliente = new Certificado(pathCliente, senhaCliente);
		try {
			String assinatura = Util.arrayDeBytes2String(certServidor.Assinar(certCliente.getPublica().getEncoded()));
			Arquivo arqCliente = new Arquivo(pathCliente);
			// Appended with no newline, as "SIGNED", a tab and the signature text.
			arqCliente.escreve("SIGNED"+"\t" + assinatura );
		} catch (Exception ex) {
			ex.printStackTrace();
			ViewUtil.showErrorDialog("Não foi possível assinar o arquivo de chaves.");
		}
	}
}
