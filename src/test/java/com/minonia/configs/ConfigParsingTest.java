package com.minonia.configs;

import android.app.Application;

import com.minonia.configs.snc.SncConfig;
import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigParsingTest {

    private static InputStream xml(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    private static com.minonia.configs.Config newConfig() {
        return new com.minonia.configs.Config(new LogImpl(), "Cache", 20480L, 168L);
    }

    @Test
    public void carrierFileParsesIntoCarriersAndEndpoints() throws Exception {
        SncConfig snc = new SncConfig(new LogImpl());
        assertTrue(snc.parseConfig(xml("<sncConfig version=\"7\">"
                + "<clientconfig>http://127.0.0.1:8080/config/client.xml</clientconfig>"
                + "<carriers>http://127.0.0.1:8080/config/carriers.xml</carriers></sncConfig>")));
        assertTrue(snc.isValid());
        assertEquals("7", snc.getVersion());
        assertEquals("http://127.0.0.1:8080/config/carriers.xml", snc.getCarriersUrl());
        assertEquals("http://127.0.0.1:8080/config/client.xml", snc.getHandsetConfigUrl());

        com.minonia.configs.Config carriers = newConfig();
        assertTrue(carriers.parseCarrierConfig(xml("<carriers>"
                + "<carrier Name=\"Alpha\" OpCo=\"alpha\" MCC=\"262\" atpUrl=\"http%3A%2F%2F127.0.0.1%2Fatp\"><photos>false</photos></carrier>"
                + "<carrier Name=\"Beta\" OpCo=\"beta\"/></carriers>")));
        assertEquals(2, carriers.getCarriers().size());
        assertEquals("alpha", carriers.getCarriers().get(0).getOpCo());
        assertEquals("beta", carriers.getCarriers().get(1).getOpCo());

        com.minonia.configs.Config client = newConfig();
        client.parseConfig(xml("<config><absDvUrl>https%3A%2F%2F127.0.0.1%2Fdv</absDvUrl>"
                + "<absAtpUrl>https://127.0.0.1/atp</absAtpUrl><maxDownloadSizeKb>2048</maxDownloadSizeKb></config>"));
        assertEquals("https://127.0.0.1/dv", client.getAbsDvUrl());
        assertEquals("https://127.0.0.1/atp", client.getAbsAtpUrl());
        assertEquals(2048, client.getMaxDownloadSizeKb());
    }

    @Test
    public void sncConfigWithoutUrlsIsInvalid() throws Exception {
        SncConfig snc = new SncConfig(new LogImpl());
        assertTrue(snc.parseConfig(xml("<sncConfig version=\"1\"><carriers>not a url</carriers></sncConfig>")));
        assertFalse(snc.isValid());
    }

    @Test
    public void fileWithoutCarriersGivesNone() throws Exception {
        com.minonia.configs.Config config = newConfig();
        assertFalse(config.parseCarrierConfig(xml("<other/>")));
        assertTrue(config.getCarriers() == null || config.getCarriers().isEmpty());
    }
}
