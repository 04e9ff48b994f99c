/*
 * Turns a Serializable object into a String and back through Java object serialization, optionally
 * passing the bytes through the Base64 stream classes. The byte array is mapped to characters with
 * ISO-8859-1, where each byte is one char, so Deserialize can recover the exact bytes with
 * getBytes in the same charset. Both methods trace failures and return null instead of throwing.
 * The static tracer is created on first use when no instance has been constructed.
 */
package it.obrelor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class EasySerializer 
{

  private static Tracer mTracer = null;

  public EasySerializer()
  {
    mTracer = new Tracer(this.getClass().getName());
  }

  public static String Serialize(Object oObj, boolean bEncode64) 
  {                

    ByteArrayOutputStream baos = null; 
    Base64.OutputStream b64os = null; 
    ObjectOutputStream oos = null; 
    String baRes = null;

    if (mTracer == null)
      mTracer = new Tracer("it.obrelor.util.EasySerializer");

    // A null object also fails this test and yields null.
    if (!(oObj instanceof Serializable))
    {
      mTracer.traceError(null, "Serialize(): Object is not serializable. It must inherit from Serializable");
      return null;
    }
              
    try
    { 
      baos = new ByteArrayOutputStream();
      if (bEncode64)
      {
        b64os = new Base64.OutputStream(baos, true); 
        oos = new ObjectOutputStream(b64os);
      }
      else
      {
        oos = new ObjectOutputStream(baos); 
      }
      oos.writeObject(oObj); 
      // streams are closed before reading the buffer so that the encoder flushes
      try { oos.close(); } catch (Exception ex) {};
      // b64os is null when encoding is off; the catch on each close lets that NullPointerException
      // pass without skipping the close of baos.
      try { b64os.close(); } catch (Exception ex) {};
      try { baos.close(); } catch (Exception ex) {};

      baRes = baos.toString(StandardCharsets.ISO_8859_1);
      mTracer.traceInfo(null, "Serialize(): object successfully serialized");      
    } 
    catch (IOException ex) 
    { 
      mTracer.traceException(null, "Serialize(): IO Exception while creating output stream",ex);
    }
    finally
    {
      try { oos.close(); } catch (Exception ex) {};
      try { b64os.close(); } catch (Exception ex) {};
      try { baos.close(); } catch (Exception ex) {};
      oos = null; 
      b64os = null; 
      baos = null; 
    }
    // After an IOException baRes is still null, and that is what the caller receives.
    return baRes;
  } 

  public static Object Deserialize(String oObj, boolean bEncode64) 
  {    
    ByteArrayInputStream bais = null; 
    Base64.InputStream b64is = null; 
    ObjectInputStream ois = null; 
    Object oRes = null;

    if (mTracer == null)
      mTracer = new Tracer("it.obrelor.util.EasySerializer");

    byte [] encoded = oObj.getBytes(StandardCharsets.ISO_8859_1);
    // When bEncode64 is false the bytes go straight to ObjectInputStream, so the flag must match
    // the one used in Serialize.
    byte [] decoded = (bEncode64 ? Base64.decode(encoded, 0, encoded.length) : encoded);
              
    try
    { 
      bais = new ByteArrayInputStream(decoded);
      ois = new ObjectInputStream(bais); 
      oRes = ois.readObject();
      mTracer.traceInfo(null, "Deserialize(): object successfully deserialized");      
    } 
    catch (IOException ex) 
    { 
      mTracer.traceException(null, "Deserialize(): IO Exception while reading input stream",ex);
    } 
    catch (ClassNotFoundException ex) 
    { 
      mTracer.traceException(null, "Deserialize(): ClassNotFoundException while reading input stream",ex);
    }
    finally
    {
      // ois is still null when the stream header could not be read, so this close is wrapped like
      // the others.
      try { ois.close(); } catch (Exception ex) {};
      try { bais.close(); } catch (Exception ex) {};
      ois = null; 
      bais = null; 
    }
    return oRes;
  } 

}
