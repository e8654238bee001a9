/*
 * Stores strings in app-private preferences, encrypted with an AES key held in the Android
 * Keystore. Each value's Base64 ciphertext and its Base64 IV are kept under the same key name in
 * two separate preference files, so put, get and remove each touch both files. Initialization
 * loads the keystore and creates the key once. encrypt and decrypt fetch the key on every call and
 * turn any failure into null.
 */
package com.rc.models

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.app.App
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec

object RCEncryptedSharedPrefs {

    enum class Key {
        EMAIL,
        PASSWORD
    }

    /**
     * Must match the block mode and padding the key was generated with in init, because Keystore
     * keys only allow the modes set when they were created.
     */
    private val CIPHER_TRANSFOMATION = "AES/CBC/PKCS7Padding"

    private val keyStore = KeyStore.getInstance("AndroidKeyStore")

    private val ENCRYPT_KEY_ALIAS = "RCEncryptKey"

    /**
     * Looked up through the app context on each access rather than cached, so the object keeps no
     * Context of its own.
     */
    private val encryptedPrefs: SharedPreferences
        get() = App.getContext().getSharedPreferences("edit_video_rc_encrypted", Context.MODE_PRIVATE)

    private val ivPrefs: SharedPreferences
        get() = App.getContext().getSharedPreferences("edit_video_rc_iv", Context.MODE_PRIVATE)

    /**
     * Runs on first use of the object; load(null) is required before the AndroidKeyStore can be
     * queried, and the alias check keeps an existing key so earlier ciphertexts stay decryptable.
     */
    init {
        keyStore.load(null)
        if (!keyStore.containsAlias(ENCRYPT_KEY_ALIAS)) {
            KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                .run {
                    init(
                        KeyGenParameterSpec.Builder(ENCRYPT_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                            .apply {
                                setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            }
                            .build()
                    )
                    // The key is created inside the keystore; later code reads it back only by its
                    // alias.
                    generateKey()
                }
        }
    }

    fun put(key: Key, value: String) {
        // If encryption fails nothing is written, so an earlier value under the same key stays in
        // place.
        encrypt(value)?.also { (encryptedText, iv) ->
            encryptedPrefs.edit().run {
                putString(key.name, encryptedText)
                apply()
            }
            ivPrefs.edit().run {
                putString(key.name, iv)
                apply()
            }
        }
    }

    fun get(key: Key): String? {
        // Both halves must be present, because a ciphertext cannot be decrypted without its IV.
        if (!encryptedPrefs.contains(key.name) || !ivPrefs.contains(key.name)) return null
        // runCatching turns a stored entry of another type into null instead of letting getString
        // throw.
        val encryptedText = kotlin.runCatching { encryptedPrefs.getString(key.name, "") }.getOrNull() ?: return null
        val iv = kotlin.runCatching { ivPrefs.getString(key.name, "") }.getOrNull() ?: return null
        return decrypt(encryptedText, iv)
    }

    fun remove(key: Key) {
        encryptedPrefs.edit().run {
            remove(key.name)
            apply()
        }
        ivPrefs.edit().run {
            remove(key.name)
            apply()
        }
    }

    private fun encrypt(text: String): Pair<String, String>? {
        return try {
            val secretKey = keyStore.getKey(ENCRYPT_KEY_ALIAS, null)
            // No IV is supplied, so the cipher generates a fresh random one; that is why it is
            // read back afterwards and stored next to the ciphertext.
            val cipher = Cipher.getInstance(CIPHER_TRANSFOMATION).apply { init(Cipher.ENCRYPT_MODE, secretKey) }
            // Kotlin's toByteArray defaults to UTF-8, matching the UTF-8 decode in decrypt.
            val encryptedStringBytes = cipher.doFinal(text.toByteArray())
            val encryptedString = Base64.getEncoder().encodeToString(encryptedStringBytes)
            val iv = Base64.getEncoder().encodeToString(cipher.iv)
            Pair(encryptedString, iv)
        } catch (_: Throwable) {
            null
        }
    }

    private fun decrypt(encryptedText: String, iv: String): String? {
        return try {
            val secretKey = keyStore.getKey(ENCRYPT_KEY_ALIAS, null)
            // The IV must be the one saved with this ciphertext by put, or the decrypted text
            // comes out wrong or padding fails.
            val spec = IvParameterSpec(Base64.getDecoder().decode(iv))
            val cipher = Cipher.getInstance(CIPHER_TRANSFOMATION).apply { init(Cipher.DECRYPT_MODE, secretKey, spec) }
            val encryptedBytes = Base64.getDecoder().decode(encryptedText)
            val decryptedBytes = cipher.doFinal(encryptedBytes)

            decryptedBytes.toString(Charsets.UTF_8)
        } catch (_: Throwable) {
            null
        }
    }
}
