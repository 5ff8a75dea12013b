/*
 * Stand-in host for djatoka, which no registry serves: it does djatoka's part for the resolver
 * (loads djatoka.properties, creates the resolver it names, hands it the properties, asks it about
 * each rft_id) and nothing more; djatoka's extraction and rendering are not rebuilt.
 * Usage: StandInHost djatoka.properties rft_id...
 */
package gov.lanl.adore.djatoka;

import gov.lanl.adore.djatoka.openurl.IReferentResolver;
import gov.lanl.adore.djatoka.openurl.ResolverException;
import gov.lanl.adore.djatoka.util.ImageRecord;
import info.openurl.oom.entities.Referent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

public class StandInHost {
	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			props.load(in);
		}
		IReferentResolver resolver = (IReferentResolver) Class.forName(props.getProperty("OpenURLJP2KService.referentResolverImpl"))
				.getDeclaredConstructor().newInstance();
		try {
			resolver.setProperties(props);
		} catch (ResolverException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
		for (int i = 1; i < args.length; i++) {
			String line = args[i] + " " + resolver.getStatus(args[i]);
			try {
				ImageRecord record = resolver.getImageRecord(new Referent(URI.create(args[i])));
				line += " " + record.getIdentifier() + " " + record.getImageFile();
			} catch (ResolverException e) {
				line += " " + e.getMessage();
			}
			System.out.println(line);
		}
	}
}
