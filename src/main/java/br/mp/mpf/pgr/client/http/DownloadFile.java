/*
 * Downloads a file over a Conexao HTTPS connection into a folder and names it from the response's
 * Content-Disposition header. The Computador overload builds the URL through GetUrl and delegates
 * to the URL overload. Failures become InfraestruturaException with a message from
 * MensagemErroBuilder. The target path is checked to resolve inside the destination folder before
 * anything is written.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Download de arquivo servidor Verbase para SES.
 *
 */
@Component
public class DownloadFile {
	private static final Logger log = LoggerFactory.getLogger(DownloadFile.class);

	@Inject
	private Conexao conexao;

	@Inject
	private GetUrl getUrl;

	/**
	 * Baixa o caminho informado do computador para a pasta destino, com o nome informado pelo servidor.
	 */
	public File download(Computador computador, String path, File pastaDestino) {
		final String url = getUrl.get(computador) + path;

		log.debug("Computador: {}", computador.getNome_computador());

		try {
			return download(url, pastaDestino);
		} catch (Exception e) {
			final String message = MensagemErroBuilder.get(computador).url(url).build();
			// The inner overload wraps every failure in its own InfraestruturaException, so
			// getCause here is the original exception, now paired with a message that names the
			// computer.
			throw new InfraestruturaException(message, e.getCause());
		}
	}

	public File download(final String url, File pastaDestino) {
		log.debug("Url: {}", url);
		log.debug("Destino: {}", pastaDestino);

		try {
			HttpsURLConnection httpCon = conexao.get(url);
			// The status is only logged, but getInputStream below throws for 4xx and 5xx
			// responses, so those still end in the catch block.
			final int responseCode = httpCon.getResponseCode();
			log.info("Codigo de resposta da url: {}", responseCode);
			String contentDisposition = httpCon.getHeaderField("Content-Disposition");

			String nomeArquivoDestino;
			if (!StringUtil.isEmpty(contentDisposition) && contentDisposition.contains("filename=")) {
				// For the header attachment; filename="novo.zip"; size=10, the text after
				// filename= is "novo.zip"; size=10, the part before ';' is "novo.zip", and
				// removing the quotes gives novo.zip. Without the header the fixed name
				// arquivo_temporario is used.
				nomeArquivoDestino = contentDisposition.split("filename=")[1].split(";")[0].replace("\"", "").trim();
			} else {
				nomeArquivoDestino = "arquivo_temporario";
			}

			log.info("Content-Disposition: {}", nomeArquivoDestino);
			log.info("Abrindo inputStream...");
			InputStream in = new BufferedInputStream(httpCon.getInputStream());
			File arquivoDestino = new File(pastaDestino, nomeArquivoDestino);
			// Canonical paths resolve "..", so a name such as ../x that lands outside pastaDestino
			// aborts before any file is created. The stream and connection are closed here because
			// the try-with-resources below has not started yet.
			if (!isDentroDaPasta(pastaDestino, arquivoDestino)) {
				in.close();
				httpCon.disconnect();
				throw new IOException("Nome de arquivo fora da pasta destino: " + nomeArquivoDestino);
			}
			// An existing file with the same name is overwritten.
			OutputStream out = new BufferedOutputStream(new FileOutputStream(arquivoDestino));
			log.info("Lendo dados...");
			int reads = 0;
			byte[] buffer = new byte[4096];
			// Closes both streams even if copying fails; closing out also flushes its buffer to
			// disk.
			try (in; out) {
				while ((reads = in.read(buffer)) != -1) {
					out.write(buffer, 0, reads);
				}
				log.info("Fechando stream...");
			}
			httpCon.disconnect();

			return arquivoDestino;

		} catch (Exception e) {
			final String message = MensagemErroBuilder.get(url).build();
			throw new InfraestruturaException(message, e);
		}
	}

	/**
	 * A null folder means the working directory. A trailing separator is added so that /tmp/dest
	 * does not match /tmp/destino/x, and a file equal to the folder itself fails the check.
	 */
	private static boolean isDentroDaPasta(File pasta, File arquivo) throws IOException {
		String caminhoPasta = (pasta != null ? pasta : new File("")).getCanonicalPath();
		String caminhoArquivo = arquivo.getCanonicalPath();
		String prefixo = caminhoPasta.endsWith(File.separator) ? caminhoPasta : caminhoPasta + File.separator;
		return caminhoArquivo.startsWith(prefixo);
	}

}
