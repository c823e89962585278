/*
 * Wraps one file or folder path and provides line reading, appending writes, a tab-separated
 * key/value store, copying, listing, recursive deletion, zip and unzip, MD5 hashing and
 * certificate installation through KeystoreDAO. Reading keeps state: getLinha opens a reader on
 * its first call and holds it in the instance fields between calls. It closes the reader at end of
 * file, so the next call starts again from the top. getConfig and setConfig are built on that
 * reader plus escreve, which appends in ISO-8859-1, and instalarNovosCertificados chains listar,
 * apaga, unZipArquivos, addToKeyStore and getConfig.
 */
package br.mp.mpf.asspa.client;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Arquivo {
	
	private static final Logger log = LoggerFactory.getLogger(Arquivo.class);
	
	int linhas = 0;
	int linhaAtual = 0;
	/**
	 * Path as passed to the String constructor; the File constructor stores the absolute form
	 * instead. zipArquivos and criarArquivoHash treat it as a folder, the other methods as a file.
	 */
	String caminho = "";
	File arquivo = null;
	FileReader leitor = null;
	BufferedReader buffer = null;
	String linha = null;
	/**
	 * True from a successful abrirArquivo until the next fecha; the getLinha methods use it to
	 * decide whether to open the reader first.
	 */
	private boolean arquivoAberto;
	
	public Arquivo( String caminho ){
		this.caminho = caminho;
		arquivo = new File(caminho);
		
	}
	
	public Arquivo (File file) {
		caminho = file.getAbsolutePath();
		arquivo = file;
	}
	
	public File getFile() {
		return this.arquivo;
	}
	
	// copia o arquivo para a pasta informada
	public boolean copiarPara(String pathArquivo, String nomeArquivo)
    {
		// pathArquivo is joined to nomeArquivo by plain concatenation, so it needs a trailing
		// separator: "/tmp/out/" plus "a.txt" gives "/tmp/out/a.txt".
		boolean bRet = false;
        File arquivoOrigem = new File( caminho );
        File arquivoDestino = new File(pathArquivo+nomeArquivo);
        File pasta = new File(pathArquivo);
        
        if( arquivoOrigem.exists() ){
        
	        // An existing destination is deleted before the copy; a missing folder is created
	        // together with its missing parents.
	        if ( pasta.exists() ){
	            if ( arquivoDestino.exists() ){
	            	arquivoDestino.delete();
	            }
	        }else{
	        	pasta.mkdirs();
	        }
		
	        String dados;
	        // Copies text line by line in the platform default charset, so every line in the copy
	        // ends with CRLF whatever the source used, and a last line with no terminator gains
	        // one.
	        try (BufferedReader orgReader = new BufferedReader(new FileReader(arquivoOrigem));
	        	BufferedWriter dstWriter = new BufferedWriter(new FileWriter(arquivoDestino))) {
	        
	            while ((dados = orgReader.readLine()) != null) {
	                dstWriter.write(dados + "\r\n");
	            }
	        
	            bRet = true;
	       
	        }catch (IOException e){
	            log.error("Erro ao copiar arquivo de "+pathArquivo+" para "+nomeArquivo, e);
	            bRet = false;
	        }
        
	        
	    }else{
	    	// A missing source gives false and creates nothing.
	    	bRet = false;
	    }
        return bRet;
    }
	
	/**
	 * caminho must be the downloaded zip. Returns the "versao" value from versao.txt, or null if
	 * the unzip or any certificate import failed or if there is no versao.txt.
	 */
	public String instalarNovosCertificados( String pathPastaBaseConfig, String keystorePath, String keyStorePass){
		
		String retorno = null;
		
		// Derives the zip's folder: "/tmp/dl/certs.zip" becomes "/tmp/dl/certs" and then
		// "/tmp/dl". caminho needs a dot and a separator, or substring throws.
		String pastaDownloads = caminho.substring(0, caminho.lastIndexOf("."));
		
		pastaDownloads = pastaDownloads.substring(0, pastaDownloads.lastIndexOf( File.separator) );
		
		List<String> listagem = listar(pastaDownloads, false);
		// Old .cer/.crt files are deleted first, so only those from this zip get imported. indexOf
		// > 0 requires at least one character before the extension, so a file named just ".cer" is
		// not matched.
		for (int i =0; i < listagem.size();i++){
			if (listagem.get(i) != null ) {
				if (listagem.get(i).toLowerCase().indexOf(".cer") > 0 || listagem.get(i).toLowerCase().indexOf(".crt") > 0) {
					apaga(pastaDownloads+File.separator+listagem.get(i));
				}
			}
		}
		
		boolean instalado = unZipArquivos(new File(pastaDownloads));
		listagem = listar(pastaDownloads, false);
		
		KeystoreDAO ksDAO = new KeystoreDAO();
		for (int i =0; i < listagem.size();i++){
			
			String arquivoCertificado = listagem.get(i);
			
			if (arquivoCertificado != null ) {
				if (arquivoCertificado.toLowerCase().indexOf(".cer") > 0 || arquivoCertificado.toLowerCase().indexOf(".crt") > 0) {
					
					try {
						// The alias is the name up to the first dot: "raiz.v2.cer" gets alias
						// "raiz".
						ksDAO.addToKeyStore(keystorePath, keyStorePass, pastaDownloads+File.separator+arquivoCertificado, arquivoCertificado.split("\\.")[0]);
					}catch(Exception ex) {
						log.error("Erro ao adicionar certificado "+arquivoCertificado+" ao repositório. ", ex);
						// A failed import only marks the result; the loop goes on with the
						// remaining certificates.
						instalado = false;
					}
					
				}
				else
					if (arquivoCertificado != null && arquivoCertificado.equalsIgnoreCase("versao.txt") ){
										
							Arquivo a = new Arquivo(pastaDownloads+File.separator+"versao.txt");
							// The version is read with the tab-separated key/value format of
							// getConfig.
							retorno = a.getConfig("versao");
						
						
					}
			}
		}
		
		return instalado ? retorno : null;
	}
	
	/**
	 * Does nothing when the file is missing, so arquivoAberto stays false; the reader decodes
	 * ISO-8859-1.
	 */
	protected void abrirArquivo()throws  FileNotFoundException{
		if (arquivo.exists()){
			
			leitor = new FileReader(arquivo);
			try {
				buffer = new BufferedReader(new InputStreamReader(new FileInputStream(arquivo), "ISO-8859-1"));
				
			} catch (UnsupportedEncodingException e) {
				log.error("Erro de leitura de arquivo: "+arquivo.getAbsolutePath(), e);
			}
			arquivoAberto = true;
		}
	}
	
	/**
	 * Returns the next line, or null when the file is missing or exhausted. Reaching the end
	 * closes the reader, so a later call restarts from the first line.
	 */
	public String getLinha()throws IOException{
		if (!arquivoAberto)
			abrirArquivo();
		
		if( ! arquivoAberto)
			return null;
				
		linha = buffer.readLine();
		
		if (linha == null)
			fecha();
		return linha;
	}
	
	/**
	 * Each reader is set to null after closing, so repeated calls close nothing twice.
	 */
	public void fecha(){
        String path = arquivo.getAbsolutePath();
        try {
                if(buffer != null){
                    buffer.close();
                    buffer = null;
                }
               
                if(leitor != null){
                    leitor.close();
                    leitor = null;
                }
               
                arquivoAberto = false;
        }catch (IOException e) {
                log.error("Erro ao fechar o arquivo "+path, e);
        }
	}
	/**
	 * Returns an empty array when the file is missing but null at end of file. Callers that loop
	 * until null therefore need the file to exist.
	 */
	public String[] getLinha(String separador) throws FileNotFoundException, IOException{
		
		if (!arquivoAberto)
			abrirArquivo();
		
		if( ! arquivoAberto)
			return new String[0];
		
		linha = buffer.readLine();
		String[] valores=null;
		if (linha!=null){
			// divide antes de cada separador e depois remove o separador de cada parte
			valores = linha.split("(?="+ separador +")");
			for (int x = 0; x < valores.length; x++){
				valores[x] = valores[x].replaceAll(separador, "").trim();
			}
		}else{
			fecha();
		}
		return valores;
	}
	
	public boolean criaArquivo()throws IOException{
		// createNewFile returns false, without an exception, when the file already exists.
		return arquivo.createNewFile();
	}

	/**
	 * Appends the text as given, with no newline added, after creating the file if needed. Returns
	 * false after logging any exception.
	 */
	public boolean escreve(String linha){
		BufferedWriter out = null;
		try{
			criaArquivo();
			
			OutputStream outputStreamObj = new BufferedOutputStream(new FileOutputStream(arquivo, true));
			out = new BufferedWriter( new OutputStreamWriter( outputStreamObj, "ISO-8859-1" ));
			
			out.write(linha);
			
			out.close();
			return true;
		}
		catch(Exception e)
		{
				log.error("Erro ao escrever no arquivo "+arquivo.getAbsolutePath(), e);
				return false;
		}
		finally
		{
				IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Returns the entries of path whose names contain palavra (case-sensitive), files and folders
	 * alike. A null palavra lists every entry; a missing or unreadable folder gives an empty list.
	 */
	public static List<Arquivo> encontrar(final String palavra, String path)
	{
	    File dir = new File(path);
	    FilenameFilter filter = null;
	    if (palavra != null){
		    filter = new FilenameFilter() {
		        public boolean accept(File dir, String name) {
		            return name.indexOf(palavra) >= 0;
		        }
		    };
	    }	    
	    String[] children = dir.list(filter);
	    List<Arquivo> arquivos = new ArrayList<Arquivo>();
	    for (int i =0; children != null && i < children.length; i++) {
	    	arquivos.add(new Arquivo(new File(dir, children[i])));
	    }
	    return arquivos;
	}
	
	/**
	 * With soDiretorios, only subfolders are returned, leaving out any named conf or CCS in any
	 * case; otherwise every entry name is returned. A missing folder gives an empty list.
	 */
	public static List<String> listar(String path, final boolean soDiretorios)
	{
		String[] children = null;
		
	    File dir = new File(path);
	    
	    if (soDiretorios) {
	    	children = 
	    	dir.list(
	    	new FilenameFilter() { 
	    			public boolean accept(File dir, String name) {
	                    File arquivo = new File(dir.getPath()+File.separator+name);
	                    if( "conf".equalsIgnoreCase(name) || "CCS".equalsIgnoreCase(name))
	                    	return false;
	                    return arquivo.isDirectory();}
	    	});
	    }else{
	    	children = dir.list();
	    }
	    List<String> arquivos = new ArrayList<String>();
	    if (children != null) {
		    for (int i =0; i < children.length; i++) {
		    	arquivos.add(children[i]);
		    }	    	
	    }

	    return arquivos;
	}
	
	/**
	 * Only names of regular files directly inside path; subfolders are left out.
	 */
	public static List<String> listarArquivos(String path)
	{
	    File dir = new File(path);
	    String[] children = 
	    	dir.list(
	    	new FilenameFilter() { 
	    			public boolean accept(File dir, String name) {
	                    File arquivo = new File(dir.getPath(), name);
	                    return arquivo.isFile();}
	    	});
	    List<String> arquivos = new ArrayList<String>();
	    if (children != null) {
		    for (int i =0; i < children.length; i++) {
		    	arquivos.add(children[i]);
		    }	    	
	    }
	    return arquivos;
	}

	
	/**
	 * A folder is deleted recursively through deleteDir. Returns false for null or for any failed
	 * deletion.
	 */
	public static boolean apaga(String arquivo)
	{
		if (arquivo == null) {
			return false;
		}
		File oArquivo = new File(arquivo);
		if (oArquivo.isDirectory())
			return deleteDir(oArquivo);
		else
			return oArquivo.delete();
	}
	
	public static boolean apaga(File pasta)
	{
		if (pasta == null) {
			return false;
		}
		if (pasta.isDirectory())
			return deleteDir(pasta);
		else
			return pasta.delete();
	}
	
	/**
	 * Rewrites the whole file. It keeps the other two-field lines, drops lines with any other
	 * field count and any earlier line for config, and appends config, a tab and valor at the end.
	 */
	public boolean setConfig(String config, String valor){
		try{
			if ( ! arquivo.exists() )
				arquivo.createNewFile();
			List<String[]> novoArquivo = new ArrayList<String[]>();
			String[] linha = null;
			// The loop ends only when getLinha returns null, which has already closed the reader
			// before the file is deleted and recreated below.
			while((linha = getLinha("\t")) != null){
				if (linha.length == 2 && !linha[0].equalsIgnoreCase(config)){
					novoArquivo.add(linha);
				}
			}
			novoArquivo.add(new String[]{config, valor});
			Arquivo.apaga(caminho);
			criaArquivo();
			for (String[] linhaNovoArquivo: novoArquivo){
				escreve(linhaNovoArquivo, "\t");
			}
			fecha();
		}
			catch(Exception e){
				log.error("Erro ao setar config "+config+" no arquivo "+arquivo.getAbsolutePath(), e);
				return false;
			}
		
		return true;
	}
	
	/**
	 * Returns the trimmed value of the last two-field line whose first field matches config,
	 * trimmed and ignoring case. Returns null if the file is missing or nothing matches.
	 */
	public String getConfig(String config){
		if (!arquivo.exists())
			return null;
			String valor = null;
		try {
				String[] linha = null;
				while((linha = getLinha("\t")) != null){  
					if (linha.length == 2){
					
					if (linha[0].trim().equalsIgnoreCase( config.trim() ) )
						valor = linha[1].trim();
						
				}
			}
				
		} catch (FileNotFoundException ex) {
			ex.printStackTrace( System.out );
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// The reader is always closed, so the next read starts from the top.
			fecha();
		}
		return valor;
	}
	
	/**
	 * Depth-first: deletes the contents and then the folder. It stops at the first failure and
	 * leaves the remaining entries in place.
	 */
	private static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
	/**
	 * Joins the fields with separador and adds CRLF: {"hash", "abc"} with "\t" writes
	 * "hash\tabc\r\n".
	 */
	public void escreve(String[] linha, String separador){
		String texto = "";
		for (int i = 0; i < linha.length; i++){
			if (i == 0){
				texto = texto + linha[i];
			}else{
				texto = texto + separador + linha[i];
			}
		}
		texto = texto + "\r\n";
		escreve(texto);
	}
	/**
	 * Normally the last path component, with caminho as fallback.
	 */
	public String getNome(){
		if (arquivo != null && arquivo.getName() != null){
			return arquivo.getName();
		}else if (caminho != null){
			return caminho;
		} else {
			return "nao identificado";
		}
	}
	
	/**
	 * Here caminho is a base folder. Hashes base/sub/nome with MD5 and writes base/sub/nome.hash
	 * holding one "hash" line.
	 */
	public boolean criarArquivoHash(String subdiretorioArquivoOrigem, String nomeArquivoOrigem){
		
		String pathArquivos = this.caminho;
		subdiretorioArquivoOrigem = pathArquivos + File.separator + subdiretorioArquivoOrigem + File.separator;
		File f = new File(subdiretorioArquivoOrigem+nomeArquivoOrigem);
		
		String output = null;
		
		InputStream is = null;
		
		try{
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    
		    is = new BufferedInputStream(new FileInputStream(f));
		    byte[] buffer = new byte[8192];
		    int read = 0;
		    while( (read = is.read(buffer)) > 0)
		    {
		        digest.update(buffer, 0, read);
		    }   
		    byte[] md5sum = digest.digest();
		    BigInteger bigInt = new BigInteger(1, md5sum);
		    // BigInteger drops leading zeros, so the hex can be shorter than 32 digits: a digest
		    // starting with byte 0x0a gives a string starting with "a".
		    output = bigInt.toString(16);
		    
		    // The old hash file is deleted first, so setConfig starts from an empty file and
		    // writes only the new line.
		    apaga( subdiretorioArquivoOrigem+nomeArquivoOrigem+".hash" );
		    Arquivo arquivoHash = new Arquivo(subdiretorioArquivoOrigem+nomeArquivoOrigem+".hash");
		    arquivoHash.criaArquivo();
		    arquivoHash.setConfig("hash", output);
		    arquivoHash.fecha();
		    return true;
		} catch (Exception e) {
			log.error("Não foi possível criar o arquivo de hash.", e);
			return false;
		} finally {
		    if(is != null)
		    {
		        try {
					is.close();
				} catch (IOException e) {
					log.error("Não foi possível criar o arquivo de hash.", e);
					return false;
				}
		    }
		}
	}
	
	
	/**
	 * Zips only regular files directly inside caminho, skipping subfolders, under their bare names
	 * into the given folder and name. An existing output file is overwritten.
	 */
	public boolean zipArquivos(String subdiretorioArquivoDestino, String nomeArquivoDestino)
    {
        boolean bRet = false;

		String pathArquivos = null;

        File pastaArquivos = new File(caminho);
        try {
        	pathArquivos = pastaArquivos.getCanonicalPath();
        }catch(IOException ex){
        	ex.printStackTrace();
        }
        
        // Creates only the last folder level; its result is ignored, so an existing folder is
        // accepted.
        criaPasta( subdiretorioArquivoDestino );
        
        List<String> filenames = listarArquivos(pathArquivos);
        byte[] buf = new byte[4096];

        try{
            String outFilename = subdiretorioArquivoDestino + File.separator + nomeArquivoDestino;
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFilename)));

            for (String filename : filenames) {
                InputStream in = new BufferedInputStream(new FileInputStream(pathArquivos+File.separator+filename));
                out.putNextEntry(new ZipEntry( filename ));

                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                out.closeEntry();
                in.close();
            }
            out.close();
            bRet = true;
        }
        catch(IOException e)
        {
            log.error("Erro ao tentar zipar o arquivo.", e);
            bRet = false;
        }
        
        return bRet;
    }

	/**
	 * mkdir creates one level only and returns false if the folder exists or its parent is
	 * missing.
	 */
	public static boolean criaPasta(String pathPasta){
        File dir = new File(pathPasta);
        dir = dir.getAbsoluteFile();
        return dir.mkdir();
	}

	
	public static boolean existe(String path){
		File arquivo = new File(path);
		return arquivo.exists();
	}
	
	public boolean existe(){
		return arquivo.exists();
	}
	
	/**
	 * Calls criaKeyStore, copies two classpath certificates into keystorePasta and adds each under
	 * its alias. Any failure is logged and rethrown as InfraestruturaException.
	 */
	public void colocaCertificados( File keystorePasta, File keystorePath, String keyStorePass ){
		log.info("Salvando certificados raiz na pasta.");
		
        try{
        	
        	String[][] arquivos = new String[][]{
        		{   "/certificados/asspaweb.cer",
        			new File( keystorePasta,  "asspaweb.cer").getAbsolutePath(),
        			"asspaweb"}	    					,
        		{   "/certificados/asspadev.cer",
        			new File( keystorePasta,  "asspadev.cer").getAbsolutePath(),
        			"asspadev"}
        	};
            KeystoreDAO ksDAO = new KeystoreDAO();
            
        	ksDAO.criaKeyStore(keystorePath.getAbsolutePath(), keyStorePass);
            
        	for (int i=0; i<arquivos.length; i++){
	            OutputStream out = null;
	            InputStream in = null;
	            File certificadoOut = new File( arquivos[i][1] );
	            try{
	            	
	            	in = new BufferedInputStream(getClass().getResourceAsStream( arquivos[i][0]));
	            	out = new BufferedOutputStream(new FileOutputStream(certificadoOut));
	            	
		            int len;
		            byte[] buf = new byte[4096];
		            while ((len = in.read(buf)) != -1) {
		            	out.write(buf, 0, len);
		            }

	            }finally{
	            
		            if (in != null){
		            	try{
		            		in.close();
		            	}catch (IOException e) {
		            		log.error("Erro ao tentar fechar inputstream.", e);
						}
		            }
		            
		            if (out != null){
		            	try{
		            		out.close();
		            	}catch (IOException e) {
		            		log.error("Erro ao tentar fechar arquivo "+certificadoOut.getAbsolutePath(), e);
						}
		            }
	            }
	            // Runs after the finally block has closed the output, so the certificate file is
	            // complete before addToKeyStore reads it.
	            ksDAO.addToKeyStore(keystorePath.getAbsolutePath(), keyStorePass, arquivos[i][1], arquivos[i][2]);
        	}
        }catch(Exception e){
        	log.error("Erro ao criar repositório local de certificados", e);
        	throw new InfraestruturaException();
        }
	}

	/**
	 * Extracts the zip at caminho into pastaDestino, creating that folder if needed. Returns false
	 * if the zip can't be opened or any write fails, and true otherwise, also for an empty
	 * archive.
	 */
	public boolean unZipArquivos(File pastaDestino)
	{
		boolean bRet = true;
		if ( ! pastaDestino.exists() ){
			pastaDestino.mkdirs();
		}
		try{			
	        File arquivoZip = new File(caminho);
			InputStream fin = new BufferedInputStream(new FileInputStream(arquivoZip));
	        ZipInputStream zis = new ZipInputStream(fin);
	        ZipEntry entrada = null;
	        while ((entrada = zis.getNextEntry()) != null) {
	        	// ignora entradas que apontariam para fora da pasta de destino
	        	if ( !new File(pastaDestino, entrada.getName()).getCanonicalPath().startsWith(pastaDestino.getCanonicalPath() + File.separator) ){
	        		log.warn("Entrada ignorada fora da pasta de destino: "+entrada.getName());
	        		continue;
	        	}
	        	if ( !entrada.isDirectory() ){
		        	String nomeArquivo = entrada.getName();
		        	log.info("Encontrado arquivo "+nomeArquivo);
		            // The entry's parent folder must already exist, for example from an earlier
		            // directory entry; otherwise FileOutputStream throws and extraction stops with
		            // false.
		            File arqSaida = new File(pastaDestino, nomeArquivo );
		            OutputStream fout
	                	= new BufferedOutputStream(new FileOutputStream(arqSaida));
		            byte[] buf = new byte[1024];
		            int len;
		            while ((len = zis.read(buf)) > 0)
		            {
		                fout.write(buf, 0, len);
		            }
		            fout.close(); // Fecha o fluxo de saida
	        	}else{
	        		log.info("Encontrada pasta "+entrada.getName());
	        		File subPasta = new File( pastaDestino, entrada.getName() );
	        		subPasta.mkdirs();
	        	}
	        }
	        zis.close(); // Fecha o fluxo de entrada
		}catch ( FileNotFoundException ex ) {
			ex.printStackTrace();
			bRet = false;
		}catch(IOException ex){
			ex.printStackTrace();
			bRet = false;
		}
        log.info("Arquivos descomprimidos.");
        return bRet;
	}
	
	/**
	 * MD5 of the file at caminho, in the same hex form as criarArquivoHash; null on any error.
	 */
	public String obterHashArquivo(){
		
		String sRet = null;
		
		String pathArquivo = this.caminho;
		File f = new File( pathArquivo );
		
		InputStream is = null;
		
		try{
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    
		    is = new BufferedInputStream(new FileInputStream(f));
		    byte[] sBuffer = new byte[8192];
		    int read = 0;
		    while( (read = is.read(sBuffer)) > 0)
		    {
		        digest.update(sBuffer, 0, read);
		    }   
		    byte[] md5sum = digest.digest();
		    BigInteger bigInt = new BigInteger(1, md5sum);
		    sRet = bigInt.toString(16);
		    
		} catch (Exception e) {
			log.error("Erro ao gerar hash de arquivo.", e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		  
		return sRet;	
	}
}
