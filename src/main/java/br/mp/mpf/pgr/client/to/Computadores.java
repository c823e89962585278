package br.mp.mpf.pgr.client.to;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wraps a mutable list of Computador; entries are never checked for duplicate codes or names, and
 * the list keeps insertion order.
 */
public class Computadores {	
	
	/**
	 * ArrayList com os computadores
	 */
	private ArrayList<Computador> computadores;
	
	public Computadores(){
		computadores = new ArrayList<Computador>();
	}
	
	
	/**
	 * Adiciona um novo Computador a partir dos dados informados
	 */
	public void addComputador(int codigo_computador, int codigo_orgao, String labelIdentificador, String nome_computador, String nome_orgao, String sigla_orgao, String url_computador, String telefone_suporte, String email_suporte, String site_orgao, String orgao_independente, String setor_resp, String sigla_setor_resp, String versao_receptor){
		Computador computador = new Computador();
		
		computador.setCodigo_computador(codigo_computador);
		computador.setCodigo_orgao(codigo_orgao);
		computador.setLabelIdentificador(labelIdentificador);
		computador.setNome_computador(nome_computador);
		computador.setNome_orgao(nome_orgao);
		computador.setSigla_orgao(sigla_orgao);
		computador.setUrl_computador(url_computador);
		computador.setTelefone_suporte(telefone_suporte);
		computador.setEmail_suporte(email_suporte);
		computador.setSite_orgao(site_orgao);
		computador.setOrgao_independente(orgao_independente);
		computador.setSetor_resp(setor_resp);
		computador.setSigla_setor_resp(sigla_setor_resp);
		computador.setVersao_receptor(versao_receptor);
		
		// Delegates to the single-object overload so both ways of adding go through
		// getComputadores().
		addComputador(computador);
	}
	
	
	/**
	 * Adiciona um novo Computador a partir de um POJO Computador
	 * @param computador
	 */
	public void addComputador(Computador computador){
		// Goes through the getter, so after setComputadores this adds to whatever list was
		// supplied; a null list there throws NullPointerException.
		this.getComputadores().add(computador);
	}
	
	/**
	 * Retorna o Computador referente ao código passado 
	 * @param codigo_computador - Codigo (ID) do Computador
	 * @return Computador
	 */
	public Computador getComputador(int codigo_computador){
		Computador resposta = null;
		// Scans the whole list without stopping, so when codes repeat the last matching entry
		// wins; returns null if none match.
		Iterator<Computador> i = computadores.iterator();
		while(i.hasNext()){
			Computador comp = i.next();
			if(comp.getCodigo_computador() == codigo_computador)  resposta = comp;
		}
		return resposta;
	}
	
	/**
	 * Unlike the code lookup, this returns the first match, ignoring case; a null nomeComputador
	 * never matches, and an entry with a null name throws NullPointerException.
	 */
	public Computador getComputador(String nomeComputador){
		Iterator<Computador> i = computadores.iterator();
		while(i.hasNext()){
			Computador comp = i.next();
			if(comp.getNome_computador().equalsIgnoreCase(nomeComputador)) return comp;
		}
		return null;
	}
	
	/**
	 * Retorna o Computador referente ao indice passado 
	 * @param indice_computador - indice na lista do Computador
	 * @return Computador
	 */
	public Computador getComputadorPorIndice(int indice_computador){
		// Throws IndexOutOfBoundsException for an index below 0 or at or beyond the size.
		return this.computadores.get(indice_computador);
	}
	
	
	/**
	 * Verifica se existe computador referente ao código passado
	 * @param codigo_computador - codigo do computador (ID) 
	 * @return true se o computador existe na lista
	 */
	public boolean temComputador(int codigo_computador){
		boolean resposta = false;
        Iterator<Computador> i = computadores.iterator();
	    while(i.hasNext()){
	    	Computador comp = i.next();
	    	if(comp.getCodigo_computador() == codigo_computador)  resposta = true;
	    }
	    return resposta;
	}
	
	
	/**
	 * Retorna o numero de computadores do ArrayList computadores
	 * @return int numero de elementos da lista
	 */
	public int getNumeroDeComputadores(){
		return computadores.size();
	}
	
	
	
    /**
     * Método get/set para o Bean
     */

	public ArrayList<Computador> getComputadores() {
		// Returns the internal list itself, so changes made by callers show up here.
		return computadores;
	}

	public void setComputadores(ArrayList<Computador> computadores) {
		this.computadores = computadores;
	}
	
}
