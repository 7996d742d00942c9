/*
 * Root of the command-line configuration tree. It loads the agent's XML deployment descriptor as
 * the schema and settles which of up to three configuration file names holds the data. It then
 * reads that data into an AgentConfig and wraps each instance in an InstanceNode. The first name
 * is the primary one that is read and written; the other names are renamed into it or recreated as
 * symbolic links to it. run passes the node to a driver, rebuilds the AgentConfig from the
 * instance nodes and writes it through XaInvoker or the formatter, the same choice the constructor
 * makes for reading.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException;
import com.ibm.tivoli.monitoring.deployment.config.ConfigWriter;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.XaInvoker;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.AgentFactory;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.install.AgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class AgentNode extends AbsNode {
    /**
     * Deployment descriptor parsed by AgentFactory; getSectionSchema searches its sections by
     * name.
     */
    private Agent m_schema;

    private AgentConfig m_config;

    /**
     * InstanceNode objects for this agent; prepareForWrite copies from this list, not from
     * m_config.
     */
    private ArrayList m_instList = new ArrayList();

    /**
     * True only when no configuration file was found and a default unnamed instance was added.
     */
    private boolean m_isCreated;
    private String m_productArch;
    private String m_descFile;
    /**
     * Primary, second and third configuration base names from the ';'-separated list, without the
     * .cfg postfix; entries missing from the list hold "UNKNOWN".
     */
    private String m_cfgFileL;
    private String m_cfgFileU;
    private String m_cfgFile;
    private String myDilmiter; 
    private String myunknown;
    private String m_prodCode = "";
    private String m_Inst = null;
    private String POSTFIX = ".cfg";
    
    private AgentConfigFormatter m_formatter;

    /**
     * Leaves m_productArch null, so XaInvoker is given a null architecture.
     */
    AgentNode(AgentConfigFormatter formatter, String descFile,String cfgFiles, String prodCode)
        throws DeploymentDescriptorException, FileNotFoundException,
        IOException, AgentConfigParserException  {
      
      AgentNodeConstructor(formatter,descFile,cfgFiles, prodCode);
    }
    
    AgentNode(AgentConfigFormatter formatter, String descFile,String cfgFiles,String productArch, String prodCode)
    throws DeploymentDescriptorException, FileNotFoundException,
    IOException, AgentConfigParserException {
      
      setProductArch(productArch);
      setProductCode(prodCode);
      AgentNodeConstructor(formatter,descFile,cfgFiles,prodCode);
    }
    /**
     * construct node using given configuration files
     * 
     * @param cfgFiles
     *                KIN configuration file names separated by ';'.
     * @throws DeploymentDescriptorException
     * @throws FileNotFoundException
     * @throws IOException
     */
    AgentNode(AgentConfigFormatter formatter, String descFile,String cfgFiles,String productArch, String prodCode, String instName)
        throws DeploymentDescriptorException,
            FileNotFoundException, IOException, AgentConfigParserException {
     setProductArch(productArch);
     setProductCode(prodCode);
     // The instance name is only stored; the construction logic does not read it.
     setInstanceName(instName);
     AgentNodeConstructor(formatter,descFile,cfgFiles,prodCode);
    
    }
    
    public boolean checkFileExists(String fileName) {
      RAS.entry(RASLevel.DEBUG_MID);
      File file = new File(fileName);
      boolean exists = file.exists();
      RAS.exit(RASLevel.DEBUG_MID);
      return exists;
    }
    
    private void AgentNodeConstructor(AgentConfigFormatter formatter, String descFile,String cfgFiles, String prodCode)
    throws DeploymentDescriptorException, FileNotFoundException,
    IOException, AgentConfigParserException {

RAS.entry(RASLevel.DEBUG_MID, new Object[] { formatter,descFile,cfgFiles, prodCode});
this.m_formatter = formatter;
boolean cfgFound = false;
m_prodCode = prodCode;

myDilmiter = ";";
myunknown = "UNKNOWN";

m_descFile = descFile;

int ii;
String[] delimited = new String[2];

String[] cfgFileArray = {myunknown,myunknown,myunknown}; 
// The limit of 3 keeps at most three entries, so the copy cannot overrun the array. For example,
// "a;b" gives primary a, second b and third "UNKNOWN", while "a;b;c;d" gives third "c;d".
delimited = cfgFiles.split(myDilmiter,3);
for (ii = 0; ii < delimited.length; ii++) {
 cfgFileArray[ii] = delimited[ii];
}

m_cfgFileL = cfgFileArray[0];
m_cfgFileU = cfgFileArray[1];
m_cfgFile = cfgFileArray[2];

// open XML Deployment Descriptor
FileInputStream descStream = new FileInputStream(m_descFile);
Reader descReader = new InputStreamReader(descStream, "UTF8");
// The descriptor is decoded as UTF-8 and parsed before any configuration file is examined, so a
// missing or malformed descriptor fails construction even when no .cfg exists.
m_schema = AgentFactory.getAgent(descReader);

m_config = new AgentConfig();

// Look for an existing configuration file, renaming an alternative one to the primary name if needed
if(checkFileExists(m_cfgFileL + getPostFix())){
  cfgFound = true;
  RAS
      .traceText(RASLevel.DEBUG_MID, m_cfgFileL + " is found and cfgFound1 =  " + cfgFound);
}

// The third name is tried before the second. A rename that leaves no primary file throws
// IOException, so construction stops instead of going on with no data.
if( checkFileExists(m_cfgFile + getPostFix()) && !cfgFound) {
 RAS.traceText(RASLevel.DEBUG_MID, m_cfgFile + " is found and cfgFound2 =  " + cfgFound);
 //attempt to rename
 renameFile(m_cfgFile + getPostFix(), m_cfgFileL + getPostFix());
 //check whether the rename succeeded
 if (checkFileExists(m_cfgFileL + getPostFix())) 
   cfgFound= true;
 else { //rename failed
   RAS.traceText(RASLevel.LOG_INFO, "Failed to rename " + m_cfgFile + " to " + m_cfgFileL);
   throw new IOException("Failed to rename " + m_cfgFile + " to " + m_cfgFileL);
 }
}

if( checkFileExists(m_cfgFileU + getPostFix()) && !cfgFound) {
 RAS.traceText(RASLevel.DEBUG_MID, m_cfgFileU + " is found and cfgFound3 =  " + cfgFound);
 boolean result = true;
 renameFile(m_cfgFileU + getPostFix(), m_cfgFileL + getPostFix());
 
 if (!checkFileExists(m_cfgFileL + getPostFix())) {
   RAS.traceText(RASLevel.LOG_INFO, "Failed to rename " + m_cfgFileU + " to " + m_cfgFileL);
   throw new IOException("Failed to rename " + m_cfgFileU + " to " + m_cfgFileL);
 }
                                
 cfgFound= true;
}                                             
                                              
// No configuration file exists: create a default instance
if(!cfgFound){
 // No file under any name: one unnamed instance is added, and the method returns before the link
 // and read steps.
 addInstance(null);
 m_isCreated = true;                                  
 RAS.exit(RASLevel.DEBUG_MID);
 return;
}

// The third name becomes a link to the primary file only when nothing exists under it, as after
// the rename above; this check leaves an existing file in place.
if (!checkFileExists(m_cfgFile + getPostFix()) && !m_cfgFile.equals(myunknown)) {
 createSymbolicLink(m_cfgFileL + getPostFix(), m_cfgFile + getPostFix());
 if (!checkFileExists(m_cfgFile + getPostFix())) {
   RAS.traceText(RASLevel.LOG_INFO, "Failed to create symbolic link" + m_cfgFile);
   throw new IOException("Failed to create symbolic link" + m_cfgFile);
 }
}
                                              
if (!checkFileExists(m_cfgFileU + getPostFix()) && !m_cfgFileU.equals(myunknown)) {
 createSymbolicLink(m_cfgFileL + getPostFix(), m_cfgFileU + getPostFix());
 if (!checkFileExists(m_cfgFileU + getPostFix())) {
   RAS.traceText(RASLevel.LOG_INFO, "Failed to create symbolic link" + m_cfgFileU);
   throw new IOException("Failed to create symbolic link" + m_cfgFileU);
 }
}
                          
// Errors while probing XaInvoker are logged and leave both flags false, so reading falls back to
// the formatter.
boolean isCustomXA = false;
boolean bXA = false;
XaInvoker xainv = new XaInvoker();
try {
 isCustomXA = xainv.isCustomXaExist(m_cfgFileL, m_prodCode, m_productArch);
 bXA = xainv.isXAforLocal(m_prodCode);
} catch (Exception ex) {
 RAS.exception(ex);
}
if (isCustomXA && bXA) {
 xainv.getConfig(m_cfgFileL, m_prodCode, null, m_config);
} else {
                                                 
 // Existing configuration file exists
 if (checkFileExists(m_cfgFileL + getPostFix())) 
   m_formatter.readFrom(m_cfgFileL, m_config);
 else if ( ! m_cfgFileU.equals(myunknown) && checkFileExists(m_cfgFileU + getPostFix())) {
   m_formatter.readFrom(m_cfgFileU, m_config);
 }

}                                                
// create instance nodes from the loaded configuration
ArrayList instList = m_config.getInstances();
// Each InstanceConfig loaded gets its own InstanceNode, in the order of the config's list.
for (int ix = 0; ix < instList.size(); ix++)
 m_instList.add(new InstanceNode(this, (InstanceConfig) instList.get(ix)));

RAS.exit(RASLevel.DEBUG_MID);
}

    /**
     * Appends a new node; the AgentConfig's instance list changes only when prepareForWrite runs.
     */
    InstanceNode addInstance(String instName) {
        RAS.entry(RASLevel.DEBUG_MID, instName);
        InstanceNode inst = new InstanceNode(this, instName);
        m_instList.add(inst);
        RAS.exit(RASLevel.DEBUG_MID);
        return inst;
    }

    /**
     * Exact-name linear search over all sections, unfiltered; an unknown name is logged and throws
     * the unchecked IllegalArgumentException.
     */
    Section getSectionSchema(String sectFullName) {
        RAS.entry(RASLevel.DEBUG_MID, sectFullName);
        Section[] sections = m_schema.getSectionsNoFilter();

        for (int ix = 0; ix < sections.length; ix++) {
            Section sect = sections[ix];

            if (sect.getName().equals(sectFullName)) {
                RAS.exit(RASLevel.DEBUG_MID, sect);
                return sect;
            }
        }

        // if we get here, we can't find a section named 'sectFullName'
        IllegalArgumentException ex = new IllegalArgumentException(
                "Unknown section name: " + sectFullName);
        RAS.exception(ex);
        throw ex;
    }

    void invokeDriver(AbsDriver driver) throws CmdLineException {
        driver.onAgent(this);

    }

    AgentConfig getConfig() {
        return m_config;
    }

    ArrayList getInstList() {
        return m_instList;
    }

    Agent getSchema() {
        return m_schema;
    }

    /**
     * The driver runs before the write, so whatever it changes in the node tree is what
     * prepareForWrite collects.
     */
    void run(AbsDriver driver) throws CmdLineException, FileNotFoundException,
            IOException {
        RAS.entry(RASLevel.DEBUG_MID);

        invokeDriver(driver);

        ConfigWriter configWriter = new ConfigWriter();

        boolean isCustomXA = false;
        boolean bXA = false;
        
        // This is the same XA test the constructor makes. Any exception, including one from the
        // probe itself, is logged. An IOException propagates unchanged, and any other exception is
        // wrapped in an IOException that names the primary file.
        try {
         XaInvoker xainv = new XaInvoker();
         isCustomXA = xainv.isCustomXaExist(m_cfgFileL, m_prodCode, m_productArch);
         bXA = xainv.isXAforLocal(m_prodCode);
  
         if (isCustomXA && bXA) {
           xainv.putConfig(m_cfgFileL, m_prodCode, null, prepareForWrite());
  } else {
          m_formatter.writeTo(m_cfgFileL, prepareForWrite());
        }
        } catch (Exception ex) {
          RAS.exception(ex);
          RAS.exit(RASLevel.DEBUG_MID);
          if (ex instanceof IOException) {
            throw (IOException) ex;
          }
          throw new IOException("Failed to write configuration " + m_cfgFileL, ex);
        }
         // Links are recreated only on systems whose os.name does not start with "win", and only
         // when the primary file exists. A failure here is traced rather than thrown, unlike in
         // the constructor.
         if(!System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win")) {
        
        if (!m_cfgFileU.equals(myunknown) && checkFileExists(m_cfgFileL + getPostFix())) {
          createSymbolicLink(m_cfgFileL + getPostFix(), m_cfgFileU + getPostFix());
          if (!checkFileExists(m_cfgFileU + getPostFix())) {
            RAS.traceText(RASLevel.DEBUG_MAX, "Failed to create symbolic link" + m_cfgFileU + getPostFix());
          }
        }               
        if (!m_cfgFile.equals(myunknown) && checkFileExists(m_cfgFileL + getPostFix())) {
            createSymbolicLink(m_cfgFileL + getPostFix(), m_cfgFile + getPostFix());
            if (!checkFileExists(m_cfgFile + getPostFix())) {
              RAS.traceText(RASLevel.DEBUG_MAX, "Failed to create symbolic link" + m_cfgFile + getPostFix());
            }
        }
         }
        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * File.renameTo reports failure only by returning false; callers find out by checking whether
     * the target now exists.
     */
    private void renameFile(String source, String target) {
        if (!new File(source).renameTo(new File(target))) {
            RAS.traceText(RASLevel.DEBUG_MID, "Rename of " + source + " to " + target + " returned false");
        }
    }

    /**
     * Whatever is at the link path, even a regular file, is deleted first so createSymbolicLink
     * does not fail with FileAlreadyExistsException. Any error is only logged, and callers check
     * for the file afterwards.
     */
    private void createSymbolicLink(String target, String link) {
        try {
            Path linkPath = Paths.get(link);
            Files.deleteIfExists(linkPath);
            Files.createSymbolicLink(linkPath, Paths.get(target));
        } catch (Exception ex) {
            RAS.exception(ex);
        }
    }

    /**
     * Clearing first keeps repeated calls from duplicating instances; afterwards the config holds
     * one entry per node, each prepared before it is added.
     */
    private AgentConfig prepareForWrite() {
        RAS.entry(RASLevel.DEBUG_MID);
        // clear config instance list.

        m_config.getInstances().clear();

        // prepare all instances
        for (Iterator it = m_instList.iterator(); it.hasNext();) {
            InstanceNode inst = (InstanceNode) it.next();
            inst.prepareForWrite();
            m_config.getInstances().add(inst.getConfig());
        }
        RAS.exit(RASLevel.DEBUG_MID);
        return m_config;
    }
    
    public void setProductArch(String productArch) {
      m_productArch = productArch;
    }
    
    public String getProductArch() {
      return m_productArch;
    }
    
    public void setProductCode(String prodCode){
      m_prodCode = prodCode;
    }
    
    public String getProductCode() {
      return m_prodCode;
    }
    
    public void setInstanceName(String instName){
      m_Inst = instName;
    }
    
    public String getInstanceName() {
      return m_Inst;
    }    
    
    /**
     * Postfix used for every existence check, rename and link in this class; formatter calls are
     * given the bare base name.
     */
    public String getPostFix() {
      return POSTFIX;
    }
}
