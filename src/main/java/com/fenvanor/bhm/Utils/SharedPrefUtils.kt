/*
 * Keeps a set of string settings in one private SharedPreferences file, each under its own fixed
 * key, so any component holding a Context can save a value and read it back later. Each setter
 * opens the file named by MY_PREFS_NAME, writes one key and hands the change to apply(). Each
 * getter opens the same file and returns the stored string, or an empty string when the key is
 * absent. The object holds no state of its own. The preferences file is the only shared store, and
 * a setter and its getter are linked only by using the same key literal.
 */
package com.fenvanor.bhm.Utils

import android.content.Context

/**
 * Every method looks up the preferences again from the Context it is given, so no setup call is
 * needed first. Android returns the same cached instance for the same file name, so repeated
 * lookups do not reload the file.
 */
object SharedPrefUtils {
    /**
     * Name of the preferences file used by every accessor below. Changing it would point all
     * getters at a different, empty file, and they would return "" for every key until values are
     * written again.
     */
    val MY_PREFS_NAME = "login"

    fun setAppKey(context: Context, appKey:String)
    {
        // MODE_PRIVATE limits the file to this app's user id, and it is the same mode the getters
        // use.
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("AppKey", appKey)
        // apply() updates the in-memory map at once and writes to disk in the background. A
        // getAppKey call right after sees the new value, but a failed disk write is not reported
        // to the caller.
        editor.apply()
    }

    /**
     * Returns "" both when the key was never set and when "" was stored, so callers cannot tell
     * the two apart. On a fresh install, for example, this yields "".
     */
    fun getAppKey(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        // A missing key gives "" on either branch: contains short-circuits, and getString's
        // default would give the same. If a non-string value were stored under this key, getString
        // would throw ClassCastException.
        return if(prefs.contains("AppKey")) {
            // getString is nullable in Kotlin, so the elvis operator maps a null to "" and the
            // getter never returns null.
            prefs.getString("AppKey", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * The URL is stored exactly as passed, with no check on its format. Whatever string goes in is
     * what getBaseUrl returns.
     */
    fun setBaseUrl(context: Context, baseurl:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("BaseUrl", baseurl)
        editor.apply()
    }

    /**
     * Until setBaseUrl has run on this install, this returns "", so anything built from it must be
     * set up after the setter is called.
     */
    fun getBaseUrl(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("BaseUrl")) {
            prefs.getString("BaseUrl", "") ?: ""
        } else {
            ""
        }
    }

    fun setWhatsapp(context: Context, whatsapp:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The key literal here must match the one in getWhatsapp character for character. A
        // mismatch would make every read fall back to "".
        editor.putString("Whatsapp", whatsapp)
        editor.apply()
    }

    fun getWhatsapp(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("Whatsapp")) {
            prefs.getString("Whatsapp", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * "Apikey" is a different key from "AppKey" above. Keys are case-sensitive, so the two values
     * never overwrite each other.
     */
    fun setApikey(context: Context, apikey:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("Apikey", apikey)
        editor.apply()
    }

    fun getApikey(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("Apikey")) {
            prefs.getString("Apikey", "") ?: ""
        } else {
            ""
        }
    }

    fun setUserid(context: Context, userid:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Setting a new value replaces the old one; the file keeps only the latest value for each
        // key.
        editor.putString("Userid", userid)
        editor.apply()
    }

    fun getUserid(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("Userid")) {
            prefs.getString("Userid", "") ?: ""
        } else {
            ""
        }
    }

    fun setMid(context: Context, mid:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Stored under the key "Mid" as a plain string, with no interpretation.
        editor.putString("Mid", mid)
        editor.apply()
    }

    fun getMid(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("Mid")) {
            prefs.getString("Mid", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * "Phone" and "PhoneWithdraw" are separate keys, so setting one leaves the other unchanged.
     */
    fun setPhone(context: Context, phone:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("Phone", phone)
        editor.apply()
    }

    fun getPhone(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("Phone")) {
            prefs.getString("Phone", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * Time values are kept as raw strings with no parsing. Their format is whatever the caller
     * supplies, and the getter returns it unchanged.
     */
    fun setOpenTime(context: Context, opentime:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("OpenTime", opentime)
        editor.apply()
    }

    fun getOpenTime(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("OpenTime")) {
            prefs.getString("OpenTime", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * The open and close result statuses use separate keys, so each can be set and read
     * independently of the other.
     */
    fun setOpen_Result_Status(context: Context, openresultstatus:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("Open_Result_Status", openresultstatus)
        editor.apply()
    }

    fun getOpen_Result_Status(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("Open_Result_Status")) {
            prefs.getString("Open_Result_Status", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * Writing this status does not touch Open_Result_Status; a caller that needs both updated must
     * call both setters.
     */
    fun setClose_Result_Status(context: Context, closeresultstatus:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("Close_Result_Status", closeresultstatus)
        editor.apply()
    }

    fun getClose_Result_Status(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("Close_Result_Status")) {
            prefs.getString("Close_Result_Status", "") ?: ""
        } else {
            ""
        }
    }

    fun setGameId(context: Context, gameid:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Each call overwrites the previous game id; only the latest value survives.
        editor.putString("GameId", gameid)
        editor.apply()
    }

    fun getGameId(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("GameId")) {
            prefs.getString("GameId", "") ?: ""
        } else {
            ""
        }
    }

    fun setUpiId(context: Context, upiid:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Passing "" stores an empty value, which getUpiId then reports exactly as if the key had
        // never been set.
        editor.putString("UpiId", upiid)
        editor.apply()
    }

    fun getUpiId(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("UpiId")) {
            prefs.getString("UpiId", "") ?: ""
        } else {
            ""
        }
    }

    fun setPhoneWithdraw(context: Context, phonewithdraw:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("PhoneWithdraw", phonewithdraw)
        editor.apply()
    }

    fun getPhoneWithdraw(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("PhoneWithdraw")) {
            prefs.getString("PhoneWithdraw", "") ?: ""
        } else {
            ""
        }
    }

    fun setPhoneWithdrtype(context: Context, phonewithdrtype:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The key is spelled "PhoneWithdrtype". Any code that reads this file directly must use
        // that exact spelling.
        editor.putString("PhoneWithdrtype", phonewithdrtype)
        editor.apply()
    }

    fun getPhoneWithdrtype(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("PhoneWithdrtype")) {
            prefs.getString("PhoneWithdrtype", "") ?: ""
        } else {
            ""
        }
    }

    fun setPaymentType(context: Context, paymenttype:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The payment type is stored as a free-form string, with no restriction on which values
        // are accepted.
        editor.putString("PaymentType", paymenttype)
        editor.apply()
    }

    fun getPaymentType(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("PaymentType")) {
            prefs.getString("PaymentType", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * The bank account fields live under independent keys. If only some of their setters are
     * called, readers see a mix of new and old values.
     */
    fun setBankAccountNumber(context: Context, bankaccountnumber:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("BankAccountNumber", bankaccountnumber)
        editor.apply()
    }

    fun getBankAccountNumber(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("BankAccountNumber")) {
            prefs.getString("BankAccountNumber", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * "BankAccountHolderName" and "BankAccountName" below are different keys, each with its own
     * value.
     */
    fun setBankAccountHolderName(context: Context, bankaccountholdername:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("BankAccountHolderName", bankaccountholdername)
        editor.apply()
    }

    fun getBankAccountHolderName(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("BankAccountHolderName")) {
            prefs.getString("BankAccountHolderName", "") ?: ""
        } else {
            ""
        }
    }

    fun setBankAccountIFSCCode(context: Context, bankaccountifsccode:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // As with every setter here, apply() queues the disk write. Several setters called in a
        // row each update memory immediately, and their disk writes are queued one after another.
        editor.putString("BankAccountIFSCCode", bankaccountifsccode)
        editor.apply()
    }

    fun getBankAccountIFSCCode(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("BankAccountIFSCCode")) {
            prefs.getString("BankAccountIFSCCode", "") ?: ""
        } else {
            ""
        }
    }

    fun setBankAccountName(context: Context, bankaccountname:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Stored under "BankAccountName", separate from the holder name above.
        editor.putString("BankAccountName",bankaccountname)
        editor.apply()
    }

    fun getBankAccountName(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("BankAccountName")) {
            prefs.getString("BankAccountName", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * Amounts are kept as strings. A caller that parses getMinDeposite must handle the missing
     * case, since "".toInt() throws NumberFormatException.
     */
    fun setMinDeposite(context: Context, mindeposite:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("MinDeposite", mindeposite)
        editor.apply()
    }

    fun getMinDeposite(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("MinDeposite")) {
            prefs.getString("MinDeposite", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * Nothing links this value to MinDeposite, so the store accepts a maximum lower than the
     * minimum.
     */
    fun setMaxDeposite(context: Context, maxdeposite:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("MaxDeposite", maxdeposite)
        editor.apply()
    }

    fun getMaxDeposite(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("MaxDeposite")) {
            prefs.getString("MaxDeposite", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * The withdraw open and close times use their own keys, separate from OpenTime above.
     */
    fun setWithdrawOpenTime(context: Context, withdrawopentime:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("WithdrawOpenTime", withdrawopentime)
        editor.apply()
    }

    fun getWithdrawOpenTime(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("WithdrawOpenTime")) {
            prefs.getString("WithdrawOpenTime", "") ?: ""
        } else {
            ""
        }
    }

    /**
     * Like the other times, the close time is stored verbatim, with no comparison against
     * WithdrawOpenTime.
     */
    fun setWithdrawCloseTime(context: Context, withdrawclosetime:String)
    {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("WithdrawCloseTime", withdrawclosetime)
        editor.apply()
    }

    /**
     * Like every getter in this object, this returns "" rather than null when nothing has been
     * stored.
     */
    fun getWithdrawCloseTime(context: Context) : String {
        val prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

        return if(prefs.contains("WithdrawCloseTime")) {
            prefs.getString("WithdrawCloseTime", "") ?: ""
        } else {
            ""
        }
    }
}
