/*
 * Starts a Swing desktop client in two phases that share the static Spring context `app` and the
 * splash frame. `init` sets the look and feel, installs a global handler for uncaught exceptions
 * and a shutdown log hook, logs the environment and checks TLSv1.2 support. It then loads the
 * Spring XML file, applies the -t/-d flags to Configurador and creates the splash frame. `start`,
 * usually run through `startThread`, reads the same context to prepare the data folder, install
 * certificates if needed and test the connection. It then hands over to the connection form, exits
 * on an outdated version, or opens the frame chosen by `nextForm`. `init` has to run before
 * `start`, because `start` relies on `app` and the splash frame.
 */
package br.mp.mpf.asspa.client;

import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.Controlador;
import br.mp.mpf.pgr.client.Starter;
import br.mp.mpf.pgr.client.http.TestaConexao;
import br.mp.mpf.pgr.client.ui.frmConexao;
import br.mp.mpf.pgr.client.ui.frmEntrada;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.pgr.util.ViewUtil;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public abstract class BaseMain implements Starter {
	
	private static final Logger log = LoggerFactory.getLogger(BaseMain.class);
	
	/**
	 * Splash frame shared by the static and instance methods. It stays null until the last step of
	 * `init` succeeds, which is why `exit` checks it.
	 */
	private static frmEntrada frmEntrada;
	
	/**
	 * Created once in `init`. If `init` failed before building it, the bean lookups in `start`
	 * throw, and `start`'s catch ends the process through `exit`.
	 */
	protected static ConfigurableApplicationContext app;

	/**
	 * Set by subclasses. `showNextForm` looks it up as a Spring bean and casts the result to
	 * JFrame.
	 */
	protected Class<?> nextForm;

	/**
	 * After the handler is installed, most failures here are only logged and shown, and `init`
	 * returns normally. Two cases end the process: an empty Spring file name, and the user
	 * declining the TLS prompt.
	 */
	public static void init(String args[], String arquivoSpring) {
		
		try {
			
			
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			
	    } catch (Exception ex) {
	        // A look-and-feel failure only prints a trace, and startup goes on with the default
	        // look.
	        ex.printStackTrace();
	    }
		
		// Applies to every thread without its own handler. A NegocioException is treated as a user
		// message: it is logged at warn, shown as an info dialog, and the program keeps running.
		// Anything else is logged and shown, and the process ends with status -1.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {

				if (e instanceof NegocioException) {
					
					final NegocioException ne = (NegocioException) e;
					log.warn(ne.getMessage());
					
					ViewUtil.showInfoDialog(ne.getMessage());
					
				} else {
					try {
						log.error("Ocorreu um erro interno do sistema e o mesmo será fechado. Envie o log de erro para o órgão requisitante.", e);
						ViewUtil.showErrorDialog("Ocorreu um erro interno do sistema e o mesmo será fechado. Envie o log de erro para o órgão requisitante.");
						System.exit(-1);
					} catch (Exception ex) {
						e.printStackTrace();
						ex.printStackTrace();
						ViewUtil.showErrorDialog("Ocorreu um erro interno do sistema e o mesmo será fechado.");
						System.exit(1);
					}
				}
			}
		});

		// Runs on every JVM shutdown, including the System.exit calls in this class.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				log.info("A aplicação foi encerrada.");
			}
		});
		
		
		try {
			log.info("Inicializando aplicação.");
			
			showSystemProperties();
			
			// May end the process with status -2 if the user declines to continue on an
			// unsupported Java.
			testTLSv12();
			
			// `exit` calls System.exit, so the context is never built from an empty file name.
			if (StringUtil.isEmpty(arquivoSpring)) {
				exit("Arquivo de inicialização não informado.");
			}
			
			log.info("Inicialização com arquivo {}.", arquivoSpring);
			app = new ClassPathXmlApplicationContext(arquivoSpring);

			Configurador configurador = app.getBean(Configurador.class);
			
			// Each argument is trimmed and matched by prefix, so "-teste" also turns on test mode.
			// Unknown arguments are ignored, and -t and -d can both be set.
			if (args != null && args.length > 0) {

				for (int i=0; i<args.length; i++) {
					String argumento = args[i].trim();
					
					if (argumento.startsWith("-t")) {
						log.debug("Ambiente de teste (-t)");
						configurador.setAmbienteTeste(true);
						
					} else if (argumento.startsWith("-d")) {
						log.debug("Ambiente de desenvolvimento (-d)");
						configurador.setAmbienteDesenv(true);
					}
				}
			}
			
			// Reached only when every earlier step succeeded, so an exception above leaves
			// `frmEntrada` null.
			frmEntrada = new frmEntrada(configurador.getSplashScreenImagePath());
			
		} catch (Exception e) {
			log.error("Erro na inicialização.", e);
			ViewUtil.showErrorDialog("Ocorreu um erro na inicialização do sistema. Consulte o log para maiores informações.");
		}
	}
	
	protected static void showSystemProperties() {
		String javaVersion = System.getProperty("java.version");
		log.info("Versão do Java: {}", javaVersion);
		
		String osVersion = System.getProperty("os.version");
		String osName = System.getProperty("os.name");
		String osArch = System.getProperty("os.arch");
		log.info("Sistema Operacional: {} ({}) - {}", osName, osArch, osVersion);
	}
	
	/**
	 * SSLContext.getInstance throws NoSuchAlgorithmException when no installed provider offers the
	 * protocol. The context is only looked up here, never initialized.
	 */
	protected static void testTLSv12() {
		
		try {
			
			final String tlsVersion = "TLSv1.2";
			SSLContext.getInstance(tlsVersion);
			log.info("A versão atual do Java suporta TLSv1.2.");
			
		} catch (NoSuchAlgorithmException e) {
			log.error("A versão atual do Java NÃO suporta TLSv1.2.");
			
			String javaVersion = System.getProperty("java.version");
			
			StringBuilder msg = new StringBuilder();
			msg.append("O sistema não suporta a atual versão do Java.<br><br>");
			msg.append("<span style='color: red;'><b>Versão atual: ");
			msg.append(javaVersion);
			msg.append("</b></span><br>");
			msg.append("<span style='color: blue;'><b>Versão mínima suportada: 1.7.0</b></span><br><br>");
			msg.append("Obs: o sistema não foi testado com Java 8.");
			msg.append("<br><br>Desejar utilizar o sistema mesmo assim?");
			// A "no" answer exits with status -2. A "yes" answer returns normally and startup
			// continues.
			if (!ViewUtil.showSimNaoDialog(msg.toString(), "Versão do Java não suportada")) {
				log.info("O usuário solicitou não continuar utilizando o sistema, devido a falta de suporte para a atual versão do Java.");
				System.exit(-2);
			}
			log.info("O usuário solicitou continuar utilizando o sistema, mesmo sem o suporte para a atual versão do Java.");
			
		}
		
	}
	
	/**
	 * Runs `start` on a separate thread named "start", so the calling thread returns at once.
	 */
	public static void startThread(final BaseMain main) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				main.start();
			}
		});
		thread.setName("start");
		thread.start();
	}

	@Override
	public void start()  {
		
		try {
			
			Configurador configurador = app.getBean(Configurador.class);
			
			log.debug("Versão do {}: {}", configurador.getNomePrograma(), configurador.getVersao());
			
			configurador.criarPastaDadosValidadorConf();
			
			log.debug("Utilizando pasta dadosValidador: {}", configurador.getPastaDadosValidador());
			
			configurador.checkEscreveLogSim();
			
			Controlador controlador = (Controlador) app.getBean("controlador");
			
			String versaoArquivoCertificados = configurador.getVersaoArquivoCertificados();
			// A null certificate-file version is treated as "never installed", so the certificates
			// are installed before the connection test.
			if (versaoArquivoCertificados == null) {
				controlador.instalarCertificadosVamp();
			}
			
			boolean testaConexao = false;
			TestaConexao testaConexaoBean = app.getBean(TestaConexao.class);
			// An exception while testing counts as a failed connection rather than aborting
			// `start`.
			try {
				testaConexao = testaConexaoBean.testaConexao();
			} catch (Exception e) {
				log.error("Erro ao testar conexão.", e);
			}
			
			// On failure the connection form receives this object as its Starter, the splash is
			// disposed, and `start` returns. Certificate update and the version check are skipped.
			if (!testaConexao) {
				frmConexao frmConexao = app.getBean(frmConexao.class);
				frmConexao.setStarter(this);
				frmConexao.setVisible(true);
				
				frmEntrada.setVisible(false);
				frmEntrada.dispose();
				
				return;
			}
			
			// Runs only after the connection test succeeded.
			controlador.atualizarCertificados();
			
			// An outdated version builds an HTML message with the download link twice (as href and
			// as text), logs it and exits with status 1.
			if (!controlador.isVersaoAtual()) {
				
				StringBuilder msg = new StringBuilder();
				msg.append("A versão (");
				msg.append(configurador.getVersao());
				msg.append(") de seu sistema não é a atual.");
				msg.append("<br>Baixe a versão mais nova em <a href='");
				msg.append(configurador.getSiteVersao());
				msg.append("'>");
				msg.append(configurador.getSiteVersao());
				msg.append("</a>");
				
				log.error(msg.toString());
				exit(msg.toString());
				
			} else {
				controlador.verificaImagens();
				controlador.exibeMensagens();
				showNextForm();
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			exit("Ocorreu um erro interno do sistema e o mesmo será fechado.");
		}
	}

	protected void showNextForm() {
		// The next frame is made visible before the splash is hidden and disposed.
		JFrame jframe = (JFrame) app.getBean(nextForm);
		jframe.setVisible(true);
		
		frmEntrada.setVisible(false);
		frmEntrada.dispose();
	}
	
	/**
	 * Hides the splash if it exists, shows the error dialog, then always ends the process with
	 * status 1.
	 */
	private static void exit(String msg) {
		// a tela de entrada ainda pode não ter sido criada
		if (frmEntrada != null) {
			frmEntrada.setVisible(false);
		}
		
		ViewUtil.showErrorDialog(msg);
		
		System.exit(1);
	}

}
