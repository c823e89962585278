package br.mp.mpf.pgr.client.jdbc;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;
import br.mp.mpf.pgr.client.Context;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.inject.Inject;

import org.hsqldb.jdbcDriver;

/**
 * Opens a file-backed HSQLDB database at the case file's path and makes sure its tables exist
 * before handing it out.
 */
public class JdbcConnectionProvider implements ConnectionProvider {
	
	@Inject
	private CriarTabelasCmd criarTabelasCmd;
	
	@Inject
	private Context context;

	@Override
	public Connection get() {
		try {
			String url = new StringBuilder("jdbc:hsqldb:file:").append(context.getArquivoCaso().getCanonicalPath()).toString();

			String user = "sa";
			// Registers the driver again on every call, so DriverManager gets a new driver
			// instance each time.
			DriverManager.registerDriver(new jdbcDriver() );

			Connection con = DriverManager.getConnection(url, user, "");
			// Schema creation runs on every new connection; it returns early when the tables
			// already exist. If it fails, the connection is closed so the database is not left locked.
			try {
				criarTabelasCmd.criar(con);
			} catch (RuntimeException e) {
				con.close();
				throw e;
			}
			return con;
		} catch (SQLException e) {
			throw new InfraestruturaException(e);
		} catch (IOException e) {
			throw new InfraestruturaException(e);
		}
	}

}
