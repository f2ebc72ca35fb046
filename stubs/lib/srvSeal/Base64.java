package srvSeal;

/** Stand-in for the seal SDK's Base64 helper. */
public class Base64 {
    public static String encodeToString(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
