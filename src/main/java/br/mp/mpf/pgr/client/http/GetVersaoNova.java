/*
 * Warns the user, downloads the newest package from the server's download endpoint into the
 * current directory, unpacks it there if it is a zip, and ends the JVM. The process exits with
 * status 0 after an install attempt and with -3 when the download fails.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.util.FileUtil;
import br.mp.mpf.pgr.util.ViewUtil;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Obter e instalar a versão nova do programa.
 *
 */
@Component
public class GetVersaoNova {
	private static final Logger log = LoggerFactory.getLogger(GetVersaoNova.class);

	@Inject
	private Configurador configurador;

	@Inject
	private DownloadFile downloadFile;

	/**
	 * Baixa a versão nova, descompacta na pasta atual e encerra o programa.
	 */
	public void get() {
		StringBuilder msg = new StringBuilder();
		msg.append("A versão deste ");
		msg.append(configurador.getNomePrograma());
		msg.append(" não é atual. ");
		msg.append("Será instalada uma versão mais nova e o programa fechará em seguida. ");
		msg.append("Após isso, abra o programa novamente e ele funcionará na nova versão. ");
		msg.append("Caso isso não ocorra, verifique se possui permissão na pasta onde ele está instalado.");

		ViewUtil.showWarnDialog(msg.toString());
		// DownloadFile saves the package under the name the server sends in Content-Disposition.
		String url = configurador.getUrlVamp() + "download?codigo=" + configurador.getCodigoPrograma();
		File currentDir = FileUtil.getCurrentDir();

		File arquivo = null;
		try {
			arquivo = downloadFile.download(url, currentDir);
		} catch (InfraestruturaException e) {
			log.error("Erro ao baixar a versão nova.", e);
		}
		if (arquivo == null) {
			msg = new StringBuilder();
			msg.append("Ocorreu um erro ao baixar a versão mais nova deste ");
			msg.append(configurador.getNomePrograma());
			msg.append(". Contate a SPEA/PGR para ajuda. Se necessário, envie o log do sistema.");
			ViewUtil.showWarnDialog(msg.toString());
			// System.exit does not return, so the dereference below runs only when the download
			// produced a file.
			System.exit(-3);
		}
		log.debug("Arquivo instalação: {}", arquivo.getAbsolutePath());
		// Only a file with a zip extension is unpacked and then deleted; any other file stays as
		// downloaded. The process exits with 0 either way, even after a failed unzip, because
		// unzipNovaVersao only logs its errors.
		if (FilenameUtils.isExtension(arquivo.getName(), "zip")) {
			unzipNovaVersao(arquivo);
			arquivo.delete();
		}
		System.exit(0);
	}

	protected void unzipNovaVersao(File novaVersaoZip) {
		try {
			// The extraction target is the process working directory resolved to a canonical path.
			File currentDir = new File(".").getCanonicalFile();

			Arquivo arquivo = new Arquivo(novaVersaoZip);

			// A false result from unZipArquivos is only logged at debug level and is not reported
			// to the caller.
			if (arquivo.unZipArquivos(currentDir))
				log.debug("Versão atualizada com sucesso.");
			else
				log.debug("Erro ao atualizar versão. Verifique log anterior.");
		} catch (IOException e) {
			log.error("Erro ao atualizar versão.", e);
		}
	}

}
