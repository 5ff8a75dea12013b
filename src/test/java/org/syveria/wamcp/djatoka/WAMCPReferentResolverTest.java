/*
 * Tests WAMCPReferentResolver against a temporary folder that holds one empty .jp2 file in a
 * subfolder, with the folder root given as WAMCPReferentResolver.highPath. Each resolver comes
 * from configured, which hands over the properties before any lookup. The tests check which rft_id
 * forms resolve, the errors for bad configuration and bad files, the status codes, and how the
 * migrator behaves.
 */
package org.syveria.wamcp.djatoka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.lanl.adore.djatoka.DjatokaException;
import gov.lanl.adore.djatoka.openurl.IReferentMigrator;
import gov.lanl.adore.djatoka.openurl.IReferentResolver;
import gov.lanl.adore.djatoka.openurl.ResolverException;
import gov.lanl.adore.djatoka.util.ImageRecord;

import info.openurl.oom.entities.Referent;

import java.io.File;
import java.net.URI;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WAMCPReferentResolverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private IReferentResolver resolver;
	private File image;

	@Before
	public void setUp() throws Exception {
		// The image sits one folder below highPath, so a bare name like MS_Or_12_001 resolving to
		// it shows that lookup reaches into subfolders.
		image = new File(folder.newFolder("MS_Or_12"), "MS_Or_12_001.jp2");
		assertTrue(image.createNewFile());
		resolver = configured(folder.getRoot().getPath());
	}

	/**
	 * A null highPath leaves the property unset, which lets a test check that setProperties
	 * refuses it.
	 */
	private static IReferentResolver configured(String highPath) throws ResolverException {
		Properties props = new Properties();
		if (highPath != null) {
			props.setProperty("WAMCPReferentResolver.highPath", highPath);
		}
		IReferentResolver result = new WAMCPReferentResolver();
		result.setProperties(props);
		return result;
	}

	/**
	 * Passes only if setProperties throws a ResolverException whose message contains the given
	 * text; the AssertionError from fail is not caught, so the test fails.
	 */
	private static void assertRefused(String highPath, String message) {
		try {
			configured(highPath);
			fail("accepted " + highPath);
		} catch (ResolverException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void configureRefusesMissingOrAbsentHighPath() {
		assertRefused(null, "must be set in properties");
		assertRefused(new File(folder.getRoot(), "nothere").getPath(), "does not exist");
	}

	@Test
	public void resolvesEveryRftIdForm() throws Exception {
		String path = image.getCanonicalPath();
		// The five forms are a bare name, the name with .jp2, an oai:wamcp: prefix, a file URI and
		// an absolute path. Each must give the canonical path and the identifier with .jp2.
		String[] ids = { "MS_Or_12_001", "MS_Or_12_001.jp2", "oai:wamcp:MS_Or_12_001", image.toURI().toString(), path };
		for (String id : ids) {
			ImageRecord record = resolver.getImageRecord(new Referent(URI.create(id)));
			assertEquals(id, path, record.getImageFile());
			assertEquals(id, "MS_Or_12_001.jp2", record.getIdentifier());
		}
		// A trailing separator on highPath must not change the result.
		assertEquals(path, configured(folder.getRoot().getPath() + File.separator).getImageRecord("MS_Or_12_001").getImageFile());
	}

	@Test
	public void missingOrOutsideFileIsResolverException() {
		try {
			resolver.getImageRecord("MS_Or_12_002");
			fail();
		} catch (ResolverException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("File doesn't exist: "));
		}
		try {
			// An absolute path outside the temporary root must be refused with the outside
			// message, not the missing-file one.
			resolver.getImageRecord(new File("pom.xml").getAbsolutePath());
			fail();
		} catch (ResolverException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("File is outside WAMCPReferentResolver.highPath: "));
		}
	}

	@Test
	public void statusIs200Or404() {
		assertEquals(200, resolver.getStatus("oai:wamcp:MS_Or_12_001"));
		assertEquals(404, resolver.getStatus("MS_Or_12_002"));
	}

	@Test
	public void migratorConvertsFileUriOrLocalPathAndServesJp2AsItIs() throws Exception {
		IReferentMigrator migrator = resolver.getReferentMigrator();
		assertEquals(image, migrator.convert(image.toURI()));
		// URI.create on a plain path gives a URI with no scheme, which convert must also accept.
		assertEquals(image, migrator.convert(URI.create(image.getPath())));
		assertEquals("image/jpeg", migrator.getFormatMap().get("jpg"));
		assertTrue(migrator.getProcessingList().isEmpty());
		// An empty processing list and processImage returning its input mean a jp2 is served
		// without conversion.
		assertEquals(image, migrator.processImage(image, image.toURI()));
		try {
			migrator.setFormatMap(null);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test(expected = DjatokaException.class)
	public void migratorRefusesOtherSchemes() throws Exception {
		// Any scheme other than file, or none, must fail with a DjatokaException.
		resolver.getReferentMigrator().convert(URI.create("http://example.org/MS_Or_12_001.jp2"));
	}
}
