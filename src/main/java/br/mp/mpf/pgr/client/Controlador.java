/*
 * Drives startup tasks against the remote service: showing server messages, keeping the
 * certificate bundle and image pack current, and loading the list of computers. Versions are
 * compared through IsVersaoAtual, and files are fetched with DownloadFile into folders supplied by
 * Configurador. The installed versions are written back to the configuration file under CERTVER
 * and versao_imagens. The computer list is parsed from the service's tagged text and cached in
 * comps, and Context looks computers up through it.
 */
package br.mp.mpf.pgr.client;

import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.pgr.client.http.DownloadFile;
import br.mp.mpf.pgr.client.http.GetMensagem;
import br.mp.mpf.pgr.client.http.GetString;
import br.mp.mpf.pgr.client.http.IsVersaoAtual;
import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.client.to.Computadores;
import br.mp.mpf.pgr.client.to.msgs;
import br.mp.mpf.pgr.util.StringUtil;
import br.mp.mpf.pgr.util.ViewUtil;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Controlador {

    private static final Logger log = LoggerFactory.getLogger(Controlador.class);

    /**
     * Filled by getComputadores. It stays null after a failed load, so the next call retries the
     * request.
     */
    private Computadores comps;

    @Inject
    private Configurador configurador;
    @Inject
    private GetString getString;
    @Inject
    private DownloadFile downloadFile;
    @Inject
    private IsVersaoAtual isVersaoAtual;
    @Inject
    private GetMensagem getMensagem;
    @Inject
    private Context context;

    public void exibeMensagens() {
        msgs m = getMensagem.getMensagens();
        if (m.isPossuiMensagens()) {
            ViewUtil.showInfoDialog(m.getAsHTML());
        }
    }

    public void atualizarCertificados() {
        // Any failure while checking or installing certificates is fatal: it is logged, shown to
        // the user, and the process exits with status -1.
        try {
            String versaoCertificado = configurador.getVersaoArquivoCertificados();
            if (StringUtil.isEmpty(versaoCertificado)) {
                doAtualizarCertificados();
            }
            boolean isCertificadosAtuais = isVersaoAtual.isAtual(versaoCertificado, "CERTIFICADOS", false);
            if (!isCertificadosAtuais) {
                doAtualizarCertificados();
            }
        } catch (Exception e) {
            log.error("Erro ao atualizar certificados.", e);
            ViewUtil.showErrorDialog("Ocorreu um erro ao atualizar os certificados do sistema.");
            System.exit(-1);
        }
    }

    protected void doAtualizarCertificados() {
        // The download comes first because instalarCertificadosOrgaos reads certificados.zip from
        // the downloads folder.
        baixarCertificados();
        instalarCertificadosVamp();
        instalarCertificadosOrgaos();
    }

    protected void baixarCertificados() {
        log.debug("Fazendo download do arquivo de certificados...");
        // The base address already ends with a slash, so the query path is appended directly.
        String url = new StringBuilder(configurador.getUrlVamp()).append("download?codigo=CERTIFICADOS").toString();
        this.downloadFile.download(url, configurador.getPastaDownloads());
    }

    public void instalarCertificadosVamp() {
        log.debug("Instalando certificados Vamp.");
        Arquivo arquivo = new Arquivo(configurador.getPastaDadosValidador());
        arquivo.colocaCertificados(configurador.getPastaCerts(),
                                    configurador.getArquivoCertSimba(),
                                    configurador.getKeyStorePassword());
    }

    protected void instalarCertificadosOrgaos() {
        log.debug("Instalando certificados dos computadores.");
        // Expects the downloaded bundle to be saved as certificados.zip in the downloads folder.
        Arquivo arq = new Arquivo(new File(configurador.getPastaDownloads(), "certificados.zip"));
        String novaVersao = arq.instalarNovosCertificados(configurador.getPastaConf().getAbsolutePath(),
                configurador.getArquivoCertSimba().getAbsolutePath(),
                configurador.getKeyStorePassword());
        arq.fecha();
        // CERTVER changes only when installation reports a version. An empty result leaves the
        // stored value as it was.
        if (!StringUtil.isEmpty(novaVersao)) {
            log.debug("Arquivo de certificados versão {} instalado.", novaVersao);
            configurador.setConfig("CERTVER", novaVersao);
        }
    }

    public boolean isVersaoAtual() {
        return isVersaoAtual.isAtual();
    }

    public void verificaImagens() {
        // Without a stored version, the check runs with "0".
        String versaoImagens = "0";
        String configVersaoImagens = configurador.getConfig("versao_imagens");
        if (!StringUtil.isEmpty(configVersaoImagens)) {
            versaoImagens = configVersaoImagens;
        }
        if (!isVersaoAtual.isAtual(versaoImagens, "IMAGENS", false)) {
            log.info("Arquivo de imagens desatualizado versão: " + versaoImagens);
            File pastaImagens = configurador.getPastaImagens();
            // The outdated folder is removed so that the mkdirs below creates a fresh one. A
            // failed deletion is only logged; mkdirs then returns false because the folder still
            // exists, which leads to the error dialog.
            if (pastaImagens.exists()) {
                log.info("Apagando a pasta atual...");
                try {
                    FileUtils.deleteDirectory(pastaImagens);
                } catch (IOException e) {
                    log.error(new StringBuilder("Erro ao excluir pasta: ").append(pastaImagens.getAbsolutePath()).toString(), e);
                }
            }
            log.info("Criando pasta para salvar arquivos: " + pastaImagens.getAbsolutePath());
            if (pastaImagens.mkdirs()) {
                String url = new StringBuilder(configurador.getUrlVamp()).append("download?codigo=IMAGENS").toString();
                File arquivoBaixado = this.downloadFile.download(url, pastaImagens);
                Arquivo arqZip = new Arquivo(arquivoBaixado);
                arqZip.unZipArquivos(pastaImagens);

                // After unzipping, the new version is read from the "versao" entry of versao.txt
                // inside the pack and stored as versao_imagens for the next check.
                Arquivo arqVersao = new Arquivo(new File(pastaImagens, "versao.txt"));
                versaoImagens = arqVersao.getConfig("versao");
                configurador.setConfig("versao_imagens", versaoImagens);
            } else {
                String msg = new StringBuilder("Erro ao tentar criar pasta para salvar arquivo de imagens. Destino: ").append(pastaImagens.getAbsolutePath()).toString();
                log.error(msg);
                ViewUtil.showErrorDialog(msg);
            }
        } else {
            log.info("Versão atual de imagens OK.");
        }
    }

    public Computadores getComputadores() {
        if (comps == null) {
            comps = doGetComputadores();
        }
        return comps;
    }

    /**
     * Requests "orgaos?codprog=" plus the program code, adding "&T=1" in the test environment. Any
     * exception, including a missing tag or a non-numeric code, is logged and yields null instead
     * of a partial list.
     */
    protected Computadores doGetComputadores() {
        StringBuilder url = new StringBuilder();
        url.append(configurador.getUrlVamp());
        url.append("orgaos?");
        url.append("codprog=").append(configurador.getCodigoPrograma());
        url.append(configurador.isAmbienteTeste() ? "&T=1" : "");
        try {
            String resposta = this.getString.get(url.toString());
            if (StringUtil.isEmpty(resposta)) {
                return null;
            }
            Computadores comps = new Computadores();
            // Element 0 is the text before the first <computador> tag, so the loop starts at 1.
            // Each later element holds one computer's fields.
            String[] computadores = resposta.split("<computador>");

            String codigo_comp, nome_comp, codigo_orgao, nome_orgao, sigla_orgao, aliasIdentificador, urlComputador, telefone_suporte, email_suporte, site_orgao;
            String orgao_independente, setor_resp, sigla_setor_resp, versao_receptor;
            for (int i = 1; i < computadores.length; i++) {
                // Each field is the text between its opening and closing tags. For
                // "<codigo_comp>12</codigo_comp>", splitting on the opening tag and taking [1],
                // then splitting on the closing tag and taking [0], gives "12".
                codigo_comp = computadores[i].split("<codigo_comp>")[1].split("</codigo_comp>")[0];
                nome_comp = computadores[i].split("<nome_comp>")[1].split("</nome_comp>")[0];
                codigo_orgao = computadores[i].split("<codigo_orgao>")[1].split("</codigo_orgao>")[0];
                nome_orgao = computadores[i].split("<nome_orgao>")[1].split("</nome_orgao>")[0];
                sigla_orgao = computadores[i].split("<sigla_orgao>")[1].split("</sigla_orgao>")[0];
                aliasIdentificador = computadores[i].split("<alias>")[1].split("</alias>")[0];
                urlComputador = computadores[i].split("<url>")[1].split("</url>")[0];
                telefone_suporte = computadores[i].split("<telefone_suporte>")[1].split("</telefone_suporte>")[0];
                email_suporte = computadores[i].split("<email_suporte>")[1].split("</email_suporte>")[0];
                site_orgao = computadores[i].split("<site_orgao>")[1].split("</site_orgao>")[0];

                orgao_independente = computadores[i].split("<orgao_independente>")[1].split("</orgao_independente>")[0];
                setor_resp = computadores[i].split("<setor_resp>")[1].split("</setor_resp>")[0];
                sigla_setor_resp = computadores[i].split("<sigla_setor_resp>")[1].split("</sigla_setor_resp>")[0];
                versao_receptor = computadores[i].split("<versao_receptor>")[1].split("</versao_receptor>")[0];

                comps.addComputador(Integer.parseInt(codigo_comp),
                                    Integer.parseInt(codigo_orgao),
                                    aliasIdentificador,
                                    nome_comp,
                                    nome_orgao,
                                    sigla_orgao,
                                    urlComputador,
                                    telefone_suporte,
                                    email_suporte,
                                    site_orgao,
                                    orgao_independente,
                                    setor_resp,
                                    sigla_setor_resp,
                                    versao_receptor);
            }
            // A fixed entry with code 999 and name "999-OUTROS" is appended after every successful
            // parse.
            comps.addComputador(999, 0, "Número do Caso", "999-OUTROS", "Outros", "", "", "", "", "", "", "", "", "");
            return comps;
        } catch (Exception e) {
            log.error("Erro ao recuperar lista de computadores.", e);
            return null;
        }
    }

    public Computador getComputador(int codigoComputador) {
        // Triggers the lazy load. If loading failed, getComputadores returns null and this call
        // throws NullPointerException.
        return getComputadores().getComputador(codigoComputador);
    }

    public Computador getComputador(String nomeComputador) {
        return getComputadores().getComputador(nomeComputador);
    }

    public boolean apagarCaso() {
        log.info("Apagando a pasta {}", this.context.getPastaCaso());
        // Deletes the folder of the case currently set in Context. With no case set, the path
        // passed is null.
        return Arquivo.apaga(context.getPastaCaso());
    }

}
