/*
 * Checks EasyXML reading, listing and updating the nodes of an XML fragment, with empty results
 * for missing nodes or bad input. Also checks Oxml turning an object's getters into nested XML,
 * using Persona and Indirizzo as fixtures with fixed values.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XmlTest
{
	@Test
	void readsAndChangesAnXmlFragment()
	{
		// The fragment has several top elements, and the output shows them wrapped in a MSG root.
		EasyXML x = new EasyXML("<A><B>x</B></A><B>y</B><C/><L><I><N>1</N></I><I><N>2</N></I></L>");
		assertEquals("x", x.ReadNodeValue("B"));
		// A parent name picks the B under that parent: under MSG it is the second, top-level B,
		// and under A it is the first.
		assertEquals("y", x.ReadNodeValue("B", "MSG"));
		assertEquals("x", x.ReadNodeValue("B", "A"));
		assertEquals("", x.ReadNodeValue("Z"));
		// Node-list reads give an empty string before LoadNodeList runs, past the end of the list,
		// or for a missing child.
		assertEquals("", x.ReadNodeValueFromNodeList(0, "N"));
		assertEquals(2, x.LoadNodeList("I"));
		assertEquals("2", x.ReadNodeValueFromNodeList(1, "N"));
		assertEquals("", x.ReadNodeValueFromNodeList(2, "N"));
		assertEquals("", x.ReadNodeValueFromNodeList(0, "Z"));
		x.UpdateNodeValue("B", "w");
		x.UpdateNodeValue("C", "v");
		assertEquals("w", x.ReadNodeValue("B"));
		assertEquals("v", x.ReadNodeValue("C"));
		assertTrue(x.getXMLString().contains("<MSG><A><B>w</B></A><B>y</B><C>v</C>"), x.getXMLString());

		EasyXML bad = new EasyXML("<A>");
		assertEquals("", bad.ReadNodeValue("A"));
		assertEquals(-1, bad.LoadNodeList("A"));
		assertEquals("", bad.getXMLString());
	}

	@Test
	void writesAnObjectsGettersAsXml()
	{
		Oxml o = new Oxml();
		String s = o.Obj2Xml(new Persona());
		assertTrue(s.contains("<Oggetto><Persona>"), s);
		for (String part : new String[] {"<Nome>Mario</Nome>", "<Eta>40</Eta>", "<Indirizzo><Citta>Roma</Citta></Indirizzo>", "<Telefoni>1</Telefoni><Telefoni>2</Telefoni>"})
			assertTrue(s.contains(part), s);
		// setNome starts with set rather than get, so its value is not written.
		assertFalse(s.contains("no"), s);
		String a = o.Obj2Xml(new Object[] {new Indirizzo(), new Indirizzo()});
		assertTrue(a.contains("<Oggetto><Indirizzo><Citta>Roma</Citta></Indirizzo><Indirizzo><Citta>Roma</Citta></Indirizzo></Oggetto>"), a);
		// An array of primitives is not converted, and an error text comes back instead.
		assertTrue(o.Obj2Xml(new int[] {1}).startsWith("Errore: "));
	}
}

class Persona
{
	public String getNome() { return "Mario"; }
	public int getEta() { return 40; }
	public Indirizzo getIndirizzo() { return new Indirizzo(); }
	public String[] getTelefoni() { return new String[] {"1", "2"}; }
	public String setNome() { return "no"; }
}

class Indirizzo
{
	public String getCitta() { return "Roma"; }
}
