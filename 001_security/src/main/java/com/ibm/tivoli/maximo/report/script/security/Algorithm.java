/*
 * Interface for a string cipher: set a key from a pass phrase, then encrypt or decrypt strings.
 */
package com.ibm.tivoli.maximo.report.script.security;

public interface Algorithm {

	public void setKey(String passPhrase) throws MXBirtCipherException;

	public String encrypt(String inputString) throws MXBirtCipherException;

	public String decrypt(String encryptedInput) throws MXBirtCipherException;

}
