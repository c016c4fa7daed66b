/*
 * Loads one banner's settings from the XML configuration that UpdateDatamanager supplies, and
 * turns a tap on the banner into navigation. readXmlConfig scans the elements named by the
 * constructor's tag and keeps the first one whose valid_from/valid_to window contains the current
 * time. It then copies that element's child values into the private fields. handleClick repeats
 * that read and runs exactly one action, in priority order: exhibitor detail screen, web link,
 * named activity, or a fallback toast. The filename and bannerUrl getters return the English value
 * only when the device language is "en" and an English value is set.
 */
package de.talsavik.messeplaner_basislibrary.banner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity
import de.talsavik.messeplaner_basislibrary.config.MesseApplication
import de.talsavik.messeplaner_basislibrary.logger.AppLogger
import de.talsavik.messeplaner_basislibrary.update.UpdateDatamanager
import de.talsavik.messeplaner_basislibrary.util.LogUtils

import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.xml.parsers.DocumentBuilderFactory

import org.w3c.dom.NamedNodeMap
import org.w3c.dom.Node

/**
 * Target is the XML tag name whose elements are the banner candidates; several elements with that
 * tag can exist, each with its own date window.
 */
class Banner(private val context: Context, private val Target: String) {

    /**
     * The fields start empty, and readXmlConfig only overwrites those whose child tags appear, so
     * a value from an earlier read survives if the later chosen element lacks that tag.
     */
    private var filenameDeutsch: String = ""
    private var filenameEnglisch: String = ""
    private var ausstellerID: String = ""
    private var bannerUrlDeutsch: String = ""
    private var bannerUrlEnglisch: String = ""
    private var activityLink: String = ""

    val filename: String
        get() {
            // Example: with language "en" and an empty e_file the German file name is still
            // returned; with any other language the German value is always used.
            var bannerLink = filenameDeutsch
            val lang = Locale.getDefault().language
            if (("en" == lang) && (filenameEnglisch.isNotEmpty()))
                bannerLink = filenameEnglisch
            return bannerLink
        }

    private val bannerUrl: String
        get() {
            var bannerLink = bannerUrlDeutsch
            val lang = Locale.getDefault().language
            if (("en" == lang) && (bannerUrlEnglisch.isNotEmpty()))
                bannerLink = bannerUrlEnglisch
            return bannerLink
        }

    fun readXmlConfig() {
        try {
            val istReader: InputStream? =
                UpdateDatamanager(context).xmlConfig
            // With no config stream nothing is parsed, and the fields keep their current values.
            istReader?.let {
                val factory = DocumentBuilderFactory.newInstance()
                val builder = factory.newDocumentBuilder()
                val doc = builder.parse(istReader, null)

                val tagBanner = doc.getElementsByTagName(Target)
                for (idx in 0 until tagBanner.length) {
                    val node = tagBanner.item(idx)
                    // The break below stops at the first valid element, so later valid elements
                    // are ignored; if none is valid the fields stay unchanged.
                    if (isValidBanner(node)) { // only first valid item
                        val currentNodeBanner = node.childNodes
                        for (idx2 in 0 until currentNodeBanner.length) {
                            val childNode = currentNodeBanner.item(idx2)
                            if (XML_CONFIG_FILE == childNode.nodeName)
                                filenameDeutsch = childNode.textContent
                            if (XML_CONFIG_E_FILE == childNode.nodeName)
                                filenameEnglisch = childNode.textContent
                            if (XML_CONFIG_LINK_AID == childNode.nodeName)
                                ausstellerID = childNode.textContent
                            if (XML_CONFIG_LINK_URL == childNode.nodeName)
                                bannerUrlDeutsch = childNode.textContent
                            if (XML_CONFIG_E_LINK_URL == childNode.nodeName)
                                bannerUrlEnglisch = childNode.textContent
                            if (XML_CONFIG_LINK_ACTIVITY == childNode.nodeName)
                                // Trimmed because this value goes to Class.forName, which does not
                                // ignore surrounding whitespace.
                                activityLink = childNode.textContent.trim()
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse or I/O failure is only logged, leaving whatever fields were already set.
            Log.e(TAG, e.toString())
        }
    }

    /**
     * A node counts as valid unless now is after valid_to or before valid_from. A missing
     * attribute sets no bound, and an unparsable date is logged and also treated as no bound.
     */
    private fun isValidBanner(node: Node): Boolean {
        var isValid = true
        val currentDate = Date()
        val nnm: NamedNodeMap = node.attributes
        val valid_toItem = nnm.getNamedItem("valid_to")
        if (valid_toItem != null) {
            val valid_toDate = valid_toItem.nodeValue
            try {
                if (currentDate > parseString(valid_toDate)) {
                    Log.i("app", "currentDate is after valid_toDate")
                    isValid = false
                }
            } catch (e: ParseException) {
                Log.e(TAG, e.message!!)
            }
        }
        val valid_fromItem = nnm.getNamedItem("valid_from")
        if (valid_fromItem != null) {
            val valid_fromDate = valid_fromItem.nodeValue
            try {
                if (currentDate < parseString(valid_fromDate)) {
                    Log.i("app", "currentDate is after valid_FromDate")
                    isValid = false
                }
            } catch (e: ParseException) {
                Log.e(TAG, e.message!!)
            }
        }
        return isValid
    }

    @Throws(ParseException::class)
    private fun parseString(Datum: String): Date {
        // A new formatter is built on each call. It parses with the device locale and default time
        // zone, so the bounds are local wall-clock times in the form dd.MM.yyyy HH:mm:ss.
        val fmt = SimpleDateFormat(DATE_PATTERN_DD_MM_YYYY_HH_MM_SS, Locale.getDefault())
        return fmt.parse(Datum)
    }

    /**
     * Rereads the configuration first, so the action follows the banner valid at click time, then
     * runs only the first branch whose value is non-empty.
     */
    fun handleClick() {
        readXmlConfig()
        if (ausstellerID.isNotEmpty()) {
            AppLogger(ausstellerID, AppLogger.APPLOGGER_PARAM_TYP.BANNER).log()
            // The text AID is mapped to a numeric id; a result not above zero skips the premium
            // check and opens the regular detail screen.
            val aid = MesseApplication.getAppData().getAusstellerIdFromAID(ausstellerID)
            val intent = if (aid > 0 && MesseApplication.getAppData().istPremiumeintrag(aid)) {
                Intent(context, PremiumdetailActivity::class.java)
            } else {
                Intent(context, AusstellerdetailActivity::class.java)
            }
            intent.putExtra("AUSSTELLERID", aid.toInt())
            context.startActivity(intent)
            return
        }
        // bannerUrl is recomputed from the current locale on each access, using the same language
        // rule as filename.
        if (bannerUrl.isNotEmpty()) {
            val launchBrowser = Intent(Intent.ACTION_VIEW)
            launchBrowser.data = Uri.parse(bannerUrl)
            context.startActivity(launchBrowser)
            return
        }
        if (activityLink.isNotEmpty()) {
            try {
                // activityLink must be a fully qualified class name; if no such class exists the
                // error is logged and no screen opens.
                val targetClass = Class.forName(activityLink)
                val intent = Intent(context, targetClass)
                context.startActivity(intent)
            } catch (e: ClassNotFoundException) {
                Log.e(TAG, e.toString())
            }
            return
        }
        // Reached only when no exhibitor, URL or activity target is configured.
        val mToast = Toast.makeText(context, "Banner geklickt", Toast.LENGTH_SHORT)
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        mToast.show()
    }

    companion object {
        private val TAG = LogUtils.makeLogTag(Banner::class.java)
        /**
         * These are the child element names read inside a banner element; the e_ ones hold the
         * values used for the "en" language.
         */
        private const val XML_CONFIG_FILE = "file"
        private const val XML_CONFIG_E_FILE = "e_file"
        private const val XML_CONFIG_LINK_AID = "link_aid"
        private const val XML_CONFIG_LINK_URL = "link_url"
        private const val XML_CONFIG_E_LINK_URL = "e_link_url"
        private const val XML_CONFIG_LINK_ACTIVITY = "link_activity"
        private const val DATE_PATTERN_DD_MM_YYYY_HH_MM_SS = "dd.MM.yyyy HH:mm:ss"
    }
}
