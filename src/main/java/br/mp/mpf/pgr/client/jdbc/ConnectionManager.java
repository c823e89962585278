/*
 * Holds a single JDBC connection that is opened lazily through ConnectionProvider and reused by
 * every get call. desconectar commits, shuts the database down with compaction, and clears the
 * field, so the next get opens a fresh connection.
 */
package br.mp.mpf.pgr.client.jdbc;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ConnectionManager {

	private static final Logger log = LoggerFactory.getLogger(ConnectionManager.class);

	// ---------------------------------------------- Atributos

	private Connection objConexao = null;

	@Inject
	private ConnectionProvider connectionProvider;

	public Connection get() {
		if (objConexao==null)
			conectar();
		return objConexao;
	}

	public boolean isOpened() {
		try {
			if (objConexao==null || objConexao.isClosed())
				return false;
			return true;
		} catch (SQLException e) {
			log.error("Erro ao verificar se conexão está fechada.", e);
			return false;
		}
	}

	public Connection conectar() {
		if (objConexao == null) {
			log.debug("Obtendo conexão do hsqldb...");
			objConexao = connectionProvider.get();
			try {
				// Auto-commit is on, so each statement is committed as it runs, without explicit
				// commits.
				objConexao.setAutoCommit(true);
			} catch (SQLException e) {
				throw new InfraestruturaException(e);
			}
		}
		return objConexao;
	}

	public void desconectar() {
		if (objConexao == null)
			return;

		log.debug("Desconectando do hsqldb...");

		try {
			objConexao.commit();

			// SHUTDOWN COMPACT closes the database itself and compacts its files, not just this
			// session.
			String SQL = "SHUTDOWN COMPACT";
			PreparedStatement stt = objConexao.prepareStatement(SQL);
			stt.executeUpdate();

			objConexao.close();
			log.trace("Banco de Dados desconectado {} sucesso.", objConexao.isClosed()?"com":"sem");
			
			
		} catch (Exception e) {
			log.error("Erro na desconexao do Banco de Dados", e);
		} finally {
			// The field is cleared even when shutdown fails, so the next get or conectar asks the
			// provider for a new connection.
			objConexao = null;
		}
	}
}
