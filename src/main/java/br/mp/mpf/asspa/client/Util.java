package br.mp.mpf.asspa.client;

import java.util.Base64;

import javax.swing.JFileChooser;

public class Util {

	/**
	 * Abre a escolha de arquivo com o título e o texto do botão informados. Devolve o caminho do
	 * arquivo escolhido, ou null quando o usuário cancela.
	 */
	public static String escolherArquivo(String titulo, String textoBotao) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(titulo);
		// A null parent centres the dialog on the screen; closing the window counts as cancel.
		if (chooser.showDialog(null, textoBotao) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/**
	 * Base64: os bytes viajam numa só linha de texto, sem tabulação, que separa os campos do
	 * arquivo de chaves.
	 */
	public static String arrayDeBytes2String(byte[] bytes) {
		// The basic encoder never inserts line breaks.
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] string2ArrayDeBytes(String texto) {
		// Throws IllegalArgumentException on text that is not valid Base64.
		return Base64.getDecoder().decode(texto);
	}
}
