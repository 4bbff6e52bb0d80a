package com.vallevel.service.pushnotification.parser;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.tools.MD5;

import java.io.UnsupportedEncodingException;

public class BSanParser
{
    private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG & false;
    private final String logPrefix = "BSanParser - ";

    public byte[] sanData;
    public byte[] sanDataCopy;
    public byte[] wspNonce;

    /**
     * 0: no error, 1: invalid SAN length, 2: encoding error, 3: unsupported version.
     */
    public int status;

    public int version;
    public int uiMode;
    public int initiator;
    public int sessionId;
    public String serverIdentifier;
    
    public int numSyncs;
    public BSanParser.TSanSyncParam[] syncParams;

    public BSanParser(){}

    public final void parse(byte[] data)
    {

        String className = "";
        status = 0;
        numSyncs = 0;
        if (LOCAL_DEBUG)
        {
            className+="data length = "+data.length;
        }
        if(data.length<25)
        {
            if (LOCAL_DEBUG) className+="Invalid SAN 1.2 length "+ data.length;
            status= 1;
            return;
        }
        //parsing wsp header
        int i =0;
        Byte v1 =Byte.valueOf("1");
        Byte v6 =Byte.valueOf("6");
        int wspLength=0;

        // A WSP header is recognised only when data starts with bytes 1 and 6; its length is
        // data[2] plus those 3 bytes, so data[2]=10 gives 13. Without that prefix, data starts at
        // the nonce.
        if(v1.compareTo(data[0])==0 && v6.compareTo(data[1])==0 )
        {
            // Java bytes are signed, so a data[2] of 0x80 or more gives a negative length, which
            // is rejected below.
            wspLength = data[2]+3;//3 = data[0] + data[1] + data[2]
        }
        if(LOCAL_DEBUG)
            className+="wsp length = "+wspLength;

        // After the header there must be a 16-byte nonce and at least 8 SAN bytes.
        if (wspLength < 0 || data.length - wspLength < 16 + 8)
        {
            if (LOCAL_DEBUG) className+="Invalid SAN 1.2 length "+ data.length;
            status= 1;
            return;
        }

        i+=wspLength;

        wspNonce =new byte[16];
        System.arraycopy(data, i, wspNonce, 0, 16);
        i+=16;

        // sanData is everything after the nonce.
        sanData =new byte[data.length-16-wspLength];
        System.arraycopy(data, i, sanData, 0, sanData.length);
        sanDataCopy =new byte[data.length-16-wspLength];
        System.arraycopy(data, i, sanDataCopy, 0, sanData.length);
        new MD5(sanDataCopy);

        // Version 1.2 passes when sanData[0] is 0x03 and the top two bits of sanData[1] are clear:
        // (3 << 2) | 0 = 12.
        version = ((sanData[0] << 2) | (sanData[1] & 0xC0));
        if (LOCAL_DEBUG) className+="Version = "+ version;

        if(version!=0x0C)
        {
            if (LOCAL_DEBUG) className+="Invalid SAN version not equals 1.2";
            status =3;
            return;
        }

        // Bits 5-4 of sanData[1].
        uiMode = (sanData[1]>>4) & 0x03;
        if (LOCAL_DEBUG) className+="Ui mode = "+ uiMode;

        initiator = (sanData[1]>>3) & 0x01;
        if (LOCAL_DEBUG) className+="Initiator = "+ initiator;

        // Session id is bytes 5 and 6, high byte first.
        sessionId = ((sanData[5] & 0xff) << 8 ) | (sanData[6] & 0xff );
        if (LOCAL_DEBUG) className+="SessionId = "+ sessionId;

        int serverIdentifierLength = sanData[7];
        if (LOCAL_DEBUG) className+="Server identifier length = "+ serverIdentifierLength;

        // One byte must remain after the identifier for the sync count: a length of 10 puts the
        // identifier at 8..17 and needs sanData.length of at least 19. A byte of 0x80 or more
        // reads as negative and is rejected.
        if (serverIdentifierLength < 0 || 8 + serverIdentifierLength >= sanData.length)
        {
            if (LOCAL_DEBUG) className+="Invalid server identifier length";
            status = 1;
            return;
        }

        try
        {
            serverIdentifier = new String(sanData,  8,  serverIdentifierLength,"US-ASCII");
            if (LOCAL_DEBUG) className+="Server identifier = "+ serverIdentifier;

            i =8+serverIdentifierLength;
            // High nibble of the byte after the identifier.
            numSyncs = (sanData[i]>>4) & 0x0F;
            if (LOCAL_DEBUG) className+="Num sync = "+ numSyncs;

            // With no sync entries, one default entry of type 200 is built; the log text calls
            // this a two-way sync.
            if (numSyncs == 0)
            {
                if (LOCAL_DEBUG) className+="NumSyncs is 0 we start a TWO_WAY_SYNC";
                numSyncs = 1;
                syncParams =new BSanParser.TSanSyncParam[1];
                syncParams[0] =new BSanParser.TSanSyncParam(this);
                syncParams[0].syncType = 200;
                syncParams[0].serverUri = BConnectorFactory.getDbName(2);
            }
            else {
                syncParams =new BSanParser.TSanSyncParam[numSyncs];
                int offset =0;
                // Each entry is 5 fixed bytes after i+offset (type nibble, 3-byte content type,
                // URI length) followed by the URI; a 4-byte URI moves offset by 9.
                for (int ii=0;ii<numSyncs;ii++)
                {
                    // On any bounds failure numSyncs is reset to 0 while syncParams keeps the
                    // entries already built, so numSyncs is the count to trust.
                    if (i + offset + 5 >= sanData.length)
                    {
                        if (LOCAL_DEBUG) className+="Invalid SAN sync length";
                        status = 1;
                        numSyncs = 0;
                        return;
                    }
                    syncParams[ii] =new BSanParser.TSanSyncParam(this);
                    syncParams[ii].syncType = 200 + ((sanData[i+offset+1]>>4) & 0x0F);
                    if (LOCAL_DEBUG) className+="Sync type = "+ syncParams[ii].syncType;

                    syncParams[ii].contentType =  new String(sanData , i+offset+2 , 3,"US-ASCII");
                    if (LOCAL_DEBUG) className+="Content type = "+ syncParams[ii].contentType;

                    int uriLength = sanData[i+offset+5];
                    if (LOCAL_DEBUG) className+="Server uri length = "+ uriLength;

                    if (uriLength < 0 || uriLength > sanData.length - (i + offset + 6))
                    {
                        if (LOCAL_DEBUG) className+="Invalid server uri length";
                        status = 1;
                        numSyncs = 0;
                        return;
                    }

                    syncParams[ii].serverUri = new String( sanData, i+offset+6 ,uriLength,"US-ASCII");
                    if (LOCAL_DEBUG) className+="Server uri = "+ syncParams[ii].serverUri;

                    offset+=5+uriLength;
                }
            }
            // Debug text is logged only on the success path; early returns drop it.
            if (LOCAL_DEBUG) Log.v(CoreConfig.serviceName, logPrefix + className);
        }
        catch(UnsupportedEncodingException e)
        {
            // US-ASCII is a charset every Java platform must support, so status 2 is not expected
            // in practice.
            Log.e(CoreConfig.serviceName, logPrefix+"SYNC - UnsupportedEncodingException ", e);
            status = 2;
        }

    }

    /** One sync asked by the notification: SAN sync type (200 + type), content type, server URI. */
    public static class TSanSyncParam {
        public int syncType;
        public String contentType;
        public String serverUri;

        public TSanSyncParam(BSanParser parser) {
        }
    }
}
