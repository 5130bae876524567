/*
 * Returns the 20-byte SHA-1 digest of a string's bytes in the platform default charset, reporting
 * a missing algorithm as a plain Exception; a null input throws NullPointerException.
 */
package com.brinorix.yellowfin.ui;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto
{
	public final static byte[] oneWayHash(String toHash) throws Exception
	{
		byte[] buf = toHash.getBytes();
		MessageDigest algorithm = null;
		try {
			algorithm = MessageDigest.getInstance("SHA-1");
		}catch(NoSuchAlgorithmException ex){
			throw new Exception("Cannot instantiate the SHA-1 hash algorithm");
		}
		algorithm.reset();
		algorithm.update(buf);
		return algorithm.digest();
	}
}
