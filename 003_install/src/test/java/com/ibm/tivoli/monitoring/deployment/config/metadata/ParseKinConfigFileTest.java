package com.ibm.tivoli.monitoring.deployment.config.metadata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ParseKinConfigFileTest {

  private static File descriptor(String text) throws Exception {
    File f = File.createTempFile("kin_dd", ".xml");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
  }

  @Test
  public void tellsTheNewStyleByTheRootsVersion() throws Exception {
    ParseKinConfigFile file = new ParseKinConfigFile();
    file.parse("003_install/examples/ex_dd_060000000.xml");
    assertTrue(file.isNewVersion());
    file.parse(descriptor("<agent version=\"1.0\"><section name=\"S\"/></agent>").getPath());
    assertFalse(file.isNewVersion());
    file.parse(descriptor("<agent>not read <broken></agent>").getPath());
    assertFalse("no version, and nothing after the root read", file.isNewVersion());
  }

  @Test(expected = SAXException.class)
  public void refusesAFileThatIsNotXml() throws Exception {
    new ParseKinConfigFile().parse(descriptor("agent version=2.0").getPath());
  }
}
