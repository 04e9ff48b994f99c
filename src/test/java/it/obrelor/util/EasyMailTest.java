/*
 * Sends mail through EasyMail to a GreenMail SMTP server running in the same process, then
 * inspects what arrives. The tests cover plain and HTML bodies, placeholder substitution,
 * authenticated sends, a session found by JNDI name, and sends that must fail without delivering
 * anything. One test counts the process's open sockets to check that authenticated sends release
 * their connection.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * GreenMail stands in for the SMTP server, on 127.0.0.1 port 25 since sendEmail takes a host only.
 */
class EasyMailTest
{
	static GreenMail smtp;

	@BeforeAll
	static void start() throws Exception
	{
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// This user lets the authenticated sends log in, and makes a send with a wrong password
		// fail.
		smtp.setUser("utente@obrelor.it", "utente", "segreta");
		Properties props = new Properties();
		props.put("mail.smtp.host", "127.0.0.1");
		Context ctx = new InitialContext();
		// Each level of java:comp/env is created before mail/Session is bound under it.
		ctx.createSubcontext("java:comp");
		ctx.createSubcontext("java:comp/env").bind("mail/Session", Session.getInstance(props));
	}

	@AfterAll
	static void stop()
	{
		smtp.stop();
	}

	@BeforeEach
	void purge() throws Exception
	{
		// Messages left over from another test would break the exactly-one count that received
		// asserts.
		smtp.purgeEmailFromAllMailboxes();
	}

	MimeMessage received() throws Exception
	{
		assertEquals(1, smtp.getReceivedMessages().length);
		return smtp.getReceivedMessages()[0];
	}

	@Test
	void sendsThroughAnSmtpServer() throws Exception
	{
		Map<String, String> values = new HashMap<>();
		values.put("%NOME%", "Mario");
		// The $ must come out literally, because in a regex replacement it would start a group
		// reference.
		values.put("%TOT%", "10 $");
		String sBody = EasyMail.compileMsg("Caro %NOME%, totale %TOT% (%NOME%)", values);
		assertEquals("Caro Mario, totale 10 $ (Mario)", sBody);

		assertTrue(EasyMail.sendTextEmail("a@obrelor.it", "b@obrelor.it", "Oggetto", sBody, "127.0.0.1", null, null));
		MimeMessage m = received();
		assertEquals("Oggetto", m.getSubject());
		assertEquals("b@obrelor.it", m.getFrom()[0].toString());
		assertEquals("a@obrelor.it", m.getAllRecipients()[0].toString());
		assertTrue(m.isMimeType("text/plain"));
		assertEquals(sBody, ((String)m.getContent()).trim());

		// Called directly to empty the server again, so that received sees only the HTML message.
		purge();
		assertTrue(EasyMail.sendHtmlEmail("a@obrelor.it", "b@obrelor.it", "Html", "<b>ciao</b>", "127.0.0.1", "utente", "segreta"));
		m = received();
		assertTrue(m.isMimeType("text/html"));
		assertEquals("<b>ciao</b>", ((String)m.getContent()).trim());
	}

	/** The sockets this process holds open, on Linux. */
	static long sockets() throws Exception
	{
		// On Linux, each entry in /proc/self/fd is a link, and for a socket its target starts with
		// socket:.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd")))
		{
			return fds.filter(EasyMailTest::isSocket).count();
		}
	}

	static boolean isSocket(Path f)
	{
		try
		{
			return Files.readSymbolicLink(f).toString().startsWith("socket:");
		}
		catch (Exception e)
		{
			// An entry can vanish between listing and reading, and is then not counted as a
			// socket.
			return false;
		}
	}

	@Test
	void closesTheConnectionOfASendWithAUser() throws Exception
	{
		long before = sockets();
		for (int i = 0; i < 3; i++)
			assertTrue(EasyMail.sendTextEmail("a@obrelor.it", "b@obrelor.it", "s", "t", "127.0.0.1", "utente", "segreta"));
		// If each send leaked its connection, three sends would add three sockets, so a smaller
		// increase shows the connections were closed.
		assertTrue(sockets() - before < 3);
	}

	@Test
	void sendsThroughAJndiMailSession() throws Exception
	{
		// The test expects a host starting with JNDI: to find the session bound under
		// java:comp/env, and an unbound name to make the send fail.
		assertTrue(EasyMail.sendEmail("a@obrelor.it", "b@obrelor.it", "Jndi", "testo", "JNDI:mail/Session", "", "", false));
		assertEquals("Jndi", received().getSubject());
		assertFalse(EasyMail.sendEmail("a@obrelor.it", "b@obrelor.it", "Jndi", "testo", "JNDI:mail/Nessuna", "", "", false));
	}

	@Test
	void refusesWhatCannotBeSent() throws Exception
	{
		assertFalse(EasyMail.sendTextEmail("a@obrelor.it", "b@obrelor.it", "s", "t", "", null, null));
		assertFalse(EasyMail.sendTextEmail("a@obrelor.it", "", "s", "t", "127.0.0.1", null, null));
		assertFalse(EasyMail.sendTextEmail("a@obrelor.it", "b@obrelor.it", "s", "t", "127.0.0.1", "utente", "sbagliata"));
		assertFalse(EasyMail.sendTextEmail("a@obrelor.it", "b@obrelor.it", "s", "t", "127.0.0.2", null, null));
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
