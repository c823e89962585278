/*
 * Collects validation errors in a file-backed list, logs each error's pretty message and passes it
 * to an optional consumer as it is reported. Errors are read back through getNext or iterator.
 * close releases the list and sets the field to null, so reset must run before the next report or
 * query.
 */
package br.mp.mpf.pgr.client.error;

import br.mp.mpf.pgr.util.list.FileBackedList;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Mantém os erros.
 *
 */
@Component
public class ErrorReportCmd {
	private static final Logger log = LoggerFactory.getLogger(ErrorReportCmd.class);
	private MessageConsumer messageConsumer;
	private FileBackedList<ErroValidacao> errosValidacao;
	
	public ErrorReportCmd(){
		this.errosValidacao = new FileBackedList<ErroValidacao>();
	}

	/**
	 * The error is stored before its message is logged or forwarded, so a failing consumer does
	 * not lose it from the list.
	 */
	public void report(ErroValidacao erroValidacao) {
		errosValidacao.add(erroValidacao);
		String prettyMessage = erroValidacao.getPrettyMessage();

		log.info(prettyMessage);

		if(messageConsumer != null) {
			messageConsumer.message(prettyMessage);
		}
	}

	/**
	 * True once at least one error has been reported since construction or the last reset.
	 */
	public boolean hasErros() {
		if(errosValidacao.size() > 0) {
			return true;
		}

		return false;
	}
	
	public void close(){
		if(errosValidacao != null){
			errosValidacao.close();
		}
		// Until reset runs, report, hasErros, getNext and iterator all dereference a null list.
		errosValidacao = null;
	}
	
	public void reset(){
		close();
		errosValidacao = new FileBackedList<ErroValidacao>();
	}
	
	public ErroValidacao getNext(){
		return errosValidacao.next();
	}
	
	public Iterator<ErroValidacao> iterator(){
		return errosValidacao.iterator();
	}

	public MessageConsumer getMessageConsumer() {
		return messageConsumer;
	}

	public void setMessageConsumer(MessageConsumer messageConsumer) {
		this.messageConsumer = messageConsumer;
	}

	/**
	 * Receives the pretty message of each reported error; when none is set, messages go only to
	 * the log.
	 */
	public interface MessageConsumer {
		void message(String mensagem);
	}
}
