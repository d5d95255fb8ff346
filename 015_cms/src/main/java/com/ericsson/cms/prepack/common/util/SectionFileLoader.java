package com.ericsson.cms.prepack.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The class SectionFileLoader
 * 
 * 
 * load files like apache config files.
 * Conf File Section::=<br>
 * blocks are in the format: <br> 
 *  [Section Name]     <br> 
 *  <value line 1>      <br> 
 *  <value line 2>       <br>
 *  
 * As no key is required, object value can be List<String>
 * 
 * 
 */
public abstract class SectionFileLoader extends ModificationDetectableFileLoader<SectionFile> {

    /**
     * A header is a whole line in square brackets, with no surrounding spaces, e.g. "[Main]" gives
     * the section "Main".
     */
    protected static final String REGREX_SECTION_HEADER = "^\\[.+\\]$";
    
    protected String sectionFilePath;

    public SectionFileLoader(String filePath) {
		this.sectionFilePath = filePath;	
	}
       
    public SectionFile getSectionFile() throws ObjectLoadingException { 
    	return getObject();
    }

	
	@Override
	protected SectionFile loadFile(File file) throws ObjectLoadingException {

		SectionFile sectionFile = createSectionFile();

		// The file is read with the platform's default charset.
		try (BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

			String line;
			String sectionName = "";
			// lines before the first section header are collected but never stored
			List<String> sectionValues = new ArrayList<String>();

			while ((line = bufferReader.readLine()) != null) {

				// A header whose text is empty cannot match, since the pattern needs at least one
				// character between the brackets.
				if (line.matches(REGREX_SECTION_HEADER)) {

					// section header match: store the previous section, if any, before starting a new one
					if(sectionName!=null && !sectionName.isEmpty())
						sectionFile.addSection(sectionName, sectionValues);

					// section header match and create sectionValue
					// [***] remove leading [ and trailing ]
					sectionName = line.substring(1 , line.length()-1);
					sectionValues = new ArrayList<String>();					
					continue;
				}
				
				// Blank lines are skipped, and other lines are stored untrimmed.
				if(!line.trim().isEmpty())
					sectionValues.add(line);			
			}
			
			// Stores the last section, which no following header would flush.
			if(sectionName!=null && !sectionName.isEmpty())
				sectionFile.addSection(sectionName, sectionValues);
		
		} catch (IOException e) {
			throw new ObjectLoadingException(e);
		} 
				
		return sectionFile;
	}

	@Override
	protected File getFile() {
		return new File(this.sectionFilePath);
	}
	

	public abstract SectionFile createSectionFile();
}
