/*
 * Persists the app's settings and cached server data in one private SharedPreferences file and
 * exposes most of them as LiveData that write to storage before notifying observers. Plain values
 * use the small typed LiveData classes. User, children and contacts are stored as Gson JSON, and
 * the first two are encrypted by a StringCipher chosen once by API level. Property initializers
 * run in declaration order, so prefs, cipher and gson must stay above every LiveData property, and
 * userInput must stay below user and children. The saved date range and child selection are
 * restored by UserInputLiveData on creation and written back by setUserInput.
 */
package ru.raltenor.schoolmeals.service

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.facebook.android.crypto.keychain.AndroidConceal
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain
import com.facebook.crypto.CryptoConfig
import com.facebook.crypto.Entity
import com.facebook.soloader.SoLoader
import com.google.gson.Gson

import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale

import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

import ru.raltenor.schoolmeals.extension.endOfDay
import ru.raltenor.schoolmeals.extension.logError
import ru.raltenor.schoolmeals.extension.startOfDay
import ru.raltenor.schoolmeals.service.model.Child
import ru.raltenor.schoolmeals.service.model.DepInfoResponse
import ru.raltenor.schoolmeals.service.model.User
import ru.raltenor.schoolmeals.util.IdUtils
import ru.raltenor.schoolmeals.util.UniqueLiveData

/**
 * Весь арсенал работы с SharedPreferences. Подразумевает возможность подписаться на изменение атрибута.
 */
class AppPreferences(context: Application) {

    /**
     * String preference exposed as LiveData. getValue always reads storage, so value reflects what
     * is persisted rather than the last value dispatched.
     */
    inner class StringPrefLiveData(private val prefName: String, private val defaultValue: String?) :
            MutableLiveData<String>() {

        init {
            // Publishes the stored value at creation so the first observer receives it. Calling
            // super skips persist, so nothing is written back.
            super.postValue(value)
        }

        /**
         * A null value removes the key, so the next read falls back to defaultValue.
         */
        private fun persist(value: String?) {
            if (value != null) {
                prefs.edit().putString(prefName, value).apply()
            } else {
                prefs.edit().remove(prefName).apply()
            }
        }

        override fun getValue(): String? {
            return prefs.getString(prefName, defaultValue)
        }

        override fun postValue(value: String?) {
            persist(value)
            super.postValue(value)
        }

        override fun setValue(value: String?) {
            persist(value)
            super.setValue(value)
        }
    }

    /**
     * Double preference kept as a Float. The value is narrowed by toFloat on write, so a read
     * returns the float-rounded number.
     */
    inner class DoublePrefLiveData(private val prefName: String, private val defaultValue: Double?) :
            MutableLiveData<Double>() {

        init {
            super.postValue(value)
        }

        private fun persist(value: Double?) {
            if (value != null) {
                prefs.edit().putFloat(prefName, value.toFloat()).apply()
            } else {
                prefs.edit().remove(prefName).apply()
            }
        }

        /**
         * When the key is absent, getFloat returns the Float.MIN_VALUE sentinel, which is mapped
         * to defaultValue. A stored value equal to the sentinel would read back as defaultValue as
         * well.
         */
        override fun getValue(): Double? {
            // Float.MIN_VALUE marks a missing stored value
            return prefs.getFloat(prefName, Float.MIN_VALUE).let {
                if (it == Float.MIN_VALUE) {
                    defaultValue
                } else {
                    it.toDouble()
                }
            }
        }

        override fun postValue(value: Double?) {
            persist(value)
            super.postValue(value)
        }

        override fun setValue(value: Double?) {
            persist(value)
            super.setValue(value)
        }
    }

    /**
     * Object preference stored as JSON, encrypted through cipher unless encrypted is false. After
     * the first non-null value is loaded or set, it is served from memory instead of storage.
     */
    inner class JsonPrefLiveData<T>(
            private val key: String,
            private val clazz: Class<T>,
            private val encrypted: Boolean = true
    ) : LiveData<T>() {

        init {
            // LiveData.setValue asserts the main thread, so each instance, and therefore
            // AppPreferences, has to be built on it.
            super.setValue(value)
        }

        /**
         * Publishes a value to observers without writing it to storage.
         */
        fun setValueInternal(value: T?) {
            super.setValue(value)
        }

        fun persist(value: T?) {
            if (value == null) {
                prefs.edit().remove(key).apply()
            } else {
                // Serialize first, then encrypt the JSON text; getValue reverses this order.
                var encoded = gson.toJson(value)
                prefs.edit().putString(key, if (encrypted) cipher.encrypt(encoded) else encoded).apply()
            }
        }

        override fun getValue(): T? {
            return if (super.getValue() != null) {
                super.getValue()
            } else {
                // A missing key gives null. Decrypt also returns null for null input or on
                // failure, and Gson then parses the null input to null.
                prefs.getString(key, null).let { if (encrypted) cipher.decrypt(it) else it }
                        .let { gson.fromJson(it, clazz) }
            }
        }

        public override fun postValue(value: T?) {
            persist(value)
            super.postValue(value)
        }

        public override fun setValue(value: T?) {
            persist(value)
            super.setValue(value)
        }
    }

    /**
     * Boolean preference. The stored value is always read back as a non-null Boolean.
     */
    inner class BooleanPrefLiveData(private val prefName: String, private val defaultValue: Boolean?) :
            MutableLiveData<Boolean>() {

        init {
            super.postValue(value)
        }

        private fun persist(value: Boolean?) {
            if (value != null) {
                prefs.edit().putBoolean(prefName, value).apply()
            } else {
                prefs.edit().remove(prefName).apply()
            }
        }

        override fun getValue(): Boolean {
            // A null defaultValue is treated as false.
            return prefs.getBoolean(prefName, defaultValue == true)
        }

        override fun postValue(value: Boolean?) {
            persist(value)
            super.postValue(value)
        }

        override fun setValue(value: Boolean?) {
            persist(value)
            super.setValue(value)
        }
    }

    /**
     * Содержит настройки, введенные в интерфейсе
     */
    class UserInput(
            val child: Child?,
            val from: Date,
            val to: Date
    )

    /**
     * Holds the child and date range picked in the UI, restoring them from storage when created
     * and saving them on every change.
     */
    inner class UserInputLiveData : UniqueLiveData<UserInput>() {

        init {
            // A child is chosen only when a user is stored. The code prefers the non-deleted child
            // whose id matches the saved lastChildId and otherwise takes the first non-deleted
            // one. Dates come from the saved range or default to a week ago through today.
            setUserInput(
                    UserInput(
                            if (user.value != null)
                                children.value?.firstOrNull { !it.deleted && it.id == lastChildId }
                                        ?: children.value?.firstOrNull { !it.deleted }
                            else
                                null,
                            startDate,
                            endDate
                    )
            )
        }

        /**
         * Republishes the current selection with fresh Date copies. It relies on init having
         * already set a value, or the !! throws.
         */
        fun refresh() {
            setUserInput(
                    UserInput(
                            value!!.child,
                            Date(value!!.from.time),
                            Date(value!!.to.time)
                    )
            )
        }

        /**
         * Saves the dates and child id before publishing. A null child removes the saved id.
         */
        fun setUserInput(userInput: UserInput) {
            setLastDateStart(userInput.from)
            setLastDateEnd(userInput.to)
            setLastChildId(userInput.child?.id)
            value = userInput
        }
    }

    /**
     * Turns a string into Base64 ciphertext and back. Both directions return null when they fail,
     * rather than throwing.
     */
    private interface StringCipher {

        fun encrypt(value: String): String?

        fun decrypt(value: String?): String?

        companion object {

            // Picks the implementation by API level: 23 and up generates the key with
            // KeyGenParameterSpec, 18 to 22 uses KeyPairGeneratorSpec, and older devices use
            // Conceal.
            fun create(context: Context): StringCipher =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        RsaKeyStoreCipherApi23(context, AppPreferences.aliasKey)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        RsaKeyStoreCipher(context, AppPreferences.aliasKey)
                    } else {
                        FacebookStringCipher(context, "data")
                    }
        }
    }

    /**
     * Conceal-based cipher whose key is kept by SharedPrefsBackedKeyChain. The same entityId has
     * to be used for encrypt and decrypt of a value.
     */
    private class FacebookStringCipher(
            private val context: Context,
            private val entityId: String
    ) : StringCipher {

        init {
            // Loads the native libraries that Conceal needs before any crypto object is created.
            SoLoader.init(context, false)
        }

        override fun encrypt(value: String): String? {
            val keyChain = SharedPrefsBackedKeyChain(context, CryptoConfig.KEY_256)
            val crypto = AndroidConceal.get().createDefaultCrypto(keyChain)

            // When native crypto is unavailable, encrypt returns null instead of ciphertext.
            if (!crypto.isAvailable) {
                return null
            }

            return try {
                Base64.encodeToString(
                        crypto.encrypt(value.toByteArray(charset("UTF-8")), Entity.create(entityId)),
                        Base64.DEFAULT
                )

            } catch (e: Exception) {
                logError(e)
                null
            }
        }

        override fun decrypt(value: String?): String? {

            if (value == null) {
                return null
            }

            val keyChain = SharedPrefsBackedKeyChain(context, CryptoConfig.KEY_256)
            val crypto = AndroidConceal.get().createDefaultCrypto(keyChain)

            if (!crypto.isAvailable) {
                return null
            }

            return try {
                crypto.decrypt(Base64.decode(value, Base64.DEFAULT), Entity.create(entityId))
                        .toString(Charsets.UTF_8)
            } catch (e: Exception) {
                logError(e)
                null
            }
        }
    }

    /**
     * RSA cipher whose key pair lives in AndroidKeyStore under keyAlias and is created on first
     * use. Every failure deletes that entry, so the next call generates a new pair and data
     * encrypted earlier can no longer be decrypted.
     */
    private open class RsaKeyStoreCipher(
            private val context: Context,
            val keyAlias: String
    ) : StringCipher {

        private val keySize: Int = 2048
        private val keyStore: KeyStore =
                KeyStore.getInstance("AndroidKeyStore").also { it.load(null) }

        private fun concat(x: ByteArray, y: ByteArray): ByteArray {
            val result = ByteArray(x.size + y.size)
            for (i in x.indices) {
                result[i] = x[i]
            }
            for (i in y.indices) {
                result[x.size + i] = y[i]
            }
            return result
        }

        // RSA handles at most one key-sized block per call, so the data is processed in chunks
        private fun processBlocks(cipher: Cipher, data: ByteArray, opmode: Int): ByteArray {
            // With keySize 2048, each plaintext block is 256 - 11 = 245 bytes, since PKCS#1 v1.5
            // padding takes 11, and each ciphertext block is 256 bytes. A 300-byte input is split
            // at j = 245 into 245 and 55 bytes, giving 512 ciphertext bytes, which decrypt again
            // as two 256-byte blocks.
            var temp = ByteArray(0)
            val blockSize = if (opmode == Cipher.ENCRYPT_MODE) {
                (keySize / 8) - 11
            } else {
                keySize / 8
            }
            var tempBytes = ByteArray(if (data.size > blockSize) blockSize else data.size)
            for (j in data.indices) {
                if (j > 0 && j % blockSize == 0) {
                    temp = concat(temp, cipher.doFinal(tempBytes))
                    // The last chunk is sized to the bytes that remain, so no zero padding goes
                    // into doFinal.
                    tempBytes = ByteArray(if (j + blockSize > data.size) data.size - j else blockSize)
                }
                tempBytes[j % blockSize] = data[j]
            }
            // Finishes the final, possibly short, block. An input smaller than one block never
            // enters the split branch.
            return concat(temp, cipher.doFinal(tempBytes))
        }

        /**
         * Returns false when the key cannot be created, so callers return null instead of using a
         * missing key.
         */
        private fun ensureKeyPair(): Boolean {
            return try {
                if (!keyStore.containsAlias(keyAlias)) {
                    generateKeyPair()
                }

                true
            } catch (e: Exception) {
                deleteKey()
                logError(e)
                false
            }
        }

        private fun deleteKey() {
            try {
                keyStore.deleteEntry(keyAlias)
            } catch (e: Exception) {
                logError(e)
            }
        }

        override fun encrypt(value: String): String? {
            if (!ensureKeyPair()) return null

            try {
                val publicKey = keyStore.getCertificate(keyAlias).publicKey
                val data = value.toByteArray(charset("UTF-8"))
                // The public key comes from the alias's self-signed certificate, and the mode must
                // match the padding declared when the key was generated.
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, publicKey) }
                return Base64.encodeToString(processBlocks(cipher, data, Cipher.ENCRYPT_MODE), Base64.DEFAULT)
            } catch (e: Exception) {
                deleteKey()
                logError(e)
            }

            return null
        }

        override fun decrypt(value: String?): String? {
            if (value == null || !ensureKeyPair()) return null

            return try {
                val privateKey = keyStore.getKey(keyAlias, null)
                val data = Base64.decode(value, Base64.DEFAULT)
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }
                processBlocks(cipher, data, Cipher.DECRYPT_MODE).toString(Charsets.UTF_8)
            } catch (e: Exception) {
                deleteKey()
                logError(e)
                null
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        open fun generateKeyPair() {
            val start = GregorianCalendar()
            // The certificate runs from now until one calendar era later.
            val end = GregorianCalendar().apply { add(Calendar.ERA, 1) }

            val parameterSpec = KeyPairGeneratorSpec.Builder(context)
                    .setAlias(keyAlias)
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .setSubject(X500Principal("CN=$keyAlias"))
                    .setSerialNumber(BigInteger.valueOf(1))
                    .build()
            // Generating with the AndroidKeyStore provider stores the pair under keyAlias as a
            // side effect, so the result is not kept.
            KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                    .apply { initialize(parameterSpec) }
                    .generateKeyPair()
        }
    }

    /**
     * Same cipher, but it builds the key with KeyGenParameterSpec, which must allow ECB and PKCS#1
     * padding because Cipher.getInstance requests them.
     */
    private class RsaKeyStoreCipherApi23(context: Context, keyAlias: String) :
            RsaKeyStoreCipher(context, keyAlias) {

        @TargetApi(Build.VERSION_CODES.M)
        override fun generateKeyPair() {
            val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            val parameterSpec = KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build()
            keyPairGenerator.initialize(parameterSpec)
            keyPairGenerator.generateKeyPair()
        }
    }

    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * The chosen cipher is used for the user and children values; depInfo is stored as plain JSON.
     */
    private val cipher = StringCipher.create(context)
    private val gson = Gson()

    val deviceUuid: String = IdUtils.getDeviceUUID(context)

    val firebaseToken = StringPrefLiveData(firebaseTokenKey, null)
    val showEmptyDays = BooleanPrefLiveData(showCheckpointEmptyDaysKey, true)
    val usePush = BooleanPrefLiveData(usePushKey, true)

    val user = JsonPrefLiveData(userKey, User::class.java)
    /**
     * Kept private so outside code reaches it only through childrenLiveData.
     */
    private val children = JsonPrefLiveData(childrenKey, Array<Child>::class.java)

    val childrenLiveData: JsonPrefLiveData<Array<Child>>
        get() = children

    private val depInfo = JsonPrefLiveData(contactsKey, DepInfoResponse::class.java, false)

    val depInfoLiveData: JsonPrefLiveData<DepInfoResponse>
        get() = depInfo

    /**
     * Declared after user and children because its init reads them.
     */
    val userInput = UserInputLiveData()
    val balance = DoublePrefLiveData(balanceKey, null)

    /**
     * The current moment passed through endOfDay; it is the default end of the saved range.
     */
    val today
        get() = Calendar.getInstance(Locale.getDefault()).let {
            it.time = Date(System.currentTimeMillis())
            return@let it.time.endOfDay()
        }
    /**
     * The current moment moved back seven calendar days, then passed through startOfDay; it is the
     * default start of the saved range.
     */
    val weekAgo: Date
        get() = Calendar.getInstance(Locale.getDefault()).let {
            it.time = Date(System.currentTimeMillis())
            it.add(Calendar.DAY_OF_MONTH, -7)
            return@let it.time.startOfDay()
        }
    val endDate: Date
        get() = Date(prefs.getLong(lastDateEndKey, today.time))
    val startDate: Date
        get() = Date(prefs.getLong(lastDateStartKey, weekAgo.time))
    val dropDate: Date
        get() {
            if (!prefs.contains(lastDatesDropKey)) {
                prefs.edit().putLong(lastDatesDropKey, System.currentTimeMillis()).apply()
            }
            return Date(prefs.getLong(lastDatesDropKey, System.currentTimeMillis()))
        }
    val lastLogin: String?
        get() = prefs.getString(lastLoginKey, null)
    /**
     * getLong cannot return null, so a missing key yields 0 rather than null.
     */
    val lastChildId: Long?
        get() = prefs.getLong(lastChildKey, 0L)
    val firstAvatarDeny: Boolean
        get() = prefs.getBoolean(avatarDenyKey, true)

    /**
     * Caches one LiveData per child id so repeated calls share an instance. The storage key is the
     * prefix plus the id, for example KEY_AVATAR42.
     */
    private val avatarLiveData = HashMap<Long, StringPrefLiveData>()

    private fun ensureAvatarLiveData(childId: Long) {
        if (!avatarLiveData.containsKey(childId)) {
            avatarLiveData[childId] = StringPrefLiveData(avatarKey + childId, "")
        }
    }

    fun getAvatarLiveData(childId: Long): MutableLiveData<String> {
        ensureAvatarLiveData(childId)
        return avatarLiveData[childId]!!
    }

    private val nicknameLiveData = HashMap<Long, StringPrefLiveData>()

    private fun ensureNicknameLiveData(childId: Long) {
        if (!nicknameLiveData.containsKey(childId)) {
            nicknameLiveData[childId] = StringPrefLiveData(nicknameKey + childId, "")
        }
    }

    fun getNicknameLiveData(childId: Long): MutableLiveData<String> {
        ensureNicknameLiveData(childId)
        return nicknameLiveData[childId]!!
    }

    fun getNeedDatesDrop(defaultValue: Boolean): Boolean {
        return prefs.getBoolean(needDatesDropKey, defaultValue)
    }

    fun setAvatar(childId: Long, path: String?) {
        ensureAvatarLiveData(childId)
        // A null path is stored as an empty string, which is also the default when nothing is
        // saved.
        avatarLiveData[childId]?.value = path ?: ""
    }

    fun setFirstAvatarDeny(value: Boolean) {
        prefs.edit().putBoolean(avatarDenyKey, value).apply()
    }

    fun setLastDateEnd(value: Date) {
        prefs.edit().putLong(lastDateEndKey, value.time).apply()
    }

    fun setLastDateStart(value: Date) {
        prefs.edit().putLong(lastDateStartKey, value.time).apply()
    }

    fun setLastDatesDrop(value: Date) {
        prefs.edit().putLong(lastDatesDropKey, value.time).apply()
    }

    fun setLastLogin(value: String?) {
        prefs.edit().putString(lastLoginKey, value).apply()
    }

    fun setLastChildId(value: Long?) {
        if (value != null) {
            prefs.edit().putLong(lastChildKey, value).apply()
        } else {
            prefs.edit().remove(lastChildKey).apply()
        }
    }

    fun setNeedDatesDrop(value: Boolean) {
        prefs.edit().putBoolean(needDatesDropKey, value).apply()
    }

    fun setNickname(childId: Long, nickname: String?) {
        ensureNicknameLiveData(childId)
        // A null nickname is stored as an empty string, matching the default used by the cached
        // LiveData.
        nicknameLiveData[childId]?.value = nickname ?: ""
    }

    /**
     * Drops the cached avatar and nickname LiveData, but their stored values stay in storage.
     * Balance, contacts and the push token keys are removed, and push is switched back on. User,
     * children and the saved date range are left unchanged.
     */
    fun reset() {
        avatarLiveData.clear()
        nicknameLiveData.clear()
        balance.value = null
        depInfo.value = null
        firebaseToken.value = null
        usePush.value = true
    }

    companion object {
        private const val avatarDenyKey = "KEY_FIRST_AVATAR_DENY"
        private const val lastChildKey = "KEY_LAST_CHILD"
        private const val balanceKey = "KEY_BALANCE"
        private const val contactsKey = "KEY_CONTACTS"
        private const val lastDatesDropKey = "KEY_LAST_DATES_DROP"
        private const val needDatesDropKey = "KEY_NEED_DATES_DROP"
        private const val prefsName = "SchoolMealsPrefs"
        private const val lastLoginKey = "KEY_LAST_LOGIN"
        private const val lastDateStartKey = "KEY_LAST_DATE_START"
        private const val lastDateEndKey = "KEY_LAST_DATE_END"
        private const val userKey = "KEY_USER"
        private const val childrenKey = "KEY_CHILDREN"
        private const val firebaseTokenKey = "KEY_FIREBASE_TOKEN"
        private const val showCheckpointEmptyDaysKey = "KEY_SHOW_CHECKPOINT_EMPTY_DAYS"
        private const val usePushKey = "KEY_USE_PUSH"
        private const val avatarKey = "KEY_AVATAR"
        private const val nicknameKey = "KEY_NICKNAME"

        /**
         * Used as the AndroidKeyStore alias and as the certificate subject CN.
         */
        private const val aliasKey = "KEY_ALIAS"
    }
}
