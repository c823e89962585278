/*
 * Tests that ErrorReportCmd and FileBackedList give validation errors back first in, first out,
 * including after the stored errors pass the in-memory limit. ErrorReportCmd must also refuse a
 * report once its errors have been read.
 */
package br.mp.mpf.pgr.client.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.util.list.FileBackedList;

import java.util.Iterator;

import org.junit.Test;

public class ErrorReportCmdTest {

	@Test
	public void devolveOsErrosNaOrdemERecusaNovosDepoisDaLeitura() {
		// A new report has no errors until report is called.
		ErrorReportCmd errorReportCmd = new ErrorReportCmd();
		assertFalse(errorReportCmd.hasErros());
		// 20 erros passam de 1 KiB ainda na memória
		for (int i = 0; i < 20; i++) {
			errorReportCmd.report(new ErroValidacao("linha " + i + ": CPF inválido"));
		}
		assertTrue(errorReportCmd.hasErros());

		// After the iterator has taken all 20 errors, getNext also returns null.
		Iterator<ErroValidacao> erros = errorReportCmd.iterator();
		for (int i = 0; i < 20; i++) {
			assertEquals("linha " + i + ": CPF inválido", erros.next().getPrettyMessage());
		}
		assertFalse(erros.hasNext());
		assertNull(errorReportCmd.getNext());
		// A report made after reading must throw InfraestruturaException.
		try {
			errorReportCmd.report(new ErroValidacao("linha 20"));
			fail("erro aceito depois da leitura");
		} catch (InfraestruturaException e) {
			errorReportCmd.close();
		}
	}

	@Test
	public void listaPassaDoLimiteDaMemoriaParaArquivo() {
		// 256 is the limit given to the constructor, and 200 messages exceed it. Each next must
		// still return the oldest item not yet returned.
		FileBackedList<ErroValidacao> lista = new FileBackedList<ErroValidacao>(256);
		for (int i = 0; i < 200; i++) {
			lista.add(new ErroValidacao("erro " + i));
		}
		for (int i = 0; i < 200; i++) {
			assertEquals("erro " + i, lista.next().getPrettyMessage());
		}
		lista.close();
	}
}
