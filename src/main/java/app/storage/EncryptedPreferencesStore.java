/*
 * Keeps JSON-serialized values in SharedPreferences and AES-encrypts the file name, every entry
 * name and every value. One SHA-256 digest of prefix and password yields two keys: one for names,
 * one for values. Each plaintext starts with a known prefix naming store, context and key, and
 * decryption rejects results without that prefix. Encryption is deterministic, which lets get, put
 * and remove recompute a stored entry name from the plain key.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.dalsalix.mc.rest.GsonUtils;

/**
 * An implementation of the {@link KeyValueStore} interface, which internally uses
 * {@link android.content.SharedPreferences} as storage, and encrypts keys and the given
 * preferences with a password.
 *
 * @param <T> The type of object to store.
 */
public class EncryptedPreferencesStore<T> implements KeyValueStore<T> {
    /**
     * Leading part of every name and value plaintext; Uri.encode turns a ';' in the prefix into
     * %3B, so it cannot be mistaken for the separators added later.
     */
    private final String encodedName;
    private final Context context;
    private final SecretKey nameKey;
    private final SecretKey valueKey;
    private final Class<T> valueType;
    private static String charsetName = "UTF-8";

    /**
     * Initializes a new instance of the {@link EncryptedPreferencesStore} class.
     */
    public EncryptedPreferencesStore(Context context, String prefix, Class<T> valueType, String encryptionPassword) {
        // Without this check a null password would be concatenated into the digest input as the
        // text "null".
        if (encryptionPassword == null) {
            throw new IllegalArgumentException();
        }

        this.encodedName = Uri.encode(prefix);
        this.context = context;
        this.valueType = valueType;

        // Both keys depend on prefix and password, so stores such as "userE" and "keyE" sharing
        // one password still use different keys.
        SecretKey[] keys = deriveKeys(prefix, encryptionPassword);
        nameKey = keys[0];
        valueKey = keys[1];
    }

    private T decodeValue(Gson gson, String context, String name, String value) {
        String config = decryptValue(context, name, value);
        if (config == null) {
            return null;
        }
        return gson.fromJson(config, valueType);
    }

    /**
     * Any failure, including a wrong key or a failed prefix check, surfaces as an unchecked
     * RuntimeException, so get and listAll throw rather than return null.
     */
    private String decryptValue(String context, String name, String value) {
        try {
            String prefsValueName = buildPlainKey(context, name);

            return decrypt(valueKey, prefsValueName, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String decrypt(SecretKey key, String prefsValueName, String value) {
        try {
            Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE);
            byte[] data = cipher.doFinal(Base64.decode(value, Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING));

            String name = new String(data, charsetName);
            // Ties each ciphertext to the store, context and key it was written for; a value moved
            // under another key or context fails here.
            if (!name.startsWith(prefsValueName)) {
                throw new RuntimeException();
            }
            name = name.substring(prefsValueName.length());
            return name;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Cipher createCipher(SecretKey key, int opmode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The same fixed IV is used on every call, so equal plaintexts under one key give
            // equal ciphertexts; get and remove depend on this to find entries by re-encrypting
            // their names.
            cipher.init(opmode, key, new IvParameterSpec(new byte[16]));
            return cipher;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String encryptValue(String context, String name, String config) {
        String prefsValueName = buildPlainKey(context, name);
        return encrypt(valueKey, prefsValueName, config);
    }

    private String encrypt(SecretKey key, String prefsValuePrefix, String config) {
        try {
            Cipher cipher = createCipher(key, Cipher.ENCRYPT_MODE);
            // PKCS5 padding rounds up to whole 16-byte blocks: 20 UTF-8 bytes become 32 ciphertext
            // bytes, which unpadded URL-safe Base64 writes as 43 characters; decrypt must decode
            // with these same flags.
            byte[] data = cipher.doFinal((prefsValuePrefix + config).getBytes(charsetName));
            return Base64.encodeToString(data, Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private SecretKey[] deriveKeys(String name, String encryptionPassword) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The 32-byte digest is split below into bytes 0 to 15 for the name key and 16 to 31
            // for the value key, two AES-128 keys.
            messageDigest.update(("pwd" + name + encryptionPassword).getBytes(charsetName));
            byte[] key = messageDigest.digest();

            SecretKey nameKey = new SecretKeySpec(key, 0, 16, "AES");
            SecretKey valueKey = new SecretKeySpec(key, 16, 16, "AES");

            return new SecretKey[] { nameKey, valueKey };
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String buildPrefsName(String context) {
        // Encrypts the context behind the bare encoded prefix, then URL-encodes it after "data_",
        // so each context gets its own preferences file whose name hides the context.
        String encryptedContext = encrypt(nameKey, encodedName, context);
        return "data_" + Uri.encode(encryptedContext);
    }

    private String decryptKey(String context, String key) {
        // Must build exactly the same prefix as encryptKey, or getKeys and listAll fail on every
        // stored entry.
        String prefsValueName = encodedName + ";" + Uri.encode(context) + ";";
        return decrypt(nameKey, prefsValueName, key);
    }

    private SharedPreferences getPrefs(String context) {
        String prefsName = buildPrefsName(context);
        return this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private String encryptKey(String context, String key) {
        String prefsValueName = encodedName + ";" + Uri.encode(context) + ";";
        return encrypt(nameKey, prefsValueName, key);
    }

    private String buildPlainKey(String context, String key) {
        // Value plaintexts include the plain key too, so a value only decrypts when read back
        // under the key it was written with.
        return encodedName + ";" + Uri.encode(context) + ";" + key + ";";
    }

    /**
     * @see
     * {@link KeyValueStore#listAll(String)}
     */
    @Override
    public List<T> listAll(String context) {
        Gson gson = GsonUtils.getDefaultGson();
        SharedPreferences prefs = getPrefs(context);
        // Each value is cast to String, the only type put in this class writes; results have no
        // defined order.
        Map<String, ?> map = prefs.getAll();
        List<T> resultList = new ArrayList<>(map.size());

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // The name is decrypted first because decodeValue needs the plain key to rebuild the
            // value prefix.
            String name = decryptKey(context, entry.getKey());
            T value = decodeValue(gson, context, name, (String) entry.getValue());

            resultList.add(value);
        }

        return resultList;
    }

    /**
     * @see
     * {@link KeyValueStore#trim(int)}
     */
    @Override
    public void trim(int newKeysRequired) {
    }

    /**
     * @see
     * {@link KeyValueStore#getKeys(String)}
     */
    @Override
    public Set<String> getKeys(String context) {
        SharedPreferences prefs = getPrefs(context);
        Map<String, ?> map = prefs.getAll();

        Set<String> output = new HashSet<>();
        for (String key : map.keySet()) {
            String name = decryptKey(context, key);
            output.add(name);
        }
        return output;
    }

    /**
     * @see
     * {@link KeyValueStore#put(String, String, Object)}
     */
    @Override
    public void put(String context, String key, T value) {
        String serializedValue = GsonUtils.getDefaultGson().toJson(value);
        String encodedValue = encryptValue(context, key, serializedValue);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(encryptKey(context, key), encodedValue);
        editor.commit(); // Writes synchronously.
    }

    /**
     * @see
     * {@link KeyValueStore#get(String, String)}
     */
    @Override
    public T get(String context, String key) {
        Gson gson = GsonUtils.getDefaultGson();
        String encryptedKey = encryptKey(context, key);
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString(encryptedKey, null);
        if (json == null) {
            return null;
        }
        return decodeValue(gson, context, key, json);
    }

    /**
     * @see
     * {@link KeyValueStore#clearAll(String)}
     */
    @Override
    public void clearAll(String context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Clears only this context's file; other contexts of the same prefix live in separate
        // files.
        editor.clear();
        editor.commit();
    }

    /**
     * @see
     * {@link KeyValueStore#remove(String, String)}
     */
    @Override
    public void remove(String context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Recomputing the encrypted name from the plain key matches the stored name only because
        // encryption is deterministic.
        editor.remove(encryptKey(context, key));
        editor.commit();
    }

}
