package it.obrelor.util;

/**
 * Costanti per la composizione del testo SQL, per il database della configurazione di default
 * (MariaDB/MySQL).
 */
public class CostantiJDBC
{
	// formato SimpleDateFormat di una data in SQL: '2006-12-23 16:05:22', come in RglsDateTime per MySQL
	public static final String FORMATODATA = "''yyyy-MM-dd HH:mm:ss''";

	public static final boolean ISORACLE = false;

	// prefisso del proprietario delle tabelle ("" per nessuno)
	public static final String DBOWNER = "";
}
