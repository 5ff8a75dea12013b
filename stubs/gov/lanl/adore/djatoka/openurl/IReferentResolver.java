/* Stand-in for djatoka's IReferentResolver, which no registry serves. */
package gov.lanl.adore.djatoka.openurl;

import gov.lanl.adore.djatoka.util.ImageRecord;
import info.openurl.oom.entities.Referent;
import java.util.Properties;

public interface IReferentResolver {
	ImageRecord getImageRecord(Referent rft) throws ResolverException;

	ImageRecord getImageRecord(String rftId) throws ResolverException;

	IReferentMigrator getReferentMigrator();

	int getStatus(String rftId);

	void setProperties(Properties props) throws ResolverException;
}
