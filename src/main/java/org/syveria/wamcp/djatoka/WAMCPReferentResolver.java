/*
 * Resolves image identifiers to ImageRecords that point at local files under a configured root
 * directory, highPath, for djatoka's OpenURL resolver interface. setProperties must run before any
 * lookup that reaches a path branch, because those branches read highPath. getImageRecord(String)
 * dispatches on the identifier's form. file: URIs and oai: identifiers are rewritten and resolved
 * again. Paths are checked for existence and containment under highPath. Bare ids are mapped to a
 * .jp2 file inside a folder named after them. The nested migrator supplies a fixed
 * extension-to-MIME map and returns files unconverted.
 */
package org.syveria.wamcp.djatoka;

import gov.lanl.adore.djatoka.DjatokaException;
import gov.lanl.adore.djatoka.openurl.IReferentMigrator;
import gov.lanl.adore.djatoka.openurl.IReferentResolver;
import gov.lanl.adore.djatoka.openurl.ResolverException;
import gov.lanl.adore.djatoka.util.ImageRecord;

import info.openurl.oom.entities.Referent;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class WAMCPReferentResolver implements IReferentResolver {
	/**
	 * Migrator whose format map cannot be changed and whose processing step passes each file
	 * through as it is.
	 */
	public static class WAMCPReferentMigrator implements IReferentMigrator {
	    /**
	     * Keys are lowercase extensions, and several share one type: jpg and jpeg both give
	     * image/jpeg, while j2c, jpc, j2k and jp2 all give image/jp2.
	     */
	    private static HashMap<String,String> formatMap = new HashMap<String,String>();
	    static {
	        formatMap.put("jpeg","image/jpeg");
	        formatMap.put("jp2","image/jp2");
	        formatMap.put("png","image/png");
	        formatMap.put("bmp","image/bmp");
	        formatMap.put("pnm","image/pnm");
	        formatMap.put("tiff","image/tiff");
	        formatMap.put("gif","image/gif");
	        formatMap.put("jpg","image/jpeg");
	        formatMap.put("tif","image/tiff");
	        formatMap.put("j2c","image/jp2");
	        formatMap.put("jpc","image/jp2");
	        formatMap.put("j2k","image/jp2");
	        formatMap.put("jpf","image/jpx");
	        formatMap.put("jpx","image/jpx");
	        formatMap.put("jpm","image/jpm");
	    }
	    /**
	     * Static and synchronized, so every migrator instance shares this one list.
	     */
	    private static List<String> processing = Collections.synchronizedList(new LinkedList<String>());

	    /**
	     * Default constructor
	     */
	    public WAMCPReferentMigrator() {
	        super();
	    }

	    /**
	     * Converts a file URI or local path to a local <code>File</code>.
	     * @param uri
	     * @return File resource
	     */
		public File convert(URI uri) throws DjatokaException {
			String scheme = uri.getScheme();
			if (!"file".equals(scheme) && scheme != null && !scheme.isEmpty()) {
				throw new DjatokaException("Uri must be file:// uri or a local path");
			}
			// new File(URI) needs an absolute file URI, so a scheme-less URI is built from its
			// path component instead.
			return scheme == null ? new File(uri.getPath()) : new File(uri);
		}

	    /* (non-Javadoc)
		 * @see gov.lanl.adore.djatoka.openurl.IReferentMigrator#getFormatMap()
		 */
		public Map<String,String> getFormatMap() {
	        return formatMap;
	    }

	    /* (non-Javadoc)
		 * @see gov.lanl.adore.djatoka.openurl.IReferentMigrator#getProcessingList()
		 */
		public List<String> getProcessingList() {
	        return processing;
	    }

	    /* (non-Javadoc)
		 * @see gov.lanl.adore.djatoka.openurl.IReferentMigrator#processImage(java.io.File, java.net.URI)
		 */
		public File processImage(File img, URI uri) throws DjatokaException {
	        // Performs no conversion, so the input file is returned as the result.
	        return img;
	    }

	    /* (non-Javadoc)
		 * @see gov.lanl.adore.djatoka.openurl.IReferentMigrator#setFormatMap(java.util.HashMap)
		 */
		public void setFormatMap(HashMap<String, String> formatMap) {
	        // The map is the fixed static table above, so any attempt to replace it fails with an
	        // unchecked exception.
	        throw new RuntimeException("Cannot set format map for WAMCPReferentMigrator");
	    }
	}
	
	static Logger logger = Logger.getLogger("org.syveria.wamcp.djatoka");
	/**
	 * merge a base file path with additional relative path parts.
	 * 
	 * @param base
	 *            Beginning of path. May end with slash.
	 * @param parts
	 *            Parts of path to append, in sequence
	 * @return base merged with path parts
	 */
	public static String appendParts(String base, String... parts) {
		char sep = File.separatorChar;
		int lastSlashIx = base.lastIndexOf(sep);
		// Only one trailing separator is stripped. On Unix, "/data/" with parts "ms1" and
		// "ms1_001.jp2" gives "/data/ms1/ms1_001.jp2".
		if (lastSlashIx == base.length() - 1) {
			base = base.substring(0, lastSlashIx);
		}
		String result = base;
		for (String part : parts) {
			result += sep + part;
		}
		return result;
	}

	/**
	 * oai:repository:localId -> localId
	 * 
	 * @param oaiId
	 * @return
	 */
	public static String localIdFromOaiId(String oaiId) {
		String result = null;
		try {
			// Takes the third ':'-separated token, so "oai:repo:ms1_001" yields "ms1_001" and any
			// later tokens are dropped. With fewer than three tokens, the exception is caught and
			// null is returned.
			StringTokenizer tokenizer = new StringTokenizer(oaiId, ":");
			tokenizer.nextToken(); // oai
			tokenizer.nextToken(); // repository
			result = tokenizer.nextToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Root directory that every resolved file must lie under; it is assigned only by
	 * setProperties.
	 */
	private String highPath;

	/**
	 * One static migrator is shared by all resolver instances.
	 */
	private static IReferentMigrator wamcpReferentMigrator = new WAMCPReferentMigrator(); 
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.lanl.adore.djatoka.openurl.IReferentResolver#getImageRecord(info
	 * .openurl.oom.entities.Referent)
	 */
	public ImageRecord getImageRecord(Referent rft) throws ResolverException {
		// Uses only the first descriptor and expects it to be a URI.
		String id = ((URI) rft.getDescriptors()[0]).toASCIIString();
		return getImageRecord(id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.lanl.adore.djatoka.openurl.IReferentResolver#getImageRecord(java.
	 * lang.String)
	 */
	public ImageRecord getImageRecord(String rftId) throws ResolverException {
		ImageRecord result = null;
		if (rftId.startsWith("file:")) {
			try {
				// The canonical path contains a separator, so the recursive call takes the path
				// branch and gets the same existence and highPath checks.
				String localPath = new File(new URI(rftId)).getCanonicalPath();
				result = getImageRecord(localPath);
			} catch (URISyntaxException e) {
				throw new ResolverException(e);
			} catch (IOException e) {
				throw new ResolverException(e);
			}
		} else if (rftId.startsWith("oai:")) {
			result = getImageRecord(localIdFromOaiId(rftId));
		} else if (rftId.contains(File.separator)) {
			// The last path segment becomes the ImageRecord identifier.
			String id = rftId.substring(rftId.lastIndexOf(File.separator) + 1);
			File rft = new File(rftId);
			if(!rft.exists()){
				throw new ResolverException("File doesn't exist: "+ rftId);
			}
			try {
				File canonical = rft.getCanonicalFile();
				// Both sides are canonical, so ".." and symbolic links are resolved first.
				// Path.startsWith compares whole components, so "/data/highX" does not count as
				// inside "/data/high".
				if (!canonical.toPath().startsWith(new File(highPath).getCanonicalPath())) {
					throw new ResolverException("File is outside WAMCPReferentResolver.highPath: " + rftId);
				}
				result = new ImageRecord(id, canonical.getPath());
			} catch (IOException e) {
				throw new ResolverException(e);
			}
		} else {
			// The folder is everything before the last '_'. For example, "ms1_001" gives folder
			// "ms1" and file "ms1_001.jp2", which resolves to highPath/ms1/ms1_001.jp2 through the
			// path branch.
			String folderName = rftId.substring(0, rftId.lastIndexOf('_'));
			String fileName = rftId;
			if (!rftId.endsWith(".jp2")){
				fileName+=".jp2";
			}
			String fullPath = appendParts(highPath, folderName, fileName);
			result = getImageRecord(fullPath);
		}
		return result;
	}

	public IReferentMigrator getReferentMigrator() {
		return wamcpReferentMigrator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.lanl.adore.djatoka.openurl.IReferentResolver#getStatus(java.lang
	 * .String)
	 */
	public int getStatus(String rftId) {
		// Status comes from a full resolution attempt: 200 if it succeeds, 404 for any
		// ResolverException. Other exceptions propagate.
		try {
			getImageRecord(rftId);
			return javax.servlet.http.HttpServletResponse.SC_OK;
		} catch (ResolverException e) {
			return javax.servlet.http.HttpServletResponse.SC_NOT_FOUND;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.lanl.adore.djatoka.openurl.IIdentifiable#setProperties(java.util
	 * .Properties)
	 */
	public void setProperties(Properties props) throws ResolverException {
		 // Only emptiness and existence are checked here, not whether the path is a directory.
		 highPath = props.getProperty("WAMCPReferentResolver.highPath"); 
		 if(highPath== null || highPath.isEmpty()){
			 throw new ResolverException("WAMCPReferentResolver.highPath must be set in properties");
		 }else{
			 File highDir = new File(highPath);
			 if(!highDir.exists()){
				 throw new ResolverException("Path set in WAMCPReferentResolver.highPath in properties does not exist");
			 }
		 }
	}

}
