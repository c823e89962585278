/*
 * Holds the currently selected case. Setting a case number derives its folder, its "envio" and
 * "arqtxt" subfolders, the case file and the computer number, and clearing it sets them all to
 * null. Controlador reads getPastaCaso to delete a case, and isCCSCnpj asks Controlador for the
 * computer record to compare its receiver version.
 */
package br.mp.mpf.pgr.client;

import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.util.StringUtil;

import java.io.File;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class Context {

    private String numeroCaso;
    private File pastaCaso;
    private File pastaEnvio;
    private File pastaArqTxt;
    private File arquivoCaso;
    private String numeroComputador;

    @Inject
    private Configurador configurador;
    @Inject
    private Controlador controlador;

    public String getNumeroCaso() {
        return numeroCaso;
    }

    public void setNumeroCaso(String numeroCaso) {
        this.numeroCaso = numeroCaso;
        if (numeroCaso == null) {
            this.pastaCaso = null;
            this.pastaEnvio = null;
            this.pastaArqTxt = null;
            this.arquivoCaso = null;
            this.numeroComputador = null;
        } else {
            // Example: "123-ABC-45" gives pastaCaso dadosValidador/123-ABC-45, arquivoCaso
            // dadosValidador/123-ABC-45/123-ABC-45 and numeroComputador "123-ABC".
            this.pastaCaso = new File(configurador.getPastaCasos(), numeroCaso);
            this.pastaEnvio = new File(this.pastaCaso, "envio");
            this.pastaArqTxt = new File(this.pastaCaso, "arqtxt");
            this.arquivoCaso = new File(this.pastaCaso, numeroCaso);
            // The case number must contain at least one hyphen, or split[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] split = numeroCaso.split("-");
            this.numeroComputador = new StringBuilder(split[0]).append("-").append(split[1]).toString();
        }
    }

    public File getPastaCaso() {
        return pastaCaso;
    }

    public File getArquivoCaso() {
        return arquivoCaso;
    }

    public boolean isEleitoral() {
        return isEleitoral(this.numeroCaso);
    }

    public boolean isEleitoral(String nomeComputador) {
        if (nomeComputador == null) {
            return false;
        }
        // Election cases are recognised only by the prefix of the given string.
        if (!nomeComputador.startsWith("001-MPE") && !nomeComputador.startsWith("038-TSE")) {
            return false;
        }
        return true;
    }

    public boolean isCCSCnpj() {
        if (this.numeroCaso == null) {
            return false;
        }
        // The lookup key is the first two hyphen-separated parts of the case number. Controlador
        // fetches the computer list on first use.
        Computador computador = controlador.getComputador(getNumeroComputador());
        String versaoReceptorComputador = computador.getVersao_receptor();
        // Compares against "2.5.1" using the receiver version reported for this computer.
        return StringUtil.isVersaoMaiorOuIgual("2.5.1", versaoReceptorComputador);
    }

    public String getNumeroComputador() {
        return numeroComputador;
    }

    public File getPastaEnvio() {
        return pastaEnvio;
    }

    public File getPastaArqTxt() {
        return pastaArqTxt;
    }

}
