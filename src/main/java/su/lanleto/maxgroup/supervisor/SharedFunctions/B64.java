/*
 * Holds a Base64 string and, when requested, its hex MD5 digest, as filled by base64fromPhoto.
 */
package su.lanleto.maxgroup.supervisor.SharedFunctions;

public class B64 {
	public String base64;
	public String hash;
}
