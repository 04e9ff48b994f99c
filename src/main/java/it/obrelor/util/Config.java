package it.obrelor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Legge un file di properties: quello indicato, oppure config.properties dal class path.
 */
public class Config
{
	private static final String DEFAULT_FILE_NAME = "config.properties";

	private Properties m_oProps = new Properties();

	public Config()
	{
		this(null);
	}

	/**
	 * Il nome e' un percorso di file o, se non esiste un tale file, una risorsa del class path;
	 * null indica il file di default.
	 */
	public Config(String sFileName)
	{
		if (sFileName == null)
			sFileName = DEFAULT_FILE_NAME;
		try (InputStream oIn = new File(sFileName).isFile() ? new FileInputStream(sFileName)
				: getClass().getClassLoader().getResourceAsStream(sFileName))
		{
			if (oIn != null)
				m_oProps.load(oIn);
			else
				new Tracer(getClass().getName()).traceError(this, "Config(): file not found - " + sFileName);
		}
		catch (Exception e)
		{
			new Tracer(getClass().getName()).traceException(this, "Config(): error reading " + sFileName, e);
		}
	}

	/**
	 * null per una chiave assente o un file non letto.
	 */
	public String getData(String sKey)
	{
		return m_oProps.getProperty(sKey);
	}
}
