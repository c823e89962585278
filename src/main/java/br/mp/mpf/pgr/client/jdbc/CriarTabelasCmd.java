/*
 * Prepares a database schema on a connection, unless it is already there. Subclasses override
 * executeStatements to create tables, calling execute, which runs SQL on the Statement that criar
 * or existeTabelas last created.
 */
package br.mp.mpf.pgr.client.jdbc;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.Configurador;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CriarTabelasCmd {

	private static final Logger log = LoggerFactory.getLogger(CriarTabelasCmd.class);
	
	// ---------------------------------------------- Atributos

	private Statement st;
	
	@Inject
	protected Configurador configurador;
	
	
	// ---------------------------------------------- Ponto de entrada
	
	public void criar(Connection cn) {
		try {
			st = cn.createStatement();
			
			// existeTabelas replaces st with a new statement on the same connection, and later
			// execute calls use that one.
			if (existeTabelas(cn)) return;

			executeStatements();
		} catch (SQLException e) {
			throw new InfraestruturaException(e);
		}
	}
	
	// ---------------------------------------------- Metodos
	
	// Ponto de extensão: subclasses executam aqui os comandos de criação das tabelas
	protected void executeStatements() throws SQLException {
	}
	
	public boolean existeTabelas(Connection cn) throws SQLException {
		st = cn.createStatement();

		try {
			// Any SQLException is treated as the table being absent, not only a missing table.
			st.executeQuery(new StringBuilder("SELECT * FROM ").append(getTabelaAtendimento()).toString());
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	// ---------------------------------------------- Nomes de tabelas
	
	public String getTabelaAtendimento() {
		return "ATENDIMENTO";
	}
	
	// ---------------------------------------------- Utils

	protected void execute(String sql) throws SQLException {
		log.trace("Sql: {}", sql);
		// criar or existeTabelas must have run first, because st is null until then.
		st.execute(sql);
	}
}
