/*
 * Runs one call into each of several utility classes and prints what comes back. The calls are a
 * codice fiscale check with the gender, birth date and birth town it extracts, a generated
 * password and identifier, an MD5 hex digest, and two node values read from an XML string.
 */
import it.obrelor.util.EasyXML;
import it.obrelor.util.StringGenerator;
import it.obrelor.util.codiceFiscale;
import it.obrelor.util.md5;

/**
 * Calls it.obrelor.util as a caller would and prints the results (see README.md).
 */
public class Example
{
	public static void main(String[] args)
	{
		codiceFiscale cf = new codiceFiscale();
		// check returns a status code. The getters return fields taken from the last checked code,
		// so they are read after this call.
		int iResult = cf.check("RSSMRA80A01H501U", "Rossi", "Mario");
		System.out.println("codice fiscale RSSMRA80A01H501U: " + (iResult == codiceFiscale.CE_OK ? "valid" : "error " + iResult)
				+ ", gender " + cf.getGender() + ", born " + cf.getBirthDateXXC() + ", birth town '" + cf.getBirthTown() + "'");

		StringGenerator oGen = new StringGenerator();
		System.out.println("password: " + oGen.Stringa());
		System.out.println("identifier: " + StringGenerator.Identificativo());

		System.out.println("MD5 of 'abc': " + md5.buildDigest16("abc"));

		EasyXML oXml = new EasyXML("<ordine><cliente>Rossi</cliente><totale>12,50</totale></ordine>");
		System.out.println("XML cliente: " + oXml.ReadNodeValue("cliente") + ", totale: " + oXml.ReadNodeValue("totale", "ordine"));
	}
}
