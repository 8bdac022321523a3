/*
 * Holds one static check that rejects every key, null or empty included, without reading it.
 */
package torlalor;

/**
 * The legacy offline registration key check behind RegistrationGUI. Licensing now goes through
 * license.LicenseManager and no offline key scheme is known, so no key is accepted here.
 */
public class KeyDecoding {

	public static boolean DecodeKey(String key) {
		return false;
	}
}
