package candle.kjr.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import candle.kjr.JR_Utility;
import candle.kjr.resources.KjrBundle;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class BundleTest {

  @Test
  public void looksUpTextsOfABundle() {
    Bundle bundle = KjrBundle.getBundle();
    assertEquals("Name", bundle.getString("KJR060"));
    assertEquals("NO_SUCH_KEY", bundle.getString("NO_SUCH_KEY"));
    assertEquals("Value", BundleManager.getString("kjr:KJR070"));
    assertNull(BundleManager.getString("kjr:NO_SUCH_KEY"));
    assertEquals("plain text", BundleManager.getString("plain text"));
    Bundle.setResolveText(false);
    try {
      assertEquals("KJR060", bundle.getString("KJR060"));
      assertEquals("kjr:KJR070", BundleManager.getString("kjr:KJR070"));
    } finally {
      Bundle.setResolveText(true);
    }
  }

  @Test
  public void answersPlaceholdersForMissingImagesAndPanels() {
    assertNotNull(KjrBundle.getBundle().getImage("NO_SUCH_IMAGE"));
    assertNull(KjrBundle.getBundle().getPanel("panels/NoSuchPanel.ser", false));
  }

  @Test
  public void loadsApplicationBundlesUnderTheResourceBase() throws Exception {
    File base = Files.createTempDirectory("kjr").toFile();
    File dir = new File(base, "candle/ktst/resources");
    dir.mkdirs();
    FileWriter writer = new FileWriter(new File(dir, "docktst.properties"));
    writer.write("TABLE.T1.OBJECT=Test Table\n");
    writer.close();
    JR_Utility.setResourceBaseURL(base.toURI().toURL());
    try {
      assertEquals("Test Table", BundleManager.getString("docktst:TABLE.T1.OBJECT"));
      assertNull(BundleManager.getString("docknone:TABLE.T1.OBJECT"));
    } finally {
      JR_Utility.setResourceBaseURL(null);
    }
  }
}
