/*
 * Sends a multipart/form-data POST over HTTPS and returns the response body as one string. The
 * target is the computer's base URL, obtained from GetUrl, with the given path appended. Conexao
 * supplies the connection. File parts are streamed first, then the text fields, then the closing
 * boundary. When a ProgressConsumer is given, it is initialised once per file and stepped once per
 * chunk written.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.util.progress.ProgressConsumer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PostToUrl {

	private static final Logger log = LoggerFactory.getLogger(PostToUrl.class);
	
	@Inject
	private Conexao conexao;
	@Inject
	private GetUrl getUrl;
	
	public String post(Computador computador, String url, List<String[]> parametros, List<String> arquivos) 
	throws MalformedURLException, FileNotFoundException, IOException {
		return post(computador, url, parametros, arquivos, null);
	}	
	
	public String post(Computador computador, String url, List<String[]> parametros, List<String> arquivos, ProgressConsumer progressConsumer) 
	throws MalformedURLException, FileNotFoundException, IOException {
		// config fields similar to HTML forms
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The fixed boundary must match the value sent in the Content-Type header and every
		// delimiter line written below.
		String boundary = "*****";
		// Each file is copied in chunks of at most 1 MiB (1048576 bytes).
		int maxBufferSize = 1 * 1024 * 1024 * 1; 
				
		DataOutputStream dos = null;
		// The url argument is a path relative to the computer's base address, not a full URL.
		url = new StringBuilder(String.valueOf(getUrl.get(computador))).append(url).toString();
		
		log.info("Computador: {} POST: {}", computador.getNome_computador(), url);
		HttpsURLConnection httpCon = conexao.get(url);
		// Chunked streaming sends the body in 50-byte chunks, so no Content-Length has to be
		// computed up front. It must be set before getOutputStream is called.
		httpCon.setChunkedStreamingMode(50);
		httpCon.setDoInput(true);
		httpCon.setDoOutput(true);
		httpCon.setUseCaches(false);
		httpCon.setRequestMethod("POST");
		httpCon.setRequestProperty("Connection", "Keep-Alive");
		httpCon.setRequestProperty("Accept-Charset", "iso-8859-1,*,utf-8");
		httpCon.setRequestProperty("charset", "UTF-8");
		httpCon.setRequestProperty("Content-Type", new StringBuilder("multipart/form-data;boundary=").append(boundary).toString());
		dos = new DataOutputStream(new BufferedOutputStream(httpCon.getOutputStream()));
		
		if (arquivos!=null) {
			for (String exsistingFileName : arquivos) {
				dos.writeBytes(new StringBuilder(twoHyphens).append(boundary).append(lineEnd).toString());
				// The file path given by the caller serves as both the form field name and the
				// filename.
				dos.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"").append(exsistingFileName).append("\";").append(" filename=\"").append(exsistingFileName).append("\"").append(lineEnd).toString());
				dos.writeBytes(lineEnd);
				// create a buffer of at most maxBufferSize
				File file = new File(exsistingFileName);
				InputStream fileInputStream = new BufferedInputStream(new FileInputStream(file));
				// For a freshly opened file, available() gives the bytes left, so a 2.5 MiB file
				// starts with a 1 MiB buffer.
				int bytesAvailable = fileInputStream.available();

				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				
				// read file and write it into form...
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				if (progressConsumer!=null) {
					// Step count is file length divided by the first buffer size, e.g. a 3 MiB
					// file read in 1 MiB chunks gives 3 steps. An empty file gives a zero buffer
					// size and 0 steps.
					int maxValue = bufferSize == 0 ? 0 : Integer.parseInt(new Long(file.length()/bufferSize).toString());
					progressConsumer.init(0, maxValue, 0);
				}
				// Each pass writes a chunk and then resizes to what remains. For a 2.5 MiB file
				// this writes 1 MiB, 1 MiB and 0.5 MiB, after which the size is 0, read returns 0
				// and the loop stops.
				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					if (progressConsumer!=null)
						progressConsumer.step();
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);

					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
				dos.writeBytes(lineEnd);
				fileInputStream.close();
			}
		}
		
		// parametros must not be null. Each entry holds the field name at index 0 and its value at
		// index 1.
		if (parametros.size() > 0)
			for (String[] parametro : parametros) {
				dos.writeBytes(new StringBuilder(twoHyphens).append(boundary).append(lineEnd).toString());
				dos.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"").append(parametro[0]).append("\";").append(lineEnd).toString());
				dos.writeBytes(lineEnd);
				dos.writeBytes(parametro[1]);
				dos.writeBytes(lineEnd);
			}
		
		// The boundary followed by a trailing "--" marks the end of the multipart body.
		dos.writeBytes(new StringBuilder(twoHyphens).append(boundary).append(twoHyphens).append(lineEnd).toString());

		// close streams
		dos.flush();
		// Closing the output finishes the request before the response code is read.
		dos.close();
		
		// The status is only logged. For an error status, getInputStream below throws IOException,
		// which propagates to the caller.
		int responseCode = httpCon.getResponseCode();
		log.debug("Http status: {}", responseCode);

		BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(httpCon.getInputStream()), "UTF-8"));

		StringBuffer respostaServidor = new StringBuffer(1000);
		String s = "";
		// readLine strips line terminators, so the lines of the response are joined with no
		// separator.
		while ((s = reader.readLine()) != null) {
			respostaServidor.append(s);
		}
		reader.close();
		httpCon.disconnect();		

		log.debug("Resposta do servidor: {}", respostaServidor);
		return respostaServidor.toString();
	}
}
