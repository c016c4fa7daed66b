/*
 * Reads one banner's settings from the app's XML configuration and acts when the banner is tapped.
 * readXmlConfig takes the first element named by the target tag whose valid_from/valid_to window
 * contains the current time. It copies that element's child values into the instance fields.
 * getFilename and the private URL getter then pick the English or German variant by device
 * language. handleClick rereads the configuration on every call and opens an exhibitor detail
 * screen, a web URL or an activity named by class, in that order of preference, or else shows a
 * short toast.
 */
package de.talsavik.messeplaner_basislibrary.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.logger.AppLogger;
import de.talsavik.messeplaner_basislibrary.update.UpdateDatamanager;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Banner2 {

  private static final String XML_CONFIG_LINK_AID = "link_aid";
  private static final String DATE_PATTERN_DD_MM_YYYY_HH_MM_SS = "dd.MM.yyyy HH:mm:ss";
  // Satz aus der xmlconfig, bei dem ein banner in abhängigkeit der Auswahl angezeigt werden soll
  private final String Target;
  /**
   * Values are overwritten only when a matching child element is found, so a later read keeps the
   * earlier values for children that the newly chosen element lacks.
   */
  private String FilenameDeutsch = "";
  private String FilenameEnglisch = "";
  private String AusstellerID = "";
  private String BannerUrlDeutsch = "";
  private String BannerUrlEnglisch = "";
  private String ActivityLink = "";
  private static final String TAG = LogUtils.makeLogTag(Banner.class);
  private final Context context;

  public Banner2(final Context context, final String sTarget) {
      this.context = context;
      Target = sTarget;
  }

  /**
   * Returns the English name only when the default locale's language is exactly "en" and an e_file
   * was configured. A device set to French, or to English with no e_file, gets the German name,
   * which may itself be empty.
   */
  public String getFilename() {
      String sLang = Locale.getDefault().getLanguage();
      String sResult = FilenameDeutsch;

      if ("en".equals(sLang) && !FilenameEnglisch.isEmpty()) {
          sResult = FilenameEnglisch;
      }

      return sResult;
  }

  private String getBannerUrl() {
      String sLang = Locale.getDefault().getLanguage();
      String sResult = BannerUrlDeutsch;

      if ("en".equals(sLang) && !BannerUrlEnglisch.isEmpty()) {
          sResult = BannerUrlEnglisch;
      }

      return sResult;
  }

    private static final String XML_CONFIG_FILE = "file";
  private static final String XML_CONFIG_E_FILE = "e_file";
  private static final String XML_CONFIG_LINK_URL = "link_url";
  private static final String XML_CONFIG_E_LINK_URL = "e_link_url";
  private static final String XML_CONFIG_LINK_ACTIVITY = "link_activity";

  /**
   * Parses the configuration anew on each call, so the date check uses the current time. Elements
   * are visited in document order, and the labelled break ends the outer loop right after the
   * first one that passes isValidBanner. A null stream leaves the fields unchanged, and any parse
   * or I/O error is logged and swallowed.
   */
  public void readXmlConfig() {
      try {
          UpdateDatamanager messeUpdateManager = new UpdateDatamanager(context);
          InputStream is = messeUpdateManager.getXmlConfig();

          if (is != null) {
              DocumentBuilderFactory factory = DocumentBuilderFactory
                      .newInstance();
              DocumentBuilder parser;

              parser = factory.newDocumentBuilder();

              Document doc = parser.parse(is, null);
              NodeList nodes = doc.getElementsByTagName(Target);
              main:
              for (int i = 0; i < nodes.getLength(); i++) {
                  Node node = nodes.item(i);

                  if (isValidBanner(node)) {
                      NodeList childs = node.getChildNodes();

                      // Children are matched by node name, so their order does not matter, but a
                      // repeated child overwrites the earlier value. Only link_activity is
                      // trimmed, since it is later passed to Class.forName, where surrounding
                      // whitespace would not match a class name.
                      for (int j = 0; j < childs.getLength(); j++) {
                          Node val = childs.item(j);

                          if (XML_CONFIG_FILE.equals(val.getNodeName())) {
                              String sFilename = val.getTextContent();
                              setFilenameDeutsch(sFilename);
                          }

                          if (XML_CONFIG_E_FILE.equals(val.getNodeName())) {
                              String sFilename = val.getTextContent();
                              setFilenameEnglisch(sFilename);
                          }

                          if (XML_CONFIG_LINK_AID.equals(val.getNodeName())) {
                              String sAusstellerID = val.getTextContent();
                              setAusstellerID(sAusstellerID);
                          }

                          if (XML_CONFIG_LINK_URL.equals(val.getNodeName())) {
                              String sBannerUrl = val.getTextContent();
                              setBannerUrlDeutsch(sBannerUrl);
                          }

                          if (XML_CONFIG_E_LINK_URL.equals(val.getNodeName())) {
                              String sBannerUrl = val.getTextContent();
                              setBannerUrlEnglisch(sBannerUrl);
                          }

                          if (XML_CONFIG_LINK_ACTIVITY.equals(val.getNodeName())) {
                              String sActivity = val.getTextContent().trim();
                              setActivityLink(sActivity);
                          }
                      }

                      break main;
                  }
              }
          }
      } catch (Exception e) {
          Log.e(TAG, e.toString());
      }
  }

  /**
   * The banner counts as active unless the current time is strictly after valid_to or strictly
   * before valid_from; a time equal to either bound passes because compareTo returns 0. A missing
   * attribute leaves that bound open. A value that fails to parse is logged and ignored, so a
   * malformed date never hides the banner.
   */
  private boolean isValidBanner(Node node) {
      boolean bResult = true;
          Date currentDate = new Date();
      NamedNodeMap nodemap = node.getAttributes();

      Node xmlVal_valid_toDate = nodemap.getNamedItem("valid_to");
      if (xmlVal_valid_toDate != null) {
          String valid_toDate = xmlVal_valid_toDate.getNodeValue();

          try {
              Date valid_tdate = parseString(valid_toDate);

              if (currentDate.compareTo(valid_tdate) > 0) {
                  bResult = false;
                  Log.i("app", "currentDate is after valid_toDate");
              }
          } catch (ParseException e) {
              Log.e(TAG, e.toString());
          }
      }

      Node xmlVal_valid_FromDate = nodemap.getNamedItem("valid_from");
      if (xmlVal_valid_FromDate != null) {
          String valid_FromDate = xmlVal_valid_FromDate.getNodeValue();
          try {
              Date valid_Fromdate = parseString(valid_FromDate);

              if (currentDate.compareTo(valid_Fromdate) < 0) {
                  bResult = false;
                  Log.i("app", "currentDate is after valid_FromDate");
              }
          } catch (ParseException e) {
              Log.e(TAG, e.toString());
          }
      }

      return bResult;            
  }


  /**
   * Builds a new formatter on each call. The pattern expects day.month.year followed by a 24-hour
   * time with seconds, and text it cannot parse throws ParseException to the caller.
   */
  private Date parseString(final String tempValid_toDate) throws ParseException {

      final SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_DD_MM_YYYY_HH_MM_SS, Locale.getDefault());
      return sdf.parse(tempValid_toDate);
  }

  /**
   * Rereads the configuration first so the link fields reflect the current file. An exhibitor link
   * wins over a URL, and a URL wins over an activity link; with none set, only a toast appears.
   */
  public void handleClick() {
      Intent intent;
      readXmlConfig();
      if (!AusstellerID.isEmpty()) {
          AppLogger al = new AppLogger(AusstellerID, AppLogger.APPLOGGER_PARAM_TYP.BANNER);
          al.log();

          // The text AID is mapped to a numeric id. Only a positive id is checked for a premium
          // entry, so an id of 0 or below opens the plain detail screen. The extra is sent as an
          // int, which narrows the long id.
          long AusstellerId = MesseApplication.getAppData().getAusstellerIdFromAID(AusstellerID);

          if (0 < AusstellerId &&

                  MesseApplication.getAppData().istPremiumeintrag(AusstellerId)) {
              intent = new Intent(context, PremiumdetailActivity.class);
          } else {
              intent = new Intent(context, AusstellerdetailActivity.class);
          }
          intent.putExtra("AUSSTELLERID", (int) AusstellerId);
          context.startActivity(intent);
      } else {
          // The URL is chosen by device language in the same way as the file name and handed to
          // whichever app handles ACTION_VIEW for it.
          if (!getBannerUrl().isEmpty()) {
              intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(getBannerUrl()));
              context.startActivity(intent);
          } else if (!ActivityLink.isEmpty())
          {
              try {
                  // ActivityLink must be a fully qualified class name; if no such class exists,
                  // the error is logged and nothing opens.
                  Class<?> classToInvestigate = Class.forName(ActivityLink);
                  intent = new Intent(context, classToInvestigate);
                  context.startActivity(intent);
              } catch (ClassNotFoundException e) {
                  Log.e(TAG, e.toString());
              }
          } else {
              Toast toast = Toast.makeText(context, "Banner geklickt", Toast.LENGTH_SHORT);
              toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
              toast.show();
          }
      }
  }

  private void setActivityLink(String sActivity) {
      this.ActivityLink = sActivity;
  }

  private void setAusstellerID(String sAusstellerID) {
      this.AusstellerID = sAusstellerID;
  }

  private void setBannerUrlDeutsch(String sUrl) {
      this.BannerUrlDeutsch = sUrl;
  }

  private void setBannerUrlEnglisch(String sUrl) {
      this.BannerUrlEnglisch = sUrl;
  }

  private void setFilenameDeutsch(String sFilename) {
      this.FilenameDeutsch = sFilename;
  }

  private void setFilenameEnglisch(String sFilename) {
      this.FilenameEnglisch = sFilename;
  }

  public String getActivityLink() {
      return this.ActivityLink;
  }

  public String getAusstellerID() {
      return this.AusstellerID;
  }


}
