/*
 * Reads an XML configuration document from the stream held by BaseParser and copies each
 * recognised element value into a Config object. parseConfig makes a single pull-parser pass over
 * the input. For each start tag whose name matches a known key, ignoring case, it reads the
 * element text, converts it to a string, int, long, boolean or list, and calls the matching
 * setter. Recipe elements are built from their attributes and collected in a local list, which
 * reaches Config only when the closing config tag appears; the method then returns true. Reaching
 * end of document first closes the stream and returns false instead.
 */
package com.minonia.configs.parsers;

import android.util.Xml;

import com.minonia.configs.Config;
import com.minonia.configs.Recipe;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The class keeps no fields of its own; the log and stream it works with are the ones handed to
 * BaseParser by the constructor, and all text conversion helpers called below come from that base
 * class.
 */
public class XmlConfigParser extends BaseParser
{
    /**
     * Public constructor for XMLConfigParser Class
     *
     * @param log Log
     * @param stream input stream
     */
    public XmlConfigParser(Log log, InputStream stream)
    {
        // Both values go to BaseParser, which exposes them as the log and stream fields that
        // parseConfig reads from.
        super(log, stream);
    }

    /**
     * Parses the XML configuration into the given Config object
     *
     * @param config Config Object
     * @return true if the closing config tag was reached, false otherwise
     * @throws XmlPullParserException
     * @throws IOException
     */
    public final boolean parseConfig(Config config) throws XmlPullParserException, IOException
    {
        // Tag passed as the first argument of every log call in the method, so all trace and debug
        // lines from a parse can be filtered together.
        final String cname = "XmlConfigParser";
        // Paired with one of the two closing trace lines, which tell whether the method left
        // through the config END_TAG or through end of document.
        log.trace(cname, "> parseConfig");

        // A new parser is created on every call, so no parser position or pending event survives
        // from one call to the next.
        XmlPullParser parser = Xml.newPullParser();
        // Passing null as the encoding tells the pull parser to detect the input encoding itself,
        // from the XML declaration or its default.
        parser.setInput(stream, null);
        // Right after setInput the parser sits on START_DOCUMENT, so the loop's first pass sees
        // that event, matches no case and simply advances.
        final int eventType = parser.getEventType();
        // Recipes are collected here rather than set on Config one at a time; they are handed over
        // only in the END_TAG branch for config, so a document without that closing tag never
        // calls setRecipes.
        List<Recipe> recipes = new ArrayList<Recipe>();

        // Loop through the stream reading tags until we are at the end
        for (int event = eventType; event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            // getName returns null for START_DOCUMENT and text events. This causes no trouble
            // because name is only dereferenced inside the START_TAG and END_TAG cases, where the
            // parser always reports a name.
            String name = parser.getName();
            switch (event)
            {
                // Keys are matched by name alone with equalsIgnoreCase and at any depth, so a key
                // nested inside another element is read the same way as one directly under config.
                // After nextText the parser sits on the element's END_TAG and the loop's next()
                // steps past it, so the END_TAG case never sees these leaf closing tags. Tags
                // matching no branch are skipped, with their contents passing through the loop
                // unhandled. A repeated tag calls its setter again with the later value.
                case XmlPullParser.START_TAG:
                {
                    // The absolute URL keys and upgrade go through BaseParser's readDecodedText
                    // instead of nextText. Each value is logged by reading it back through the
                    // getter, so the log shows what Config actually stored.
                    if (name.equalsIgnoreCase("absDvUrl"))
                    {
                        // Each branch logs the node name before reading and the stored value
                        // after. If reading or conversion throws, only the first line appears,
                        // which pinpoints the failing key.
                        log.d(cname, "parsing node: %s", "absDvUrl");
                        config.setAbsDvUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absDvUrl", config.getAbsDvUrl());
                    }
                    else if (name.equalsIgnoreCase("videoTranscodeRecipe"))
                    {
                        log.d(cname, "parsing node: %s", "videoTranscodeRecipe");
                        // Stored exactly as nextText returns it, without the decoding step applied
                        // to the URL keys around it.
                        String transcode = parser.nextText();
                        config.setVideoTranscodeRecipe(transcode);
                        log.d(cname, "%s = %s", "videoTranscodeRecipe", transcode);
                    }
                    else if (name.equalsIgnoreCase("absDvExtUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absDvExtUrl");
                        config.setAbsDvExtUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absDvExtUrl", config.getAbsDvExtUrl());
                    }
                    else if (name.equalsIgnoreCase("absPvaUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absPvaUrl");
                        config.setAbsPvaUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absPvaUrl", config.getAbsPvaUrl());
                    }
                    else if (name.equalsIgnoreCase("absCsUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absCsUrl");
                        config.setAbsCsUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absCsUrl", config.getAbsCsUrl());
                    }
                    else if (name.equalsIgnoreCase("absAtpUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absAtpUrl");
                        config.setAbsAtpUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absAtpUrl", config.getAbsAtpUrl());
                    }
                    else if (name.equalsIgnoreCase("absNabUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absNabUrl");
                        config.setAbsNabUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absNabUrl", config.getAbsNabUrl());
                    }
                    else if (name.equalsIgnoreCase("absMsgUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absMsgUrl");
                        config.setAbsMsgUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absMsgUrl", config.getAbsMsgUrl());
                    }
                    else if (name.equalsIgnoreCase("absMediaUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absMediaUrl");
                        config.setAbsMediaUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absMediaUrl", config.getAbsMediaUrl());
                    }
                    else if (name.equalsIgnoreCase("absMmUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absMmUrl");
                        config.setAbsMmUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absMmUrl", config.getAbsMmUrl());
                    }
                    else if (name.equalsIgnoreCase("absOsgUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absOsgUrl");
                        config.setAbsOsgUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absOsgUrl", config.getAbsOsgUrl());
                    }
                    else if (name.equalsIgnoreCase("absTvUrl"))
                    {
                        log.d(cname, "parsing node: %s", "absTvUrl");
                        config.setAbsTvUrl(readDecodedText(parser));
                        log.d(cname, "%s = %s", "absTvUrl", config.getAbsTvUrl());
                    }
                    else if (name.equalsIgnoreCase("upgrade"))
                    {
                        log.d(cname, "parsing node: %s", "upgrade");
                        config.setUpgrade(readDecodedText(parser));
                        log.d(cname, "%s = %s", "upgrade", config.getUpgrade());
                    }
                    else if (name.equalsIgnoreCase("myVideos"))
                    {
                        log.d(cname, "parsing node: %s", "myVideos");
                        // The folder-style keys from here to recentlyUploaded keep the raw element
                        // text with no decoding or conversion.
                        config.setMyVideos(parser.nextText());
                        log.d(cname, "%s = %s", "myVideos", config.getMyVideos());
                    }
                    else if (name.equalsIgnoreCase("myDocuments"))
                    {
                        log.d(cname, "parsing node: %s", "myDocuments");
                        config.setMyDocuments(parser.nextText());
                        log.d(cname, "%s = %s", "myDocuments", config.getMyDocuments());
                    }
                    else if (name.equalsIgnoreCase("myPictures"))
                    {
                        log.d(cname, "parsing node: %s", "myPictures");
                        config.setMyPictures(parser.nextText());
                        log.d(cname, "%s = %s", "myPictures", config.getMyPictures());
                    }
                    else if (name.equalsIgnoreCase("myMusic"))
                    {
                        log.d(cname, "parsing node: %s", "myMusic");
                        config.setMyMusic(parser.nextText());
                        log.d(cname, "%s = %s", "myMusic", config.getMyMusic());
                    }
                    else if (name.equalsIgnoreCase("recentlyUploaded"))
                    {
                        log.d(cname, "parsing node: %s", "recentlyUploaded");
                        config.setRecentlyUploaded(parser.nextText());
                        log.d(cname, "%s = %s", "recentlyUploaded", config.getRecentlyUploaded());
                    }
                    else if (name.equalsIgnoreCase("browseAllFiles"))
                    {
                        log.d(cname, "parsing node: %s", "browseAllFiles");
                        // These counters go through BaseParser's parseInt. Unlike the parseLong
                        // calls further down, they sit in no ParseException handler.
                        config.setBrowseAllFiles(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "browseAllFiles", config.getBrowseAllFiles());
                    }
                    else if (name.equalsIgnoreCase("messageList"))
                    {
                        log.d(cname, "parsing node: %s", "messageList");
                        config.setMessageList(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "messageList", config.getMessageList());
                    }
                    else if (name.equalsIgnoreCase("callDelete"))
                    {
                        log.d(cname, "parsing node: %s", "callDelete");
                        config.setCallDelete(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "callDelete", config.getCallDelete());
                    }
                    else if (name.equalsIgnoreCase("smsDelete"))
                    {
                        log.d(cname, "parsing node: %s", "smsDelete");
                        config.setSmsDelete(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "smsDelete", config.getSmsDelete());
                    }
                    else if (name.equalsIgnoreCase("mmsDelete"))
                    {
                        log.d(cname, "parsing node: %s", "mmsDelete");
                        config.setMmsDelete(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "mmsDelete", config.getMmsDelete());
                    }
                    else if (name.equalsIgnoreCase("callImport"))
                    {
                        log.d(cname, "parsing node: %s", "callImport");
                        config.setCallImport(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "callImport", config.getCallImport());
                    }
                    else if (name.equalsIgnoreCase("smsImport"))
                    {
                        log.d(cname, "parsing node: %s", "smsImport");
                        config.setSmsImport(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "smsImport", config.getSmsImport());
                    }
                    else if (name.equalsIgnoreCase("mmsImport"))
                    {
                        log.d(cname, "parsing node: %s", "mmsImport");
                        config.setMmsImport(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "mmsImport", config.getMmsImport());
                    }
                    else if (name.equalsIgnoreCase("smsBackupDaysSince"))
                    {
                        log.d(cname, "parsing node: %s", "smsBackupDaysSince");
                        // The two DaysSince values are stored as parsed. Nothing here checks their
                        // sign or range.
                        config.setSmsBackupDaysSince(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "smsBackupDaysSince", config.getSmsBackupDaysSince());
                    }
                    else if (name.equalsIgnoreCase("mmsBackupDaysSince"))
                    {
                        log.d(cname, "parsing node: %s", "mmsBackupDaysSince");
                        config.setMmsBackupDaysSince(parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "mmsBackupDaysSince", config.getMmsBackupDaysSince());
                    }
                    else if (name.equalsIgnoreCase("maxDownloadSizeKb")
                            || name.equalsIgnoreCase("maxDownloadSize"))
                    {
                        // The Kb-suffixed name and the bare name feed the same setter, and the log
                        // always shows the Kb name. If both appear in one document, whichever
                        // comes later decides the value.
                        log.d(cname, "parsing node: %s", "maxDownloadSizeKb");

                        try
                        {
                            // parseLong returns a long, and the cast narrows it to int by keeping
                            // only the low 32 bits. 3000000000 would be stored as -1294967296,
                            // while values from -2147483648 to 2147483647 pass through unchanged.
                            // The same cast applies to every (int)parseLong call below.
                            config.setMaxDownloadSizeKb((int)parseLong(parser.nextText()));
                            log.d(cname, "%s = %s", "maxDownloadSizeKb", config.getMaxDownloadSizeKb());
                        }
                        catch (ParseException e)
                        {
                            // The checked ParseException is rethrown as XmlPullParserException so
                            // the method keeps its declared throws clause. Only the message is
                            // carried over, and closeStream below is not reached on this path.
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("maxUploadSizeKb")
                            || name.equalsIgnoreCase("maxUploadSize"))
                    {
                        log.d(cname, "parsing node: %s", "maxUploadSizeKb");

                        try
                        {
                            config.setMaxUploadSizeKb((int)parseLong(parser.nextText()));
                            log.d(cname, "%s = %s", "maxUploadSizeKb", config.getMaxUploadSizeKb());
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("maxChunkSizeKb"))
                    {
                        log.d(cname, "parsing node: %s", "maxChunkSizeKb");
                        try
                        {
                            // The chunk sizes are set independently. Nothing here enforces that
                            // minChunkSizeKb is below maxChunkSizeKb or that concurrentChunks is
                            // positive.
                            config.setMaxChunkSizeKb((int)parseLong(parser.nextText()));
                            log.d(cname, "%s = %s", "maxChunkSizeKb", config.getMaxChunkSizeKb());
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("minChunkSizeKb"))
                    {
                        log.d(cname, "parsing node: %s", "minChunkSizeKb");
                        try
                        {
                            config.setMinChunkSizeKb((int)parseLong(parser.nextText()));
                            log.d(cname, "%s = %s", "minChunkSizeKb", config.getMinChunkSizeKb());
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("concurrentChunks"))
                    {
                        log.d(cname, "parsing node: %s", "concurrentChunks");
                        try
                        {
                            config.setConcurrentChunks((int)parseLong(parser.nextText()));
                            log.d(cname, "%s = %s", "concurrentChunks", config.getConcurrentChunks());
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("maxTranscodeSizeKb"))
                    {
                        log.d(cname, "parsing node: %s", "maxTranscodeSizeKb");
                        try
                        {
                            config.setMaxTranscodeSizeKb((int)parseLong(parser.nextText()));
                            log.d(cname, "%s = %s", "maxTranscodeSizeKb", config.getMaxTranscodeSizeKb());
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("confirmAfterMobileUploadSizeKb"))
                    {
                        log.d(cname, "parsing node: %s", "confirmAfterMobileUploadSizeKb");
                        try
                        {
                            // Unlike its neighbours, this value keeps the full long from parseLong
                            // with no narrowing cast.
                            config.setConfirmAfterMobileUploadSizeKb(parseLong(parser.nextText()));
                            log.d(cname, "%s = %s", "confirmAfterMobileUploadSizeKb", config.getConfirmAfterMobileUploadSizeKb());
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("maxUploadSizeFBImage"))
                    {
                        // The keys from here through upgradeStoragePercentagePersistent are set
                        // without any log lines, so their values never appear in the debug output.
                        try
                        {
                            config.setMaxUploadSizeFBImage((int)parseLong(parser.nextText()));
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("maxUploadSizeFBVideo"))
                    {
                        try
                        {
                            config.setMaxUploadSizeFBVideo((int)parseLong(parser.nextText()));
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("maxUploadSizeMSImage"))
                    {
                        try
                        {
                            config.setMaxUploadSizeMSImage((int)parseLong(parser.nextText()));
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("maxUploadSizeMSVideo"))
                    {
                        try
                        {
                            config.setMaxUploadSizeMSVideo((int)parseLong(parser.nextText()));
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("initialStorageSize"))
                    {
                        try
                        {
                            // initialStorageSize keeps the full long, while the percentage keys
                            // that follow are narrowed to int. No 0 to 100 range check is done on
                            // the percentages.
                            config.setInitialStorageSize(parseLong(parser.nextText()));
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("upgradeStoragePercentage"))
                    {
                        try
                        {
                            config.setUpgradeStoragePercentage((int)parseLong(parser.nextText()));
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("upgradeStoragePercentagePersistent"))
                    {
                        try
                        {
                            config.setUpgradeStoragePercentagePersistent((int)parseLong(parser.nextText()));
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                    }
                    else if (name.equalsIgnoreCase("defaultRepositoryName"))
                    {
                        log.d(cname, "parsing node: %s", "defaultRepositoryName");
                        config.setDefaultRepositoryName(parser.nextText());
                        log.d(cname, "%s = %s", "defaultRepositoryName", config.getDefaultRepositoryName());
                    }
                    else if (name.equalsIgnoreCase("defaultTabletRepositoryName"))
                    {
                        log.d(cname, "parsing node: %s", "defaultTabletRepositoryName");
                        config.setDefaultTabletRepositoryName(parser.nextText());
                        log.d(cname, "%s = %s", "defaultTabletRepositoryName", config.getDefaultTabletRepositoryName());
                    }
                    else if (name.equalsIgnoreCase("defaultCameraRepositoryName"))
                    {
                        log.d(cname, "parsing node: %s", "defaultCameraRepositoryName");
                        config.setDefaultCameraRepositoryName(parser.nextText());
                        log.d(cname, "%s = %s", "defaultCameraRepositoryName", config.getDefaultCameraRepositoryName());
                    }
                    else if (name.equalsIgnoreCase("batteryLevel"))
                    {
                        log.d(cname, "parsing node: %s", "batteryLevel");
                        config.setBatteryLevel(parser.nextText());
                        log.d(cname, "%s = %s", "batteryLevel", config.getBatteryLevel());
                    }
                    else if (name.equalsIgnoreCase("videoMimeType"))
                    {
                        // Recognised but discarded. The text is not read, so the loop later visits
                        // this element's text and END_TAG events and ignores them.
                        log.d(cname, "parsing node: %s ignore", "videoMimeType");
                    }
                    else if (name.equalsIgnoreCase("audioMimeType"))
                    {
                        log.d(cname, "parsing node: %s ignore", "audioMimeType");
                    }
                    else if (name.equalsIgnoreCase("forceMediaStreamOverHttp"))
                    {
                        log.d(cname, "parsing node: %s", "forceMediaStreamOverHttp");
                        // Boolean.parseBoolean gives true only for "true" in any letter case.
                        // "yes", "1", empty text or "true" with surrounding whitespace all give
                        // false, and no error is raised.
                        config.setForceMediaStreamOverHttp(Boolean.parseBoolean(parser.nextText()));
                        log.d(cname, "%s = %s", "forceMediaStreamOverHttp", config.isForceMediaStreamOverHttp());
                    }
                    else if (name.equalsIgnoreCase("maxEmailSizeKb"))
                    {
                        log.d(cname, "parsing node: %s", "maxEmailSizeKb");
                        // Integer.parseInt throws NumberFormatException for text such as "12kb" or
                        // "3000000000". That exception is unchecked, so it leaves parseConfig
                        // unwrapped, outside the declared exception types.
                        config.setMaxEmailSizeKb(Integer.parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "maxEmailSizeKb", config.getMaxEmailSizeKb());
                    }
                    else if (name.equalsIgnoreCase("documentExtensions"))
                    {
                        log.d(cname, "parsing node: %s", "documentExtensions");
                        // Extension lists are stored as one raw string. No splitting is done here,
                        // unlike cameraModels further down.
                        config.setDocumentExtensions(parser.nextText());
                        log.d(cname, "%s = %s", "documentExtensions", config.getDocumentExtensions());
                    }
                    else if (name.equalsIgnoreCase("audioExtensions"))
                    {
                        log.d(cname, "parsing node: %s", "audioExtensions");
                        config.setAudioExtensions(parser.nextText());
                        log.d(cname, "%s = %s", "audioExtensions", config.getAudioExtensions());
                    }
                    else if (name.equalsIgnoreCase("granttype"))
                    {
                        log.d(cname, "parsing node: %s", "granttype");
                        // The grant type is the only nextText value passed through BaseParser's
                        // decodeUrl before it is stored.
                        config.setGrantType(decodeUrl(parser.nextText()));
                        log.d(cname, "%s = %s", "granttype", config.getGrantType());
                    }
                    else if (name.equalsIgnoreCase("downloadFolder"))
                    {
                        log.d(cname, "parsing node: %s", "downloadFolder");
                        config.setDownloadFolder(parser.nextText());
                        log.d(cname, "%s = %s", "downloadFolder", config.getDownloadFolder());
                    }
                    else if (name.equalsIgnoreCase("localExcludePathsPictures"))
                    {
                        log.d(cname, "parsing node: %s", "localExcludePathsPictures");
                        // The include and exclude path settings are each kept as the whole element
                        // text. Any separator inside is left for the code that reads Config to
                        // interpret.
                        config.setLocalExcludePathsPictures(parser.nextText());
                        log.d(cname, "%s = %s", "localExcludePathsPictures", config.getLocalExcludePathsPictures());
                    }
                    else if (name.equalsIgnoreCase("localExcludePathsVideos"))
                    {
                        log.d(cname, "parsing node: %s", "localExcludePathsVideos");
                        config.setLocalExcludePathsVideos(parser.nextText());
                        log.d(cname, "%s = %s", "localExcludePathsVideos", config.getLocalExcludePathsVideos());
                    }
                    else if (name.equalsIgnoreCase("localExcludePathsMusic"))
                    {
                        log.d(cname, "parsing node: %s", "localExcludePathsMusic");
                        config.setLocalExcludePathsMusic(parser.nextText());
                        log.d(cname, "%s = %s", "localExcludePathsMusic", config.getLocalExcludePathsMusic());
                    }
                    else if (name.equalsIgnoreCase("localExcludePathsDocuments"))
                    {
                        log.d(cname, "parsing node: %s", "localExcludePathsDocuments");
                        config.setLocalExcludePathsDocuments(parser.nextText());
                        log.d(cname, "%s = %s", "localExcludePathsDocuments", config.getLocalExcludePathsDocuments());
                    }
                    else if (name.equalsIgnoreCase("localIncludePathsPictures"))
                    {
                        log.d(cname, "parsing node: %s", "localIncludePathsPictures");
                        config.setLocalIncludePathsPictures(parser.nextText());
                        log.d(cname, "%s = %s", "localIncludePathsPictures", config.getLocalIncludePathsPictures());
                    }
                    else if (name.equalsIgnoreCase("localIncludePathsVideos"))
                    {
                        log.d(cname, "parsing node: %s", "localIncludePathsVideos");
                        config.setLocalIncludePathsVideos(parser.nextText());
                        log.d(cname, "%s = %s", "localIncludePathsVideos", config.getLocalIncludePathsVideos());
                    }
                    else if (name.equalsIgnoreCase("localIncludePathsMusic"))
                    {
                        log.d(cname, "parsing node: %s", "localIncludePathsMusic");
                        config.setLocalIncludePathsMusic(parser.nextText());
                        log.d(cname, "%s = %s", "localIncludePathsMusic", config.getLocalIncludePathsMusic());
                    }
                    else if (name.equalsIgnoreCase("localIncludePathsDocuments"))
                    {
                        log.d(cname, "parsing node: %s", "localIncludePathsDocuments");
                        config.setLocalIncludePathsDocuments(parser.nextText());
                        log.d(cname, "%s = %s", "localIncludePathsDocuments", config.getLocalIncludePathsDocuments());
                    }
                    else if (name.equalsIgnoreCase("httpMaxAttempts"))
                    {
                        log.d(cname, "parsing node: %s", "httpMaxAttempts");
                        // The retry and timing values below use Integer.parseInt directly, with
                        // the same unchecked NumberFormatException on bad text.
                        config.setHttpMaxAttempts(Integer.parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "httpMaxAttempts", config.getHttpMaxAttempts());
                    }
                    else if (name.equalsIgnoreCase("httpInitialRetryIntervalMilliSecs"))
                    {
                        log.d(cname, "parsing node: %s", "httpInitialRetryIntervalMilliSecs");
                        config.setHttpInitialRetryIntervalMilliSecs(Integer.parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "httpInitialRetryIntervalMilliSecs", config.getHttpInitialRetryIntervalMilliSecs());
                    }
                    else if (name.equalsIgnoreCase("backupDontStartSecs"))
                    {
                        log.d(cname, "parsing node: %s", "backupDontStartSecs");
                        config.setBackupDontStartSecs(Integer.parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "backupDontStartSecs", config.getBackupDontStartSecs());
                    }
                    else if (name.equalsIgnoreCase("nightlyBackupWindowStartSecOfDay"))
                    {
                        log.d(cname, "parsing node: %s", "nightlyBackupWindowStartSecOfDay");
                        // The backup window bounds are stored as given. Nothing here checks that
                        // they fall within a day or that start comes before end.
                        config.setNightlyBackupWindowStartSecOfDay(Integer.parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "nightlyBackupWindowStartSecOfDay", config.getNightlyBackupWindowStartSecOfDay());
                    }
                    else if (name.equalsIgnoreCase("nightlyBackupWindowEndSecOfDay"))
                    {
                        log.d(cname, "parsing node: %s", "nightlyBackupWindowEndSecOfDay");
                        config.setNightlyBackupWindowEndSecOfDay(Integer.parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "nightlyBackupWindowEndSecOfDay", config.getNightlyBackupWindowEndSecOfDay());
                    }
                    else if (name.equalsIgnoreCase("remindMeLaterIntervalHours"))
                    {
                        log.d(cname, "parsing node: %s", "remindMeLaterIntervalHours");
                        try
                        {
                            // The log line after this try runs only when parseLong succeeded,
                            // because a failure leaves the branch through the rethrow.
                            config.setRemindMeLaterIntervalHours(parseLong(parser.nextText()));
                        }
                        catch (ParseException e)
                        {
                            throw new XmlPullParserException(e.getMessage());
                        }
                        log.d(cname, "%s = %s", "remindMeLaterIntervalHours", config.getRemindMeLaterIntervalHours());
                    }
                    else if (name.equalsIgnoreCase("recipe"))
                    {
                        log.d(cname, "parsing node: %s", "recipe");

                        // Recipe data comes from attributes, not text, and is read while the
                        // parser still sits on the START_TAG. With a null namespace,
                        // getAttributeValue matches the attribute by name without checking its
                        // namespace.
                        String recipeName = parser.getAttributeValue(null, "name");

                        String recipeMimeType = parser.getAttributeValue(null, "mimeType");

                        // A recipe missing name or mimeType is skipped. This break leaves only the
                        // switch, so the loop carries on with the next event and nothing is added
                        // to the list.
                        if (recipeName == null || recipeMimeType == null)
                            break;

                        // Only the two required attributes go into the constructor; width and
                        // height are optional and set afterwards.
                        Recipe recipe = new Recipe(recipeName, recipeMimeType);

                        String width = parser.getAttributeValue(null, "width");

                        // An absent width leaves the Recipe untouched. Non-numeric text such as
                        // "wide" makes Integer.parseInt throw NumberFormatException, which aborts
                        // the whole parse rather than just this recipe.
                        if (width != null)
                            recipe.setWidth(Integer.parseInt(width));

                        String height = parser.getAttributeValue(null, "height");

                        if (height != null)
                            recipe.setHeight(Integer.parseInt(height));

                        // Recipes are appended in document order. Two elements with the same name
                        // both stay in the list.
                        recipes.add(recipe);
                        // The recipe element's own text and closing tag are not consumed here, so
                        // the loop steps over them as ordinary events.
                        log.d(cname, "%s = %s", "recipe", recipe);
                    }
                    else if (name.equalsIgnoreCase("cameraModels"))
                    {
                        log.d(cname, "parsing node: %s", "cameraModels");
                        String cameraString = parser.nextText();
                        // split does not trim, so "a, b" yields "a" and " b". Trailing empty
                        // strings are dropped, so "a,b," yields two entries, while empty text
                        // yields a single empty-string entry.
                        String[] cameraModels = cameraString.split(",");
                        // Arrays.asList returns a fixed-size list backed by the split array, so
                        // calling add or remove on that list throws UnsupportedOperationException.
                        config.setCameraModels(Arrays.asList(cameraModels));
                        log.d(cname, "%s = %s", "cameraModels", config.getCameraModels());
                    }
                    else if (name.equalsIgnoreCase("fileCreateSocketTimeoutSecs"))
                    {
                        log.d(cname, "parsing node: %s", "fileCreateSocketTimeoutSecs");
                        config.setFileCreateSocketTimeoutSecs(Integer.parseInt(parser.nextText()));
                        log.d(cname, "%s = %s", "fileCreateSocketTimeoutSecs", config.getFileCreateSocketTimeoutSecs());
                    }
                    else if (name.equalsIgnoreCase("timelineDateUnknown"))
                    {
                        log.d(cname, "parsing node: %s", "timelineDateUnknown");
                        // The long-valued keys from here on use Long.parseLong directly. Bad text
                        // throws an unchecked NumberFormatException instead of the wrapped
                        // ParseException used for parseLong above.
                        config.setTimelineDateUnknown(Long.parseLong(parser.nextText()));
                        log.d(cname, "%s = %s", "timelineDateUnknown", config.getTimelineDateUnknown());
                    }
                    else if (name.equalsIgnoreCase("acraServerUrl"))
                    {
                        log.d(cname, "parsing node: %s", "acraServerUrl");
                        // This URL is stored as raw text, unlike the abs*Url keys, which go
                        // through readDecodedText.
                        config.setAcraServerUrl(parser.nextText());
                        log.d(cname, "%s = %s", "acraServerUrl", config.getAcraServerUrl());
                    }
                    else if (name.equalsIgnoreCase("estimatedMmDownloadRate"))
                    {
                        log.d(cname, "parsing node: %s", "estimatedMmDownloadRate");
                        config.setEstimatedMmDownloadRate(Long.parseLong(parser.nextText()));
                        log.d(cname, "%s = %s", "estimatedMmDownloadRate", config.getEstimatedMmDownloadRate());
                    }
                    else if (name.equalsIgnoreCase("estimatedDvDownloadRate"))
                    {
                        log.d(cname, "parsing node: %s", "estimatedDvDownloadRate");
                        config.setEstimatedDvDownloadRate(Long.parseLong(parser.nextText()));
                        log.d(cname, "%s = %s", "estimatedDvDownloadRate", config.getEstimatedDvDownloadRate());
                    }
                    else if (name.equalsIgnoreCase("averageCallSize"))
                    {
                        log.d(cname, "parsing node: %s", "averageCallSize");
                        config.setAverageCallSize(Long.parseLong(parser.nextText()));
                        log.d(cname, "%s = %s", "averageCallSize", config.getAverageCallSize());
                    }
                    else if (name.equalsIgnoreCase("averageSmsSize"))
                    {
                        log.d(cname, "parsing node: %s", "averageSmsSize");
                        config.setAverageSmsSize(Long.parseLong(parser.nextText()));
                        log.d(cname, "%s = %s", "averageSmsSize", config.getAverageSmsSize());
                    }
                    else if (name.equalsIgnoreCase("averageMmsSize"))
                    {
                        log.d(cname, "parsing node: %s", "averageMmsSize");
                        config.setAverageMmsSize(Long.parseLong(parser.nextText()));
                        log.d(cname, "%s = %s", "averageMmsSize", config.getAverageMmsSize());
                    }
                    else if (name.equalsIgnoreCase("messageDateDelta"))
                    {
                        log.d(cname, "parsing node: %s", "messageDateDelta");
                        config.setMessageDateDelta(Long.parseLong(parser.nextText()));
                        log.d(cname, "%s = %s", "messageDateDelta", config.getMessageDateDelta());
                    }
                    else if (name.equalsIgnoreCase("cloudShare"))
                    {
                        log.d(cname, "parsing node: %s", "cloudShare");
                        // This follows the same parseBoolean rule as forceMediaStreamOverHttp:
                        // anything but "true" in some letter case is stored as false.
                        config.setCloudShare(Boolean.parseBoolean(parser.nextText()));
                        log.d(cname, "%s = %s", "cloudShare", config.isCloudShare());
                    }
                    else if (name.equalsIgnoreCase("musicShare"))
                    {
                        log.d(cname, "parsing node: %s", "musicShare");
                        config.setMusicShare(Boolean.parseBoolean(parser.nextText()));
                        log.d(cname, "%s = %s", "musicShare", config.isMusicShare());
                    }
                    else if (name.equalsIgnoreCase("optional"))
                    {
                        log.d(cname, "parsing node: %s", "optional");
                        // optional and mandatory are stored as raw strings. Any meaning or format
                        // inside them is not checked here.
                        config.setOptional(parser.nextText());
                        log.d(cname, "%s = %s", "optional", config.getOptional());
                    }
                    else if (name.equalsIgnoreCase("mandatory"))
                    {
                        log.d(cname, "parsing node: %s", "mandatory");
                        config.setMandatory(parser.nextText());
                        log.d(cname, "%s = %s", "mandatory", config.getMandatory());
                    }
                    else if (name.equalsIgnoreCase("appUpgradeURL"))
                    {
                        log.d(cname, "parsing node: %s", "appUpgradeURL");
                        // The upgrade URL is read with nextText and stored undecoded, unlike the
                        // upgrade key handled with readDecodedText above.
                        config.setAppUpgradeUrl(parser.nextText());
                        log.d(cname, "%s = %s", "appUpgradeURL", config.getAppUpgradeUrl());
                    }
                    // This break ends the START_TAG case after any branch, including when no
                    // branch matched. Without it, a start tag named config would fall into the
                    // END_TAG code and end the parse early.
                    break;
                }

                // Only the closing config tag is acted on. Every other end tag falls through to
                // the shared break and is ignored.
                case XmlPullParser.END_TAG:
                {
                    // config is matched ignoring case and at any depth. The first closing config
                    // tag ends the parse, and anything after it in the stream is not read by this
                    // method.
                    if (name.equalsIgnoreCase("config"))
                    {
                        log.d(cname, "parsing node, END_TAG: %s", "config");
                        // The list is handed over even when it is empty, for example when no
                        // recipe element had both required attributes.
                        config.setRecipes(recipes);
                        log.trace(cname, "< parseConfig, return config");
                        // This path returns without calling closeStream, so the stream is left
                        // open by this method.
                        return true;
                    }
                }

                // Shared exit for end tags other than config, since the END_TAG block has no break
                // of its own.
                break;
            }
        }

        // Reached only when END_DOCUMENT arrives before any closing config tag. Exceptions thrown
        // inside the loop skip this call.
        closeStream();

        log.trace(cname, "< parseConfig, return empty config");
        // False means no closing config tag was found. Values already set by earlier tags stay in
        // Config, but the collected recipes are never handed over.
        return false;
    }
}
