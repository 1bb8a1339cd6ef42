/*
 * Parses a Digest challenge into a scheme and a parameter map, and from those builds Authorization
 * values using MD5 with qop auth. fromHeader runs parseHeader, which escapes quoted text, splits
 * the key=value pairs and decodes each value into params. computeDigestHeader then reads realm,
 * nonce, opaque and algorithm from params. Each call takes the next nonce count, so one instance
 * produces nc 00000001, then 00000002, and so on.
 */
package com.obvovan.mfc.phoenix.serio;

import com.google.api.client.http.HttpRequest;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

public class AuthorizationHeader {
    /**
     * One shared generator supplies the client nonce for each header.
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * Constant names match the lowercase parameter names, so getParam can look them up by
     * toString.
     */
    public enum Key {
        realm, domain, nonce, opaque, stale, algorithm, qop, uri;
    }

    /**
     * Authentication scheme of the header.
     */
    private String scheme;

    /**
     * Parameters contained in Authorization header.
     */
    public Map<String, String> params = new HashMap<String, String>();

    /**
     * Starts at 1 and grows by one on every computeDigestHeader call that gets past argument
     * checking.
     */
    private int nonceCount = 1;

    /**
     * Parses Authorization header string.
     *
     * @param header Authorization header string
     */
    private void parseHeader(String header) {
        // header = <scheme> param_key=param_value, ...
        String s = encodeQuotedParams(header);

        // The header must have a space after the scheme; with none, indexOf returns -1 and
        // substring throws.
        int sp = s.indexOf(' ');
        scheme = s.substring(0, sp);

        s = s.substring(sp);
        // Spaces inside quotes were already escaped as %20, so only the separators between
        // parameters are removed here.
        s = s.replace(" ", "");
        StringTokenizer tokenizer = new StringTokenizer(s);
        for (; tokenizer.hasMoreTokens(); ) {
            // Reads up to the next '='; the regex drops characters that are not letters, so after
            // the first pair the token ",nonce" becomes "nonce".
            String key = tokenizer.nextToken("=").trim().replaceAll("[^a-z|^A-Z| ]*", "");
            // A trailing key with no value ends parsing without being stored.
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
            // Switching the delimiter to ',' leaves the token starting at the '=', for example
            // "=abc", which replaceFirst removes.
            String val = tokenizer.nextToken(",").trim().replaceFirst("=", "");
            params.put(key, decodePercent(val));
        }
    }

    /**
     * Drops the double quotes and, between them, escapes space, '=' and ',' as %20, %3D and %2C so
     * the tokenizer cannot split quoted values. Every literal '%' becomes %25 so decodePercent
     * gets it back; realm="a b" becomes realm=a%20b.
     */
    private String encodeQuotedParams(String string) {
        Reader r = new CharArrayReader(string.toCharArray());

        StringBuffer buffer = new StringBuffer();
        int ch;
        try {
            boolean inParams = false;
            while ((ch = r.read()) != -1) {
                if (ch == '"') {
                    inParams = !inParams;
                    continue;
                }
                if (ch == '%') {
                    buffer.append(String.format(Locale.getDefault(), "%%%02X", (int) '%'));
                    continue;
                }
                if (inParams && (ch == ' ' || ch == '=' || ch == ',')) {
                    buffer.append(String.format("%%%02X", ch));
                    continue;
                }
                buffer.append((char) ch);
            }
            r.close();
        } catch (java.io.IOException ex) {
        }
        return buffer.toString();
    }

    public static boolean isEmpty(String string)
    {
        return (string == null) || (string.length() < 1);
    }

    /**
     * Builds the lowercase hex MD5 of the text in the default charset, two digits per byte, 32
     * characters in all; masking with 0xff keeps negative bytes from giving long hex.
     */
    private static synchronized String md5Hex(String data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(data.getBytes(Charset.defaultCharset()));
        byte[] digestbin = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digestbin.length; ++i) {
            int b = ((int) digestbin[i]) & 0xff;
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * A null or empty header gives null, which DigestAuthHandler treats as an unusable challenge.
     */
    public static AuthorizationHeader fromHeader(String header) {
        if ((header == null) || (header.length() == 0)) {
            return null;
        }
        AuthorizationHeader result = new AuthorizationHeader();
        result.parseHeader(header.trim());
        return result;
    }

    /**
     * Reverses encodeQuotedParams: each '%' starts two hex characters that are decoded into one
     * char, so "%2C" becomes ','.
     */
    private String decodePercent(String string) {
        Reader r = new CharArrayReader(string.toCharArray());

        StringBuffer buffer = new StringBuffer();
        int ch, pending = 0;
        char[] hv = { 0, 0 };
        try {
            while ((ch = r.read()) != -1) {
                if (pending > 0) {
                    // With pending at 2 the first hex digit goes to hv[0], and with pending at 1
                    // the second goes to hv[1].
                    hv[2 - pending] = (char)ch;
                    if (--pending == 0) {
                        int decoded = Integer.parseInt(String.format("%c%c", hv[0], hv[1]), 16);
                        buffer.append((char)decoded);
                    }
                    continue;
                }
                if (ch == '%') {
                    pending = 2;
                    continue;
                }
                buffer.append((char) ch);
            }
            r.close();
        } catch (java.io.IOException ex) {
        }
        return buffer.toString();
    }

    public String authorize(HttpRequest request, String userId, String pass) throws AuthorizationHeaderFormatException {
        // The digest uri is the request's relative URL, path plus query, taken from the same
        // request it will sign.
        return computeDigestHeader(request.getRequestMethod(), request.getUrl().buildRelativeUrl(), userId, pass);
    }

    /**
     * Return: string of Authorization HTTP Digest Header.
     *
     * @param method    HTTP method (GET, POST, etc)
     * @param uri       URI of request
     * @param userName  user name of the account on HTTP server
     * @param password  password of user name
     * @return value of the Digest Authorization header
     * @throws AuthorizationHeaderFormatException if realm or nonce is missing or MD5 is unavailable
     */
    public String computeDigestHeader(String method, String uri, String userName, String password)
            throws AuthorizationHeaderFormatException {
        // Blank arguments raise an unchecked IllegalArgumentException, not the declared exception.
        if (AuthorizationHeader.isEmpty(userName) || AuthorizationHeader.isEmpty(password) || AuthorizationHeader.isEmpty(uri) || AuthorizationHeader.isEmpty(method)) {
            throw new IllegalArgumentException("arguments maybe null.");
        }

        try {
            String algorithm = getParam(Key.algorithm);
            String opaque = getParam(Key.opaque);

            String realm = getParam(Key.realm);
            String nonce = getParam(Key.nonce);
            String cnonce = Double.toHexString(RANDOM.nextDouble());
            // Eight hex digits from the counter, so the third call gives "00000003"; the counter
            // advances before the realm and nonce check, so a failed call still uses one count.
            String nc = String.format("%08x", nonceCount++);
            if (AuthorizationHeader.isEmpty(realm) || AuthorizationHeader.isEmpty(nonce)) {
                throw new AuthorizationHeaderFormatException("realm or nonce haven't.");
            }

            String ha1_single = userName + ":" + realm + ":" + password;
            String ha2_single = method + ":" + uri;
            // Hashes HA1 = MD5(user:realm:password) and HA2 = MD5(method:uri), then
            // MD5(HA1:nonce:nc:cnonce:auth:HA2).
            String respString = md5Hex(md5Hex(ha1_single) + ":" + nonce + ":" + nc + ":" + cnonce + ":" + "auth" + ":" + md5Hex(ha2_single));

            StringBuffer sb = new StringBuffer();
            sb.append("Digest");
            sb.append(String.format(" username=\"%s\"", userName));
            sb.append(String.format(", realm=\"%s\"", realm));
            sb.append(String.format(", nonce=\"%s\"", nonce));
            sb.append(String.format(", uri=\"%s\"", uri));
            // The algorithm is only echoed back when the server sent one; the hashing above is
            // always MD5.
            if (!AuthorizationHeader.isEmpty(algorithm))
                sb.append(String.format(", algorithm=%s", algorithm));
            sb.append(String.format(", response=\"%s\"", respString));
            sb.append(String.format(", qop=%s", "auth"));
            sb.append(String.format(", nc=%s", nc));
            sb.append(String.format(", cnonce=\"%s\"", cnonce));
            if (!AuthorizationHeader.isEmpty(opaque))
                sb.append(String.format(", opaque=\"%s\"", opaque));

            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new AuthorizationHeaderFormatException("md5 convert failed", ex);
        }
    }

    /**
     * Get string of parameter of header.
     *
     * @param key parameter key
     * @return parameter value, or null if absent
     */
    public String getParam(Key key) {
        // Lookup is case-sensitive against the key names as parsed, so a parameter sent as "Realm"
        // is not found.
        return params.get(key.toString());

    }
}
