/*
 * Sends one email to a single recipient, either as HTML or as plain text, and fills message
 * templates by plain text substitution. The two send wrappers only set the format flag and pass
 * everything to sendEmail. sendEmail first gets a mail Session, either looked up in JNDI or built
 * from an SMTP host name, then builds the MimeMessage and sends it. Every failure is traced and
 * returned as false, and nothing is thrown to the caller.
 */
package it.obrelor.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

public class EasyMail {

	/**
	 * Replaces every literal occurrence of each key with its value, one key at a time in the map's
	 * iteration order, so a value that contains another key may itself be replaced later. Keys and
	 * values must be Strings; a null value makes String.replace throw NullPointerException.
	 */
	public static String compileMsg(String sMessage, Map oParameters)
	{
		String sRetVal = sMessage;
		Set oKeys = oParameters.keySet();
		Iterator oIterator = oKeys.iterator();
		while(oIterator.hasNext())
		{
			String sKey = (String)oIterator.next();
			String sValue = (String)oParameters.get(sKey);
			sRetVal = sRetVal.replace(sKey,sValue);
		}
		return sRetVal;
	}
	
	public static boolean sendHtmlEmail(String sToEmail,
																			String sFrom,
																			String sSubject,
																			String sBody,
																			String sSMTPServ,
																			String sUser,
																			String sPassword)
  {
    return sendEmail(sToEmail,sFrom,sSubject,sBody,sSMTPServ,sUser,sPassword,true);
  }
	
	public static boolean sendTextEmail(String sToEmail,
																			String sFrom,
																			String sSubject,
																			String sBody,
																			String sSMTPServ,
																			String sUser,
																			String sPassword)
	{
		return sendEmail(sToEmail,sFrom,sSubject,sBody,sSMTPServ,sUser,sPassword,false);
	}

	public static boolean sendEmail(String sToEmail,
																			String sFrom,
																			String sSubject,
																			String sBody,
																			String sSMTPServ,
																			String sUser,
																			String sPassword,
																			boolean fHtml) 
	{

		Session oSession = null;
		Tracer oTracer = new Tracer("it.obrelor.util.EsayMail");

		// Null credentials become empty strings so the length checks below can decide whether to
		// authenticate without testing for null.
		if (sUser == null)
		  sUser = "";
		if (sPassword == null)
		  sPassword = "";
		
		if (BaseUtilities.isValidString(sSMTPServ) == false)
		{
			oTracer.traceWarning(null,"SendEmail(), wrong SMTPServer");
			return false;
		}
		
		// "JNDI:<nome>" means the mail session is looked up in the container
		if ((sSMTPServ.length() > 5) && (sSMTPServ.substring(0, 5).compareToIgnoreCase("JNDI:") == 0))
		{
			String sJndi = sSMTPServ.substring(5);
			oTracer.traceInfo(null,"SendEmail(), Jndi = " + sJndi);

			try
			{
				// For "JNDI:mail/Session" the name "mail/Session" is resolved under java:comp/env;
				// this path skips the sender check that a plain host gets.
				Context initCtx = new InitialContext();
				Context envCtx = (Context)initCtx.lookup("java:comp/env");
				oSession = (Session)envCtx.lookup(sJndi);
			}
			catch (Exception ex)
			{
				oTracer.traceException(null,"Exit SendEmail() (1)",ex);
			  return false;
			}
			oTracer.traceInfo(null,"SendEmail(), To = " + sToEmail  + " From = " + sFrom);
		}
		else
		{
			if ((sFrom == null) || (sFrom.length() == 0))
			{
				oTracer.traceError(null,"Exit SendEmail() (2)");
			  return false;			  
			}
			
			oTracer.traceInfo(null,"SendEmail(), To = " + sToEmail  + " From = " + sFrom + " Server = " + sSMTPServ + " User = " + sUser + " Password = " + (sPassword.length() != 0 ? "****" : ""));
			
			try
			{
				Properties oProps = new Properties();
	
				oProps.put("mail.smtp.host", sSMTPServ);
				// Authentication is requested only when a user name is given, matching the
				// explicit connect further down.
				if (sUser.length() != 0)
					oProps.put("mail.smtp.auth", "true");		
				oSession = Session.getInstance(oProps, null);
			}
			catch(Exception ex)
			{
				oTracer.traceException(null,"Exit SendEmail() (3)",ex);
				return false;
			}			
		}

		try
		{
			MimeMessage oMessage = new MimeMessage(oSession);
			if (fHtml)
				oMessage.setContent(sBody, "text/HTML");
			else
			  oMessage.setText(sBody);
			oMessage.setFrom(new InternetAddress(sFrom));
			oMessage.addRecipient(Message.RecipientType.TO,
															 new InternetAddress(sToEmail));
			oMessage.setSubject(sSubject);
			oMessage.saveChanges();
			// With a user, the transport is opened with the credentials and closed in finally even
			// if sending fails; without one, the static Transport.send connects and closes on its
			// own.
			if (sUser.length() != 0)
			{
				Transport transport = oSession.getTransport("smtp");
				try
				{
		    transport.connect(sUser, sPassword);
    	  transport.sendMessage(oMessage, oMessage.getAllRecipients());
				}
				finally
				{
					transport.close();
				}
			}
			else
			  Transport.send(oMessage);	
			return true;
		}
		catch(Exception ex)
		{
			oTracer.traceException(null,"Exit SendEmail() (4)",ex);
			return false;
		}
	}	
	
}
