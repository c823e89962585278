/*
 * Keeps a key pair and per-computer signatures in a tab-separated file, storing each key encrypted
 * with a 16-character secret through Simetrica. The file is read lazily: getPublica, getPrivada,
 * possuiAssinatura and verificarAssinatura call abrirCertificado whenever certificadoAberto is
 * false. That parse fills parDeChaves and the assinatura list. gerarCertificado writes a new file
 * with PRIVATE and PUBLIC lines, and only when no file exists and nothing is open.
 * gravarAssinatura and marcarPedidoDeChaves write a SIGNED_<code> entry, where an empty value
 * marks a pending request. A signature is checked over the encoded public key, using a public key
 * supplied by the caller.
 */
package br.mp.mpf.asspa.client;

import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.pgr.util.ViewUtil;

import java.io.FileNotFoundException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Certificado {

	private static final Logger log = LoggerFactory.getLogger(Certificado.class);
	
	/**
	 * The key file. It is read by abrirCertificado and written by gerarCertificado,
	 * gravarAssinatura and marcarPedidoDeChaves, each of which ends by calling fecha().
	 */
	private  Arquivo	arquivoMPF 			= null;
	private String chaveSecreta16carac = null;
	private KeyPair parDeChaves = null;
	
	
	/**
	 * One entry of signature text and computer code per SIGNED line, or per setAssinatura call. A
	 * null or empty value means the signature was requested but is not yet signed.
	 */
	private ArrayList<vetor>	assinatura = new ArrayList<vetor>();
	
	
	/**
	 * Set true by a successful parse or by setPublica. While false, the key getters re-read the
	 * file on each call.
	 */
	private boolean certificadoAberto = false;
	
	private String codigo = null;
	private String pathArquivoMPF = null;
	class vetor{
		private String valor;
		private int posicao;
		
		private vetor(String assinatura,int codigoComputador){
			this.setValor(assinatura);
			this.setPosicao(codigoComputador);
		}
		public String getValor() {
			return valor;
		}
		public void setValor(String valor) {
			this.valor = valor;
		}
		public int getPosicao() {
			return posicao;
		}
		public void setPosicao(int posicao) {
			this.posicao = posicao;
		}
		
	}
	
	/**
	 * Only stores the path and secret and wraps the path in Arquivo. Keys are not parsed until
	 * first needed.
	 */
	public Certificado(String pathArquivoMPF, String chaveSecreta16carac)
	{
		this.pathArquivoMPF = pathArquivoMPF;
		this.arquivoMPF = new Arquivo(pathArquivoMPF);
		this.chaveSecreta16carac = chaveSecreta16carac;
	}
	
	public String getPathArquivo(){
		return this.getPathArquivoMPF();
	}

	/**
	 * Reads lines until getLinha returns null and ignores any line without exactly two fields. It
	 * returns true only when both a PRIVATE and a PUBLIC line yield a key. Signatures found along
	 * the way stay in the list even when it returns false.
	 */
	private boolean abrirCertificado()
	{
		List<String> headers = new ArrayList<String>();

		PublicKey pub  = null;
		PrivateKey priv = null;

		if(!this.arquivoMPF.existe())
		{
			setCertificadoAberto(false);
			return false;
		}
		else
		{
			String[] linha = null;
			boolean temPrivate = false;
			boolean temPublic  = false;
			Key k = null;
			try {
				// Every two-field header is collected for the debug log in the finally block,
				// whatever its kind.
				while((linha =  arquivoMPF.getLinha("\t")) != null)
				{
					if(linha != null && linha.length == 2)
					{
						
						headers.add(linha[0]);
						
						if(linha[0].equalsIgnoreCase("PRIVATE")){

							log.info("Encontrada uma chave privada");
							k = Simetrica.decriptaAES(getChaveSecreta16carac(), Util.string2ArrayDeBytes(linha[1]), true);
							if(k != null)
							{
								priv = (PrivateKey)k;
								temPrivate = true;
							}

						}
						else if(linha[0].equalsIgnoreCase("PUBLIC")){
							log.info("Encontrada uma chave pública");
							k = Simetrica.decriptaAES(getChaveSecreta16carac(), Util.string2ArrayDeBytes(linha[1]),false);
							if(k != null)
							{
								pub = (PublicKey)k;
								temPublic = true;
							}
						}
						else if(linha[0].length() >= 6 && linha[0].substring(0,6).equalsIgnoreCase("SIGNED")){

							log.info("Encontrada uma assinatura de chave pública");

							int codigoComputador = 0;
							if(linha[0].length() == 6){
								codigoComputador = 1;
							}
							else{
								codigoComputador = Integer.parseInt(linha[0].trim().substring(7));
							}

							this.setAssinatura(linha[1],codigoComputador);
						}
					}
				}
			} catch (FileNotFoundException e) {
				log.error("Arquivo de chave não localizado: " + this.pathArquivoMPF, e);
				setCertificadoAberto(false);
				return false;
			} catch (Exception e) {
				log.error("Erro ao arquivo de chaves. Caminho: " + this.pathArquivoMPF, e);
				setCertificadoAberto(false);
				return false;
			} finally {
				this.getArquivoMPF().fecha();
				log.debug("cert headers: {}", StringUtil.virgulaE(headers));
			}

			// A file with only one usable key leaves the certificate closed, so the next getter
			// call parses the file again.
			if(!temPrivate || !temPublic)
			{
				setCertificadoAberto(false);
				return false;
			}
			else
			{

				this.setParDeChaves(new KeyPair(pub,priv));
				setCertificadoAberto(true);
				return true;
			}


		}


	}
	/**
	 * Returns null when the file is missing or does not yield both keys.
	 */
	public PublicKey getPublica()
	{
		if(!this.isCertificadoAberto())
		{
			if(!this.abrirCertificado())
			{
				return null;
			}
		}

		return this.getParDeChaves().getPublic();
	}
	public PrivateKey getPrivada()
	{
		if(!this.isCertificadoAberto())
		{
			if(!this.abrirCertificado())
			{
				return null;
			}
		}

		return this.getParDeChaves().getPrivate();
	}
	/**
	 * Builds a 1024-bit DSA pair from the SUN provider with a SHA1PRNG generator. It returns null
	 * if that algorithm or provider is unavailable.
	 */
	private KeyPair gerarKeys(String codigoAleatorio)
	{
		KeyPair pair  = null;
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA", "SUN");
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");

			// força a semeadura própria do gerador; o código apenas a complementa
			random.nextBytes(new byte[20]);
			// Example: code "X" becomes the seed bytes of "X" followed by the current Date's
			// toString text.
			random.setSeed((codigoAleatorio+(new Date() ).toString()).getBytes());
			keyGen.initialize(1024, random);

			pair = keyGen.generateKeyPair();

		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (NoSuchProviderException ex) {
			ex.printStackTrace();
		}

		return pair;
	}
	public boolean gerarCertificado(String codigoAleatorio)
	{
		return this.gerarCertificado(this.gerarKeys(codigoAleatorio));
	}
	/**
	 * Encrypts both keys with the secret, converts them to text and writes PRIVATE then PUBLIC
	 * lines. It does not fill parDeChaves or set certificadoAberto, so the keys are read back from
	 * disk later. It returns false and shows a dialog when a file exists or a certificate is
	 * already open.
	 */
	public boolean gerarCertificado(KeyPair p)
	{
		boolean retorno = false;
		String msgErro = "Impossível criar um arquivo de certificados. Já existe um arquivo de certificados nesta pasta.";

		if(!this.isCertificadoAberto())
		{
			if(!this.arquivoMPF.existe())
			{

				PrivateKey priv = p.getPrivate();
				PublicKey pub	= p.getPublic();

				byte[] chavePrivadaSegura = Simetrica.encriptaAES(this.getChaveSecreta16carac(), priv);
				byte[] chavePublicaSegura = Simetrica.encriptaAES(this.getChaveSecreta16carac(), pub);

				String chavePrivadaString =  Util.arrayDeBytes2String(chavePrivadaSegura);
				String chavePublicaString =  Util.arrayDeBytes2String(chavePublicaSegura);


				this.getArquivoMPF().escreve(new String[]{"PRIVATE",chavePrivadaString},"\t");
				this.getArquivoMPF().escreve(new String[]{"PUBLIC",chavePublicaString},"\t");
				this.getArquivoMPF().fecha();


				retorno = true;
			}
			else
			{
				log.error(msgErro);
				ViewUtil.showErrorDialog("Impossível criar um arquivo de chaves. Já existe um arquivo de chaves nesta pasta.");
			}
		}
		else
		{
			log.error(msgErro);
			ViewUtil.showErrorDialog("Impossível criar um arquivo de chaves. Já existe um arquivo de chaves nesta pasta.");
		}
		return retorno;
	}
	/**
	 * Uses the algorithm name reported by the private key. If the keys cannot be loaded,
	 * getPrivada returns null and the call throws to the caller.
	 */
	public byte[] Assinar(byte[] text) throws Exception
	{
		Signature sig = Signature.getInstance(getPrivada().getAlgorithm());
		sig.initSign(getPrivada());
		sig.update(text, 0, text.length);
		return sig.sign();
	}
	private boolean verificarAssinatura(PublicKey publicKey,byte[] texto, byte[] textoAssinado) throws Exception
	{

		Signature sig = Signature.getInstance(publicKey.getAlgorithm());
		sig.initVerify(publicKey);
		sig.update(texto, 0, texto.length);
		return sig.verify(textoAssinado);
	}
	/**
	 * Only null is checked, so an empty entry written by marcarPedidoDeChaves also counts as
	 * having a signature. It returns false when the file cannot be opened.
	 */
	public boolean possuiAssinatura(int codigoComputador){
		boolean possuiAssinatura = true;

		if(!this.isCertificadoAberto())
		{
			if(!this.abrirCertificado())
			{
				possuiAssinatura = false;
			}
			else if(this.getAssinatura(codigoComputador) == null){
				possuiAssinatura = false;
			}
		}
		else if(this.getAssinatura(codigoComputador) == null){
			possuiAssinatura = false;
		}

		return possuiAssinatura;
	}
	/**
	 * The signed data is the local public key's getEncoded() bytes, and the stored signature text
	 * is converted back to bytes by Util. Any exception in this path yields false.
	 */
	public boolean verificarAssinatura(PublicKey chavePublicaServidor,int codigoComputador)
	{
		boolean ok = false;

		if(!this.isCertificadoAberto())
		{
			this.abrirCertificado();
		}
		if(this.isCertificadoAberto()) {
			try {

				log.info("Assinatura sendo verificada: " + this.getAssinatura(codigoComputador));

				ok = this.verificarAssinatura(chavePublicaServidor,this.getPublica().getEncoded(), Util.string2ArrayDeBytes(this.getAssinatura(codigoComputador)));
			} catch (Exception ex) {
				ex.printStackTrace();
				ok = false;
			}


		}
		log.info("Assinantura OK: {}", ok);
		return ok;
	}
	/**
	 * Scans the whole list, so when several entries share a code the last match wins. Returns null
	 * when no entry has the code.
	 */
	public String getAssinatura(int codigoComputador)
	{

		String resposta = null;

		vetor valores;
		ListIterator<vetor> i = this.getAssinatura().listIterator();
		while(i.hasNext()){

			valores = i.next();

			if(valores.getPosicao() == codigoComputador){
				resposta = valores.getValor();
			}

		}


		return resposta;
	}
	/**
	 * Codes whose signature is present and non-empty, meaning already signed.
	 */
	public ArrayList<Integer> getListaComputadoresComAssinaturaDisponivel(){

		ArrayList<Integer> lista = new ArrayList<Integer>();

		for(int i=0; i<assinatura.size(); i++){

			if(assinatura.get(i).getValor() != null && !assinatura.get(i).getValor().equals("")){
				lista.add(assinatura.get(i).getPosicao());
			}
		}

		return lista;
	}
	/**
	 * The complement of getListaComputadoresComAssinaturaDisponivel: codes whose value is null or
	 * empty, meaning still pending.
	 */
	public ArrayList<Integer> getListaComputadoresComPedidoDeAssinatura(){

		ArrayList<Integer> lista = new ArrayList<Integer>();

		for(int i=0; i<this.getAssinatura().size(); i++){

			if(this.getAssinatura().get(i).getValor() == null || this.getAssinatura().get(i).getValor().equals("")){
				lista.add(this.getAssinatura().get(i).getPosicao());
			}
		}

		return lista;
	}
	/**
	 * Updates every entry with this code and appends a new one only when none matched. Entries
	 * added only through this method therefore stay unique per code.
	 */
	public void setAssinatura(String assinatura, int codigoComputador)
	{
		boolean encontrou = false;
		vetor valores;
		ListIterator<vetor> i = this.getAssinatura().listIterator();
		while(i.hasNext())
		{

			valores = i.next();

			if(valores.getPosicao() == codigoComputador)
			{
				valores.setValor(assinatura);
				encontrou = true;
			}

		}


		if(!encontrou){
			this.getAssinatura().add(new vetor(assinatura, codigoComputador));
		}
	}

	public String getCodigo(){
		return this.codigo;
	}
	public void setCodigo(String codigo){
		this.codigo = codigo;
	}
	/**
	 * Stores the in-memory signature under "SIGNED_" plus the code, for example code 3 becomes
	 * "SIGNED_3", which abrirCertificado parses back to 3. A code with no entry writes null.
	 */
	public void gravarAssinatura(int codigoComputador)
	{

		this.getArquivoMPF().setConfig("SIGNED_"+codigoComputador,this.getAssinatura(codigoComputador));

		this.getArquivoMPF().fecha();
	}

	/**
	 * Re-reads the file with the current secret even if already open. It returns true only when
	 * both key lines yield keys.
	 */
	public boolean verificarSenha()
	{
		return this.abrirCertificado();
	}
	/**
	 * Writes an empty value, which getListaComputadoresComPedidoDeAssinatura reports as pending
	 * after the file is read again.
	 */
	public void marcarPedidoDeChaves(int codComputador)
	{
		this.getArquivoMPF().setConfig("SIGNED_"+codComputador, "");
		this.getArquivoMPF().fecha();
	}



	public Arquivo getArquivoMPF() {
		return arquivoMPF;
	}

	public void setArquivoMPF(Arquivo arquivoMPF) {
		this.arquivoMPF = arquivoMPF;
	}

	public String getChaveSecreta16carac() {
		return chaveSecreta16carac;
	}

	public void setChaveSecreta16carac(String chaveSecreta16carac) {
		this.chaveSecreta16carac = chaveSecreta16carac;
	}

	public KeyPair getParDeChaves() {
		return parDeChaves;
	}

	public void setParDeChaves(KeyPair parDeChaves) {
		this.parDeChaves = parDeChaves;
	}

	public ArrayList<vetor> getAssinatura() {
		return assinatura;
	}

	public void setAssinatura(ArrayList<vetor> assinatura) {
		this.assinatura = assinatura;
	}

	public boolean isCertificadoAberto() {
		return certificadoAberto;
	}

	public void setCertificadoAberto(boolean certificadoAberto) {
		this.certificadoAberto = certificadoAberto;
	}

	public String getPathArquivoMPF() {
		return pathArquivoMPF;
	}

	public void setPathArquivoMPF(String pathArquivoMPF) {
		this.pathArquivoMPF = pathArquivoMPF;
	}

	/**
	 * Marks the certificate open with a public key only. getPublica then skips the file, while
	 * getPrivada returns null.
	 */
	public void setPublica(String chave)
	{
		PublicKey pub = (PublicKey)Simetrica.decriptaAES(this.getChaveSecreta16carac(), Util.string2ArrayDeBytes(chave),false);

		setCertificadoAberto(true);
		setParDeChaves(new KeyPair(pub,null));
	}
	/**
	 * Encrypts the public key with a key the caller supplies, not with the stored secret. This may
	 * trigger a file read through getPublica.
	 */
	public byte[] getPublicaEncriptada(String chave16caracteres){
		return Simetrica.encriptaAES(chave16caracteres, this.getPublica());
	}

}
