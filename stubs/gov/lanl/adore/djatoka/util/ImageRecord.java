/* Stand-in for djatoka's ImageRecord, which no registry serves: an image's id and its local file. */
package gov.lanl.adore.djatoka.util;

public class ImageRecord {
	private final String identifier;
	private final String imageFile;

	public ImageRecord(String identifier, String imageFile) {
		this.identifier = identifier;
		this.imageFile = imageFile;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getImageFile() {
		return imageFile;
	}
}
