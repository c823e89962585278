/*
 * Builds the message shown when a connection to a server fails, and wraps it in a logged
 * exception. A static get factory sets either a Computador or a URL, and the chained setters can
 * fill or replace the other one. build names the computer when a Computador is set and the URL
 * otherwise, then adds HTML lines with the requesting organ's support data, but only when a
 * computer is known. negocioException and infraestruturaException each build the text, log it at
 * error level and return the exception for the caller to throw.
 */
package br.mp.mpf.pgr.client.http;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.to.Computador;
import br.mp.mpf.pgr.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MensagemErroBuilder {

	private static final Logger log = LoggerFactory.getLogger(MensagemErroBuilder.class);
	
	// ------------------- Atributos

	private Computador computador;
	private String url;
	
	// ------------------- Construtor
	
	private MensagemErroBuilder() {
		super();
	}
	
	public static MensagemErroBuilder get(Computador computador) {
		MensagemErroBuilder builder = new MensagemErroBuilder();
		builder.computador = computador;
		return builder;
	}
	
	public static MensagemErroBuilder get(String url) {
		MensagemErroBuilder builder = new MensagemErroBuilder();
		builder.url = url;
		return builder;
	}
	
	public MensagemErroBuilder url(String url) {
		this.url = url;
		return this;
	}
	
	public MensagemErroBuilder computador(Computador computador) {
		this.computador = computador;
		return this;
	}
	
	// ------------------- Metodos
	
	public String build() {
		StringBuilder msg = new StringBuilder();
		
		msg.append("Erro ao tentar conectar com servidor ");
		// With no Computador the raw url is appended, so a builder that has neither field set
		// shows the text "null" here.
		if (computador==null)
			msg.append(url);
		else
			msg.append(computador.getNome_computador());
		msg.append(". Verifique sua conexão com a rede, conexão com a internet ou configuração de proxy. ");
		msg.append("Caso o problema persista, consulte o suporte de informática do seu setor e, por fim, o suporte ");
		msg.append("do órgão requisitante do afastamento.");

		// The support block reads several fields of the Computador, so it is only added when one
		// is present.
		if (computador!=null) 
			addDadosOrgaoRequisitante(msg);
		
		return msg.toString();
	}

	public NegocioException negocioException() {
		String mensagem = build();
		log.error(mensagem);
		return new NegocioException(mensagem);
	}

	public InfraestruturaException infraestruturaException(Throwable cause) {
		String mensagem = build();
		log.error(mensagem);
		return new InfraestruturaException(mensagem, cause);
	}

	public void addDadosOrgaoRequisitante(StringBuilder msg) {
		addDadosOrgaoRequisitante(msg, computador);
	}

	/**
	 * This is static so code holding a Computador but no builder can reuse it; computador must not
	 * be null, and any of its fields that are null print as "null".
	 */
	public static void addDadosOrgaoRequisitante(StringBuilder msg, Computador computador) {
		// This break and each line's own leading break leave an empty line between the sentence
		// and the data block.
		msg.append("<br/>");
		msg.append(new StringBuilder("<br/><b>Nome do computador: </b>").append(computador.getNome_computador()).append(".").toString());
		msg.append(new StringBuilder("<br/><b>Órgão requisitante: </b>").append(computador.getSigla_orgao()).append("-").append(computador.getNome_orgao()).append(".").toString());
		msg.append(new StringBuilder("<br/><b>Setor responsável: </b>").append(computador.getSigla_setor_resp()).append("-").append(computador.getSetor_resp()).append(".").toString());
		// The phone line is left out when the value is empty or is the literal text "null"; the
		// e-mail line below has no such check.
		if (StringUtil.isNotEmpty(computador.getTelefone_suporte()) && !"null".equals(computador.getTelefone_suporte()))
			msg.append(new StringBuilder("<br/><b>Telefone de suporte: </b>").append(computador.getTelefone_suporte()).append(".").toString());
		msg.append(new StringBuilder("<br/><b>E-mail de suporte: </b>").append(computador.getEmail_suporte()).append(".").toString());
	}
}
