/*
 * Contract for a two-way byte transform over array slices, with a block size for each direction.
 */
package it.obrelor.util;

public interface Translator {
	
	public int getEncodedBlockSize();
	
	public int encode(byte[] inBuff, int inOff, int inLen, byte[] outBuff, int outOff); 
	
	public int getDecodedBlockSize();
	
	public int decode(byte[] inBuff, int inOff, int inLen, byte[] outBuff, int outOff);
}
