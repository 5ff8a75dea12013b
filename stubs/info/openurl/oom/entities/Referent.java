/* Stand-in for the OpenURL OOM library's Referent, which no registry serves: it holds its descriptors. */
package info.openurl.oom.entities;

public class Referent {
	private final Object[] descriptors;

	public Referent(Object... descriptors) {
		this.descriptors = descriptors;
	}

	public Object[] getDescriptors() {
		return descriptors;
	}
}
