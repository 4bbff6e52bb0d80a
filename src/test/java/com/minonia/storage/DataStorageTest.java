package com.minonia.storage;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.util.LogImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStorageTest {

    private Context context;
    private Storage storage;
    private DataStorage dataStorage;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        storage = new Storage(log, new HandsetStorageHandler(log, context));
        dataStorage = new DataStorage(log, context, storage, new StatFsFactory(), new FileFactory(),
                new FileOutputStreamFactory(new StreamOutputCollection()), new CustomFileInputStreamFactory(new StreamInputCollection()),
                "config.xml", "carriers.xml", "sncconfig");
    }

    @Test
    public void writtenConfigLinesReadBack() throws Exception {
        dataStorage.initConfigPaths(context);
        List<String> lines = Arrays.asList("<config>", "<a>1</a>", "</config>", "not written");
        dataStorage.writeLines(lines, dataStorage.getSncConfigPath(), 3);

        List<String> read = new ArrayList<String>();
        InputStream in = dataStorage.getFileInputStream(dataStorage.getSncConfigPath());
        try {
            assertEquals(3, dataStorage.readLines(in, read));
        } finally {
            in.close();
        }
        assertEquals(lines.subList(0, 3), read);
    }
}
