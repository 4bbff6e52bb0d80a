/*
 * Finds document-type files by walking the whole external storage tree instead of querying the
 * media store, and returns them as transfer files. The matching happens inside the file filter
 * passed to FileUtils.listFiles. Each accepted file is added to the result list and reported as
 * progress right there, so the list that listFiles returns is not needed.
 */
package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class DocumentsExtractor extends MediaExtractor {
	
	/**
	 * Comma-separated and checked against the lowercased file extension, so every entry must be
	 * lowercase.
	 */
	final String supportedExtensions;
	
	

    public  DocumentsExtractor(Context context, Log log) {
    	super(context,log);
        supportedExtensions = "pdf,xls,xlsx,doc,docx,wps,wpd,odt,ppt,pptx,pps,txt,ac3,ai,log,dot,epub,rtf,lit,tr2,tr3,docm,dotx,wpt,et,odg,jnt,dps,dat,swf,odp,ods,xlt,ett,ott,mobi,msg,azw,wrd,xlsm,html,xps,xml,tr,tif,prc,pdb,m4a,flac,kf8";

    }

    @Override
    protected final Cursor queryCursor() {
        // This class overrides extract, so the media-store cursor path of the base class is not
        // taken.
        return null;

    }

    @Override
    protected final File toFile(Cursor cursor) {
        String path = cursor.getString(getCachedColumnIndex(cursor, DATA_COLUMN));
        return new File(path);
    }


    @Override
    public final List<com.minonia.mct.sdk.transfer.File> extract(final ContentProgress progress) {

    	final List<com.minonia.mct.sdk.transfer.File> ret = new ArrayList<com.minonia.mct.sdk.transfer.File>();
        final List<String> supportedFiles = Arrays.asList(supportedExtensions.toLowerCase().split(","));
    	
    	IOFileFilter docFilter = new IOFileFilter() {

			@Override
			public boolean accept(File file) {
				if(file.isFile()){
					String path = file.getAbsolutePath();
					
					String ext = FilenameUtils.getExtension(path);
					// Files without an extension are dropped without a warning. Only files that
					// have an extension but fail the checks are logged.
					if(!TextUtils.isEmpty(ext)){
						ext = ext.toLowerCase();
						if(!isExcludedPath(file) && supportedFiles.contains(ext)){
							ret.add(new com.minonia.mct.sdk.transfer.File(file.getAbsolutePath()));
							// The total is passed as 0 because the walk has no count up front, and
							// the current value is the running number of matches.
							progress.onProgress(new ProgressInfo(ret.size(),0));
							return true;
						} else {
							log.warn(getSyncType(),"MediaScanner (documents) ignoring " + file.getPath());
						}
					}
				}
				return false;
			}

			@Override
			public boolean accept(File dir, String name) {
				return accept(new File(dir, name));
			}
    		
    	};
    	
    	
        File storage = Environment.getExternalStorageDirectory();
        ArrayList<File> searchDocFolders = new ArrayList<File>();
        searchDocFolders.add(storage);



        for (File docsFolder : searchDocFolders) {

        	// A missing external storage root, or one that is not a directory, is logged and
        	// skipped, which leaves the result empty.
        	if(docsFolder == null || !docsFolder.isDirectory()){
        		final String ln;
        		
        		if(docsFolder == null){
        			ln = "No searchable folder (null)!!!";
        		} else {
        			ln = "folder " + docsFolder.getAbsolutePath() + " is not a directory!!!";
        		}
        		
        		log.warn("document.sync",ln);
        		
        		continue;
        	}
            
            // TrueFileFilter as the directory filter makes the walk go down into every
            // subdirectory.
            FileUtils.listFiles(docsFolder, docFilter, TrueFileFilter.INSTANCE); //add all recursively
        }

        return ret;
    	
    
    }

    @Override
    public final String getSyncType() {
        return "document.sync";
    }
}
