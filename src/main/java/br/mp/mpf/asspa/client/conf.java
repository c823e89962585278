/*
 * Holds keystore settings derived from a base folder: the "certs" subfolder and a "certSimba" file
 * inside it, plus a default keystore password and certificate version "1.0". The constructor fixes
 * both paths from the base, and the setters later change each value independently, so changing the
 * base does not recompute the paths.
 */
package br.mp.mpf.asspa.client;

import java.io.File;

public class conf {

	private String keystorePath    = null;
	private String keystorePasta   = null;
	private String keyStorePass    = "asspapgr";
	private String pathBaseConf    = null;
	private String versaoCertificados = "1.0";
	
	public conf(String pathBaseConf){
		this.pathBaseConf = pathBaseConf;
		this.keystorePath = this.pathBaseConf+File.separator+"certs"+File.separator+"certSimba";
		this.keystorePasta = this.pathBaseConf+File.separator+"certs";
	}
	
	
	
	public String getKeystorePath() {
		return keystorePath;
	}
	public void setKeystorePath(String keystorePath) {
		this.keystorePath = keystorePath;
	}
	public String getKeystorePasta() {
		return keystorePasta;
	}
	public void setKeystorePasta(String keystorePasta) {
		this.keystorePasta = keystorePasta;
	}
	public String getKeyStorePass() {
		return keyStorePass;
	}
	public void setKeyStorePass(String keyStorePass) {
		this.keyStorePass = keyStorePass;
	}
	public String getPathBaseConf() {
		return pathBaseConf;
	}
	public void setPathBaseConf(String pathBaseConf) {
		this.pathBaseConf = pathBaseConf;
	}
	public String getVersaoCertificados() {
		return versaoCertificados;
	}
	public void setVersaoCertificados(String versaoCertificados) {
		this.versaoCertificados = versaoCertificados;
	}
}
