/*
 * Wraps an XML fragment in a fixed root element, parses it into a DOM document, and offers lookups
 * and text updates by tag name, plus serialization back to a string. The parsed document is the
 * shared state. When parsing fails it stays null, and every method then returns an empty string or
 * -1, or does nothing, instead of throwing. LoadNodeList must run before
 * ReadNodeValueFromNodeList, which reads one field from one of the elements it loaded, chosen by
 * index.
 */
package it.obrelor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EasyXML implements Serializable {

	private Document mXmlDocument;
	private Tracer mTracer = new Tracer(getClass().getName());
	/**
	 * Set only by LoadNodeList; until then ReadNodeValueFromNodeList returns an empty string.
	 */
	private NodeList mNodeList = null;

	public EasyXML() {
	}

	public EasyXML(String strXml) {
		String sXmlMsg = "";
		try {
			// The MSG wrapper gives the input a single root, so a fragment with several top-level
			// elements such as <A>1</A><B>2</B> still parses.
			sXmlMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<MSG>" + strXml + "</MSG>";
			
			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/validation", false);
			parser.parse(new InputSource(new StringReader(sXmlMsg)));
			mXmlDocument = parser.getDocument();
		} catch (SAXException exc) { /* NOT well formed */
			mTracer.traceException(this, "EasyXML: SAXException - input string[" + strXml + "], Xml string[" + sXmlMsg
							+ "]", exc);
			mXmlDocument = null;

		} catch (IOException exc) {
			mTracer.traceException(this, "EasyXML: IOException - input string[" + strXml + "], Xml string[" + sXmlMsg
							+ "]", exc);
			mXmlDocument = null;
		}
	}

	public void UpdateNodeValue(String tagXml, String newValue) {

		if (null != mXmlDocument) {
			try {
				NodeList nodeList = mXmlDocument.getElementsByTagName(tagXml);

				if (nodeList.getLength() > 0) {
					// Only the first element with this tag in document order is changed; an empty
					// element gets a new text node, otherwise its first child's value is
					// overwritten.
					if (null == nodeList.item(0).getFirstChild()) {
						nodeList.item(0).appendChild(mXmlDocument.createTextNode(newValue));
					} else {
						nodeList.item(0).getFirstChild().setNodeValue(newValue);
					}
				}
			} catch (Exception exc) {
				mTracer.traceException(this, "UpdateNodeValue(): Generic Exception - input tag[" + tagXml
								+ "], new value[" + newValue + "]", exc);
			}
		} else {
			mTracer.traceError(this, "UpdateNodeValue(): XmlDocument NULL!");
		}
	}

	public String ReadNodeValue(String tagXml) {
		String sValue = "";
		if (null != mXmlDocument) {
			try {

				NodeList nodeList = mXmlDocument.getElementsByTagName(tagXml);

				if (nodeList.getLength() > 0) {
					// For <T>abc</T> the first child is the text node holding abc; an element with
					// no content leaves the result empty.
					Node oNode = nodeList.item(0).getFirstChild();
					if (null != oNode) {
						sValue = oNode.getNodeValue();
					}
				}

			} catch (java.lang.NullPointerException exc) {
				mTracer.traceDebug(this, "ReadNodeValue: NullPointerException - input tag[" + tagXml + "]");
			}

			catch (Exception exc) {
				mTracer.traceException(this, "ReadNodeValue: Generic Exception - input tag[" + tagXml + "]", exc);
			}

		}

		return sValue;
	}

	public String ReadNodeValue(String tagXml, String parentTagXml) {
		String sValue = "";
		if (null != mXmlDocument) {
			try {

				NodeList nodeList = mXmlDocument.getElementsByTagName(tagXml);

				// The loop never stops early, so the last match wins: with
				// <A><X>1</X></A><A><X>3</X></A> and parent A the result is 3.
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node oNode = nodeList.item(i).getFirstChild();
					if (null != oNode) {
						// The first child's grandparent is the parent of the matched element.
						if (oNode.getParentNode().getParentNode().getNodeName().equals(parentTagXml)) {
							sValue = oNode.getNodeValue();
						}
					}
				}

			} catch (java.lang.NullPointerException exc) {
				mTracer.traceDebug(this, "ReadNodeValue: NullPointerException - input tag[" + tagXml + "]");
			}

			catch (Exception exc) {
				mTracer.traceException(this, "ReadNodeValue: Generic Exception - input tag[" + tagXml + "]", exc);
			}

		}

		return sValue;
	}

	public String ReadNodeValueFromNodeList(int iNumEl, String tagXml) {

		String sValue = "";

		// The index must lie from 0 to length-1 of the list stored by LoadNodeList.
		if (null != mNodeList && (iNumEl < mNodeList.getLength()) && (iNumEl >= 0)) {
			try {
				Element oElement = (Element) mNodeList.item(iNumEl);

				NodeList oNodeList = oElement.getElementsByTagName(tagXml);
				if (null != oNodeList) {
					// When the chosen element has no descendant with this tag, item(0) is null;
					// the resulting NullPointerException is traced only at debug level and the
					// result stays empty.
					Node oNode = oNodeList.item(0).getFirstChild();
					if (null != oNode) {
						sValue = oNode.getNodeValue();
					}
				}
			} catch (java.lang.NullPointerException exc) {
				mTracer.traceDebug(this, "ReadNodeValue: NullPointerException - input tag[" + tagXml + "]");
			}

			catch (Exception exc) {
				mTracer.traceException(this, "ReadNodeValue: Generic Exception - input tag[" + tagXml + "]", exc);
			}
		}
		return sValue;

	}

	public int LoadNodeList(String tagXml) {
		int iValue = -1;
		if (null != mXmlDocument) {
			try {
				// The DOM list is live and is kept for later reads by index; the return value is
				// the match count, or -1 when there is no document.
				mNodeList = mXmlDocument.getElementsByTagName(tagXml);
				iValue = mNodeList.getLength();
			} catch (java.lang.NullPointerException exc) {
				mTracer.traceDebug(this, "LoadNodeList: NullPointerException - input tag[" + tagXml + "]");
			}

			catch (Exception exc) {
				mTracer.traceException(this, "LoadNodeList: Generic Exception - input tag[" + tagXml + "]", exc);
			}

		}
		return iValue;
	}

	public String getXMLString() {
		String sXMLString = "";
		if (null != mXmlDocument) {
			OutputFormat outForm = new OutputFormat(mXmlDocument);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			XMLSerializer XMLSer = new XMLSerializer(outForm);
			XMLSer.setOutputByteStream(outStream);
			try {
				XMLSer.serialize(mXmlDocument);
				// The whole document is written, including the MSG wrapper and an XML declaration,
				// and the bytes are decoded with the platform default charset.
				sXMLString = outStream.toString();
			} catch (Exception exc) {
				mTracer.traceException(this, "getXMLString(): Generic Exception - serializing error: ", exc);
			}
		} else {
			mTracer.traceError(this, "getXMLString(): XmlDocument is NULL");
		}

		return sXMLString;
	}
};
