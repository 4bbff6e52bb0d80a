/*
 * Parses the body of a decoded push SMS into the public result fields of BSmsParser. The header
 * fields are hex digit pairs. setCurrentMessage reads the first four characters as a signature,
 * picks a SmsCommand and dispatches to one of three private parsers, each filling its own group of
 * fields and setting parsed. The sync-alert and command paths read fixed-width hex fields by
 * character offset. The settings path base64-decodes its payload and walks the bytes with the
 * nested Tokenizer cursor. Apart from command, and connectorCount on the sync path, fields are not
 * cleared between calls, so a reused instance keeps values that a later message does not
 * overwrite.
 */
package com.vallevel.service.pushnotification.parser;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BSmsParser {
    private static final boolean debug = false;
    /**
     * Number of entries in connectorSyncs after a sync alert; it stays 0 when the alert is too
     * short, has another version or has a nonzero mode.
     */
    public int connectorCount;
    public BConnectorSync connectorSyncs[];
    public int commandType;
    public String commandArgument;
    public ArrayList<String> commandParams;
    public boolean parsed;
    /**
     * Stays NONE for unknown or short messages; it is assigned before parsing, so it holds the
     * detected type even if parsing then throws.
     */
    public SmsCommand command;
    public String globalSetting0, globalSetting1, globalSetting2;
    /**
     * Stays -1 until a settings message carries group 0, setting 5; then it is 3 for a true value
     * and 0 otherwise.
     */
    public int globalFlag = -1;
    public int[] databaseIds;
    public int[] databaseZeroIds;
    /**
     * These three stay -1 until group 13 settings 101 to 103 arrive, and they become -1 again if
     * such a record's value type is not the integer type.
     */
    public int scheduleType = -1;
    public int scheduleValue2 = -1;
    public int scheduleValue3 = -1;

    private String messageBody;

    /**
     * Sequential reader over the decoded settings bytes: each read consumes bytes from position
     * onward, and running past the array end throws ArrayIndexOutOfBoundsException, which
     * parseSyncSettings catches.
     */
    private static class Tokenizer {

        /**
         * The MSG byte array
         */
        private final byte[] data;

        /**
         * The current position
         */
        private int position;

        public Tokenizer(final byte[] data) {
            this.data = data;
            position = 0;
        }

        // Always advances by a single byte, whatever the requested length.
        public final void skip(int n) {
            position++;
        }

        /**
         * Big-endian: the shift runs after every byte but the last, so bytes 0x01 0x02 give 0x0102
         * = 258; a length of 0 returns 0 without moving; with more than four bytes the earlier
         * bytes are shifted out of the int.
         */
        public final int readInt(int length) {
            int result = 0;
            for (int i = position; i < position + length; i++) {
                result |= data[i] & 0xFF;
                if (i < position + length - 1)
                    result <<= 8;
            }
            position += length;
            return result;
        }

        /**
         * Decodes exactly length bytes as UTF-8, so a multi-byte character split at the boundary
         * is not repaired.
         */
        public final String readString(int length) throws UnsupportedEncodingException {
            final String r = new String(data, position, length, "UTF-8");
            position += length;
            return r;
        }

        /**
         * Only the first byte decides the result, but all length bytes are consumed; with a length
         * of 0 it still reads data[position] and does not advance.
         */
        public final boolean readBoolean(int length) {
            final boolean result = (data[position] == 0 ? false : true);
            position += length;
            return result;
        }
    }

    /**
     * A null message returns with every field, command included, untouched; any exception from the
     * chosen parser is logged here and not rethrown.
     */
    public final void setCurrentMessage(String decodedMsg) {
        if (decodedMsg == null) {
            return;
        }

        messageBody = decodedMsg;

        if (debug)
            Log.d(CoreConfig.TAG, "BSmsParser - messageBody length : " + messageBody.length());

        command = SmsCommand.NONE;
        if (messageBody != null && messageBody.length() >= 4) {
            String signature = messageBody.substring(0, 4);
            if (debug)
                Log.d(CoreConfig.TAG, "BSmsParser - BSmsParser - setCurrentMessage signature is : " + signature);
            // The signature comparison ignores case, so "004f" selects SYNC just as "004F" does.
            if (signature.equalsIgnoreCase("004F"))
                command = SmsCommand.SYNC;
            else if (signature.equalsIgnoreCase("0051"))
                command = SmsCommand.SYNC_SETTINGS;
            else if (signature.equalsIgnoreCase("0100"))
                command = SmsCommand.COMMAND_UNKNOWN;
        }

        if (command != SmsCommand.NONE) {
            try {
                switch (command) {
                    case SYNC:
                        parseSyncAlert(messageBody);
                        break;
                    case SYNC_SETTINGS:
                        parseSyncSettings(messageBody);
                        break;
                    case COMMAND_UNKNOWN:
                        parseSpecificCommand(messageBody);
                        break;
                }
                return;
            } catch (Exception e) {
                Log.e(CoreConfig.TAG, "BSmsParser - Can not parse SMS", e);
            }
        }
    }

    /**
     * Character layout: 0-3 signature, 4-9 version, 10-11 main type, 12-13 connector count, then
     * per connector 8 id, 8 base mode, 2 id length and the id; the last two characters are the
     * mode.
     */
    private void parseSyncAlert(String message) {
        connectorCount = 0;

        if (message.length() < 6) {
            return;
        }
        String version = message.substring(4, 10);
        if (version.equals("312E31")) {
            int mode;
            int syncMainType = 0;
            // The mode is parsed as decimal, not hex; "00" gives 0, and only mode 0 fills
            // connectorSyncs, although parsed is still set for any other mode.
            mode = Integer.parseInt(message.substring(message.length()-2, message.length()));
            if (mode == 0) {
                int mainType = Integer.parseInt(message.substring(10, 12), 16);
                if (debug)
                    Log.d(CoreConfig.TAG, "BSmsParser - parseSmsAlert : MainType=" + mainType);
                // The message-wide type maps 1 to 100, 2 to 101 and 4 or 8 to 102; anything else
                // leaves 0.
                switch (mainType) {
                    case 1:
                        syncMainType = 100;
                        break;
                    case 2:
                        syncMainType = 101;
                        break;
                    case 4:
                    case 8:
                        syncMainType = 102;
                        break;
                    default:
                        break;
                }
                if (debug)
                    Log.d(CoreConfig.TAG, "BSmsParser - parseSmsAlert : syncMainType=" + syncMainType);

                // If several syncs to launch
                int offset = 12;
                connectorCount = Integer.parseInt(message.substring(offset, offset+2), 16);
                offset += 2;
                if (debug)
                    Log.d(CoreConfig.TAG, "BSmsParser - parseSmsAlert : connector sync size=" + connectorCount);

                // If global sync : all connectors are impacted
                if (connectorCount == 0) {
                    connectorCount = 1;
                    connectorSyncs = new BConnectorSync[1];
                    connectorSyncs[0] = new BConnectorSync();
                    connectorSyncs[0].connectorId = 57487;
                    connectorSyncs[0].syncMainType = syncMainType;
                    connectorSyncs[0].syncFlags = 0;
                    connectorSyncs[0].networkIdLength = 0;
                }
                // Check mode specific for each connector
                else {
                    connectorSyncs = new BConnectorSync[connectorCount];
                    for (int i=0; i<connectorCount; i++) {
                        connectorSyncs[i] = new BConnectorSync();

                        connectorSyncs[i].connectorId = Integer.parseInt(message.substring(offset, offset+8), 16);
                        offset += 8;

                        int baseSyncMode = Integer.parseInt(message.substring(offset, offset+8), 16);
                        offset += 8;
                        if (debug)
                            Log.d(CoreConfig.TAG, "BSmsParser - parseSmsAlert : connector["+i+"] baseSyncMode=" + baseSyncMode);
                        // A nonzero per-connector mode replaces the message-wide type: "00000000"
                        // keeps it, while "00000065" gives 101.
                        if (baseSyncMode != 0)
                            connectorSyncs[i].syncMainType = baseSyncMode;
                        else
                            connectorSyncs[i].syncMainType = syncMainType;
                        if (debug)
                            Log.d(CoreConfig.TAG, "BSmsParser - parseSmsAlert : connector["+i+"] syncMainType=" + connectorSyncs[i].syncMainType);

                        int idLength = Integer.parseInt(message.substring(offset, offset+2), 16);
                        // The top bit is dropped and the byte count is doubled into characters,
                        // e.g. "85" gives 0x85 & 0x7F = 5 bytes, so 10 characters; networkId is
                        // kept as hex text.
                        idLength = (idLength & 0x7F);
                        idLength = idLength * 2; // From bytes to Caracteres (2 caracteres = 1 Byte)
                        connectorSyncs[i].networkIdLength = idLength;
                        offset += 2;

                        connectorSyncs[i].networkId = message.substring(offset, offset+idLength);

                        offset += idLength;
                    }
                }
            }
            parsed = true;
        }
    }

    /**
     * Parsing of the DecodedMsg for SYNC_SETTINGS command
     * @param msg DecodedIncomingMessage
     */
    private void parseSyncSettings(final String msg) {
        try {
            // The last SmsValues.SUFFIX_LENGTH characters must match "00"; otherwise nothing is
            // parsed and parsed stays as it was.
            boolean suffixFound = msg.regionMatches(false, msg.length() - SmsValues.SUFFIX_LENGTH, "00", 0, SmsValues.SUFFIX_LENGTH);
            int index = 0;

            if (!suffixFound)
                return;

            // Version "312E30" is accepted but ignored, and any other version is dropped silently;
            // for "312E31" the text between character 10 and the suffix is handed on, since index
            // is 0 here.
            if (msg.regionMatches(false, 4, "312E30", 0, 6)) {
                return;
            } else if (msg.regionMatches(false, 4, "312E31", 0, 6)) {
                parseSettings1_1(msg.substring(index + 10, msg.length() - SmsValues.SUFFIX_LENGTH));
            }
        } catch (final Exception e) {
            // This also catches the unknown-type exception from parseSettings1_1 and any decoding
            // or cursor error, which leaves parsed true and earlier records applied.
            Log.e(CoreConfig.TAG, "BSmsParser - parseSmsSettings Error parsing SMS Settings: " + e);
        }
    }

    private void parseSettings1_1(final String message) throws Exception {
        final byte[] input = message.getBytes();
        final byte[] output = Base64.decode(input);
        final Tokenizer t = new Tokenizer(output);
        final ArrayList<Integer> databaseIdList = new ArrayList<>(2);
        final ArrayList<Integer> databaseZeroIdList = new ArrayList<>(2);

        int groupId, settingsId, settingsValueType, valueSize, valueInt;
        String valueString;
        boolean valueBool;

        // This is set before any byte is read, so it stays true even when decoding or a later
        // record fails.
        this.parsed = true;
        // The first decoded byte is skipped, and the next one must be 1, or the method throws.
        t.skip(1);
        int messageType = 0;
        int numberOfSettings = 0;
        messageType = t.readInt(1);
        if (messageType == 1) {
            numberOfSettings = t.readInt(1);
            for (int i = 0; i < numberOfSettings; i++) {
                // These are reset for each record, so a setting whose value type does not match
                // keeps a null string, -1 or false.
                valueBool = false;
                valueInt = -1;
                valueString = null;
                groupId = t.readInt(1);
                settingsId = t.readInt(1);
                settingsValueType = t.readInt(1);
                valueSize = t.readInt(1);
                if (debug)
                    Log.d(CoreConfig.TAG, "BSmsParser - parseSmsSettings1_1 numberOfSettings = " + numberOfSettings + ", groupId = " + groupId + ", settingsId = " + settingsId + ", settingsValueType = " + settingsValueType + ", valueSize = " + valueSize);

                // Value types other than 1, 2 and 3 consume no value bytes, so the next record
                // header is read from where the value would have started.
                switch (settingsValueType) {
                    case 1:
                        valueString = t.readString(valueSize);
                        break;
                    case 2:
                        valueInt = t.readInt(valueSize);
                        break;
                    case 3:
                        valueBool = t.readBoolean(valueSize);
                        break;
                }

                switch (groupId) {
                    case 0:
                        switch (settingsId) {
                            case 0:
                                globalSetting0 = valueString;
                                break;
                            case 1:
                                globalSetting1 = valueString;
                                break;
                            case 2:
                                globalSetting2 = valueString;
                                break;
                            case 5:
                                if (valueBool)
                                    globalFlag = 3;
                                else
                                    globalFlag = 0;
                                break;
                            default:
                                if (debug)
                                    Log.d(CoreConfig.TAG, "BSmsParser - parseSmsSettings1_1 Error parsing SMS Settings - unknown settings Id for global group: " + settingsId);
                                break;
                        }
                        // A value of -1 marks the record as handled, so the database step below
                        // skips it; groups 1-3 and 14-16 keep their id and reach that step.
                        groupId = -1;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 14:
                    case 15:
                    case 16:
                        break;
                    case 13:
                        switch (settingsId) {
                            case 101:
                                scheduleType = valueInt;
                                if (debug)
                                    Log.d(CoreConfig.TAG, "BSmsParser - parseSmsSettings1_1 SMS Settings - schedule type : " + scheduleType);
                                break;
                            case 102:
                                scheduleValue2 = valueInt;
                                break;
                            case 103:
                                scheduleValue3 = valueInt;
                                break;
                            default:
                                if (debug)
                                    Log.d(CoreConfig.TAG, "BSmsParser - parseSmsSettings1_1 Error parsing SMS Settings - unknown settings Id for scheduler group: " + settingsId);
                                break;
                        }
                        groupId = -1;
                        break;
                    default:
                        if (debug)
                            Log.d(CoreConfig.TAG, "BSmsParser - parseSmsSettings1_1 Error parsing SMS Settings - unknown group Id: " + groupId);
                        groupId = -1;
                        break;
                }

                // The remaining group ids designate a database
                if (groupId != -1) {
                    switch (settingsId) {
                        case 19:
                            if (valueInt == 0)
                                databaseZeroIdList.add(groupId);
                            else
                                databaseIdList.add(groupId);
                            break;
                        default:
                            if (debug)
                                Log.d(CoreConfig.TAG, "BSmsParser - parseSmsSettings1_1 Error parsing SMS Settings - unknown settings Id for database group: " + settingsId);
                            break;
                    }
                }
            }

            // The arrays are replaced only when this message listed entries, so a message without
            // any leaves the previous arrays in place.
            if (!databaseIdList.isEmpty()) {
                databaseIds = new int[databaseIdList.size()];
                for (int i = 0; i < databaseIdList.size(); ++i) {
                    databaseIds[i] = databaseIdList.get(i);
                }
            }

            if (!databaseZeroIdList.isEmpty()) {
                databaseZeroIds = new int[databaseZeroIdList.size()];
				for (int i = 0; i < databaseZeroIdList.size(); ++i) {
                    databaseZeroIds[i] = databaseZeroIdList.get(i);
                }
			}
        } else {
            throw new Exception("Unknown operation type: " + messageType);
        }
    }

    /**
     * Parsing of the DecodedMsg for COMMAND_UNKNOWN command
     */
    private void parseSpecificCommand(String msg) {
        try {
            if (msg.length() < 6) {
                Log.e(CoreConfig.TAG, "BSmsParser - parseSmsCommand : wrong size");
                return;
            }
            int offset = 4;
            String version = msg.substring(offset, offset += 6);

            int mode = 0;
            // Check Mode
            mode = Integer.parseInt(msg.substring(msg.length()-2, msg.length()));
            if (mode == 0) {
                commandType = Integer.parseInt(msg.substring(offset, offset += 2), 16);
                commandArgument = msg.substring(offset, offset += 16);
                if (!TextUtils.isEmpty(commandArgument)) {
                    try {
                        // The hex argument becomes a decimal string, e.g. "00000000000000FF" gives
                        // "255"; a value above Long.MAX_VALUE throws, and the method returns with
                        // commandType and the raw hex argument set but commandParams and parsed
                        // not updated.
                        commandArgument = String.valueOf(Long.parseLong(commandArgument, 16));
                    } catch (NumberFormatException ex) {
                        Log.e(CoreConfig.TAG,
                                "BSmsParser - parseSmsCommand Error parsing SMS specific command: Long.parseLong "
                                        + ex.getMessage());
                        return;
                    }
                }
                String arguments = msg.substring(offset, msg.length()-2);
                arguments = new String(Base64.decode(arguments.getBytes()));

                commandParams = new ArrayList<String>();
                // Splits on "|#|": "a|#|b" gives ["a","b"] and "a|#|" gives ["a"]; a separator at
                // index 0 is not split, so "|#|x" stays one parameter, and empty decoded text
                // gives an empty list.
                while (arguments.length() > 0){
                    int horizontalBarIndex = arguments.indexOf("|#|");
                    if (horizontalBarIndex > 0){
                        commandParams.add(arguments.substring(0, horizontalBarIndex));
                        arguments = arguments.substring(horizontalBarIndex + 3);
                    }else{
                        commandParams.add(arguments);
                        arguments = "";
                    }
                }
                parsed = true;
            }
        } catch (Exception e) {
            Log.e(CoreConfig.TAG, "BSmsParser - Error parsing SMS specific command: " + e);
        }

    }

    /** One connector to sync, as the SMS lists it. */
    public static class BConnectorSync {
        public int connectorId;
        public int syncMainType;
        public int syncFlags;
        public int networkIdLength;
        public String networkId;
    }
}
