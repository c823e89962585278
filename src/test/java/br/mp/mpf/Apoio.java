/*
 * Test helpers that stand in for a user and for the version server. A daemon thread wakes every
 * 200 ms and, on the Swing event thread, answers every showing dialog: file choosers get arquivo,
 * password fields get senha, and each option pane is answered yes/OK after its message is recorded
 * in mensagens. servidor launches the substitute server once and points urlVamp at it; the other
 * methods find components, buttons and frames for the tests.
 */
package br.mp.mpf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Apoio aos testes: o servidor de versões substituto (stubs/) e uma pessoa que responde aos
 * diálogos modais.
 */
public class Apoio {

	/** O arquivo escolhido e a senha digitada nos diálogos; os botões respondem sim/OK. */
	public static volatile File arquivo;
	/**
	 * Empty by default, so password prompts answered before a test sets it receive an empty text.
	 */
	public static volatile String senha = "";

	/** O texto dos diálogos já respondidos. */
	public static final List<String> mensagens = new CopyOnWriteArrayList<String>();

	/**
	 * Set once the server answers on its port; null means it has not been started yet.
	 */
	private static String url;

	static {
		Thread thread = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
					// Components are touched only on the event thread; invokeAndWait still gets
					// through while a modal dialog blocks that thread, because the dialog keeps
					// pumping events.
					SwingUtilities.invokeAndWait(Apoio::responder);
				} catch (Exception e) {
					// Any failure is printed and the loop goes on, so one bad pass does not stop
					// later answers.
					e.printStackTrace();
				}
			}
		});
		// Daemon, so this endless loop never keeps the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
	}

	private static void responder() {
		for (Window janela : Window.getWindows()) {
			// Only visible dialogs are answered; frames and hidden dialogs are skipped.
			if (!(janela instanceof JDialog) || !janela.isShowing()) {
				continue;
			}
			for (JFileChooser chooser : componentes(janela, JFileChooser.class)) {
				// Selecting and approving closes the chooser as if the user had pressed its
				// approve button.
				chooser.setSelectedFile(arquivo);
				chooser.approveSelection();
			}
			for (JOptionPane pane : componentes(janela, JOptionPane.class)) {
				for (JPasswordField campo : componentes(pane, JPasswordField.class)) {
					campo.setText(senha);
				}
				mensagens.add(String.valueOf(pane.getMessage()));
				// YES_OPTION has the same value as OK_OPTION, so this answers both kinds of pane;
				// setting the value closes a dialog that JOptionPane created.
				pane.setValue(JOptionPane.YES_OPTION);
			}
		}
	}

	/**
	 * Depth-first search of the whole component tree: a match that is itself a container is
	 * searched too, so nested matches follow their parent. Returns an empty list when nothing
	 * matches.
	 */
	public static <T> List<T> componentes(Container container, Class<T> tipo) {
		List<T> encontrados = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (tipo.isInstance(component)) {
				encontrados.add(tipo.cast(component));
			}
			if (component instanceof Container) {
				encontrados.addAll(componentes((Container) component, tipo));
			}
		}
		return encontrados;
	}

	/**
	 * Returns the first button of the type, in tree order, whose text equals the given one
	 * exactly; a missing button fails the test with an AssertionError.
	 */
	public static <T extends AbstractButton> T botao(Container container, Class<T> tipo, String texto) {
		for (T botao : componentes(container, tipo)) {
			if (texto.equals(botao.getText())) {
				return botao;
			}
		}
		throw new AssertionError("Botão não encontrado: " + texto);
	}

	/** Espera a janela do tipo informado aparecer. */
	public static <T extends Frame> T esperar(Class<T> tipo) throws InterruptedException {
		// Polls up to 600 times at 100 ms, about one minute, before failing.
		for (int i = 0; i < 600; i++) {
			for (Frame frame : Frame.getFrames()) {
				if (tipo.isInstance(frame) && frame.isShowing()) {
					return tipo.cast(frame);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Janela não apareceu: " + tipo.getSimpleName());
	}

	public static int portaLivre() throws IOException {
		// Port 0 makes the system pick a free port; the socket is closed on return, leaving the
		// port unbound for the caller.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Inicia o servidor substituto uma vez, da raiz do projeto, e aponta o programa para ele
	 * (propriedade urlVamp).
	 */
	public static synchronized String servidor() throws Exception {
		if (url == null) {
			int porta = portaLivre();
			// Runs the stub source file with this JDK's java launcher from the basedir folder,
			// passing the port; output and errors go together to servidor-substituto.log.
			Process processo = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"stubs/ServidorVersao.java", String.valueOf(porta)).directory(new File(System.getProperty("basedir")))
					.redirectErrorStream(true).redirectOutput(new File("servidor-substituto.log")).start();
			// The child process is destroyed when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(processo::destroy));
			// Retries a connection every 100 ms; the URL is set only once the server accepts, and
			// after about 600 failed tries the last IOException is thrown.
			for (int i = 0; url == null; i++) {
				try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), porta)) {
					url = "https://localhost:" + porta + "/servico/";
				} catch (IOException e) {
					if (i > 600) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
		}
		// Set on every call, even when the server was already running, so a test that changed
		// urlVamp can restore it by calling this again.
		System.setProperty("urlVamp", url);
		return url;
	}
}
