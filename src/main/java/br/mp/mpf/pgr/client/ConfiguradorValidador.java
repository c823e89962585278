package br.mp.mpf.pgr.client;

import java.io.File;

/**
 * Configuração do Validador: versão, código, nome, imagens, pasta de dados e servidor de versões.
 */
public class ConfiguradorValidador extends Configurador {

    private File pastaDadosValidador;

    @Override
    public String getVersao() {
        // Shown in the main window title as "Validador - versão 1.0.0".
        return "1.0.0";
    }

    @Override
    public String getCodigoPrograma() {
        return "VALIDADOR";
    }

    @Override
    public String getNomePrograma() {
        return "Validador";
    }

    @Override
    public String getSplashScreenImagePath() {
        return "/imagens/splash.png";
    }

    @Override
    public void setPastaDadosValidador(File pasta) {
        this.pastaDadosValidador = pasta;
    }

    /**
     * A pasta informada em setPastaDadosValidador, se houver.
     */
    @Override
    public File getPastaDadosValidador() {
        // When nothing was set, or null was set, the superclass's folder is used.
        return pastaDadosValidador != null ? pastaDadosValidador : super.getPastaDadosValidador();
    }

    /**
     * A propriedade de sistema urlVamp aponta o programa para outro servidor de versões.
     */
    @Override
    public String getUrlVamp() {
        // Read on every call, so setting urlVamp at runtime redirects later calls. Without it the
        // superclass URL applies.
        return System.getProperty("urlVamp", super.getUrlVamp());
    }
}
