/*
 * Holds the partner setup as static state. configure and reload read an XML file into the partners
 * and partnerSources lists. ReferralManager and the report tasks then read that state through
 * findPartner, getPartnerSources, getStatsUrl and getModuleId. Each partner element adds one
 * PartnerSource and, once all its events parse, one Partner. Loading is skipped while partners is
 * non-empty, which is why reload clears both lists first.
 */
package com.lanretro.partnerreferral;

import android.text.TextUtils;

import com.lanretro.util.SymLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class PartnerConfig {
    /**
     * Set by configure and reread by reload, so configure must run before reload.
     */
    private static String configPath;
    /**
     * Target of mirrored reports until setStatsUrl replaces it.
     */
    private static String statsUrl =
            "https://stats.example/n/p";

    /**
     * Sent as the "module" field of each mirrored report; configure overwrites this default.
     */
    private static int moduleId = 12090;

    /**
     * Searched in file order by findPartner, so an earlier partner element wins over a later one
     * whose pattern also matches.
     */
    private static List<Partner> partners = new ArrayList<Partner>();
    /**
     * One entry per partner element, in file order; sendEvent walks it to find the referral key
     * and pattern.
     */
    private static List<PartnerSource> partnerSources = new ArrayList<PartnerSource>();

    /**
     * If partners was already loaded by an earlier call, this returns true without rereading the
     * file, even when the path differs.
     */
    public static boolean configure(String fullConfigPath, int appModuleId) {
    	configPath = fullConfigPath;
        moduleId = appModuleId;
        return loadConfigFile(configPath);
    }

    public static String getStatsUrl() {
        return statsUrl;
    }

    public static int getModuleId() {
        return moduleId;
    }

    /**
     * Null or empty input is ignored and the current URL stays.
     */
    public static void setStatsUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            statsUrl = url;
        }
    }

    /**
     * Returns true when partners is already filled or the file parses, and false when it is
     * missing, cannot be opened or fails to parse. The finally block closes the stream in every
     * case, and a close failure is only logged.
     */
    private static boolean loadConfigFile(String fullConfigPath) {
        if (partners.isEmpty()) {
            SymLog.debug("PartnerConfig", "configure file : " + fullConfigPath);

            File partnerConfigFile = new File(fullConfigPath);
            if (partnerConfigFile.exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(partnerConfigFile);
                    return parseConfig(fileInputStream);
                } catch (FileNotFoundException fnfe) {
                    SymLog.error("PartnerConfig", fullConfigPath + " Not Found!");
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ioe) {
                            SymLog.error("PartnerConfig", "close " + fullConfigPath + " failed!");
                        }
                    }
                }
            } else {
                SymLog.error("PartnerConfig", fullConfigPath + " Not Exist!");
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * A failed read leaves only what was parsed before the failure.
     */
    public static boolean reload() {
        partners.clear();
        partnerSources.clear();
        return loadConfigFile(configPath);
    }
    
    /**
     * Returns the first partner whose match attribute, used as a regex, matches the whole of
     * partnerId, or null. partnerId must not be null.
     */
    public static Partner findPartner(String partnerId) {
        for (Partner p: partners) {
            if (partnerId.matches(p.match)) {
                SymLog.debug("PartnerConfig", "find partner " + p.match);
                return p;
            }
        }
        return null;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public static List<PartnerSource> getPartnerSources() {
        return partnerSources;
    }

    /**
     * Any exception here, such as bad XML or a missing request element, becomes false. Partners
     * and sources appended before the failure stay in the lists.
     */
    private static boolean parseConfig(InputStream inputStream) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities in the configuration file
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException pce) {
            // feature not supported by this parser
        }
        SymLog.debug("PartnerConfig", "read Partner Configure");
        try {
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            Element rootElement = doc.getDocumentElement();
            // getElementsByTagName finds matching elements at any depth in document order, not
            // only direct children.
            NodeList nodes = rootElement.getElementsByTagName("partner");
            
            SymLog.debug("PartnerConfig", "begin parse");
            for (int i = 0; i < nodes.getLength(); i++) {
                Partner partner = new Partner();
                Element element = (Element) nodes.item(i);
                // getAttribute gives an empty string for an absent attribute, so these fields are
                // not null.
                partner.source = element.getAttribute("source");
                partner.match = element.getAttribute("match");
                partner.name = element.getAttribute("name");
                partner.name = TokenReplacer.encodeValue(partner.name);
                SymLog.debug("PartnerConfig", "partner source = " + partner.source +
                        " ; partner match = " + partner.match);
                SymLog.debug("PartnerConfig", "partner name = " + partner.name);

                // Partner Source
                PartnerSource partnerSrc = new PartnerSource();
                String sources = partner.source;
                String sourceKey = null;
                String[] strArray;
                // A source is accepted only if it splits into exactly two parts at ":". The key is
                // the second part minus its last character, e.g. "x:key;" gives "key". Otherwise
                // sourceKey stays null, and the PartnerSource is still added with that null key.
                if (!TextUtils.isEmpty(sources)
                        && (strArray = sources.split(":")) != null && strArray.length == 2) {
                    sourceKey = strArray[1].substring(0, strArray[1].length() - 1);
                } else {
                    SymLog.error("PartnerConfig", "Partner source failed!");
                }
                partnerSrc.sourceKey = sourceKey;
                // The partner's match regex is reused so sendEvent can test the referral value
                // before calling findPartner with it.
                partnerSrc.matchPattern = partner.match;
                partnerSources.add(partnerSrc);

                // Event
                NodeList eventNodeList = element.getElementsByTagName("event");
                for (int eventIndex = 0; eventIndex < eventNodeList.getLength(); eventIndex++) {
                    PartnerEvent event = new PartnerEvent();
                    Element eventElement = (Element) eventNodeList.item(eventIndex);
                    event.name = eventElement.getAttribute("name");

                    // request
                    NodeList methodNodeList = eventElement.getElementsByTagName("method");
                    NodeList schemeNodeList = eventElement.getElementsByTagName("scheme");
                    NodeList hostNodeList = eventElement.getElementsByTagName("host");
                    NodeList portNodeList = eventElement.getElementsByTagName("port");
                    NodeList pathNodeList = eventElement.getElementsByTagName("path");
                    // Each event needs method, scheme, host, port and path elements with text, and
                    // only the first of each is read. A missing one throws NullPointerException,
                    // which the outer catch turns into a failed load.
                    event.method = methodNodeList.item(0).getFirstChild().getNodeValue();
                    event.scheme = schemeNodeList.item(0).getFirstChild().getNodeValue();
                    event.host = hostNodeList.item(0).getFirstChild().getNodeValue();
                    event.port = portNodeList.item(0).getFirstChild().getNodeValue();
                    event.path = pathNodeList.item(0).getFirstChild().getNodeValue();
                    // The path is appended straight after the port, so "track" becomes "/track".
                    if (!event.path.startsWith("/")) {
                        event.path = "/" + event.path;
                    }
                    SymLog.debug("PartnerConfig", "event name = " + event.name +
                            " ; method = " + event.method);
                    SymLog.debug("PartnerConfig", "scheme = " + event.scheme +
                            " ; host = " + event.host);
                    SymLog.debug("PartnerConfig", "port = " + event.port +
                            " ; path = " + event.path);

                    // parameters
                    NodeList paramterNodeList = eventElement.getElementsByTagName("parameter");
                    // Parameter values are kept as written; ReportEventTask checks each for a
                    // token at send time.
                    int paramterNodeListLength = paramterNodeList.getLength();
                    for (int ii = 0; ii < paramterNodeListLength; ii++) {
                        Element paramterElement = (Element) paramterNodeList.item(ii);
                        String parameterName = paramterElement.getAttribute("name");
                        String parameterValue = paramterElement.getAttribute("value");
                        EventParameter parameter = new EventParameter();
                        parameter.name = parameterName;
                        parameter.value = parameterValue;
                        event.parameters.add(parameter);
                        SymLog.debug("PartnerConfig",
                                "parameter name = " + parameterName +
                                " ; parameter value = " + parameterValue);
                    }

                    partner.events.add(event);
                }

                // Added only after all its events parse, whereas its PartnerSource was added
                // earlier.
                partners.add(partner);
            }
            
            SymLog.debug("PartnerConfig", "end parse");
            return true;
        } catch (Exception e) {
            SymLog.errorWithCause("PartnerConfig", "Parse Partner Configure file failed!", e);
        }
        return false;
    }
}
