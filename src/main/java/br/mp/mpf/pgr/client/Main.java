package br.mp.mpf.pgr.client;

import br.mp.mpf.asspa.client.BaseMain;
import br.mp.mpf.pgr.client.ui.frmPrincipal;

/**
 * Início do Validador. Argumentos: -t (ambiente de teste) e -d (desenvolvimento).
 */
public class Main extends BaseMain {

	public Main() {
		// frmPrincipal is the window shown once start-up ends.
		nextForm = frmPrincipal.class;
	}

	public static void main(String[] args) {
		init(args, "applicationContext.xml");
		startThread(new Main());
	}
}
