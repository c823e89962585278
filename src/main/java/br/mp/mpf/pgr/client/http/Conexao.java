/*
 * Opens HTTPS connections using settings from Configurador: connect and read timeouts, an optional
 * truststore, and an optional HTTP or SOCKS proxy that may require credentials. The constructor
 * calls reset for defaults, and setup overwrites them from configuration after injection; the
 * setters allow changes afterwards. Each get call installs the JVM-wide default SSL socket factory
 * and default Authenticator before opening its connection, so these settings also reach other
 * HTTPS traffic in the process. Any failure while opening is logged and rethrown as
 * ConnectionException.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.asspa.client.Simetrica;
import br.mp.mpf.asspa.client.exception.ConnectionException;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Configuração de rede.
 *
 */
@Component
public class Conexao {
	private static final Logger log = LoggerFactory.getLogger(Conexao.class);

	protected File truststoreFile;
	protected boolean usesProxy;
	protected String proxyServer;
	protected int proxyPort;
	protected String proxyType;
	protected boolean authenticatedProxy;
	protected String proxyUser;
	protected String proxyPass;

	/**
	 * Defaults are 30 000 ms to connect and 900 000 ms (15 minutes) to read; reset restores the
	 * same values.
	 */
	protected int timeoutAcesso = 30 * 1000;
	protected int timeoutConteudo = 15 * 60 * 1000;

	@Inject
	private Configurador configurador;

	public Conexao(){
		reset();
	}
	
	/**
	 * Returns every setting to a direct connection with the default trust store and default
	 * timeouts, without reading the configuration.
	 */
	public void reset(){
		// net config
		truststoreFile = null;
		
		usesProxy = false;
		proxyServer = null;
		proxyPort = 0;
		proxyType = null;

		authenticatedProxy = false;
		proxyUser = null;
		proxyPass = null;
		
		timeoutAcesso = 30 * 1000;
		timeoutConteudo = 15 * 60 * 1000;
	}

	@PostConstruct
	public void setup(){
		configurador.getArquivoConfiguracoes();
		
		truststoreFile = configurador.getArquivoCertSimba();
		
		// Values are milliseconds. A non-numeric value throws NumberFormatException out of setup,
		// while a bad proxy port below only logs a warning and keeps port 0.
		String config = configurador.getConfig("TIMEOUTACESSO");
		if(!StringUtil.isEmpty(config)){
			timeoutAcesso = Integer.parseInt(config);
		}

		config = configurador.getConfig("TIMEOUTLEITURA");
		if(!StringUtil.isEmpty(config)){
			timeoutConteudo = Integer.parseInt(config);
		}
		
		// get proxy info
		usesProxy = "S".equalsIgnoreCase(configurador.getConfig("USAPROXY"));
		if(!usesProxy) {
			return;
		}
		proxyServer = configurador.getConfig("PROXY");
		config = configurador.getConfig("PROXYPORT");
		if(!StringUtil.isEmpty(config)){
			try{
				proxyPort = Integer.parseInt(config);
			}catch (NumberFormatException e) {
				log.warn("Configuração de porta do proxy inválida.");
			}
		}
		// In get, "http" in any case selects an HTTP proxy; any other value, including null,
		// selects SOCKS.
		proxyType = configurador.getConfig("PROXYTYPE");
		
		authenticatedProxy = "S".equalsIgnoreCase(configurador.getConfig("PROXYAUTH"));
		if(!authenticatedProxy) {
			return;
		}
		proxyUser = configurador.getConfig("PROXYUSER");
		config = configurador.getConfig("PROXYPASS");
		// A stored password is decrypted with Simetrica; when none is configured, the user is
		// asked for it through a blocking dialog.
		if(!StringUtil.isEmpty(config)) {
			proxyPass = Simetrica.decriptaSimples(config, "CHAVE_SIMETRICA_");
		} else {
			proxyPass = getSenha();
		}
	}
	
	/**
	 * The modal dialog blocks until it is closed, and the method returns whatever the masked field
	 * holds then, which may be empty.
	 */
	protected String getSenha() {
		JPasswordField password = new JPasswordField(10);
		password.setEchoChar('*');
		JLabel rotulo = new JLabel("Entre com a senha do proxy para o usuário "+proxyUser+":");
		JPanel entUsuario = new JPanel();
		entUsuario.add(rotulo);
		entUsuario.add(password);
		JOptionPane.showMessageDialog(null, entUsuario, "Autenticação de Proxy", JOptionPane.PLAIN_MESSAGE);

		return new String(password.getPassword());
	}

	/**
	 * Cria a conexão direta ou com proxy se necessário (e contigurado).
	 *
	 * @throws ConnectionException
	 */
	public HttpsURLConnection get(String url){
		try {
			// The truststore and authenticator are installed before openConnection because a new
			// HttpsURLConnection takes the default socket factory that is in place when it is
			// created.
			URL destination = new URL(url);
			configureTruststore();
			configureAuthenticatedProxy();
			HttpsURLConnection cn = null;
			if(!usesProxy) {
				cn = (HttpsURLConnection) destination.openConnection();
			} else {
				// proxyPort is 0 when the port was missing or invalid.
				InetSocketAddress proxyAddress = new InetSocketAddress(proxyServer, proxyPort);
				Proxy proxy = null;
				if("http".equalsIgnoreCase(proxyType)){
					proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
				}else{
					proxy = new Proxy(Proxy.Type.SOCKS, proxyAddress);
				}
				cn = (HttpsURLConnection) destination.openConnection(proxy);
			}
			// Each connection copies the current timeouts, so a setter call affects only
			// connections opened after it.
			cn.setConnectTimeout(timeoutAcesso);
			cn.setReadTimeout(timeoutConteudo);
			cn.setRequestProperty("User-Agent", getUserAgent());
			return cn;
		} catch (Exception e) {
			log.error("Erro ao recuperar url: " + url, e);
			throw new ConnectionException(e);
		}
	}
	
	/**
	 * Produces "<prefix><program name>/<version> Java/<spec version> (<os.name> <os.version>;
	 * <os.arch>) Java/<java.version>", with the Java version appearing twice, first as the
	 * specification version and then as the runtime version.
	 */
	private String getUserAgent(){
		StringBuilder userAgent = new StringBuilder();
		userAgent.append("Simba-");
		userAgent.append(configurador.getNomePrograma());
		userAgent.append("/");
		userAgent.append(configurador.getVersao());
		userAgent.append(" Java/");
		userAgent.append(System.getProperty("java.specification.version"));
		userAgent.append(" (");
		userAgent.append(System.getProperty("os.name"));
		userAgent.append(" ");
		userAgent.append(System.getProperty("os.version"));
		userAgent.append("; ");
		userAgent.append(System.getProperty("os.arch"));
		userAgent.append(")");
		userAgent.append(" Java/");
		userAgent.append(System.getProperty("java.version"));
		return userAgent.toString();
	}
	
	/**
	 * Loads the truststore file with the configurator's keystore password and builds a TLSv1.2
	 * context that trusts only that store's certificates, then makes its factory the process
	 * default. A null file leaves the current default in place.
	 */
	private void configureTruststore() throws Exception {
		if(truststoreFile == null){
			return;
		}

		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream trustStoreInput = new FileInputStream(truststoreFile.getAbsolutePath())) {
			trustStore.load(trustStoreInput, configurador.getKeyStorePassword().toCharArray());
		}

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(trustStore);
		
		SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}
	
	/**
	 * The Authenticator is process-wide and does not check the requestor type, so it answers every
	 * authentication request with proxyUser and proxyPass. It reads these fields when a request
	 * arrives, so later setter calls take effect.
	 */
	private void configureAuthenticatedProxy() {
		if(!authenticatedProxy){
			return;
		}
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
			    return new PasswordAuthentication(proxyUser, proxyPass.toCharArray());
		  }
		});
	}

	public File getTruststoreFile() {
		return truststoreFile;
	}

	public void setTruststoreFile(File truststoreFile) {
		this.truststoreFile = truststoreFile;
	}

	public boolean isUsesProxy() {
		return usesProxy;
	}

	public void setUsesProxy(boolean usesProxy) {
		this.usesProxy = usesProxy;
	}

	public String getProxyServer() {
		return proxyServer;
	}

	public void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyType() {
		return proxyType;
	}

	public void setProxyType(String proxyType) {
		this.proxyType = proxyType;
	}

	public boolean isAuthenticatedProxy() {
		return authenticatedProxy;
	}

	public void setAuthenticatedProxy(boolean authenticatedProxy) {
		this.authenticatedProxy = authenticatedProxy;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getProxyPass() {
		return proxyPass;
	}

	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
	}

	public int getTimeOutAcesso() {
		return timeoutAcesso;
	}

	public void setTimeOutAcesso(int timeOutAcesso) {
		this.timeoutAcesso = timeOutAcesso;
	}

	public int getTimeOutConteudo() {
		return timeoutConteudo;
	}

	public void setTimeOutConteudo(int timeOutConteudo) {
		this.timeoutConteudo = timeOutConteudo;
	}
}
