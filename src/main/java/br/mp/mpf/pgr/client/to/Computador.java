package br.mp.mpf.pgr.client.to;

/**
 * Plain data holder for one computer and the organ it belongs to; no setter validates its input,
 * so every String field can be null and the int codes default to 0 until set.
 */
public class Computador {

	private int codigo_orgao;
	private String nome_orgao;
	private String sigla_orgao;
	private String labelIdentificador;
	
	/**
	 * Computadores.getComputador(int) and temComputador match on this value, so two entries
	 * sharing a code are told apart only by list order.
	 */
	private int codigo_computador;
	/**
	 * Stays null unless set; Computadores.getComputador(String) calls equalsIgnoreCase on it, so a
	 * null name there throws NullPointerException during lookup.
	 */
	private String nome_computador = null;
	private String url_computador;
	private String telefone_suporte;
	private String email_suporte;
	private String site_orgao;
	private String orgao_independente;
	private String setor_resp;
	private String sigla_setor_resp;
	/**
	 * Carried as text, so any comparison between receiver versions is a string comparison, not a
	 * numeric one.
	 */
	private String versao_receptor;
			
	
	
	/**
	 * @return the codigo_orgao
	 */
	public int getCodigo_orgao() {
		return codigo_orgao;
	}
	/**
	 * @param codigo_orgao the codigo_orgao to set
	 */
	public void setCodigo_orgao(int codigo_orgao) {
		this.codigo_orgao = codigo_orgao;
	}
	/**
	 * @return the nome_orgao
	 */
	public String getNome_orgao() {
		return nome_orgao;
	}
	/**
	 * @param nome_orgao the nome_orgao to set
	 */
	public void setNome_orgao(String nome_orgao) {
		this.nome_orgao = nome_orgao;
	}
	/**
	 * @return the sigla_orgao
	 */
	public String getSigla_orgao() {
		return sigla_orgao;
	}
	/**
	 * @param sigla_orgao the sigla_orgao to set
	 */
	public void setSigla_orgao(String sigla_orgao) {
		this.sigla_orgao = sigla_orgao;
	}
	
	/**
	 * @return the nome do identificador
	 */
	public String getLabelIdentificador() {
		return labelIdentificador;
	}
	/**
	 * @param labelIdentificador the labelIdentificador to set
	 */
	public void setLabelIdentificador(String labelIdentificador) {
		this.labelIdentificador = labelIdentificador;
	}
	
	
	/**
	 * @return int - codigo do computador
	 */
	public int getCodigo_computador() {
		return codigo_computador;
	}
	public void setCodigo_computador(int codigo_computador) {
		this.codigo_computador = codigo_computador;
	}
	/**
	 * @return the nome_computador
	 */
	public String getNome_computador() {
		return nome_computador;
	}
	public void setNome_computador(String nome_computador) {
		this.nome_computador = nome_computador;
	}
	/**
	 * @return the url_computador
	 */
	public String getUrl_computador() {
		return url_computador;
	}
	public void setUrl_computador(String url_computador) {
		this.url_computador = url_computador;
	}
	/**
	 * @return the telefone_suporte
	 */
	public String getTelefone_suporte() {
		return telefone_suporte;
	}
	public void setTelefone_suporte(String telefone_suporte) {
		this.telefone_suporte = telefone_suporte;
	}
	/**
	 * @return the email_suporte
	 */
	public String getEmail_suporte() {
		return email_suporte;
	}
	public void setEmail_suporte(String email_suporte) {
		this.email_suporte = email_suporte;
	}
	/**
	 * @return the site_orgao
	 */
	public String getSite_orgao() {
		return site_orgao;
	}
	public void setSite_orgao(String site_orgao) {
		this.site_orgao = site_orgao;
	}
	/**
	 * @return the orgao_independente
	 */
	public String getOrgao_independente() {
		return orgao_independente;
	}
	public void setOrgao_independente(String orgao_independente) {
		this.orgao_independente = orgao_independente;
	}
	/**
	 * @return the setor_resp
	 */
	public String getSetor_resp() {
		return setor_resp;
	}
	public void setSetor_resp(String setor_resp) {
		this.setor_resp = setor_resp;
	}
	
	/**
	 * @return the sigla_setor_resp
	 */
	public String getSigla_setor_resp() {
		return sigla_setor_resp;
	}
	public void setSigla_setor_resp(String sigla_setor_resp) {
		this.sigla_setor_resp = sigla_setor_resp;
	}
	/**
	 * @param versao_receptor the versao_receptor to set
	 */
	public void setVersao_receptor(String versao_receptor) {
		this.versao_receptor = versao_receptor;
	}
	/**
	 * @return the versao_receptor
	 */
	public String getVersao_receptor() {
		return versao_receptor;
	}

}
