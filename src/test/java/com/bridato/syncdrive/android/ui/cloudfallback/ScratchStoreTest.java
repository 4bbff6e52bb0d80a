package com.bridato.syncdrive.android.ui.cloudfallback;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner; import org.robolectric.annotation.Config;
import com.minonia.mct.sdk.transfer.*;
import com.minonia.mct.sdk.transfer.dv.*;
import com.minonia.mct.sdk.transfer.dv.operations.CloudFile;
import com.minonia.util.LogImpl;
import java.util.*;
import stubs.cloudstore.CloudStoreStandIn;
@RunWith(RobolectricTestRunner.class) @Config(application = android.app.Application.class) public class ScratchStoreTest {
  @Test public void run() throws Exception {
    java.io.File root = java.nio.file.Files.createTempDirectory("store").toFile();
    final java.io.File cache = java.nio.file.Files.createTempDirectory("cache").toFile();
    final CloudStoreStandIn s = new CloudStoreStandIn(root, 0).start();
    final String tok = s.issueToken();
    DvConfiguration cfg = new DvConfiguration() {
      public String getRepositoryName(){return "MCT";}
      public String getAccessToken(){return "";}
      public java.io.File getCacheDirectory(){return cache;}
      public String getProperty(String t){return String.format("NWB token=\"%s\" authVersion=\"1.0\"", t);}
      public String getAppKey(){return s.baseUrl();}
      public Map<String,String> getHeaders(){return new HashMap<String,String>();}
    };
    DvRemoteStorageManager m = new DvRemoteStorageManager(new LogImpl(), cfg, new AuthenticationCallback(){ public AuthenticationInfo getToken(boolean r){return new AuthenticationInfo(tok);} });
    System.out.println("usage0 " + m.getUsageInfo());
    m.createRepository();
    java.io.File src = java.nio.file.Files.createTempDirectory("src").toFile();
    java.io.File f1 = new java.io.File(src, "a.jpg"); java.nio.file.Files.write(f1.toPath(), "hello photo".getBytes());
    java.io.File f2 = new java.io.File(src, "b.txt"); java.nio.file.Files.write(f2.toPath(), "second".getBytes());
    System.out.println("up " + m.createFile(new File(f1.getAbsolutePath()), null));
    System.out.println("up " + m.createFile(new File(f2.getAbsolutePath()), null));
    System.out.println("usage1 " + m.getUsageInfo());
    Folder fo = m.getFolder(new Folder(src.getAbsolutePath()));
    System.out.println("folder " + fo.getChildren());
    for (StorageObject o : fo.getChildren()) { File d = m.downloadFile((CloudFile)o, null); System.out.println("down " + d + " " + new String(java.nio.file.Files.readAllBytes(new java.io.File(d.getPath()).toPath()))); }
    s.stop();
  }
}
