/*
 * Declares two pairs of string transforms, encrypt/decrypt and their BASE64 variants, each of
 * which may throw AppEncryptException.
 */
package com.bririfen.cartech.provider;

import com.bririfen.cartech.exception.AppEncryptException;

public interface AppEncryptProvider {
	String encrypt(String clear) throws AppEncryptException;
	String decrypt(String encrypt) throws AppEncryptException;
	String encryptBASE64(String clear) throws AppEncryptException;
	String decryptBASE64(String encrypt) throws AppEncryptException;
}
