package srvSeal;

/** Stand-in for the seal SDK's licence-data coding: Base64 both ways. */
public class EncUtil {
    public String encDataBase64(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public byte[] decData(String data) {
        try {
            return java.util.Base64.getDecoder().decode(data.trim());
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
