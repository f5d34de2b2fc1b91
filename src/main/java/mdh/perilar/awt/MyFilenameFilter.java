/*
 * Accepts file names that end in a given suffix, and also existing directories when acceptDirs is
 * set. The suffix test is a plain, case-sensitive string match, so any dot must be part of ext.
 */
package mdh.perilar.awt;

import java.io.File;
import java.io.FilenameFilter;

public class MyFilenameFilter implements FilenameFilter {
    private String ext;
    private boolean acceptDirs;

    public MyFilenameFilter(String ext, boolean acceptDirs) {
	this.ext = ext;
	this.acceptDirs = acceptDirs;
    }

    public boolean accept(File dir, String name) {
	File file = new File(dir, name);
	if (acceptDirs && file.exists() && file.isDirectory())
	    return true;
	if (name.endsWith(ext))
	    return true;
	return false;
    }
}
