/*
 * Manages RSA signing keys in two stores. Auth keys, one per name, live in the Android KeyStore. A
 * single app secure key named APP_SECURE_KEY_NAME is created, exported, checked, used for
 * attestation and deleted through the fennetix crypto classes. generateAuthKey refuses to run
 * until that key exists, so generateAppSecureKey must succeed first. getAuthPubKeyModel links the
 * two stores by having the app secure key attest the encoded public key of an auth key, and sign
 * uses the auth key's private key. Each CryptoKeyManager or CryptoKeyOperation is created per call
 * and disposed in a finally block, and caught failures are logged and returned as null or false.
 */
package app.auth.keymaster;

import app.keymaster.legacy.KeymasterLegacyImpl.SignatureResult;

import app.ble.util.HexCodec;
import app.telteno.AppUtils2;
import app.auth.common.log.Logger;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.fennetix.common.Core;
import com.fennetix.common.utils.JsonUtils;
import com.fennetix.crypto.CryptoException;
import com.fennetix.crypto.CryptoKeyExportationParam;
import com.fennetix.crypto.CryptoKeyManager;
import com.fennetix.crypto.CryptoKeyOperation;
import com.fennetix.crypto.params.KeyType;
import com.fennetix.crypto.params.OperationPurpose;
import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.BindingParameters;
import com.fennetix.uauth.model.CryptoPubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;
import com.fennetix.uauth.model.KeymasterLegacyPubKeyModel;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * 兼容旧版的密钥库 Auth Key 实现。
  */

public class SeamlessKeymasterLegacyImpl implements AuthKeyProvider
{
	/**
	 * Signs with SHA256withRSA using the private key stored under keyName. When isBinding is
	 * false, text is signed as is. The result's data field holds the original text rather than the
	 * signed bytes, and the signature is stored as Base64. Returns null on an empty name, a
	 * missing entry or any exception.
	 */
	@Override
	public ISignatureResult sign(String keyName, boolean isBinding, byte[] text)
	{
		try
		{
			Signature privateSignature = null;
			if (AppUtils2.isNullOrEmpty(keyName))
			{
				Logger.e("SeamlessKeymasterLegacyImpl", "auth key name is null or nil. abort.");
				privateSignature = null;
			} else
			{
				privateSignature = Signature.getInstance("SHA256withRSA");
				KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
				// The AndroidKeyStore provider must be loaded with a null parameter before its
				// entries can be read.
				keyStore.load(null);
				// An unknown alias gives null and takes the else branch; an entry that is not a
				// private key entry fails the cast and lands in the catch.
				KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyName, null);
				if (privateKeyEntry != null)
				{
					privateSignature.initSign(privateKeyEntry.getPrivateKey());
				}
				else
				{
					Logger.e("SeamlessKeymasterLegacyImpl", "entry not exists");
					privateSignature = null;
				}
			}

			// Both failure branches above leave privateSignature null, so this one check covers an
			// empty name and a missing entry.
			if (privateSignature == null) {
				Logger.e("SeamlessKeymasterLegacyImpl", "init signature failed");
				return null;
			}
			byte[] input = text;
			if (isBinding) // 需要对文本做 base64 解码
			{
				String textStr = new String(text);
				String decodeTextStr = new String(Base64.decode(textStr, Base64.DEFAULT));
				BindingParameters.Subject subject = JsonUtils.gson.fromJson(decodeTextStr, BindingParameters.Subject.class);
				// Only the Base64-decoded nonce from the decoded JSON subject is signed, not the
				// whole subject, while data below still gets the undecoded text.
				input = Base64.decode(subject.getNonce(), Base64.DEFAULT);
			}
			privateSignature.update(input);
			byte[] outBytes = privateSignature.sign();
			SignatureResult signatureResult = new SignatureResult(keyName);
			signatureResult.data = new String(text);
			// Base64.DEFAULT wraps long output into lines and ends it with a newline, so the
			// stored string is not a single bare line.
			signatureResult.signatureBase64 = Base64.encodeToString(outBytes, Base64.DEFAULT);
			return signatureResult;
		} catch (Exception e)
		{
			Logger.e("SeamlessKeymasterLegacyImpl", e.getMessage());
			return null;
		}
	}

	/**
	 * Exports the public half of the app secure key and wraps its key id and key data as a
	 * CRYPTO_ASK model. Returns null when no export parameters come back or after a logged
	 * CryptoException or InvalidKeyException.
	 */
	@Override
	public AttestablePubKeyModel getAskPubKeyModel()
	{
		CryptoKeyManager ckm = null;
		try
		{
			ckm = new CryptoKeyManager(Core.serviceProviderId);
			// The hex form of the name's bytes is the identifier under which generateAppSecureKey
			// creates the key, so both methods must derive it the same way.
			String appSecureKeyEncName = HexCodec.toHex(APP_SECURE_KEY_NAME.getBytes());
			if (appSecureKeyEncName == null)
			{
				return null;
			}
			CryptoKeyExportationParam pubKeyParam = ckm.exportKey(KeyType.RSA_PUBLIC, appSecureKeyEncName, APP_SECURE_KEY_NAME, null);
			if (pubKeyParam != null)
			{
				return new CryptoPubKeyModel(APP_SECURE_KEY_NAME, AttestablePubKeyModel.KeyType.CRYPTO_ASK, pubKeyParam.getAuthKeyId(), pubKeyParam.getKeyData());
			} else
			{
				return null;
			}
		} catch (com.fennetix.crypto.CryptoException ce)
		{
			Logger.e("SeamlessKeymasterLegacyImpl", ce.getMessage());
		} catch (InvalidKeyException ie)
		{
			Logger.e("SeamlessKeymasterLegacyImpl", ie.getMessage());
		} finally
		{
			// Disposal runs on every path, including early returns and the exceptions logged
			// above.
			if (ckm != null)
			{
				ckm.dispose();
			}
		}
		return null;
	}

	/**
	 * Returns false for an empty name, for an alias with no stored certificate, or when loading
	 * the store throws.
	 */
	@Override
	public boolean hasAuthKey(String authKeyName)
	{
		if (AppUtils2.isNullOrEmpty(authKeyName))
		{
			Logger.e("SeamlessKeymasterLegacyImpl", "authkey name not correct");
			return false;
		}
		try
		{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			Certificate trustKey = keyStore.getCertificate(authKeyName); // 仅需要知道是否存在，就可以了
			if (trustKey != null)
			{
				return true;
			}
		} catch (Exception e)
		{
			Logger.e("SeamlessKeymasterLegacyImpl", "hasAppGlobalSecureKey exception: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Asks CryptoKeyManager whether the app secure key exists; a CryptoException is logged and
	 * yields false. generateAuthKey uses it as a precondition, and removeAuthKey checks it before
	 * deleting.
	 */
	public boolean hasAppSecureKey()
	{
		CryptoKeyManager ckm = null;
		boolean result = false;
		try
		{
			ckm = new CryptoKeyManager(Core.serviceProviderId);
			result = ckm.haskey(APP_SECURE_KEY_NAME);
		} catch (com.fennetix.crypto.CryptoException ce)
		{
			Logger.e("SeamlessKeymasterLegacyImpl", ce.getMessage());
		} finally
		{
			if (ckm != null)
			{
				ckm.dispose();
			}
		}
		return result;
	}

	/**
	 * Builds an attested model for an existing auth key. Returns null for an empty name, for API
	 * levels below 23, for a missing certificate chain, for an empty attestation, or after one of
	 * the listed exceptions.
	 */
	@Override
	public AttestablePubKeyModel getAuthPubKeyModel(String authKeyName)
	{
		if (AppUtils2.isNullOrEmpty(authKeyName))
		{
			Logger.e("SeamlessKeymasterLegacyImpl", "auth key name is null or nil. abort.");
			return null;
		} else if (!isSupported())
		{
			Logger.e("SeamlessKeymasterLegacyImpl", "not support telteno AndroidKeyStore");
			return null;
		} else
		{
			KeymasterLegacyPubKeyModel resultModel = null;
			CryptoKeyOperation cko = null;
			try
			{

				KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);
				// 获取证书和签名，并插入到返回的模型里面去。
				Certificate[] certs = keyStore.getCertificateChain(authKeyName);
				if (certs == null || certs.length == 0)
				{
					Logger.e("SeamlessKeymasterLegacyImpl", "certs is null or nil. abort");
					return null;
				}
				// The DER-encoded public key of the first certificate in the chain is the
				// challenge the app secure key attests over.
				byte[] serverChallenge = certs[0].getPublicKey().getEncoded();
				cko = new CryptoKeyOperation(Core.serviceProviderId);
				byte[] signature = cko.attest(APP_SECURE_KEY_NAME, null, serverChallenge);
				if (AppUtils2.isNullOrEmpty(signature))
				{
					Logger.e("SeamlessKeymasterLegacyImpl", "auth key data is null or nil. abort");
					return null;
				}
				// The model carries the auth key name, the KM type, the app secure key name as the
				// attesting key and the attestation as Base64; the final short is always 0 here.
				resultModel = new KeymasterLegacyPubKeyModel(authKeyName, AttestablePubKeyModel.KeyType.KM, APP_SECURE_KEY_NAME, Base64.encodeToString(signature, Base64.DEFAULT), (short) 0);
			} catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | InvalidKeyException | CryptoException e)
			{
				Logger.e("SeamlessKeymasterLegacyImpl", "get auth key failed with " + e.getMessage());
				Logger.printErrStackTrace("SeamlessKeymasterLegacyImpl", e, "error in get auth key model");
				resultModel = null;
			} finally
			{
				if (cko != null)
				{
					cko.dispose();
				}
			}
			return resultModel;
		}
	}

	/**
	 * Creates the app secure key as a 2048-bit RSA signing key under the hex form of its name. A
	 * return value of 0 means success; any other value or a CryptoException gives false.
	 */
	@Override
	public boolean generateAppSecureKey()
	{
		CryptoKeyManager ckm = null;
		try
		{
			ckm = new CryptoKeyManager(Core.serviceProviderId);

			String appSecureKeyEnc = HexCodec.toHex(APP_SECURE_KEY_NAME.getBytes());
			if (appSecureKeyEnc == null)
			{
				return false;
			}

			int result = ckm.generateKey(KeyType.RSA_PRIVATE, 2048, OperationPurpose.KEY_PURPOSE_SIGN, appSecureKeyEnc, null, APP_SECURE_KEY_NAME, null, null);
			return result == 0; // no error
		} catch (com.fennetix.crypto.CryptoException ce)
		{
			Logger.e("SeamlessKeymasterLegacyImpl", ce.getMessage());
		} finally
		{
			if (ckm != null)
			{
				ckm.dispose();
			}
		}
		return false;
	}

	/**
	 * Generates a 2048-bit RSA key with public exponent F4 under authKeyName in the
	 * AndroidKeyStore. It is restricted to signing with SHA-256 and PKCS1 padding, which matches
	 * the SHA256withRSA that sign uses, and needs no user authentication. Requires API 23 or later
	 * and an existing app secure key.
	 */
	@Override
	public boolean generateAuthKey(String authKeyName)
	{
		if (AppUtils2.isNullOrEmpty(authKeyName))
		{
			Logger.e("SeamlessKeymasterLegacyImpl", "auth key name is null or nil. abort.");
			return false;
		}
		if (isSupported())
		{
			if (!hasAppSecureKey())
			{
				Logger.e("SeamlessKeymasterLegacyImpl", "app secure key not exist");
				return false;
			}
			try
			{
				//检查 app secure key 是否存在，没有则直接返回
				if (!hasAppSecureKey())
				{
					Logger.e("SeamlessKeymasterLegacyImpl", "app secure key not exist");
					return false;
				}

				KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
				ks.load(null);
				// Generating through the AndroidKeyStore provider stores the new private key in
				// that store under authKeyName, where sign and hasAuthKey look it up.
				KeyPairGenerator kpg = KeyPairGenerator.getInstance(
						KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
				try
				{
					KeyGenParameterSpec.Builder baseSpec = new KeyGenParameterSpec.Builder(authKeyName, KeyProperties.PURPOSE_SIGN)
							.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));

					AlgorithmParameterSpec spec = baseSpec
							.setDigests(new String[]{"SHA-256"})
							.setUserAuthenticationRequired(false)
							.setSignaturePaddings("PKCS1")
							.build();

					kpg.initialize(spec);
					// The start time from System.nanoTime is converted to elapsed milliseconds for
					// the log line after generation.
					long time = System.nanoTime();
					kpg.generateKeyPair();
					Logger.i("SeamlessKeymasterLegacyImpl", "generate successfully, cost: %d ms", AppUtils2.elapsedMillis(time));
				} catch (Exception e)
				{
					e.printStackTrace();
					Logger.e("SeamlessKeymasterLegacyImpl", "cause exception. maybe reflection exception: " + e.toString());
					return false;
				}
				return true;
			} catch (Exception e)
			{
				Logger.e("SeamlessKeymasterLegacyImpl", "generate auth key failed: " + e.getMessage());
				return false;
			}
		} else
		{
			Logger.e("SeamlessKeymasterLegacyImpl", "not support telteno");
			return false;
		}
	}

	/**
	 * Deletes the auth key alias from the AndroidKeyStore. When deleteASKKey is set, it also
	 * deletes the app secure key if one exists.
	 */
	@Override
	public boolean removeAuthKey(String authKeyName, boolean deleteASKKey)
	{
		if (AppUtils2.isNullOrEmpty(authKeyName))
		{
			Logger.e("SeamlessKeymasterLegacyImpl", "auth key name is null or nil. abort.");
			return false;
		}
		Logger.i("SeamlessKeymasterLegacyImpl", "start remove key: " + authKeyName);
		if (isSupported())
		{
			try
			{
				KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);
				keyStore.deleteEntry(authKeyName);
				// A CryptoException while deleting the app secure key is only logged, so the
				// method still returns true once the auth key entry is gone.
				if (deleteASKKey)
				{
					Logger.i("SeamlessKeymasterLegacyImpl", "auto delete ask");
					if (hasAppSecureKey())
					{
						CryptoKeyManager ckm = null;
						try
						{
							ckm = new CryptoKeyManager(Core.serviceProviderId);
							ckm.deleteKey(APP_SECURE_KEY_NAME);
						} catch (com.fennetix.crypto.CryptoException ce)
						{
							Logger.e("SeamlessKeymasterLegacyImpl", ce.getMessage());
						} finally
						{
							if (ckm != null)
							{
								ckm.dispose();
							}
						}
					}
				}
				return true;
			} catch (Exception e)
			{
				Logger.e("SeamlessKeymasterLegacyImpl", "removeAuthKey " + e.getMessage());
				return false;
			}
		}
		Logger.e("SeamlessKeymasterLegacyImpl", "not support telteno");
		return false;
	}

	/**
	 * API 23 is the level where KeyGenParameterSpec became available, and generateAuthKey depends
	 * on it. Below that level, getAuthPubKeyModel, generateAuthKey and removeAuthKey return null
	 * or false.
	 */
	public boolean isSupported()
	{
		if (((Build.VERSION.SDK_INT >= 23)))
		{
			return true;
		} else
		{
			return false;
		}
	}
}
