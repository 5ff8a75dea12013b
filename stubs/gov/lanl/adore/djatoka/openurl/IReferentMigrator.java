/* Stand-in for djatoka's IReferentMigrator, which no registry serves. */
package gov.lanl.adore.djatoka.openurl;

import gov.lanl.adore.djatoka.DjatokaException;
import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IReferentMigrator {
	File convert(URI uri) throws DjatokaException;

	Map<String, String> getFormatMap();

	List<String> getProcessingList();

	File processImage(File img, URI uri) throws DjatokaException;

	void setFormatMap(HashMap<String, String> formatMap);
}
