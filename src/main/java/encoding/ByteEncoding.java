package encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character set of the text a doorbell sends over its Bluetooth link.
 */
public final class ByteEncoding {

    public static final Charset charset = StandardCharsets.UTF_8;

    private ByteEncoding() {
    }
}
