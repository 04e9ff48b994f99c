/*
 * Checks that Tracer logs each call at its own log4j level, sometimes putting the caller's class
 * name before the message, by capturing the logger's output as text.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class TracerTest
{
	/**
	 * Loggers are shared by name, so this appender sees what the Tracer logs under that name;
	 * Level.ALL lets DEBUG through, and each test uses its own name so captures never mix.
	 */
	private StringWriter capture(String sLogger)
	{
		StringWriter w = new StringWriter();
		Logger.getLogger(sLogger).addAppender(new WriterAppender(new PatternLayout("%p %m%n"), w));
		Logger.getLogger(sLogger).setLevel(Level.ALL);
		return w;
	}

	@Test
	void logsAtEachLevel()
	{
		Tracer t = new Tracer("test.levels");
		StringWriter w = capture("test.levels");
		t.traceDebug("d");
		t.traceInfo(this, "i");
		t.traceWarning(null, "w");
		t.traceError("e");
		t.traceException(this, "x", new Exception("boom"));
		String s = w.toString();
		// traceException comes out at FATAL, and a null caller gives the prefix static.
		assertTrue(s.startsWith("DEBUG d\nINFO it.obrelor.util.TracerTest - i\nWARN static - w\nERROR e\nFATAL it.obrelor.util.TracerTest - x\n"), s);
		assertTrue(s.contains("java.lang.Exception: boom"), s);
	}

	@Test
	void addsTheClassNameOnlyOutsideItLoggers()
	{
		Tracer t = new Tracer("it.obrelor.test");
		StringWriter w = capture("it.obrelor.test");
		t.traceInfo(this, "i");
		t.traceWarning(this, null);
		// Under this logger no class name is added, and a null message is replaced by fixed text.
		assertEquals("INFO i\nWARN empty messsage\n", w.toString());
	}
}
