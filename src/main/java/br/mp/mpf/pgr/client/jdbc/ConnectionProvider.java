package br.mp.mpf.pgr.client.jdbc;

import java.sql.Connection;

/**
 * Fornece uma nova conexão com o banco de dados do caso.
 */
public interface ConnectionProvider {

	Connection get();
}
