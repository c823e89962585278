/*
 * Abstract base for program settings: subclasses supply the version, program code and name, splash
 * image and a data-folder hook, while this class resolves a folder tree beside the working
 * directory and a key/value configuration file inside it. Each folder getter goes through
 * getPastaDadosValidador, which first ensures dadosValidador/conf exists, and then adds its own
 * subfolder under conf on demand. Configuration reads and writes go through
 * getArquivoConfiguracoes, which creates the file with default log and proxy entries the first
 * time it is asked for. The two environment flags select the service URL and the environment
 * label.
 */
package br.mp.mpf.pgr.client;

import br.mp.mpf.asspa.client.Arquivo;
import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.asspa.client.exception.NegocioException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Configurador {

    private static final Logger log = LoggerFactory.getLogger(Configurador.class);

    /**
     * Test flag; Controlador adds "&T=1" to the organ-list request when it is set, and
     * getTextoAmbiente includes it in the label.
     */
    private boolean ambienteTeste = false;

    /**
     * Development flag; when true, getUrlVamp returns the development service address instead of
     * the production one.
     */
    private boolean ambienteDesenv = false;

    public abstract String getVersao();

    public abstract String getCodigoPrograma();

    public abstract String getNomePrograma();

    public abstract void setPastaDadosValidador(File pasta);

    public abstract String getSplashScreenImagePath();

    public String getSiteVersao() {
        return "https://servidor.example";
    }

    /**
     * Both addresses end with a slash because callers append paths such as "download?codigo=..."
     * or "orgaos?" directly.
     */
    public String getUrlVamp() {
        if (!ambienteDesenv) {
            return "https://servidor.example/servico/";
        } else {
            return "https://servidor-dev.example/servico/";
        }
    }

    /**
     * Cria a pasta "dadosValidador/conf" na pasta mãe da pasta atual, caso ainda não exista.
     */
    public void criarPastaDadosValidadorConf() {
        try {
            File pastaAtual = new File(".");
            // Canonicalising turns "." into a real absolute path; on the raw "." getParentFile
            // would return null. If the working directory is a filesystem root, the parent is
            // still null and the folder becomes the relative path "dadosValidador".
            pastaAtual = pastaAtual.getCanonicalFile();

            File pastaMae = pastaAtual.getParentFile();
            File pastaDadosValidador = new File(pastaMae, "dadosValidador");

            File pastaConfig = new File(pastaDadosValidador, "conf");

            try {
                // mkdirs returns false both on failure and when the folder already exists, so
                // exists() is checked to report only a real failure as NegocioException.
                boolean sucessoCriacaoPastas = pastaConfig.mkdirs();
                if (!sucessoCriacaoPastas && !pastaConfig.exists()) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Erro ao tentar criar arquivos de configuração do programa. ");
                    msg.append("Verifique suas permissões de acesso à pasta do programa.");
                    throw new NegocioException(msg.toString());
                }
            } catch (SecurityException e) {
                StringBuilder msg = new StringBuilder();
                msg.append("Erro ao tentar criar arquivos de configuração do programa. ");
                msg.append("Verifique suas permissões de acesso à pasta do programa.");
                throw new NegocioException(msg.toString(), e);
            }
        } catch (IOException e) {
            // Only getCanonicalFile throws IOException here; it is rethrown as the unchecked
            // InfraestruturaException.
            throw new InfraestruturaException(e);
        }
    }

    public File getPastaDadosValidador() {
        try {
            // Called on every lookup so that conf exists before any folder getter builds on the
            // returned path. Example: with working directory /opt/app/bin the result is
            // /opt/app/dadosValidador.
            criarPastaDadosValidadorConf();
            File pastaAtual = new File(".");
            pastaAtual = pastaAtual.getCanonicalFile();

            File pastaMae = pastaAtual.getParentFile();
            File pastaDadosValidador = new File(pastaMae, "dadosValidador");
            return pastaDadosValidador;
        } catch (IOException e) {
            throw new InfraestruturaException(e);
        }
    }

    public File getPastaCasos() {
        // Case folders live directly under dadosValidador, beside conf.
        return getPastaDadosValidador();
    }

    public File getPastaConf() {
        File pastaDadosValidador = getPastaDadosValidador();
        File pastaConf = new File(pastaDadosValidador, "conf");
        // The mkdirs result is ignored, so the path is returned even when the folder could not be
        // created.
        if (!pastaConf.exists()) {
            pastaConf.mkdirs();
        }
        return pastaConf;
    }

    public File getPastaImagens() {
        File pastaConf = getPastaConf();
        File pastaImagens = new File(pastaConf, "imagens");
        if (!pastaImagens.exists()) {
            pastaImagens.mkdirs();
        }
        return pastaImagens;
    }

    public File getPastaDownloads() {
        File pastaConf = getPastaConf();
        File pastaDownloads = new File(pastaConf, "downloads");
        if (!pastaDownloads.exists()) {
            pastaDownloads.mkdirs();
        }
        return pastaDownloads;
    }

    public File getPastaCerts() {
        File pastaConf = getPastaConf();
        File pastaCerts = new File(pastaConf, "certs");
        if (!pastaCerts.exists()) {
            pastaCerts.mkdirs();
        }
        return pastaCerts;
    }

    public File getArquivoConfiguracoes() {
        File arquivoConfiguracoes = new File(getPastaConf(), "configuracoes");
        // Only a missing file is created and filled with the defaults: logging on, proxy off and
        // all proxy fields empty. An existing file is returned untouched.
        if (!arquivoConfiguracoes.exists()) {
            try {
                arquivoConfiguracoes.createNewFile();
                Arquivo arquivo = new Arquivo(arquivoConfiguracoes);
                arquivo.setConfig("ESCREVELOG", "S");
                arquivo.setConfig("USAPROXY", "N");
                arquivo.setConfig("PROXY", "");
                arquivo.setConfig("PROXYPORT", "");
                arquivo.setConfig("PROXYTYPE", "");
                arquivo.setConfig("PROXYAUTH", "");
                arquivo.setConfig("PROXYUSER", "");
                arquivo.setConfig("PROXYPASS", "");
            } catch (IOException e) {
                throw new InfraestruturaException("Erro ao criar arquivo de configurações.", e);
            }
        }
        return arquivoConfiguracoes;
    }

    /**
     * Resets the network settings to the same defaults written when the file is first created,
     * overwriting any stored proxy values.
     */
    public void apagarConfigRede() {
        Arquivo arquivo = new Arquivo(getArquivoConfiguracoes());
        arquivo.setConfig("ESCREVELOG", "S");
        arquivo.setConfig("USAPROXY", "N");
        arquivo.setConfig("PROXY", "");
        arquivo.setConfig("PROXYPORT", "");
        arquivo.setConfig("PROXYTYPE", "");
        arquivo.setConfig("PROXYAUTH", "");
        arquivo.setConfig("PROXYUSER", "");
        arquivo.setConfig("PROXYPASS", "");
    }

    public void checkEscreveLogSim() {
        String escreveLog = getConfig("ESCREVELOG");
        // Forces logging on whenever the stored value is anything other than "S", including null.
        if (!"S".equals(escreveLog)) {
            setConfig("ESCREVELOG", "S");
        }
    }

    public File getArquivoCertSimba() {
        return new File(getPastaCerts(), "certSimba");
    }

    public String getConfig(String configName) {
        String configData = null;
        File arquivoConfiguracoes = getArquivoConfiguracoes();
        // Reached when the file is still absent after getArquivoConfiguracoes. The file is created
        // and the key is reported as null.
        if (!arquivoConfiguracoes.exists()) {
            try {
                arquivoConfiguracoes.createNewFile();
            } catch (IOException e) {
                log.error("Erro ao criar arquivo de configuração.", e);
            }
        } else {
            configData = new Arquivo(arquivoConfiguracoes).getConfig(configName);
        }
        return configData;
    }

    public boolean setConfig(String configName, String configData) {
        File arquivoConfiguracoes = getArquivoConfiguracoes();
        if (!arquivoConfiguracoes.exists()) {
            try {
                arquivoConfiguracoes.createNewFile();
            } catch (IOException e) {
                log.error("Erro ao criar arquivo de configuração.", e);
            }
        }
        // A failed file creation is only logged, so the write is still attempted and its result
        // from Arquivo.setConfig is returned.
        return new Arquivo(arquivoConfiguracoes).setConfig(configName, configData);
    }

    public List<String> getListaCasos() {
        return Arquivo.listar(getPastaDadosValidador().getAbsolutePath(), true);
    }

    public String getKeyStorePassword() {
        return "KEYSTORE_PASSWORD_PLACEHOLDER";
    }

    public String getVersaoArquivoCertificados() {
        // Controlador.instalarCertificadosOrgaos stores the installed bundle version under
        // CERTVER. An empty value makes atualizarCertificados download the bundle.
        return getConfig("CERTVER");
    }

    public boolean isAmbienteTeste() {
        return ambienteTeste;
    }

    public void setAmbienteTeste(boolean ambienteTeste) {
        this.ambienteTeste = ambienteTeste;
    }

    public boolean isAmbienteDesenv() {
        return ambienteDesenv;
    }

    public void setAmbienteDesenv(boolean ambienteDesenv) {
        this.ambienteDesenv = ambienteDesenv;
    }

    public String getTextoAmbiente() {
        // The two flags combine into one label. Null means neither flag is set and there is no
        // label to show.
        if (isAmbienteDesenv() && isAmbienteTeste()) {
            return "Ambiente: DESENV/TESTE";
        } else if (isAmbienteDesenv()) {
            return "Ambiente: DESENV";
        } else if (isAmbienteTeste()) {
            return "Ambiente: TESTE";
        } else {
            return null;
        }
    }

}
