/*
 * Encrypts and decrypts strings with DES or triple DES: text becomes UTF-8 bytes, and the cipher
 * output becomes MIME Base64, and back again. Each enum constant is one shared instance that holds
 * its own key and lazily created Cipher, so every caller of a constant uses the same state. If
 * setKey was never called, the fallback key is applied on the first encrypt or decrypt. Checked
 * JCE and encoding failures are wrapped in MXBirtCipherException.
 */
package com.ibm.tivoli.maximo.report.script.security;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public enum Symetric implements Algorithm {

	/**
	 * DESKeySpec reads only the first 8 bytes of the key and rejects shorter input with
	 * InvalidKeyException.
	 */
	DES("DES") {
		@Override
		protected void setKey(byte[] keyStringBytes)
				throws NoSuchAlgorithmException, InvalidKeySpecException,
				InvalidKeyException {
			DESKeySpec desKeySpec = new DESKeySpec(keyStringBytes);
			key = SecretKeyFactory.getInstance(cipherName).generateSecret(
					desKeySpec);
		}
	},
	/**
	 * DESedeKeySpec needs at least 24 bytes and uses the first 24, so a shorter passphrase ends as
	 * MXBirtCipherException from setKey(String).
	 */
	DESEDE("DESede") {
		@Override
		protected void setKey(byte[] keyStringBytes)
				throws NoSuchAlgorithmException, InvalidKeySpecException,
				InvalidKeyException {
			DESedeKeySpec desKeySpec = new DESedeKeySpec(keyStringBytes);
			key = SecretKeyFactory.getInstance(cipherName).generateSecret(
					desKeySpec);
		}
	};
	/* Fallback key used when no key has been set */
	private final String default_key = "PLACEHOLDER_KEY_24_BYTES";
	protected final Logger logger = Logger
			.getLogger("com.ibm.tivoli.maximo.report.birt.tool.security.Symetric");
	protected final String cipherName;
	/**
	 * Created on first use and re-initialised on every call, so its mode is fixed only inside the
	 * synchronized methods.
	 */
	protected Cipher cipher;
	protected SecretKey key;

	Symetric(String cipherName) {
		this.cipherName = cipherName;
	}

	public String toString() {
		return cipherName;
	}

	/**
	 * The key comes from the passphrase's UTF-8 bytes, so a multibyte character counts as several
	 * bytes toward the 8 or 24 needed.
	 */
	public void setKey(String passPhrase) throws MXBirtCipherException {
		try {
			setKey(passPhrase.getBytes("UTF8"));
		} catch (java.security.InvalidKeyException ike) {
			ike.printStackTrace();
			throw new MXBirtCipherException(ike);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		}
	}

	/**
	 * Both constants override this, so this generic SecretKeySpec path is not reached through DES
	 * or DESEDE.
	 */
	protected void setKey(byte[] keyStringBytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			InvalidKeyException {
		SecretKeySpec desKeySpec = new SecretKeySpec(keyStringBytes, cipherName);
		key = SecretKeyFactory.getInstance(cipherName).generateSecret(
				desKeySpec);
	}

	/**
	 * Synchronized because the shared cipher is initialised and then used in two separate steps.
	 * For example, "abc" is 3 bytes, padded to one 8-byte block under the usual PKCS5 default, and
	 * 8 bytes Base64-encode to 12 characters.
	 */
	public synchronized String encrypt(String inputString) throws MXBirtCipherException {
		try {
			if (key == null) {
				setKey(default_key);
			}
			if (cipher == null) {
				cipher = Cipher.getInstance(cipherName);
			}

			byte[] utf8 = inputString.getBytes("UTF8");
			byte[] enc = encrypt(utf8);
			// The MIME encoder splits output into 76-character lines joined by CRLF, which the
			// MIME decoder in decrypt skips.
			Base64.Encoder encoder = Base64.getMimeEncoder();
			String result = encoder.encodeToString(enc);
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		}
	}

	private byte[] encrypt(byte[] unencryptedInput)
			throws InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException {
		// Initialising again on each call puts the cipher in encrypt mode even after a decrypt
		// call.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(unencryptedInput);
	}

	public synchronized String decrypt(String encryptedInput) throws MXBirtCipherException {
		try {
			if (key == null) {
				setKey(default_key);
			}
			if (cipher == null) {
				cipher = Cipher.getInstance(cipherName);
			}

			// Malformed Base64 raises IllegalArgumentException, which is unchecked and so is not
			// wrapped like the other failures.
			Base64.Decoder decoder = Base64.getMimeDecoder();
			byte[] decodedBytes = decoder.decode(encryptedInput);
			byte[] result = decrypt(decodedBytes);
			// plaintext was encoded as UTF-8 in encrypt
			return new String(result, "UTF8");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (IOException e) {
			// IOException also covers the UnsupportedEncodingException from the UTF-8 String
			// constructor.
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new MXBirtCipherException(e);
		}
	}

	private byte[] decrypt(byte[] encryptedInput) throws InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		// With a padded cipher, a wrong key or corrupted input usually surfaces from doFinal as
		// BadPaddingException.
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(encryptedInput);
	}

}
