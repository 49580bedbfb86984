/*
 * Prints a fixed version string to standard output and exits.
 */
package air.dalmetro.camera;

public class GetVersionCode
{
	public static void main(String[] args) {
		System.out.println("2.0.0");
	}
}
