package com.bridato.syncdrive.android.ui.application;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.config.ConfigServerStandIn;

/**
 * Runs the config server stand-in on the port the app's config URL names (8087), serving an SNC
 * file for the default and the "mct" operator, a carriers file and a client config that names the
 * given mandatory version. Use as a @ClassRule: the app downloads its config while it starts.
 */
class ConfigServerRule extends ExternalResource {
    static final String BASE = "http://127.0.0.1:8087/config/";

    private final String mandatoryVersion;
    private File folder;
    ConfigServerStandIn server;

    ConfigServerRule(String mandatoryVersion) {
        this.mandatoryVersion = mandatoryVersion;
    }

    @Override
    protected void before() throws IOException {
        folder = Files.createTempDirectory("config").toFile();
        write("default", "<sncConfig version=\"1\"><carriers>" + BASE + "carriers.xml</carriers><clientconfig>" + BASE
                + "client.xml</clientconfig></sncConfig>");
        write("mct", "<sncConfig version=\"2\"><carriers>" + BASE + "carriers.xml</carriers><clientconfig>" + BASE
                + "client.xml</clientconfig></sncConfig>");
        write("carriers.xml", "<carriers><carrier Name=\"Local\" OpCo=\"mct\" country=\"US\"></carrier></carriers>");
        write("client.xml", "<config><optional>" + mandatoryVersion + "</optional><mandatory>" + mandatoryVersion
                + "</mandatory><appUpgradeURL>http://127.0.0.1:8087/upgrade</appUpgradeURL></config>");
        server = new ConfigServerStandIn(8087, folder);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
