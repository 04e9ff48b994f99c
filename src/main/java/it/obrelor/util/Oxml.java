/*
 * Turns an object, or each element of an object array, into XML by reflection and returns it as a
 * string under a root element named Oggetto. GetMetodi builds one element per object, named by its
 * class name without the package, and calls the public methods declared in that class whose names
 * begin with get in any case. String, Boolean and direct Number subclass results become text child
 * elements; other results are converted by the same method recursively. Any exception that escapes
 * the conversion becomes a string starting with Errore: instead of being thrown.
 */
package it.obrelor.util;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Oxml {

	public String Obj2Xml(Object obj) {

		try {
			Object[] lstObjects = null;

			Document oDoc = new DocumentImpl();
			Element oRoot = oDoc.createElement("Oggetto");

			Class oClasse = obj.getClass();
			if (oClasse.isArray()) {
				// An array of primitives fails this cast, and the call returns the Errore: text.
				lstObjects = (Object[]) obj;

				for (int i = 0; i < lstObjects.length; i++) {
					oRoot.appendChild(GetMetodi(lstObjects[i], oDoc));
				}
			} else {
				oRoot.appendChild(GetMetodi(obj, oDoc));
			}

			oDoc.appendChild(oRoot);

			OutputFormat format = new OutputFormat(oDoc);
			StringWriter stringOut = new StringWriter();
			XMLSerializer serial = new XMLSerializer(stringOut, format);

			serial.asDOMSerializer();
			serial.serialize(oDoc.getDocumentElement());
			return stringOut.toString();
		}

		catch (Exception ex) {
			return "Errore: " + ex.getMessage();
		}

	}

	private Element GetMetodi(Object oObj, Document oDoc) {

		Class oClass = oObj.getClass();
		String MethodName;
		int MethodModifier;
		Object[] oObjPar = null; // No parameters
		// This is the element returned when creating the element named after the class throws.
		Element oItem = oDoc.createElement("Error");

		// Only methods declared by this class are seen, not inherited ones, and reflection fixes
		// no order for them, so child order is not fixed either.
		Method[] lstMethods = oClass.getDeclaredMethods();

		try {
			String ClassName = NomeCorto(oClass.getName());
			oItem = oDoc.createElement(ClassName);

			for (int i = 0; i < lstMethods.length; i++) {
				MethodName = lstMethods[i].getName();
				MethodModifier = lstMethods[i].getModifiers();

				// The child element takes the rest of the name, so getName gives <Name>.
				if (MethodName.length() >= 3 && MethodName.substring(0, 3).compareToIgnoreCase("get") == 0) {
					if (Modifier.isPublic(MethodModifier)) {
						// Called with no arguments; a getter that needs parameters throws
						// IllegalArgumentException, which ends the loop and returns the children
						// built so far.
						Object oObjRet = lstMethods[i].invoke(oObj, oObjPar);
						if (oObjRet != null) {
							oClass = oObjRet.getClass();
							if (oClass.isArray()) {
								// an array of primitives is read element by element too; null elements add nothing
								int iLen = Array.getLength(oObjRet);
								for (int y = 0; y < iLen; y++) {
									Object oElem = Array.get(oObjRet, y);
									if (oElem == null)
										continue;
									if (IsASimpleObject(oElem)) {
										String MethodValue = oElem.toString();

										Element oItemMethod = oDoc.createElement(MethodName.substring(3));
										oItemMethod.appendChild(oDoc.createTextNode(MethodValue));
										oItem.appendChild(oItemMethod);
									} else {
										oItem.appendChild(GetMetodi(oElem, oDoc));
									}
								}
							} else {
								if (IsASimpleObject(oObjRet)) {
									String MethodValue = oObjRet.toString();

									Element oItemMethod = oDoc.createElement(MethodName.substring(3));
									oItemMethod.appendChild(oDoc.createTextNode(MethodValue));
									oItem.appendChild(oItemMethod);
								}

								else {
									oItem.appendChild(GetMetodi(oObjRet, oDoc));
								}
							}
						}
					}
				}

			}

		}

		catch (IllegalArgumentException ex) {
			System.out.println("IllegalArgumentException");
		}

		catch (IllegalAccessException ex) {
			System.out.println("IllegalAccessException");
		}

		catch (InvocationTargetException ex) {
			System.out.println("InvocationTargetException");
		}

		catch (Exception ex) {
			System.out.println("Exception");
		}

		return (oItem);

	}

	private String NomeCorto(String sNomeLungo) {
		String sNomeCorto;
		int iPos = sNomeLungo.lastIndexOf(".");

		// For java.lang.String the result is String; a name with no dot is returned unchanged.
		if (iPos > 0) {
			sNomeCorto = sNomeLungo.substring(iPos + 1);
		} else {
			sNomeCorto = sNomeLungo;
		}
		return sNomeCorto;
	}

	private boolean IsASimpleObject(Object oObj) {
		boolean bFlag = false;
		String sNomeCorto;
		Class oClass = oObj.getClass();

		sNomeCorto = NomeCorto(oClass.getName());
		// Only the short class name is compared, so any class named String or Boolean counts as
		// simple.
		bFlag = (sNomeCorto.compareTo("String") == 0);
		bFlag = bFlag || (sNomeCorto.compareTo("Boolean") == 0);

		// Only the direct superclass is tested: Integer and Double extend Number and count as
		// simple, but a class extending a Number subclass does not.
		sNomeCorto = NomeCorto(oClass.getSuperclass().getName());
		bFlag = bFlag || (sNomeCorto.compareTo("Number") == 0);

		return bFlag;

	}

};
