package br.mp.mpf.pgr.client.to;

import java.util.ArrayList;

/**
 * Holds messages and hands them out newest first; reading a message removes it, so each one is
 * handed out once, and a message added later is the next one read.
 */
public class msgs {

	
	private  boolean possuiMensagens;
	ArrayList<msg> mensagens = new ArrayList<msg>();
	int indice = 0;
	
	
	public void addMsg(msg mensagem){
		possuiMensagens = true;
		mensagens.add(mensagem);
		// indice always equals the number of messages added and not yet read, so the next getMsg
		// returns the latest one.
		indice++;
	}
	
	/**
	 * Retorna a proxima mensagem da lista ou null
	 * @return
	 */
	public msg getMsg(){
		
		// Once indice reaches 0 every later call returns null and clears possuiMensagens, so the
		// messages can be read only once.
		if(mensagens.size() > 0 && indice <= mensagens.size() && indice > 0){
			
			indice--;
			return mensagens.remove(indice);
			
		}else{
			possuiMensagens = false;
			return null;	
		}
	}
	
	/**
	 * Retorna em formato XML para a VS - As mensagens sairão juntas
	 * @return
	 */
	public String getVSXML(){
		// Reads the flag before the loop consumes the messages; calling this a second time gives
		// "<rsp>N</rsp>" because the first call drained them.
		String VSXML = "<rsp>"+(possuiMensagens ? "S" : "N")+"</rsp>";
		if(possuiMensagens){
			msg mensagem = null;
			while((mensagem = getMsg()) != null){
				VSXML += "<mensagem>";
				// Message text is joined in as is, so characters like < or & in it reach the XML
				// unescaped.
				VSXML += "<msg>"+mensagem.getMensagem()+"</msg><msgid>"+mensagem.getIndice()+"</msgid>";
				VSXML += "</mensagem>";
			}
			return VSXML;
		}else{
			return VSXML;
		}	
	}
	
	public boolean possuiMensagens(){
		return possuiMensagens;			
	}
	
	/**
	 * Returns null, not an empty page, when there are no messages; like getVSXML it drains them.
	 */
	public String getAsHTML(){	
		String HTML = null;
		if(possuiMensagens){
				HTML = "<html>";
				msg mensagem = null;
				while((mensagem = getMsg()) != null){
					HTML += mensagem.getMensagem()+"<BR/><BR/>";
				}
				HTML+= "</html>";
				return HTML;
			}else{
				return HTML;
			}		
		}

	/**
	 * @return the possuiMensagens
	 */
	public boolean isPossuiMensagens() {
		return possuiMensagens;
	}

}
